/*
 * Receives the date-time string chosen in the DateTimePicker and shows it as the registration
 * deadline on the new-activity form.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import com.dalviren.fzuxiaoyoutong.customview.DateTimePicker;

/**
 * 选定报名截止时间
 */
class DeadlineCallback implements DateTimePicker.ResultHandler {
    private final InitiateNewActivity activity;

    DeadlineCallback(InitiateNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handle(String time) {
        // The string is shown exactly as the picker returns it.
        activity.deadlineView.setText(time);
    }
}
