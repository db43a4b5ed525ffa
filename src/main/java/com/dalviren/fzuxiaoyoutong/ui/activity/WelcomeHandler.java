/*
 * Any message, whatever its what value, makes WelcomeActivity move to its next screen, so the
 * welcome delay is set by whoever posts the message.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 欢迎页的延时消息：到时后跳转
 */
class WelcomeHandler extends Handler {
    private final WelcomeActivity activity;

    WelcomeHandler(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.navigateNext();
    }
}
