/*
 * Writes the picked identity string into the certification form's input box; the index is not
 * used.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import cn.addapp.pickers.listeners.OnItemPickListener;

/**
 * 选中身份后填入输入框
 */
class IdentityPickListener implements OnItemPickListener<String> {
    private final FirstLevelCertificationActivity activity;

    IdentityPickListener(FirstLevelCertificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemPicked(int index, String item) {
        // The visible text replaces whatever was typed before.
        activity.identityInput.setText(item);
    }
}
