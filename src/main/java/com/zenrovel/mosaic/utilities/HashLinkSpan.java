/*
 * A clickable span for one hashtag or mention, built by HashLinkUtils with the matched text and
 * its trigger character. A tap disables the tapped view for 4000 ms and then routes the text to
 * the ClickListener: hashtags go whole, and mentions go without their leading character.
 */
package com.zenrovel.mosaic.utilities;

import android.text.style.ClickableSpan;
import android.view.View;

import app.listeners.ClickListener;

/* loaded from: classes.dex */
public final class HashLinkSpan extends ClickableSpan {
    final String hashText;
    final ClickListener listener;
    final char trigger;

    HashLinkSpan(String str, ClickListener clickListener, char c3) {
        this.hashText = str;
        this.listener = clickListener;
        this.trigger = c3;
    }

    private static final void restoreEnabled(View textView) {
        textView.setEnabled(true);
    }

    @Override // android.text.style.ClickableSpan
    public void onClick(View textView) {
        AppLog.debug("String Utilities", "Hash link detected: " + this.hashText);
        // Ignore further taps for a few seconds
        textView.setEnabled(false);
        textView.postDelayed(() -> restoreEnabled(textView), 4000L);
        ClickListener clickListener = this.listener;
        if (clickListener != null) {
            if (this.trigger == '#') {
                clickListener.onHashTagClick(this.hashText);
            } else if (!this.hashText.endsWith(".")) {
                ClickListener clickListener2 = this.listener;
                String str = this.hashText;
                String substring = str.substring(1, str.length());
                clickListener2.onMentionClick(substring);
            } else if (this.hashText.length() > 1) {
                ClickListener clickListener3 = this.listener;
                String str2 = this.hashText;
                String substring2 = str2.substring(1, str2.length() - 1);
                clickListener3.onMentionClick(substring2);
            }
        }
    }
}
