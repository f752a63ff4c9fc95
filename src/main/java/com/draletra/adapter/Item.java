package com.draletra.adapter;

import android.content.Context;
import android.view.View;

/**
 * One row of an AdapterGeneric: it holds its data and builds its own view.
 */
public interface Item {
	public Object getData();

	public void setData(Object data);

	/**
	 * convertView may be null or a recycled row; the method returns the view to show.
	 */
	public View getView(View convertView, Context context);
}
