/*
 * An input filter that keeps only the characters listed in allowedChars; CharFilter does the
 * removal and calls accept for each character.
 */
package com.talsatia.application;

import android.text.InputFilter;

public final class AllowedCharsFilter extends CharFilter implements InputFilter {
    private String allowedChars;

    public AllowedCharsFilter(TextQueryManager filtermanager, String newAllowedChars) {
        super(filtermanager);
        this.allowedChars = newAllowedChars;
    }


    @Override
    protected final boolean accept(char c) {
        // Uses String.contains to test membership; with "0123456789", for example, '7' is kept and
        // 'a' is dropped.
        return this.allowedChars.contains(new String(new char[]{c}));
    }
}
