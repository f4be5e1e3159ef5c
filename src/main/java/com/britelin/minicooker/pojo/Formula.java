/*
 * Models a recipe row with its name, code, material text, default weight, ready time, image name,
 * version and a defaul value, along with table and column names. Public lists attach the related
 * ready, cooking, placing, spice-group and type records, and they stay null until a caller fills
 * them. getCode fulfils FormulaInterface, and toFormulaEnter copies id, code and name into a new
 * FormulaEntry.
 */
package com.britelin.minicooker.pojo;

import java.util.List;

public class Formula implements FormulaInterface {

    public boolean isPay = false;

    public static final String tableName = "t_formula";

    public final static String fieldId = "id";
    public final static String fieldName = "name";
    public static final String fieldMaterial = "material";
    public static final String fieldDefaultWeight = "weight";
    public static final String fieldReadyTime = "ready_time";
    public static final String fieldCode = "code";
    public static final String fieldVersion = "version";
    public static final String fieldImageName = "image_name";
    /**
     * Column name for the defaul field. Persistence code must reference the constant fidldDefault
     * and the column text defaul exactly as spelled.
     */
    public static final String fidldDefault = "defaul";

    /**
     * defaul is a nullable Integer, so a missing value reads as null, not 0.
     */
    private Integer defaul;
    private String imageName;
    private Integer id;
    private String name;
    private String material;
    private String code;
    private Integer defaultWeight;
    private String readyTime;

    public Integer getDefaul() {
        return defaul;
    }

    public void setDefaul(Integer defaul) {
        this.defaul = defaul;
    }

    public Formula(){}

    public Formula(Integer id,String name){
        this.id = id;
        this.name = name;
    }
    public Formula(Integer id){
        this.id = id;
    }
    public Formula(Integer id,String name,String material){
        this.id = id;
        this.name = name;
        this.material = material;
    }
    public Formula(Integer id,String name,String material,Integer defaultWeight){
        this.id = id;
        this.code = code;
        this.name = name;
        this.material = material;
        this.defaultWeight = defaultWeight;
    }
    public Formula(Integer id,String name,String material,Integer defaultWeight,String readyTime){
        this.id = id;
        this.code = code;
        this.name = name;
        this.material = material;
        this.defaultWeight = defaultWeight;
        this.readyTime = readyTime;
    }
    /**
     * The fullest form, setting id, code, name, material, default weight and ready time; image
     * name, version and defaul stay null.
     */
    public Formula(Integer id,String code,String name,String material,Integer defaultWeight,String readyTime){
        this.id = id;
        this.code = code;
        this.name = name;
        this.material = material;
        this.defaultWeight = defaultWeight;
        this.readyTime = readyTime;
    }
    public Formula(String name){
        this.name = name;
    }

    public String getReadyTime() {
        return readyTime;
    }

    public void setReadyTime(String readyTime) {
        this.readyTime = readyTime;
    }

    public Integer getDefaultWeight() {
        return defaultWeight;
    }

    public void setDefaultWeight(Integer defaultWeight) {
        this.defaultWeight = defaultWeight;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    /**
     * Child records of this formula; each list is null until it is assigned, so check before
     * iterating.
     */
    public List<Ready> readyList;
    public List<Cooking> cookingList;
    public List<Placing> placingList;
    public List<SpiceGroup> spiceGroupList;

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    @Override
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getId(){
        return id;
    }

    public String getName(){
        return name;
    }

    /**
     * Types this formula belongs to; null until assigned.
     */
    public List<FormulaType> formulaTypeList;

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    /**
     * Nullable version number, set only through setVersion.
     */
    private Integer version;

    /**
     * Builds a new FormulaEntry and fills only its id, code and name from this formula's getters.
     * Material, weights, child lists and the other fields are not carried over.
     */
    public FormulaEntry toFormulaEnter(){
        FormulaEntry formulaEntry = new FormulaEntry();
        formulaEntry.setId(getId());
        formulaEntry.setCode(getCode());
        formulaEntry.setName(getName());
        return formulaEntry;
    }


}
