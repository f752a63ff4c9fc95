package co.solvalor.yelinformatica.utilities;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Wraps a spinner's adapter with a first row that shows a prompt until the member chooses an
 * item. While that row is selected the spinner's selected item is null.
 */
public class NothingSelectedSpinnerAdapter implements SpinnerAdapter {

	/**
	 * Every other position is shifted by one: position 3 of the wrapper is row 2 of the wrapped
	 * adapter.
	 */
	private static final int PROMPT_POSITION = 0;
	private final SpinnerAdapter adapter;
	private final int nothingSelectedLayout;
	private final LayoutInflater inflater;
	private final String prompt;

	public NothingSelectedSpinnerAdapter(SpinnerAdapter adapter, int nothingSelectedLayout,
			Context context, String prompt) {
		this.adapter = adapter;
		this.nothingSelectedLayout = nothingSelectedLayout;
		this.inflater = LayoutInflater.from(context);
		this.prompt = prompt;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == PROMPT_POSITION) {
			TextView promptView = (TextView) inflater.inflate(nothingSelectedLayout, parent, false);
			promptView.setText(prompt);
			return promptView;
		}
		// A recycled prompt row can't serve the wrapped adapter's rows.
		return adapter.getView(position - 1, null, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The prompt is not offered as a choice in the drop-down list.
		if (position == PROMPT_POSITION) {
			return new View(inflater.getContext());
		}
		return adapter.getDropDownView(position - 1, null, parent);
	}

	@Override
	public int getCount() {
		// One more than the wrapped adapter, even when that is empty, so the prompt always shows.
		return adapter.getCount() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position == PROMPT_POSITION ? null : adapter.getItem(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// The prompt's id is -1.
		return position == PROMPT_POSITION ? -1 : adapter.getItemId(position - 1);
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public boolean isEmpty() {
		// Empty when only the prompt would show.
		return adapter.isEmpty();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Observers go to the wrapped adapter, so changes to its data refresh the spinner.
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}
}
