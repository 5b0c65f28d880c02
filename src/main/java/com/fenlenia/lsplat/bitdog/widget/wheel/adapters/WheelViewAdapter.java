package com.fenlenia.lsplat.bitdog.widget.wheel.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * The adapter for the wheel view.
 * The adapter provides items to be shown in the wheel view
 */
public interface WheelViewAdapter {

	/**
	 * Gets count of items
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Gets a wheel item at specified position
	 * @param index the item position in the wheel view
	 * @param convertView the old view to reuse if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the wheel item view
	 */
	public View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Get an empty item.
	 * @param convertView the old view to reuse if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the empty item view
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 * @param observer the object that gets notified when the data set changes.
	 */
	public void            registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this
	 * adapter via {@link #registerDataSetObserver}.
	 * @param observer the object to unregister.
	 */
	public void            unregisterDataSetObserver(DataSetObserver observer);
}
