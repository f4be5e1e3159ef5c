package com.britelin.minicooker.activity.formula_activity.help;

import com.britelin.minicooker.pojo.FormulaInterface;

import java.util.List;

/**
 * Contract for a tag bar on the formula list: showTag builds the labels, flush stores the task to
 * run after the selection changes, and getData returns a type's items filtered by the current
 * selection.
 */
public interface FormulaActivityShowTag {
    /**
     * 显示标签
     */
    void showTag();
    /**
     * 设置刷新数据的任务
     */
    void flush(Runnable runnable);

    /**
     * 获取数据
     */
    List<FormulaInterface> getData(String typeId);
}
