/*
 * Pairs a HexFile with a MAC address string and an optional numeric id. There is no no-argument
 * constructor, so every record is built with a file and an address.
 */
package com.britelin.minicooker.pojo;

public class HexFileUpdateRecord {

    private Integer id;
    private HexFile file;
    private String macAddress;

    public HexFileUpdateRecord(Integer id,HexFile file,String macAddress){
        this.id = id;
        this.file = file;
        this.macAddress = macAddress;
    }

    /**
     * Leaves id null until setId is called.
     */
    public HexFileUpdateRecord(HexFile file,String macAddress){
        this.file = file;
        this.macAddress = macAddress;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public HexFile getFile() {
        return file;
    }

    public void setFile(HexFile file) {
        this.file = file;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
