// Stand-in for the lljjcoder city picker library (com.lljjcoder), which no registry serves here.
package com.lljjcoder.bean;

public class DistrictBean {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
