/*
 * Feeds a list view with the state of one input device. setInputDevice rebuilds the rows in order:
 * title, device name, axes header, one row per joystick axis with its current value, keys header,
 * then one row per tracked key code with its stored int. Axis and key rows are cached in itemCache
 * by tagged id, so switching back to a device reuses the same item objects and their inflated
 * views. getView returns each item's own view, refreshed through update.
 */
package com.talsatia.application;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

final class InputDeviceAdapter extends BaseAdapter
{
    private InputDeviceState device;
    private final Context context;
    private final ValueItem deviceNameRow;
    private final TextItem axesHeader;
    private final TextItem keysHeader;
    /**
     * Entries are never removed, so a row for an axis or key seen once stays cached for the
     * adapter's life.
     */
    private final SparseArray<ListItem> itemCache = new SparseArray<>();
    private final Resources resources;
    private final ArrayList<ListItem> rows = new ArrayList<>();
    private final TextItem titleRow;

    public InputDeviceAdapter(Context context, Resources resources) {
        this.context = context;
        this.resources = resources;
        // Fixed ids 1024, 2048, 1025 and 1026 sit below the tagged ranges: axis 0 tags to 0xC00 =
        // 3072, and key code 96 tags to 0x1000 | 96 = 4192.
        this.titleRow = new TextItem(1024);
        this.deviceNameRow = new ValueItem(2048, "");
        this.axesHeader = new TextItem(1025);
        this.keysHeader = new TextItem(1026);
    }

    public final int getCount()
    {
        return rows.size();
    }

    @Override
	public final Object getItem(int position) {
        return rows.get(position);
      }

      @Override
	public final long getItemId(int position) {
    	    return rows.get(position).itemId;
      }

      @Override
	public final View getView(int position, View convertView, ViewGroup parent) 
      {
            // convertView is not used; each item keeps and returns its own single view.
            return rows.get(position).inflate(parent);
      }

      @Override
	public final boolean hasStableIds() {
          // True because each row's id is its fixed or tagged id, not its position.
          return true;
      }
    
    public final void setInputDevice(InputDeviceState device)
    {
        this.device = device;
        rows.clear();
        rows.add(this.titleRow);
        // A null device throws here, after rows has already been cleared and given its title row.
        this.deviceNameRow.value = device.device.getName();
        rows.add(this.deviceNameRow);
        rows.add(this.axesHeader);
        int count = device.axes.length;
        for (int i = 0; i < count; i++)
        {
            int axis = device.axes[i];
            // Axis rows are cached under the axis id tagged with 0xC00
            int itemId = axis | 0xC00;
            ValueItem item = (ValueItem)itemCache.get(itemId);
            if (item == null) 
            {
                String axisLabel = MotionEvent.axisToString(axis);
                item = new ValueItem(itemId, axisLabel);
                this.itemCache.put(itemId, item);
            }
            item.value = Float.toString(device.axisValues[i]);
            this.rows.add(item);
        } 
        rows.add(this.keysHeader);
        int keyCount = device.keyCodes.size();
        for (int keyIndex = 0; keyIndex < keyCount; keyIndex++)
        {
            int keyCodeId = device.keyCodes.keyAt(keyIndex);
            // Key rows are cached under the key code tagged with 0x1000
            int itemId = keyCodeId | 0x1000;
            ValueItem item = (ValueItem)itemCache.get(itemId);
            if (item == null) 
            {
                String keyCodeString = KeyEvent.keyCodeToString(keyCodeId);
                item = new ValueItem(itemId, keyCodeString);
                itemCache.put(itemId, item);
            }
            item.value = Integer.toString(device.keyCodes.valueAt(keyIndex));
            rows.add(item);
        }
        // Makes the list re-query the count and views so the new rows and values show.
        notifyDataSetChanged();
        return;
    }
}
