/*
 * Builds the contact screen: it shows the navigation bar with the nav_autre id passed to
 * NavFragment.setBitmaps, then inflates the layout. The back, phone, mail and website views are
 * wired to intents built from string resources.
 */
package com.dorrivia.voixdunord.entreprises2013.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.dorrivia.voixdunord.entreprises2013.R;

public class ContactFragment extends Fragment {
	private View main;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NavFragment.showNavBar(getActivity());
		NavFragment.setBitmaps(R.id.nav_autre);

		main = inflater.inflate(R.layout.fragment_contact, container, false);
		setListeners();
		
		return main;
	}

	private void setListeners() {
		main.findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops synchronously, returning to whichever fragment pushed this one.
				getFragmentManager().popBackStackImmediate();
			}

		});
		main.findViewById(R.id.contact_tel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_DIAL only fills in the number in the dialer; the user still has
						// to place the call.
						Intent i = new Intent(
								Intent.ACTION_DIAL,
								Uri.parse("tel:"
										+ getResources().getString(
												R.string.contact_tel)));
						startActivity(i);
					}

				});
		main.findViewById(R.id.contact_mail).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A mailto: URI with the address from resources lets a mail app open a new
						// message.
						Intent i = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("mailto:"
										+ getResources().getString(
												R.string.contact_mail)));
						startActivity(i);
					}

				});
		main.findViewById(R.id.contact_lien).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String web = getResources().getString(
								R.string.contact_lien);
						if (!web.startsWith("http"))
							web = "http://" + web;
						Intent i = new Intent(Intent.ACTION_VIEW,
								Uri.parse(web));
						startActivity(i);
					}

				});
	}

}
