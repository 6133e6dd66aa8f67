// Plain stand-in for Google Play services' AbstractDataBuffer: a list of loaded items, emptied by release().
package com.google.android.gms.common.data;

import java.util.List;

public abstract class AbstractDataBuffer<T> {
	private final List<T> mItems;

	protected AbstractDataBuffer(List<T> items) {
		mItems = items;
	}

	public int getCount() {
		return mItems.size();
	}

	public T get(int position) {
		return mItems.get(position);
	}

	public void release() {
		mItems.clear();
	}
}
