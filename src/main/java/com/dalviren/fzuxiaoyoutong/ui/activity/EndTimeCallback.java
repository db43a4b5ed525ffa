/*
 * Receives the chosen date-time string and shows it as the end time on the new-activity form.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import com.dalviren.fzuxiaoyoutong.customview.DateTimePicker;

/**
 * 选定结束时间
 */
class EndTimeCallback implements DateTimePicker.ResultHandler {
    private final InitiateNewActivity activity;

    EndTimeCallback(InitiateNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handle(String time) {
        // The string from the picker is shown unchanged.
        activity.endTimeView.setText(time);
    }
}
