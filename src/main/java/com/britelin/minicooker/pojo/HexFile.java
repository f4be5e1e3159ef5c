/*
 * Data holder for a named file with a length, an optional id and a v value, built through four
 * constructors that each set a different subset.
 */
package com.britelin.minicooker.pojo;

public class HexFile {

    private Integer id;
    private String name;
    private Integer v;
    /**
     * length is a primitive long and always has a value, defaulting to 0, while id and v stay null
     * unless given.
     */
    private long length;

    public HexFile() {
    }

    public HexFile(Integer id, String name, Integer v, long length) {
        this.id = id;
        this.name = name;
        this.v = v;
        this.length = length;
    }

    /**
     * This constructor leaves id and v null.
     */
    public HexFile(String name, long length) {
        this.name = name;
        this.length = length;
    }

    /**
     * It chains to the name-and-length constructor and then sets v, so id stays null.
     */
    public HexFile(String name, int v, long length) {
        this(name, length);
        this.v = v;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getV() {
        return v;
    }

    public void setV(Integer v) {
        this.v = v;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }
}
