/*
 * Backs a checkable list of HexFile items for sending, showing each item's name, size, progress
 * percentage and a colour for its send result. init() rebuilds every per-item structure from
 * fileList, so the constructor, remove() and a repeated setFilter() all start again with fresh
 * progress, status and selection state. Rows are addressed in two ways: by list position for the
 * filtered name, length and index lists, and by original fileList index for status, progress,
 * checkbox state and the progress TextView map. fileIndexList maps the first to the second, so
 * getView and outside progress updates must go through getItemIndex before touching index-keyed
 * data.
 */
package com.britelin.minicooker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.config_activity.help.ProgressBarInfo;
import com.britelin.minicooker.pojo.HexFile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adapter for the list of HexFile items to send. The lists fileNameList, fileLengthList and
 * fileIndexList are indexed by position and shrink together when a filter is applied.
 * fileSuccessList, progressBarInfoList, progressTextViewMap and checkBoxCheckedMap are keyed by the
 * original index into fileList.
 */
public class FileListAdapter extends BaseAdapter {
    /**
     * 每项显示进度的TextView，key为文件序号
     */
    public Map<Integer, TextView> progressTextViewMap;
    /**
     * 文件记录集
     */
    List<HexFile> fileList;
    /**
     * 每项的发送状态：0未完成，1成功，2失败
     */
    List<Integer> fileSuccessList;
    /**
     * 下面这个list储存的是每项的长度
     */
    List<Long> fileLengthList;
    /**
     * 下面这个list储存的是每项的显示名字
     */
    List<String> fileNameList;
    /**
     * 记录的是每个item的初始序号
     */
    List<Integer> fileIndexList;
    /**
     * 下面这个list记录所有文件的发送进度情况
     */
    List<ProgressBarInfo> progressBarInfoList;
    /**
     * 下面这个Map是当有所有文件的checkbox是否为选择状态，如果有点击状态发生则通过监听器，改变相应的值，在list的getview再读取
     */
    private Map<Integer, Boolean> checkBoxCheckedMap;
    LayoutInflater layoutInflater;
    Context context;
    /**
     * 点击checkbox的监听器
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag holds the original file index set in getView, so the choice is stored under
            // that index and still matches after a filter changes positions.
            Integer index = (Integer) buttonView.getTag();
            checkBoxCheckedMap.put(index, isChecked);
            // Redraws the list so getView reads the stored checkbox state again.
            FileListAdapter.this.notifyDataSetChanged();
        }
    };

    /**
     * 获取被选中的项目（序号）
     *
     * @return 返回的是选中的项的序号集合
     */
    public List<Integer> getSelectedItems() {
        // Collects every key whose value is true; keys are original file indexes, so they stay
        // valid while a filter hides some rows.
        List<Integer> fileIndexes = new ArrayList<>(checkBoxCheckedMap.size());
        Set<Integer> keySet = checkBoxCheckedMap.keySet();
        for (Integer key : keySet) {
            Boolean checked = checkBoxCheckedMap.get(key);
            if (checked) {
                fileIndexes.add(key);
            }
        }

        // 升序
        if (Build.VERSION.SDK_INT >= 24) {
            // List.sort exists only from API 24, so below that the result keeps the HashMap's
            // iteration order instead of ascending order.
            fileIndexes.sort(new Comparator<Integer>() {
                @Override
                public int compare(Integer o1, Integer o2) {
                    return o1.compareTo(o2);
                }
            });
        }
        return fileIndexes;
    }

    /**
     * 对文件列表进行过滤
     *
     * @param filter 过滤内容
     */
    public void setFilter(String filter) {
        // Trimming makes an input of only spaces behave like an empty filter.
        filter = filter.trim();
        // A shorter name list means an earlier filter removed rows; init() restores all of
        // fileList but also resets progress, send status and checkbox selections, while a previous
        // filter that removed nothing leaves the sizes equal and the state kept.
        if (fileNameList.size() != fileList.size()) {
            init();
        }
        // Returns without calling notifyDataSetChanged, leaving the full list in place.
        if (filter.length() == 0) {
            return;
        }

        List<Integer> willRemoveFileIndexList = new ArrayList<>();
        for (int i = 0; i < fileNameList.size(); i++) {
            String fileName = fileNameList.get(i);
            // indexOf gives a case-sensitive substring match, and names without the filter are
            // marked for removal by their current position.
            if (fileName.indexOf(filter) == -1) {
                willRemoveFileIndexList.add(i);
            }
        }

        // Removing from the highest position down keeps the lower marked positions valid; for
        // names [a.hex, b.hex, ab.hex] and filter "a", position 1 is removed, leaving two rows
        // with fileIndexList [0, 2].
        for (int i = willRemoveFileIndexList.size() - 1; i >= 0; i--) {
            int listIndex = willRemoveFileIndexList.get(i);
            // listIndex is a primitive int, so fileIndexList.remove picks remove(int position)
            // rather than remove(Object), which matters for a List of Integer.
            fileNameList.remove(listIndex);
            fileLengthList.remove(listIndex);
            fileIndexList.remove(listIndex);
        }
        this.notifyDataSetChanged();
    }

