/*
 * Shows a company's key figures. getData reads the creation date, revenue, headcount, sector and
 * free text for the "nom" argument into fields, and setViews then renders each as HTML in its own
 * text view. getData must run before setViews, because the fields stay null until it does. The
 * back button pops the fragment back stack.
 */
package com.dorrivia.voixdunord.entreprises2013.fiche_e;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrivia.voixdunord.entreprises2013.MainActivity;
import com.dorrivia.voixdunord.entreprises2013.R;

public class DonneesClesFragment extends Fragment {

	private View main;
	private String nom, datecrea, ca, eff, act, divers;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		main = inflater.inflate(R.layout.fragment_fiche_e_donnees, container, false);

		nom = getArguments().getString("nom");

		getData();
		setFont();
		setViews();
		setListeners();

		return main;
	}

	private void setFont() {
		MainActivity.setTypeface(getActivity(), (TextView) main.findViewById(R.id.titre), MainActivity.FONT_AGENDMED);
		MainActivity.setTypeface(getActivity(), (TextView) main.findViewById(R.id.contenu_creat), MainActivity.FONT_AGENDMED);
		MainActivity.setTypeface(getActivity(), (TextView) main.findViewById(R.id.contenu_ca), MainActivity.FONT_AGENDMED);
		MainActivity.setTypeface(getActivity(), (TextView) main.findViewById(R.id.contenu_eff), MainActivity.FONT_AGENDMED);
		MainActivity.setTypeface(getActivity(), (TextView) main.findViewById(R.id.contenu_act), MainActivity.FONT_AGENDMED);
		MainActivity.setTypeface(getActivity(), (TextView) main.findViewById(R.id.contenu_divers), MainActivity.FONT_AGENDMED);
	}

	private void setListeners() {
		main.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStackImmediate();
			}
		});
	}

	private void getData() {
		Cursor c = MainActivity.db.getCompanyDonneesCles(nom);
		// Only the first row is read; an empty result makes the getString calls throw.
		c.moveToFirst();
		datecrea = c.getString(c.getColumnIndex("DATECREA"));
		ca = c.getString(c.getColumnIndex("CA"));
		eff = c.getString(c.getColumnIndex("EFFECTIF"));
		// The SECTEUR column is held as act and shown in contenu_act.
		act = c.getString(c.getColumnIndex("SECTEUR"));
		divers = c.getString(c.getColumnIndex("DIVERS"));
		c.close();
	}

	/**
	 * Html.fromHtml turns tags in the stored text into styled spans, so a value may carry markup
	 * such as bold or line breaks.
	 */
	private void setViews() {
		((TextView) main.findViewById(R.id.contenu_creat)).setText(Html.fromHtml(datecrea));
		((TextView) main.findViewById(R.id.contenu_ca)).setText(Html.fromHtml(ca));
		((TextView) main.findViewById(R.id.contenu_eff)).setText(Html.fromHtml(eff));
		((TextView) main.findViewById(R.id.contenu_act)).setText(Html.fromHtml(act));
		((TextView) main.findViewById(R.id.contenu_divers)).setText(Html.fromHtml(divers));
	}
}
