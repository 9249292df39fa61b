/*
 * Tokenizer for a MultiAutoCompleteTextView. A suggestion token starts after the nearest '@' or
 * '#' before the cursor and ends at the next space. findTokenStart reports the trigger character
 * to the TokenizerListener, and terminateToken pads a chosen completion with a space.
 */
package com.zenrovel.mosaic.utilities;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

/* loaded from: classes.dex */
public final class HashTagTokenizer implements MultiAutoCompleteTextView.Tokenizer {
    private TokenizerListener listener;

    /* loaded from: classes.dex */
    public interface TokenizerListener {
        void onDismiss();

        void onTriggerChar(char c3);

        char getTriggerChar();
    }

    public HashTagTokenizer(TokenizerListener listener) {
        this.listener = listener;
    }

    @Override // android.widget.MultiAutoCompleteTextView.Tokenizer
    public int findTokenEnd(CharSequence text, int i10) {
        // Returns the index of the first space at or after the cursor, or the text length when no
        // space follows.
        int length = text.length();
        while (i10 < length) {
            if (text.charAt(i10) == ' ') {
                return i10;
            }
            i10++;
        }
        return length;
    }

    @Override // android.widget.MultiAutoCompleteTextView.Tokenizer
    public int findTokenStart(CharSequence text, int i10) {
        // Walk back to the nearest '@' or '#'
        int i11;
        for (i11 = i10; i11 > 0; i11--) {
            if (text.charAt(i11 - 1) == '@' || text.charAt(i11 - 1) == '#') {
                break;
            }
        }
        // Example: "hi @bo" with the cursor at 6 stops at i11 = 4, so the token is "bo" and
        // onTriggerChar receives '@'. The walk does not stop at spaces. With no trigger before the
        // cursor, the cursor itself is returned, which gives an empty token.
        if (i11 >= 1 && (text.charAt(i11 - 1) == '@' || text.charAt(i11 - 1) == '#')) {
            AppLog.debug("Test", "charAt(i - 1):" + text.charAt(i11 - 1));
            this.listener.onTriggerChar(text.charAt(i11 - 1));
            return i11;
        }
        return i10;
    }

    @Override // android.widget.MultiAutoCompleteTextView.Tokenizer
    public CharSequence terminateToken(CharSequence text) {
        int length = text.length();
        while (length > 0 && text.charAt(length - 1) == ' ') {
            length--;
        }
        if (length > 0 && text.charAt(length - 1) == ' ') {
            return text;
        }
        if (!(text instanceof Spanned)) {
            return text + " ";
        }
        // Spanned input keeps its spans: all of them are copied onto the padded copy, since
        // Object.class matches every span type.
        SpannableString spannableString = new SpannableString(text + " ");
        TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, spannableString, 0);
        return spannableString;
    }
}
