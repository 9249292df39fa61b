/*
 * Registers itself as a global layout listener in the constructor, so every layout pass of the
 * window runs onGlobalLayout. That method measures the visible frame and reports only changes of
 * state, to whichever listener is set at that moment.
 */
package com.zenrovel.mosaic.utilities;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Tells its listener when the soft keyboard opens or closes over the watched view's window: the
 * keyboard is taken as shown while an editor accepts text and the visible part of the root view
 * is more than a quarter shorter than the root view.
 */
public final class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View view;
    private final InputMethodManager inputManager;
    /**
     * Reused on every layout pass instead of allocating a new Rect each time.
     */
    private final Rect visibleFrame = new Rect();
    private KeyboardListener listener;
    /**
     * Starts false, so layouts without a keyboard fire nothing; a change seen before setListener
     * is recorded but never reported.
     */
    private boolean keyboardShown;

    public interface KeyboardListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

    public KeyboardWatcher(View view, InputMethodManager inputManager) {
        this.view = view;
        this.inputManager = inputManager;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        View root = view.getRootView();
        root.getWindowVisibleDisplayFrame(visibleFrame);
        int rootHeight = root.getHeight();
        // Example: with a root 1920 px tall and a visible frame of 1100 px, 820 > 480, so the
        // keyboard counts as shown; a 100 px status-bar gap stays below the threshold.
        boolean shown = inputManager.isAcceptingText() && rootHeight - visibleFrame.height() > rootHeight / 4;
        if (shown == keyboardShown) {
            return;
        }
        keyboardShown = shown;
        if (listener != null) {
            if (shown) {
                listener.onKeyboardShown();
            } else {
                listener.onKeyboardHidden();
            }
        }
    }
}
