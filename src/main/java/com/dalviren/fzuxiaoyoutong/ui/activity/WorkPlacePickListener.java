/*
 * A city picker callback for the work info editor. A non-null pick is shown as the province and
 * city name joined by one space, for example "Fujian Fuzhou", and then checkChanged runs. A null
 * pick and the locate callback do nothing.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;

/**
 * 选择工作地点：显示"省 市"，再检查是否有修改
 */
class WorkPlacePickListener implements OnPickListener {
    private final EditWorkInfoActivity activity;

    WorkPlacePickListener(EditWorkInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPick(int position, City data) {
        if (data != null) {
            activity.placeEdit.setText(data.getProvince() + " " + data.getName());
            activity.checkChanged();
        }
    }

    @Override
    public void onLocate() {
    }
}
