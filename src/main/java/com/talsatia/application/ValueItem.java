/*
 * Label-and-value row. bindView sets the label once and keeps the value TextView, and update
 * writes the current value into it on every inflate.
 */
package com.talsatia.application;

import android.view.View;
import android.widget.TextView;

final class ValueItem extends ListItem
{
    private final String label;
    private TextView valueView;
    String value;

    public ValueItem(int itemId, String label)
    {
        super(itemId, MainActivity.getValueItemLayoutId());
        this.label = label;
    }

    public final void bindView(View view)
    {
        ((TextView)view.findViewById(MainActivity.getLabelId())).setText(this.label);
        this.valueView = (TextView)view.findViewById(MainActivity.getValueId());
    }

    @Override
    public final void update()
    {
        // valueView is set in bindView, which inflate runs before its first update.
        valueView.setText(this.value);
    }
}
