/*
 * Writes the picked city into the settings screen as "province city" and marks the form modified
 * when that text differs from the stored address.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;

/**
 * 选择地区：显示"省 市"，与原来不同即为有修改
 */
class CityPickListener implements OnPickListener {
    private final MineSettingActivity activity;

    CityPickListener(MineSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPick(int position, City data) {
        // A null pick leaves both the text and the modified flag untouched.
        if (data != null) {
            String region = data.getProvince() + " " + data.getName();
            activity.regionText.setText(region);
            // The flag is only ever set here, never cleared, so picking the original region again
            // does not undo an earlier change.
            if (!region.equals(activity.address)) {
                activity.modified = true;
            }
        }
    }

    /**
     * Location requests get no handling here.
     */
    @Override
    public void onLocate() {
    }
}
