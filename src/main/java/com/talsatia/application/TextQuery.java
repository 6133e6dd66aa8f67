/*
 * Holds one text query: the typed text, a state code that starts at 0 and is set to 2 on confirm,
 * and the confirm time.
 */
package com.talsatia.application;

import android.widget.EditText;

final class TextQuery {
    public String text;
    final TextQueryManager manager;
    public EditText input;
    int state;
    long timeMillis;
    public int handle;

    public TextQuery(TextQueryManager textquerymanager) {
        this.manager = textquerymanager;
        handle = 0;
        this.input = null;
        this.state = 0;
        this.timeMillis = 0;
    }

}
