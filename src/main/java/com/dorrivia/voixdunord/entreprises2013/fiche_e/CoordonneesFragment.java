/*
 * Shows a company's contact card: the first logo that decodes, then one centered block per
 * coordinates row, built in code with a bold name line and address, phone, fax, mail and web
 * lines. The company name comes from the "nom" argument and is the key for both database queries
 * in setViews. Empty fields hide their line, and filled ones become tappable and start a map,
 * dialer, mail or browser intent. The back button pops the fragment back stack.
 */
package com.dorrivia.voixdunord.entreprises2013.fiche_e;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrivia.bundledownloader.BundleDownloader;
import com.dorrivia.voixdunord.entreprises2013.MainActivity;
import com.dorrivia.voixdunord.entreprises2013.R;

import java.util.List;

public class CoordonneesFragment extends Fragment {

	private View main;
	private String nom;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		main = inflater.inflate(R.layout.fragment_fiche_e_coordonnees, container, false);

		// The creator must pass a Bundle holding the company name under "nom"; setViews uses it
		// for the logo and coordinates queries.
		nom = getArguments().getString("nom");

		// All three helpers read main, so the layout must be inflated before they run.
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
		// Logo entry names for the company; with none, the logo view is hidden and the loop below
		// does nothing.
		List<String> tmp = MainActivity.db.getLogos(nom);
		final Bitmap[] bitmaps = new Bitmap[tmp.size()];
		ImageView cover = (ImageView) main.findViewById(R.id.imageLogo);
		if (tmp.size() == 0) {
			cover.setVisibility(View.GONE);
		}
		// shows the first logo that can be decoded
		for (int i = 0; i < tmp.size(); i++) {
			// A missing or broken entry either throws, which is logged, or decodes to null; either
			// way the next name is tried, and if none decode the view keeps what the layout gives
			// it.
			try {
				Bitmap bit = BitmapFactory.decodeStream(BundleDownloader.readZipFile(getActivity(), MainActivity.BUNDLENAME,
						tmp.get(i)));
				if (bit != null) {
					cover.setImageBitmap(bit);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Each cursor row adds one contact block to R.id.cont; zero rows add nothing.
		Cursor c = MainActivity.db.getCompanyCoords(nom);
		// On an empty cursor isAfterLast is already true, so the loop body never runs.
		c.moveToFirst();
		while (!c.isAfterLast()) {
			// This local nom shadows the field: it is the row's own name shown as the block title,
			// while the field stays the query key.
			String nom = c.getString(c.getColumnIndex("NOM"));
			// These values are final so the click listeners below can capture them.
			final String adresse = c.getString(c.getColumnIndex("ADRESSE"));
			final String tel = c.getString(c.getColumnIndex("TEL"));
			final String fax = c.getString(c.getColumnIndex("FAX"));
			final String mail = c.getString(c.getColumnIndex("MAIL"));
			final String web = c.getString(c.getColumnIndex("WEB"));
			final String lati = c.getString(c.getColumnIndex("lat"));
			final String longi = c.getString(c.getColumnIndex("long"));

			// dip is the pixel size of 1dp. At density 1.5 it is 1.5, so 30 * dip gives 45 px.
			double dip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getActivity().getResources()
					.getDisplayMetrics());

			LinearLayout ll = new LinearLayout(getActivity());
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			// The cast truncates to whole pixels: at density 1.5 the gap is 45 px, while at 1.33
			// it is 39.9, which becomes 39.
			lp.topMargin = (int) (30 * dip);
			ll.setLayoutParams(lp);
			ll.setGravity(Gravity.CENTER);
			ll.setOrientation(LinearLayout.VERTICAL);
			((ViewGroup) main.findViewById(R.id.cont)).addView(ll);

			LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// One params object is shared by every line in the block, giving each an 8dp margin on
			// all sides.
			lllp.setMargins((int) (8 * dip), (int) (8 * dip), (int) (8 * dip), (int) (8 * dip));

			TextView tv_titre = new TextView(getActivity());
			tv_titre.setLayoutParams(lllp);
			tv_titre.setText(nom);
			tv_titre.setTypeface(null, Typeface.BOLD);
			// Only the name line is white and bold; the other lines are black.
			tv_titre.setTextColor(getActivity().getResources().getColor(android.R.color.white));
			// getDimension already returns pixels, so the size is given in COMPLEX_UNIT_PX to
			// avoid scaling it a second time.
			tv_titre.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(
					R.dimen.default_textsize));
			tv_titre.setGravity(Gravity.CENTER);
			MainActivity.setTypeface(getActivity(), tv_titre, MainActivity.FONT_AGENDMED);
			ll.addView(tv_titre);

			TextView tv_adresse = new TextView(getActivity());
			tv_adresse.setLayoutParams(lllp);
			tv_adresse.setTextColor(getActivity().getResources().getColor(android.R.color.black));
			tv_adresse.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(
					R.dimen.default_textsize));
			tv_adresse.setGravity(Gravity.CENTER);
			MainActivity.setTypeface(getActivity(), tv_adresse, MainActivity.FONT_AGENDMED);
			// An empty address hides the line; a shown address becomes tappable only when both
			// coordinates are non-blank after trimming.
			if (adresse.equals("")) {
				tv_adresse.setVisibility(View.GONE);
			} else {
				tv_adresse.setText(adresse);
				if (!lati.trim().equals("") && !longi.trim().equals("")) {
					tv_adresse.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The raw coordinate texts are joined with a comma: lat "1.5" and long
							// "2.5" give geo:?q=1.5,2.5.
							Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:?q=" + lati + ","
									+ longi));
							startActivity(i);
						}
					});
				}
			}
			ll.addView(tv_adresse);

			TextView tv_tel = new TextView(getActivity());
			tv_tel.setLayoutParams(lllp);
			tv_tel.setTextColor(getActivity().getResources().getColor(android.R.color.black));
			tv_tel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(
					R.dimen.default_textsize));
			tv_tel.setGravity(Gravity.CENTER);
			MainActivity.setTypeface(getActivity(), tv_tel, MainActivity.FONT_AGENDMED);
			if (tel.equals("")) {
				tv_tel.setVisibility(View.GONE);
			} else {
				// The prefix is only on the shown text; the dial intent uses the bare number.
				tv_tel.setText("Tél. : " + tel);
				tv_tel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_DIAL only opens the dialer with the number filled in and does not
						// place the call.
						Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
						startActivity(i);
					}
				});
			}
			ll.addView(tv_tel);

			TextView tv_fax = new TextView(getActivity());
			tv_fax.setLayoutParams(lllp);
			tv_fax.setTextColor(getActivity().getResources().getColor(android.R.color.black));
			tv_fax.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(
					R.dimen.default_textsize));
			tv_fax.setGravity(Gravity.CENTER);
			MainActivity.setTypeface(getActivity(), tv_fax, MainActivity.FONT_AGENDMED);
			if (fax.equals("")) {
				tv_fax.setVisibility(View.GONE);
			} else {
				tv_fax.setText("Fax : " + fax);
				tv_fax.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A fax number opens the dialer the same way as the phone line.
						Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + fax));
						startActivity(i);
					}
				});
			}
			ll.addView(tv_fax);

			TextView tv_mail = new TextView(getActivity());
			tv_mail.setLayoutParams(lllp);
			tv_mail.setTextColor(getActivity().getResources().getColor(android.R.color.black));
			tv_mail.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(
					R.dimen.default_textsize));
			tv_mail.setGravity(Gravity.CENTER);
			MainActivity.setTypeface(getActivity(), tv_mail, MainActivity.FONT_AGENDMED);
			if (mail.equals("")) {
				tv_mail.setVisibility(View.GONE);
			} else {
				tv_mail.setText(mail);
				tv_mail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The mail app opens with the address filled in through a mailto URI.
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + mail));
						startActivity(i);
					}
				});
			}
			ll.addView(tv_mail);

			TextView tv_web = new TextView(getActivity());
			tv_web.setLayoutParams(lllp);
			tv_web.setTextColor(getActivity().getResources().getColor(android.R.color.black));
			tv_web.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(
					R.dimen.default_textsize));
			tv_web.setGravity(Gravity.CENTER);
			MainActivity.setTypeface(getActivity(), tv_web, MainActivity.FONT_AGENDMED);
			if (web.equals("")) {
				tv_web.setVisibility(View.GONE);
			} else {
				tv_web.setText(web);
				tv_web.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(web.startsWith("http") ? web
								: ("http://" + web)));
						startActivity(i);
					}
				});
			}
			ll.addView(tv_web);

			// Advancing here ends the loop after the last row; without it the same row would be
			// added forever.
			c.moveToNext();
		}
		c.close();
	}
}