    /**
     * 删除文件列表中的数据
     *
     * @param index 文件序号
     */
    public void remove(int index) {
        // Removes from the same list object the constructor received, then rebuilds all derived
        // state, which clears any filter, progress and selections; the list view is not notified
        // here.
        fileList.remove(index);
        this.init();
    }

    public FileListAdapter(Context context, List<HexFile> fileList) {
        this.fileList = fileList;
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.init();
    }

    /**
     * 初始化数据
     */
    private void init() {
        Log.e("TAG", "刷新了INIT（）");
        progressTextViewMap = new HashMap<>();
        progressBarInfoList = new ArrayList<>();
        checkBoxCheckedMap = new HashMap<>();

        fileNameList = new ArrayList<>();
        fileLengthList = new ArrayList<>();
        fileIndexList = new ArrayList<>();
        fileSuccessList = new ArrayList<>();

        // Each item starts with status 0 and a ProgressBarInfo sized to its file length; position
        // and original index are equal until a filter runs.
        for (int i = 0; i < fileList.size(); i++) {
            HexFile hexFile = fileList.get(i);
            fileNameList.add(hexFile.getName());
            fileIndexList.add(i);
            fileLengthList.add(hexFile.getLength());
            fileSuccessList.add(0);
            ProgressBarInfo progressBarInfo = new ProgressBarInfo(hexFile.getLength());
            progressBarInfoList.add(progressBarInfo);
        }
    }

    @Override
    public int getCount() {
        return fileNameList.size();
    }

    @Override
    public String getItem(int i) {
        return fileNameList.get(i);
    }

    public Long getItemLength(int i) {
        return fileLengthList.get(i);
    }

    public Integer getItemIndex(int i) {
        return fileIndexList.get(i);
    }

    public ProgressBarInfo getProgressBarInfo(int i) {
        return progressBarInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the filtered position, not the original index from getItemIndex.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Name and length are read by position, while progress, status and checkbox state below
        // are read by the original index.
        String fileName = getItem(position);
        Long fileLength = getItemLength(position);
        Integer fileIndex = getItemIndex(position);
        // A new row is inflated on every call and convertView is ignored, so progressTextViewMap
        // ends up holding the TextView from the latest getView for each index.
        View itemView = layoutInflater.inflate(R.layout.list_item_sendfile, null);

        TextView name = itemView.findViewById(R.id.name);
        TextView length = itemView.findViewById(R.id.length);
        TextView progress = itemView.findViewById(R.id.progress);

        progress.setText(progressBarInfoList.get(fileIndex).getPercentage());
        // Keeps the on-screen progress TextView so sending code can change its text without a full
        // redraw; the entry is replaced whenever the row is rebuilt.
        progressTextViewMap.put(fileIndex, progress);

        name.setText(fileName);
        // Sizes below 1024 show in bytes; larger sizes use integer division, so 1536 shows as 1kb.
        if (fileLength < 1024) {
            length.setText(fileLength + "b");
        } else {
            length.setText((fileLength / 1024) + "kb");
        }

        // 发送完成或成功的项显示为绿色
        if (progressBarInfoList.get(fileIndex).isEnding() || fileSuccessList.get(fileIndex) == 1) {
            itemView.setBackgroundColor(Color.GREEN);
        }
        // 失败的项显示为红色
        if (fileSuccessList.get(fileIndex) == 2) {
            // Checked after the green case, so a failed status of 2 overrides green.
            itemView.setBackgroundColor(Color.RED);
        }

        CheckBox checkBox = itemView.findViewById(R.id.checkbox);
        // The original index in the tag lets onCheckedChangeListener record the choice under a key
        // that does not depend on position.
        checkBox.setTag(fileIndex);
        checkBox.setOnCheckedChangeListener(onCheckedChangeListener);
        Boolean checked = checkBoxCheckedMap.get(fileIndex);
        // Indexes never toggled have no map entry and show unchecked.
        checkBox.setChecked(checked == null ? false : checked);

        return itemView;
    }

    /**
     * 设置失败状态
     *
     * @param index 文件序号
     * @return 1表示已设置，0表示序号越界
     */
    public int addFileErrorStatus(int index) {
        // Only the upper bound is checked. index is the original file index, and a negative value
        // throws.
        if (index < fileSuccessList.size()) {
            // Does not notify the list, so the red background appears only on the next getView.
            fileSuccessList.set(index, 2);
            return 1;
        }
        return 0;
    }

    /**
     * 添加成功状态
     *
     * @param index 文件序号
     */
    public void addFileSuccessStatus(int index) {
        // Sets status 1 by original index with no bounds check, so List.set throws
        // IndexOutOfBoundsException outside fileSuccessList; the green background appears only
        // after the list is redrawn.
        fileSuccessList.set(index, 1);
    }
}
