/*
 * Shows the card for one entry of the PRN list, named by the "raison" argument. getData loads the
 * city, manager, phone and web fields from getPRNData, and setViews writes them into the layout.
 * It must run first, because setViews reads those fields. The city opens a maps search, the phone
 * opens the dialer and the web field opens a browser. Unlike the company card, this one leaves the
 * navigation bar alone.
 */
package com.dorrivia.voixdunord.entreprises2013.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.dorrivia.voixdunord.entreprises2013.MainActivity;
import com.dorrivia.voixdunord.entreprises2013.R;
import com.dorrivia.voixdunord.entreprises2013.tools.ShareTool;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;

public class FichePRNFragment extends Fragment{
	private View main;
	/**
	 * All five fields are filled before setViews runs; raison comes from the arguments and the
	 * rest from the database.
	 */
	private String raison, ville, dirigeant, tel, web;
	public CallbackManager mng;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		main = inflater.inflate(R.layout.fragment_fiche_prn_new, container, false);
		
		// Without arguments the fragment pops itself, but the view and the share listeners are
		// still set up.
		if(getArguments() == null)
			getFragmentManager().popBackStackImmediate();
		else
		{
			raison = getArguments().getString("raison");
			setListeners();
			getData();
			setViews();
			setFont();
		}
		
		main.findViewById(R.id.twitter).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				share("T");
			}
			
		});
		main.findViewById(R.id.facebook).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				share("F");
			}
			
		});
		return main;
	}

	private void setListeners() {
		main.findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStackImmediate();
			}
		});
	}

	private void setFont() {
		MainActivity.setTypeface(getActivity(), (TextView)main.findViewById(R.id.titre), MainActivity.FONT_AGENDMED);
		MainActivity.setTypeface(getActivity(), (TextView)main.findViewById(R.id.ville), MainActivity.FONT_AGENDMED);
		MainActivity.setTypeface(getActivity(), (TextView)main.findViewById(R.id.dirigeant), MainActivity.FONT_AGENDMED);
		MainActivity.setTypeface(getActivity(), (TextView)main.findViewById(R.id.tel), MainActivity.FONT_AGENDMED);
		MainActivity.setTypeface(getActivity(), (TextView)main.findViewById(R.id.web), MainActivity.FONT_AGENDMED);
		
	}

	private void getData() {
		Cursor c = MainActivity.db.getPRNData(raison);
		c.moveToFirst();
		// With an empty cursor the four fields stay null; only the first row is read otherwise.
		if(c.getCount() > 0)
		{
			ville = c.getString(c.getColumnIndex("ville"));
			dirigeant = c.getString(c.getColumnIndex("dirigeant"));
			tel = c.getString(c.getColumnIndex("tel"));
			web = c.getString(c.getColumnIndex("web"));
		}
		c.close();
	}
	
	private void share(String type) {
		if(type.equals("T"))
		{
			TweetComposer.Builder builder = new TweetComposer.Builder(getActivity());
			// The company name in the tweet is read back from the titre view, which setViews
			// filled with raison.
			builder.text("Grâce à l'application « " + getString(R.string.app_name) + " », j'ai découvert plus d'informations sur l’entreprise " + ((TextView)main.findViewById(R.id.titre)).getText().toString());
			
			try {
				builder.url(new URL("https://play.google.com/store/apps/details?id=com.dorrivia.voixdunord.entreprises2013"));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			builder.image(
				      Uri.parse("android.resource://" + getActivity().getPackageName()
				                + "/" + R.drawable.ic_icon));

				  builder.show();
		}
		else
		{
			ShareTool.shareToFacebook(getActivity());
		}
		
	}

	private void setViews() {
		((TextView)main.findViewById(R.id.titre)).setText(raison);
		((TextView)main.findViewById(R.id.ville)).setText(ville);
		main.findViewById(R.id.ville).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The city is appended as the q parameter of a maps search URL.
				Intent i = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://maps.google.fr/maps?q=" + ville));
				startActivity(i);
			}
		});
		// Label in italic, name in bold
		String text = "Dirigeant : ";
		String value = dirigeant;
		String all = text + value;
		SpannableString text_span = new SpannableString(all);
		text_span.setSpan(new StyleSpan(Typeface.ITALIC), 0, text.length(), 0);
		text_span.setSpan(new StyleSpan(Typeface.BOLD), text.length(), all.length(), 0);
		((TextView)main.findViewById(R.id.dirigeant)).setText(text_span);
		((TextView)main.findViewById(R.id.tel)).setText(tel);
		// ACTION_DIAL fills in the stored number in the dialer without placing the call.
		main.findViewById(R.id.tel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(
						Intent.ACTION_DIAL,
						Uri.parse("tel:" + tel));
				startActivity(i);
			}
		});
		((TextView)main.findViewById(R.id.web)).setText(web);
		main.findViewById(R.id.web).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An entry without a site has nothing to open.
				if(web == null)
					return;
				Intent i = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(web.startsWith("http") ? web: "http://" + web));
				startActivity(i);
			}
		});
		
	}

}
