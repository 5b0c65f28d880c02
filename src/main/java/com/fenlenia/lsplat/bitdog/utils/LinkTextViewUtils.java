/*
 * Builds one spannable text by appending the pieces in order. Each piece that has a ClickableSpan
 * in the map gets it over exactly its own range. The TextView is then set to deliver taps to those
 * spans.
 */
package com.fenlenia.lsplat.bitdog.utils;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import java.util.Map;

/**
 * Writes a text made of pieces into a TextView, the pieces named in the map being clickable links.
 */
public class LinkTextViewUtils {

    /**
     * @param parts the pieces, in order
     * @param links index of a piece -> what a tap on it does
     */
    public static void linkText(TextView textView, String[] parts, Map<Integer, ClickableSpan> links) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < parts.length; i++) {
            // The start is taken before the append, so the span covers just this piece. With parts
            // {"Agree to ", "terms"} and a span at key 1, the span covers characters 9 to 14.
            int start = builder.length();
            builder.append(parts[i]);
            ClickableSpan span = links.get(i);
            if (span != null) {
                // EXCLUSIVE_EXCLUSIVE keeps pieces appended later out of this span. Map keys
                // outside 0..parts.length-1 are never looked up.
                builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(builder);
        // Without LinkMovementMethod, the clickable spans get no taps. The transparent highlight
        // hides the colour flash on a tap.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }
}
