/*
 * Supplies list rows that are either separators or ranked entries, each built once per position
 * and cached so the same view comes back whenever that position is drawn. Entries whose text
 * starts with the marker prefix become disabled separator rows with the prefix stripped. The
 * others use the layout passed in and show a rank only when that layout has a rank text view and a
 * rank is given for the position.
 */
package com.dorrivia.voixdunord.entreprises2013.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrivia.voixdunord.entreprises2013.R;

import java.util.List;

public class TopAdapter extends BaseAdapter {

	private Context context;
	private List<String> data, rangs, types;
	/**
	 * Layout for ordinary rows; it must contain R.id.rang and R.id.titre, and may contain
	 * R.id.rang_txt.
	 */
	private int layout;

	// allows quick access to views
	private SparseArray<View> gen = new SparseArray<View>();

	public TopAdapter(Context context, List<String> data, List<String> rangs, List<String> types, int layout) {
		this.context = context;
		this.data = data;
		this.rangs = rangs;
		this.layout = layout;
		this.types = types;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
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
			if (data.get(position).startsWith("&21;")) {
				view = LayoutInflater.from(context).inflate(R.layout.row_sep, parent, false);
				view.setClickable(false);
				view.setFocusable(false);
				view.setFocusableInTouchMode(false);
				view.setEnabled(false);
				((TextView) view.findViewById(R.id.titre)).setText(data.get(position).replace("&21;", ""));
			} else {
				view = LayoutInflater.from(context).inflate(layout, null, false);
				// The rank is hidden first and shown again only when all three checks pass, so a
				// null rangs list or a null entry leaves it hidden.
				view.findViewById(R.id.rang).setVisibility(View.GONE);
				if (view.findViewById(R.id.rang_txt) != null && rangs != null && rangs.get(position) != null) {
					view.findViewById(R.id.rang).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.rang_txt)).setText(rangs.get(position));
				}
				((TextView) view.findViewById(R.id.titre)).setText(data.get(position));
			}

			gen.put(position, view);
		}
		return view;
	}
}
