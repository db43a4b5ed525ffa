/*
 * Shows a live character count for the activity description field on the new-activity form.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * 活动内容字数统计
 */
class DetailTextWatcher implements TextWatcher {
    private final TextView detailNum;

    DetailTextWatcher(InitiateNewActivity activity, TextView detailNum) {
        this.detailNum = detailNum;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The count is the whole text length, so "hello" shows "5/500"; the 500 limit is only
        // displayed and is not enforced here.
        detailNum.setText(s.length() + "/500");
    }
}
