/*
 * Handles the gender bottom sheet: any option other than the close button writes its text to the
 * form, and the sheet is dismissed after every tap.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.dalviren.fzuxiaoyoutong.R;

/**
 * 选择性别的底部框：男、女、保密，选了与原来不同的即为有修改
 */
class GenderPopupClickListener implements View.OnClickListener {
    private final MineSettingActivity activity;

    GenderPopupClickListener(MineSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Every view except the close button is assumed to be a TextView whose text is the gender
        // option.
        if (view.getId() != R.id.mapdialog_closebtn) {
            String gender = ((TextView) view).getText().toString();
            // The comparison uses the gender loaded from the profile; the flag is only ever set to
            // true here.
            if (!gender.equals(activity.gender)) {
                activity.modified = true;
            }
            activity.sexText.setText(gender);
        }
        // The sheet closes even when the close button was tapped.
        activity.dismissPopup();
    }
}
