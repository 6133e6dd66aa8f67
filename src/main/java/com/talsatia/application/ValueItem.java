package com.talsatia.application;

import android.view.View;
import android.widget.TextView;

/**
 * Row whose update copies value into valueView each time the row is shown.
 */
final class ValueItem extends ListItem
{
    private final String hint;
    private TextView valueView;
    String value;

    public ValueItem(int itemId)
    {
        super(itemId);
        this.hint = "";
    }

    public final void bindView(View view)
    {
    }

    @Override
    public final void update()
    {
        ((TextView)valueView).setText(this.value);
    }
}
