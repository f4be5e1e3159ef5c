// Stand-in for the lljjcoder city picker library (com.lljjcoder), which no registry serves here.
package com.lljjcoder.style.citylist.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lljjcoder.bean.ProvinceBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the province / city / district data once from citypicker/china_city_data.json on the
 * class path.
 */
public class CityListLoader {
    private static final CityListLoader INSTANCE = new CityListLoader();
    private List<ProvinceBean> proListData;

    public static CityListLoader getInstance() {
        return INSTANCE;
    }

    /**
     * The context argument is not used: the data is read from the class path instead of the app's
     * assets as in the library.
     */
    public synchronized void loadProData(Context context) {
        if (proListData != null) {
            return;
        }
        try (InputStream in = CityListLoader.class.getResourceAsStream("/citypicker/china_city_data.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            proListData = JSON.parseObject(out.toString("UTF-8")).getJSONArray("provinces").toJavaList(ProvinceBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (proListData == null) {
            proListData = new ArrayList<>();
        }
    }

    public synchronized List<ProvinceBean> getProListData() {
        return proListData == null ? new ArrayList<>() : proListData;
    }
}
