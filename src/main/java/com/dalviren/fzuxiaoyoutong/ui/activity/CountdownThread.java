/*
 * Counts the get-code button down once per second on a worker thread, sharing the activity's
 * countdown field and posting every text change to the UI thread.
 */
package com.dalviren.fzuxiaoyoutong.ui.activity;

/**
 * 获取验证码按钮的倒计时：每秒显示剩余秒数，结束或被打断后恢复按钮
 */
class CountdownThread implements Runnable {
    private final ForgotPasswordAcitivity activity;

    CountdownThread(ForgotPasswordAcitivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        while (activity.countdown > 0) {
            // The current value is copied into a final local because the UI runnable may run after
            // countdown has already been decremented; starting at 60, the button shows "60 s" down
            // to "1 s".
            final int seconds = activity.countdown;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getCodeButton.setText(seconds + " s");
                }
            });
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Interruption returns at once and skips the reset below, so the button keeps its
                // last seconds text and stays unclickable.
                return;
            }
            activity.countdown--;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getCodeButton.setText("重新发送");
                activity.getCodeButton.setClickable(true);
                // Restoring 60 lets the next tap start a full countdown.
                activity.countdown = 60;
            }
        });
    }
}
