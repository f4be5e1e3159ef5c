/*
 * Declares three setup steps: finding views, setting listeners, loading data.
 */
package com.britelin.minicooker.listener;

public interface ActivityConstrains {
    void findViews();

    void setListeners();

    void initData();
}
