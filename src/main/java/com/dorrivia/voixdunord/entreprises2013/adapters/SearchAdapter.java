/*
 * Supplies list rows for search results, each an icon picked by a type code plus a title from the
 * data entry at the same position. The data and type lists are read by the same index, so they
 * must be the same length. Each built row is kept by position and returned on later calls instead
 * of being inflated again.
 */
package com.dorrivia.voixdunord.entreprises2013.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrivia.voixdunord.entreprises2013.R;

import java.util.List;

public class SearchAdapter extends BaseAdapter {

	private Context context;
	private List<String> data, type;

	/**
	 * Indexed by type code minus one, so type "1" picks the first icon and "3" the last; any other
	 * code, or one that is not a number, throws in getView.
	 */
	private static final int[] types = { R.drawable.statistics,
			R.drawable.check, R.drawable.photos };

	// allows quick access to views
	private SparseArray<View> gen = new SparseArray<View>();

	public SearchAdapter(Context context, List<String> data, List<String> type) {
		this.context = context;
		this.data = data;
		this.type = type;
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (gen.get(position) != null) {
			view = gen.get(position);
		} else {
			view = LayoutInflater.from(this.context).inflate(R.layout.row_search, null);
			((ImageView) view.findViewById(R.id.type))
					.setImageResource(types[Integer.parseInt(type.get(position)) - 1]);
			((TextView) view.findViewById(R.id.titre)).setText(data.get(position));
			gen.put(position, view);
		}

		return view;
	}
}
