/*
 * Takes the time string chosen in a DateTimePicker and shows it, unchanged, in the start time
 * field of the new-activity form.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import com.dalviren.fzuxiaoyoutong.customview.DateTimePicker;

/**
 * 选定开始时间
 */
class StartTimeCallback implements DateTimePicker.ResultHandler {
    private final InitiateNewActivity activity;

    StartTimeCallback(InitiateNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handle(String time) {
        activity.startTimeView.setText(time);
    }
}
