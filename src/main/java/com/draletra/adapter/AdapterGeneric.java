/*
 * Hands each row's view building to the Item at that position, passing the recycled view and the
 * stored context through unchanged.
 */
package com.draletra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter whose rows are Items that draw themselves.
 */
public class AdapterGeneric extends BaseAdapter {

	private Context context;
	private List<Item> itemsList;

	public AdapterGeneric(Context context, List<Item> itemsList) {
		this.context = context;
		this.itemsList = itemsList;
	}

	public void setItemsList(List<Item> itemsList) {
		// Replacing the list does not call notifyDataSetChanged, so the caller must do that for
		// the view to redraw.
		this.itemsList = itemsList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return itemsList == null ? 0 : itemsList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when rows move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return itemsList.get(position).getView(convertView, context);
	}
}
