/*
 * Base for one adapter row that owns at most one view. inflate creates the view from layoutId the
 * first time and calls bindView on it once. It calls update on every call, so bindView sets fixed
 * content and update refreshes changing values.
 */
package com.talsatia.application;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

abstract class ListItem
{

    final int itemId;
    private final int layoutId;
    private View view;

    public ListItem(int id, int layoutId)
    {
        this.itemId = id;
        this.layoutId = layoutId;
    }

    protected void bindView(View view)
    {
    }

    public final View inflate(ViewGroup viewGroup)
    {
        if (this.view == null)
        {
            // Passing the parent without attaching gives the view the parent's layout params,
            // while the list adds the view itself.
            this.view = ((LayoutInflater)viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    this.layoutId, viewGroup, false);
            bindView(this.view);
        }
        update();
        return this.view;
    }

    protected void update()
    {
    }
}
