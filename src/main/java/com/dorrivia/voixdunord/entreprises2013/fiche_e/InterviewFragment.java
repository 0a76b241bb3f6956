/*
 * Shows a company's interview as question and answer pairs, adding one pair to R.id.liste for each
 * cursor row. Each question is bold white text in its own wrapper, moved right and up by the puce
 * dimension, and its answer follows in the default text color with 28dp below it. The "nom"
 * argument is the query key, and the back button pops the fragment back stack.
 */
package com.dorrivia.voixdunord.entreprises2013.fiche_e;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrivia.voixdunord.entreprises2013.MainActivity;
import com.dorrivia.voixdunord.entreprises2013.R;

public class InterviewFragment extends Fragment {

	private View main;
	private String nom;

	/**
	 * Used only within setViews, and closed at its end.
	 */
	private Cursor c;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		main = inflater.inflate(R.layout.fragment_fiche_e_interview, container, false);

		nom = getArguments().getString("nom");

		setViews();
		setFont();
		setListeners();

		return main;
	}

	private void setFont() {
		MainActivity.setTypeface(getActivity(), (TextView) main.findViewById(R.id.titre), MainActivity.FONT_AGENDMED);
	}

	private void setListeners() {
		main.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStackImmediate();
			}
		});
	}

	private void setViews() {
		c = MainActivity.db.getCompanyQR(nom);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			// The wrapper holds only the question, so its margins act inside its own row.
			LinearLayout ll = new LinearLayout(getActivity());
			ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			TextView q = new TextView(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// A left margin of one puce and a negative top margin of half a puce: with puce at 20
			// px, the question sits 20 px in and 10 px higher.
			lp.leftMargin = (int) getActivity().getResources().getDimension(R.dimen.puce);
			lp.topMargin = (int) (-getActivity().getResources().getDimension(R.dimen.puce) / 2);
			q.setLayoutParams(lp);
			// The question is wrapped in a bold tag and passed through Html.fromHtml, so any
			// markup inside it renders too; the answer is set as plain text.
			q.setText(Html.fromHtml("<b>" + c.getString(c.getColumnIndex("QUESTION")) + "</b>"));
			q.setTextColor(getResources().getColor(android.R.color.white));
			q.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(
					R.dimen.default_textsize));
			ll.addView(q);
			MainActivity.setTypeface(getActivity(), q, MainActivity.FONT_AGENDMED);

			TextView r = new TextView(getActivity());
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp1.setMargins(0, 0, 0,
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics()));
			r.setLayoutParams(lp1);
			r.setText(c.getString(c.getColumnIndex("REPONSE")));
			// Answers use the default_text color, while questions are white.
			r.setTextColor(getResources().getColor(R.color.default_text));
			r.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(
					R.dimen.default_textsize));
			MainActivity.setTypeface(getActivity(), r, MainActivity.FONT_AGENDMED);

			((LinearLayout) main.findViewById(R.id.liste)).addView(ll);
			((LinearLayout) main.findViewById(R.id.liste)).addView(r);

			// Advancing here ends the loop after the last row; without it the same pair would be
			// added forever.
			c.moveToNext();
		}
		c.close();
	}
}
