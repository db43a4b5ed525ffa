/*
 * Removes leading zeros from the participant-limit field as the user types.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 人数限制：去掉开头的 0（留空表示不限人数）
 */
class LimitTextWatcher implements TextWatcher {
    LimitTextWatcher(InitiateNewActivity activity) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Deleting inside afterTextChanged triggers the watcher again, so the check repeats until
        // no zero leads: "007" becomes "07" and then "7", and a lone "0" becomes empty.
        if (s.length() > 0 && s.charAt(0) == '0') {
            s.delete(0, 1);
        }
    }
}
