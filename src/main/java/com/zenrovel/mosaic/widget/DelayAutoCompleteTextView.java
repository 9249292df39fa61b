/*
 * Every filter request from the text view lands in performFiltering, which shows the indicator and
 * replaces any pending delayed message. The main-looper handler later calls the superclass filter
 * with the last text, and onFilterComplete hides the indicator again.
 */
package com.zenrovel.mosaic.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;

/**
 * Filters only after typing has paused for 750 ms, so a suggestion request goes out once per pause
 * rather than once per key, and shows the loading indicator until the filter is done.
 */
public final class DelayAutoCompleteTextView extends MultiAutoCompleteTextView {
    private static final int MESSAGE_TEXT_CHANGED = 100;
    private static final int FILTER_DELAY_MS = 750;
    private ProgressBar loadingIndicator;

    /**
     * Bound to the main looper, so the delayed filter and the indicator changes run on the UI
     * thread, whichever thread posts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj and msg.arg1 carry the text and keyCode stored by performFiltering.
            DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };

    public DelayAutoCompleteTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setLoadingIndicator(ProgressBar progressBar) {
        loadingIndicator = progressBar;
    }

    /**
     * The adapter's filter calls this on its worker thread when it finds nothing to suggest, so
     * the indicator change is posted to the main thread.
     */
    public void hideLoadingIndicator() {
        handler.post(() -> {
            if (loadingIndicator != null) {
                loadingIndicator.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
        // Removing the pending message is what debounces: keys at 0, 300 and 600 ms leave a single
        // filter, run at 1350 ms on the text typed at 600 ms.
        handler.removeMessages(MESSAGE_TEXT_CHANGED);
        handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_TEXT_CHANGED, keyCode, 0, text), FILTER_DELAY_MS);
    }

    @Override
    public void onFilterComplete(int count) {
        hideLoadingIndicator();
        super.onFilterComplete(count);
    }
}
