/*
 * Describes one spice with a name, a type id, a default value and an id, with table and column
 * names. It is tied to a group either by a SpiceGroup object or by the groupId number. No
 * constructor sets groupId, and setGroup and setGroupId are independent of each other, so callers
 * must keep the two consistent.
 */
package com.britelin.minicooker.pojo;

public class Spice {
    public static final String tableName = "t_spice_info";
    public static final String fieldGroupId = "group_id";
    public static final String fieldName = "name";
    /**
     * spiceTypeId maps to the type_id column. The spiceType object has no column here and is
     * filled only through setSpiceType.
     */
    public static final String fieldTypeId = "type_id";
    public static final String fieldDefaultValue = "default_value";
    public static final String fieldId = "id";






    private Integer groupId;
    private SpiceType spiceType;
    private SpiceGroup group;
    private String name;
    private Integer spiceTypeId;
    private Integer defaultValue;
    private Integer id;

    public Spice(){}

    /**
     * Leaves id and groupId null; use the five-argument form when the id is known.
     */
    public Spice(SpiceGroup group,String name,Integer spiceTypeId,Integer defaultValue){
        this.group = group;
        this.name = name;
        this.spiceTypeId = spiceTypeId;
        this.defaultValue = defaultValue;
    }
    public Spice(Integer id,SpiceGroup group,String name,Integer spiceTypeId,Integer defaultValue){
        this.group = group;
        this.name = name;
        this.spiceTypeId = spiceTypeId;
        this.defaultValue = defaultValue;
        this.id = id;
    }

    /**
     * Sets no group, so both group and groupId stay null.
     */
    public Spice(String name,Integer spiceTypeId,Integer defaultValue){
        this.name = name;
        this.spiceTypeId = spiceTypeId;
        this.defaultValue = defaultValue;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Returns null unless setSpiceType was called, because no constructor sets spiceType.
     */
    public SpiceType getSpiceType() {
        return spiceType;
    }

    public void setSpiceType(SpiceType spiceType) {
        this.spiceType = spiceType;
    }

    public SpiceGroup getGroup() {
        return group;
    }

    public void setGroup(SpiceGroup group) {
        this.group = group;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Integer defaultValue) {
        this.defaultValue = defaultValue;
    }

    public Integer getSpiceTypeId() {
        return spiceTypeId;
    }

    public void setSpiceTypeId(Integer spiceTypeId) {
        this.spiceTypeId = spiceTypeId;
    }

}
