/*
 * Horizontal ProgressBar that defers its visibility changes. show marks the bar as wanted, cancels
 * a queued hide and queues showRunnable at most once. hide clears the pending flag, cancels a
 * queued show and queues hideRunnable. The package-private fields are state shared with
 * ShowRunnable and HideRunnable, and window attach and detach toggle paused.
 */
package com.dravonia.haitunpay.ui;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar whose show and hide are posted to the UI thread through ShowRunnable
 * and HideRunnable.
 */
public class LoadingIndicator extends ProgressBar {
    boolean isShown;//是否已请求显示
    long shownAt = -1l;//显示的时间，-1表示未显示
    boolean showPending;//显示任务已投递，尚未执行
    boolean paused;//离开窗口时暂停显示

    private final Runnable showRunnable = new ShowRunnable(this);
    private final Runnable hideRunnable = new HideRunnable(this);

    public LoadingIndicator(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
    }

    public void show() {
        isShown = true;
        removeCallbacks(hideRunnable);
        // Repeated show calls, such as progress updates at 10, 30 and 60, queue a single
        // showRunnable until hide clears the flag.
        if (!showPending) {
            showPending = true;
            post(showRunnable);
        }
    }

    public void hide() {
        showPending = false;
        removeCallbacks(showRunnable);
        post(hideRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        paused = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        paused = true;
    }
}
