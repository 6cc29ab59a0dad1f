/*
 * Marks the given LoadingIndicator as not shown, resets its shownAt time to -1 and sets it GONE.
 */
package com.dravonia.haitunpay.ui;

import android.view.View;

class HideRunnable implements Runnable {

    final LoadingIndicator view;

    HideRunnable(LoadingIndicator indicator) {
        view = indicator;
    }

    @Override
    public void run() {
        view.isShown = false;
        view.shownAt = -1l;
        view.setVisibility(View.GONE);
    }
}
