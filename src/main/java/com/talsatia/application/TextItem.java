/*
 * Row using the text layout, whose root must be a TextView; its text is set once, at bind time.
 */
package com.talsatia.application;

import android.view.View;
import android.widget.TextView;

final class TextItem extends ListItem
{
    private final String text;

    public TextItem(int id)
    {
        super(id, MainActivity.getTextItemLayoutId());
        this.text = "";
    }

    public final void bindView(View view)
    {
        ((TextView)view).setText(this.text);
    }
}
