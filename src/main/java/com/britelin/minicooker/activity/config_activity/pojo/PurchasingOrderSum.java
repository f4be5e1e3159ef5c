/*
 * Data holder for a purchase summary: materials with weights, and integer-keyed spices with weight
 * and unit. The inner classes are not static, so each instance needs an enclosing
 * PurchasingOrderSum.
 */
package com.britelin.minicooker.activity.config_activity.pojo;

import java.util.Map;

public class PurchasingOrderSum {

    public class Material {
        public String materialName;
        public Integer materiaWeight;
    }
    public Material[] materials;


    public class PurchasingSpice {
        public String spiceName;
        public Integer spiceWeight;
        public String spiceUnit;
    }

    public Map<Integer, PurchasingSpice> purchasingSpiceMap;

}
