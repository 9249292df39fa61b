/*
 * Builds a SpannableString in which hashtags and mentions are clickable, colored HashLinkSpan
 * ranges, then links web URLs with Linkify. A URL parameter encoder sits alongside.
 * getSpannableStringWithHashLink2 scans the text once, tracking where the open token starts and
 * its trigger, and hands each closed token to addHashLinkSpan.
 */
package com.zenrovel.mosaic.utilities;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;

import app.listeners.ClickListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/* loaded from: classes.dex */
public final class HashLinkUtils {
    public static final HashLinkUtils INSTANCE = new HashLinkUtils();

    private HashLinkUtils() {
    }

    private final void addHashLinkSpan(char c3, ClickListener clickListener, SpannableString spannableString, int i10, int i11, String str) {
        // The span end is exclusive, hence i11 + 1. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text
        // typed at either edge is not absorbed into the link.
        spannableString.setSpan(new HashLinkSpan(str, clickListener, c3), i10, i11 + 1, 33);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#1414E1")), i10, i11 + 1, 33);
    }

    private final void linkifyText(SpannableString spannableString) {
        // Mask 1 is Linkify.WEB_URLS, so only web addresses are linked here.
        Linkify.addLinks(spannableString, 1);
    }

    public static String encodeUrlParam(String str) {
        try {
            String encode = URLEncoder.encode(str, "UTF-8");
            // URLEncoder turns spaces into '+' and a literal '+' into %2B, so this replace only
            // rewrites spaces: "a b+c" gives "a%20b%2Bc".
            return encode.replace("+", "%20");
        } catch (UnsupportedEncodingException e10) {
            AppLog.logException("StringUtilities", e10);
            return "";
        }
    }

    public static SpannableString getSpannableStringWithHashLink2(ClickListener clickListener, String descriptionStr) {
        AppLog.debug("StringUtilities", "getSpannableStringWithHashLink()");
        SpannableString spannableString = new SpannableString(descriptionStr);
        try {
            char c3 = '#';
            int i10 = -1;
            for (int i11 = 0; i11 < descriptionStr.length(); i11++) {
                char charAt = descriptionStr.charAt(i11);
                // A separator ends the tag or mention that is currently open
                if (i10 != -1 && (charAt == ' ' || charAt == '#' || charAt == '/' || charAt == '@' || charAt == '\n' || charAt == ',' || charAt == '.')) {
                    String substring = descriptionStr.substring(i10, i11);
                    INSTANCE.addHashLinkSpan(c3, clickListener, spannableString, i10, i11 - 1, substring);
                    i10 = -1;
                }
                if (charAt == '#' || charAt == '@') {
                    i10 = i11;
                    c3 = charAt;
                }
            }
            // Trace for "hi #cat @dog": the space at 7 closes "#cat" as span 3..7, and '@' at 8 is
            // still open when the loop ends, so this tail check adds "@dog". A trailing lone "#"
            // has length 1 and gets no span.
            if (i10 > -1 && descriptionStr.length() - i10 > 1) {
                String substring3 = descriptionStr.substring(i10, descriptionStr.length());
                INSTANCE.addHashLinkSpan(c3, clickListener, spannableString, i10, descriptionStr.length() - 1, substring3);
            }
            INSTANCE.linkifyText(spannableString);
        } catch (Exception e10) {
            AppLog.logException("StringUtilities", e10);
        }
        return spannableString;
    }
}
