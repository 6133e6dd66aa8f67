/*
 * A base InputFilter for text fields: a subclass decides each character through accept, and filter
 * removes the rejected ones from the incoming range start..end. Both branches return null when
 * nothing was rejected, which tells Android to accept the input unchanged. Otherwise they return
 * the filtered text.
 */
package com.talsatia.application;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;

import com.config.BuildConfig;

public abstract class CharFilter implements InputFilter {
    final TextQueryManager queryManager;

    protected abstract boolean accept(char c);

    public CharFilter(TextQueryManager manager) {
        this.queryManager = manager;
    }

    public CharSequence filter(CharSequence source, int start, int end, Spanned spanned, int dstart, int dend) {
        if (BuildConfig.DEBUG) {
            Log.v("krm_java-MainActivity", String.format("filter(%s, %d, %d, %s, %d, %d)", new Object[]{source.toString(), Integer.valueOf(start), Integer.valueOf(end), spanned.toString(), Integer.valueOf(dstart), Integer.valueOf(dend)}));
        }
        boolean anyDiff;
        SpannableStringBuilder sp;
        int i;
        // A SpannableStringBuilder source is edited in place, which keeps its spans. The loop
        // walks from end-1 down to start, so deleting index i never shifts the indexes still to be
        // checked.
        if (source instanceof SpannableStringBuilder) {
            sp = (SpannableStringBuilder) source;
            anyDiff = false;
            for (i = end - 1; i >= start; i--) {
                if (!accept(source.charAt(i))) {
                    sp.delete(i, i + 1);
                    anyDiff = true;
                }
            }
            if (!anyDiff) {
                return null;
            }
            if (BuildConfig.DEBUG) {
                Log.d("krm_java", String.format("\t\t[TextQueryManager] return <%s> (instanceof SpannableStringBuilder)", new Object[]{source.toString()}));
            }
            return source;
        } else {
            // Any other source is copied, keeping only the accepted characters; with a digits-only
            // filter, for example, "a1b" becomes "1".
            StringBuilder result = new StringBuilder();
            anyDiff = false;
            for (i = start; i < end; i++) {
                char c = source.charAt(i);
                if (accept(c)) {
                    result.append(c);
                } else {
                    anyDiff = true;
                }
            }
            if (!anyDiff) {
                return null;
            }
            if (BuildConfig.DEBUG) {
                Log.d("krm_java", String.format("    [TextQueryManager] return <%s>", new Object[]{source.toString()}));
            }
            // A plain String is returned here, so any spans on the source are not carried over.
            return result.toString();
        }
    }
}
