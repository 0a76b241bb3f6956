package com.dorrivia.voixdunord.entreprises2013.adapters;

import android.content.Context;

import java.util.List;

/**
 * A list of names in the given row layout: a TopAdapter with no ranks and no types.
 */
public class CustomAdapter extends TopAdapter {

	public CustomAdapter(Context context, List<String> data, int layout) {
		super(context, data, null, null, layout);
	}
}
