// Stand-in for the lljjcoder city picker library (com.lljjcoder), which no registry serves here.
package com.lljjcoder.citywheel;

/**
 * Settings of the city picker. It always shows province, city and district as plain lists, so
 * the wheel type and the cyclic settings are taken and have no effect.
 */
public class CityConfig {
    /**
     * Only PRO_CITY_DIS exists here, while the library also offers PRO and PRO_CITY for fewer
     * wheels.
     */
    public enum WheelType {
        PRO_CITY_DIS
    }

    private String title = "";
    private int visibleItemsCount = 5;
    private String province, city, district;
    private int customItemLayout = android.R.layout.simple_list_item_1;
    private int customItemTextViewId = android.R.id.text1;
    private boolean showGAT;

    public String getTitle() {
        return title;
    }

    public int getVisibleItemsCount() {
        return visibleItemsCount;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public int getCustomItemLayout() {
        return customItemLayout;
    }

    public int getCustomItemTextViewId() {
        return customItemTextViewId;
    }

    public boolean isShowGAT() {
        return showGAT;
    }

    public static class Builder {
        private final CityConfig config = new CityConfig();

        public Builder title(String title) {
            config.title = title;
            return this;
        }

        public Builder visibleItemsCount(int count) {
            config.visibleItemsCount = count;
            return this;
        }

        public Builder province(String province) {
            config.province = province;
            return this;
        }

        public Builder city(String city) {
            config.city = city;
            return this;
        }

        public Builder district(String district) {
            config.district = district;
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            return this;
        }

        public Builder setCityWheelType(WheelType type) {
            return this;
        }

        public Builder setCustomItemLayout(int layout) {
            config.customItemLayout = layout;
            return this;
        }

        public Builder setCustomItemTextViewId(int id) {
            config.customItemTextViewId = id;
            return this;
        }

        public Builder setShowGAT(boolean showGAT) {
            config.showGAT = showGAT;
            return this;
        }

        public CityConfig build() {
            return config;
        }
    }
}
