/*
 * Describes one spice (id, name, unit and an out flag), built by setters or by the three- or
 * four-argument constructors.
 */
package com.britelin.minicooker.pojo;

public class SpiceType {

    private Integer id;
    private String name;
    private String unit;
    private boolean out;

    public SpiceType() {
    }

    public SpiceType(Integer id, String name, String unit) {
        this.id = id;
        this.name = name;
        this.unit = unit;
    }

    /**
     * Chains to the three-argument constructor, then maps the boxed out to the primitive field;
     * Boolean.TRUE.equals turns a null out into false instead of throwing on unboxing.
     */
    public SpiceType(Integer id, String name, String unit, Boolean out) {
        this(id, name, unit);
        this.out = Boolean.TRUE.equals(out);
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

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public boolean isOut() {
        return out;
    }

    public void setOut(boolean out) {
        this.out = out;
    }
}
