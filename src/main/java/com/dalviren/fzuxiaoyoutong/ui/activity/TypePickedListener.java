/*
 * A picker callback that writes the chosen string into the activity type field of
 * EnterpriseNewActivityActivity. The picked index is ignored, so only the item text is kept.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import cn.addapp.pickers.listeners.OnItemPickListener;

/**
 * 选中资讯类型
 */
class TypePickedListener implements OnItemPickListener<String> {
    private final EnterpriseNewActivityActivity activity;

    TypePickedListener(EnterpriseNewActivityActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemPicked(int index, String item) {
        activity.activityTypeView.setText(item);
    }
}
