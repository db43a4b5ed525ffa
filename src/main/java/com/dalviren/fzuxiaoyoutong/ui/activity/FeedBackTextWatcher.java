/*
 * Updates the feedback screen's "current/200" counter after every change in the text box.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 意见反馈的字数统计 "当前/200"
 */
class FeedBackTextWatcher implements TextWatcher {
    private final FeedBackActivity activity;
    private final EditText content;
    private final TextView num;

    FeedBackTextWatcher(FeedBackActivity activity, EditText content, TextView num) {
        this.activity = activity;
        this.content = content;
        this.num = num;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        int max = 200;
        // The length is read from the EditText itself rather than from the editable argument; both
        // give the same text here.
        int current = content.getText().toString().length();
        // "hello" shows "5/200"; the 200 is only displayed, so this watcher does not stop longer
        // input.
        num.setText(current + "/" + max);
    }
}
