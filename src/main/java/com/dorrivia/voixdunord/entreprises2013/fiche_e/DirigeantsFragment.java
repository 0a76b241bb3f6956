/*
 * Lists a company's leaders, adding a round photo, the name and the role to R.id.liste for each
 * cursor row, with a thin black bar between entries. Photos are read from the bundle by the row's
 * file name and clipped to a circle with a black rim, and any failure there shows a default image
 * instead. The company name comes from the "nom" argument and is the query key. The back button
 * pops the fragment back stack.
 */
package com.dorrivia.voixdunord.entreprises2013.fiche_e;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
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
import android.widget.TextView;

import com.dorrivia.bundledownloader.BundleDownloader;
import com.dorrivia.voixdunord.entreprises2013.MainActivity;
import com.dorrivia.voixdunord.entreprises2013.R;

public class DirigeantsFragment extends Fragment {

	private View main;
	private String nom;

	/**
	 * Used only while setViews walks the rows, and closed at the end of that method.
	 */
	private Cursor c;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		main = inflater.inflate(R.layout.fragment_fiche_e_dirigeants, container, false);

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
		c = MainActivity.db.getCompanyDirigeants(nom);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			ImageView photo = new ImageView(getActivity());
			photo.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			photo.setAdjustViewBounds(true);
			Bitmap out = null;
			try {
				// A missing entry or an undecodable image leaves bm null, so the width call throws
				// and the catch shows the default drawable.
				Bitmap bm = BitmapFactory.decodeStream(BundleDownloader.readZipFile(getActivity(), MainActivity.BUNDLENAME,
						c.getString(c.getColumnIndex("FICHIER"))));
				// The new bitmap starts fully transparent, so the corners outside the circle stay
				// see-through.
				out = Bitmap.createBitmap(bm.getWidth(),
						bm.getHeight(), Bitmap.Config.ARGB_8888);

				// round photo with a thin black border
				Canvas c = new Canvas(out);

				// Inside this block c is the Canvas, shadowing the cursor field until the try
				// ends. A solid black circle of radius width / 2 is drawn first.
				Paint p = new Paint();
				p.setAntiAlias(true);
				p.setColor(Color.BLACK);
				c.drawCircle(bm.getWidth() / 2, bm.getHeight() / 2, bm.getWidth() / 2, p);

				p.setShader(new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

				// The photo is drawn through the shader in a circle 2 px smaller, leaving a 2 px
				// black ring: a 200 px wide photo gets a black circle of radius 100 and the image
				// at radius 98. Only the width sets the radius, so a tall photo is cropped to a
				// circle, not an oval.
				c.drawCircle(bm.getWidth() / 2, bm.getHeight() / 2, (bm.getWidth() / 2) - 2, p);

				photo.setImageBitmap(out);
			} catch (Exception e) {
				e.printStackTrace();
				photo.setImageResource(R.drawable.id);
			}

			// This TextView shadows the nom field for the rest of the loop body.
			TextView nom = new TextView(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources()
					.getDisplayMetrics()), 0, 0);
			nom.setLayoutParams(lp);
			nom.setText(c.getString(c.getColumnIndex("NOM")));
			nom.setTextColor(getResources().getColor(android.R.color.white));
			nom.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(
					R.dimen.default_textsize));
			nom.setGravity(Gravity.CENTER);
			MainActivity.setTypeface(getActivity(), nom, MainActivity.FONT_AGENDMED);

			TextView fonction = new TextView(getActivity());
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// 12dp above the role and 28dp below it set the spacing before the separator or the
			// next entry.
			lp1.setMargins(0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources()
					.getDisplayMetrics()), 0,
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics()));
			fonction.setLayoutParams(lp1);
			fonction.setText(c.getString(c.getColumnIndex("FONCTION")));
			fonction.setTextColor(getResources().getColor(android.R.color.white));
			fonction.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(
					R.dimen.default_textsize));
			fonction.setGravity(Gravity.CENTER);
			MainActivity.setTypeface(getActivity(), fonction, MainActivity.FONT_AGENDMED);

			((LinearLayout) main.findViewById(R.id.liste)).addView(photo);
			((LinearLayout) main.findViewById(R.id.liste)).addView(nom);
			((LinearLayout) main.findViewById(R.id.liste)).addView(fonction);

			// isLast is checked before moveToNext, so every entry except the final one gets a
			// separator; a single row gets none.
			if (!c.isLast()) {
				View sep = new View(getActivity());
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, getResources()
								.getDisplayMetrics()),
						(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
								.getDisplayMetrics()));
				lp2.setMargins(
						0,
						0,
						0,
						(int) TypedValue
								.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getActivity().getResources().getDisplayMetrics()));
				sep.setLayoutParams(lp2);
				sep.setBackgroundColor(Color.BLACK);
				((LinearLayout) main.findViewById(R.id.liste)).addView(sep);
			}

			c.moveToNext();
		}
		c.close();
	}
}
