/*
 * Clears the indicator's pending-show flag; unless the indicator is paused, it records the current
 * time in shownAt and makes the view VISIBLE.
 */
package com.dravonia.haitunpay.ui;

import android.view.View;

class ShowRunnable implements Runnable {

    final LoadingIndicator view;

    ShowRunnable(LoadingIndicator indicator) {
        view = indicator;
    }

    @Override
    public void run() {
        view.showPending = false;
        if (view.paused) {
            return;
        }
        view.shownAt = System.currentTimeMillis();
        view.setVisibility(View.VISIBLE);
    }
}
