/*
 * Builds the home screen: it inflates the layout, routes each home tile through the navigation
 * bar, and may show one ad picked at random from the bundle's plist. The ad is removed when the
 * user closes it, five seconds after it is shown, or at once when the plist has no entries. The
 * pubRemoved flag is kept on the fragment instance. Once the ad has been dismissed, later calls to
 * onCreateView for the same instance remove it straight away. setListeners must run after main is
 * inflated, because it looks its views up there.
 */
package com.dorrivia.voixdunord.entreprises2013.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorrivia.bundledownloader.BundleDownloader;
import com.dorrivia.coverflow.PlistManager;
import com.dorrivia.voixdunord.entreprises2013.MainActivity;
import com.dorrivia.voixdunord.entreprises2013.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class AccueilFragment extends Fragment {
	/**
	 * Root RelativeLayout of the current view. It is read later by the close listener and by the
	 * delayed runnable.
	 */
	private View main;
	/**
	 * Set by every removal path and never reset, so a dismissed ad stays gone for this fragment
	 * instance.
	 */
	public boolean pubRemoved = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only a hint; the VM may ignore it.
		System.gc();
		// The home screen runs without the navigation bar; the other screens call showNavBar.
		NavFragment.hideNavBar(getActivity());

		main = inflater.inflate(R.layout.fragment_home_new, container, false);
		setListeners();

		final ArrayList<HashMap<String, String>> tmp = PlistManager.readPlist(
				getActivity(), MainActivity.BUNDLENAME, MainActivity.PLISTNAME);
		// Both ad views are made visible first, so each branch below either removes them or leaves
		// them showing.
		main.findViewById(R.id.accueil_pub).setVisibility(View.VISIBLE);
		main.findViewById(R.id.accueil_pub_close).setVisibility(View.VISIBLE);

		// A null or empty plist counts as already dismissed, so the flag is set here too.
		if (pubRemoved || tmp == null || tmp.size() <= 0) {
			pubRemoved = true;
			((RelativeLayout) main).removeView(main
					.findViewById(R.id.accueil_pub));
			((RelativeLayout) main).removeView(main
					.findViewById(R.id.accueil_pub_close));
		} else {

			// Pick a random ad from the bundle
			final int random = (int) (Math.random() * tmp.size());
			// The entry's "photo" path is read out of the bundle zip. If reading throws
			// IOException, the stack trace is printed and the listeners below are still attached.
			try {
				((ImageView) main.findViewById(R.id.accueil_pub))
						.setImageBitmap(BitmapFactory
								.decodeStream(BundleDownloader.readZipFile(
										getActivity(), MainActivity.BUNDLENAME,
										tmp.get(random).get("photo"))));
			} catch (IOException e) {
				e.printStackTrace();
			}
			main.findViewById(R.id.accueil_pub)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// tmp and random are captured finals, so the link opened always
							// belongs to the picture on screen.
							Intent i = new Intent(Intent.ACTION_VIEW,
									Uri.parse(tmp.get(random).get("lien")));
							startActivity(i);
						}
					});
			main.findViewById(R.id.accueil_pub_close)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Setting the flag here keeps the ad from coming back when the view is
							// rebuilt, for example on returning from the back stack.
							pubRemoved = true;
							((RelativeLayout) main).removeView(main
									.findViewById(R.id.accueil_pub));
							((RelativeLayout) main)
									.removeView(main
											.findViewById(R.id.accueil_pub_close));
						}
					});
			// Hide the ad automatically after a delay
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The flag is set before the checks, so the ad stays off even if the view is
					// already gone. If the user closed the ad earlier, findViewById returns null
					// and nothing is removed twice. The delay is 5 * 1000 = 5000 ms.
					pubRemoved = true;
					if (main == null || main.findViewById(R.id.accueil_pub) == null)
						return;
					((RelativeLayout) main).removeView(main
							.findViewById(R.id.accueil_pub));
					((RelativeLayout) main).removeView(main
							.findViewById(R.id.accueil_pub_close));
				}
			}, 5 * 1000L);
		}
		return main;
	}

	/**
	 * Each home tile forwards a click to the matching nav bar button, so navigation follows the
	 * same path as the bar itself. The two logo buttons open fixed external pages in a browser
	 * through ACTION_VIEW.
	 */
	private void setListeners() {
		main.findViewById(R.id.accueil_top500).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						NavFragment.performClickOn(R.id.nav_top500);
					}
				});
		main.findViewById(R.id.accueil_recherche).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						NavFragment.performClickOn(R.id.nav_recherche);
					}
				});
		main.findViewById(R.id.accueil_photos).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						NavFragment.performClickOn(R.id.nav_photos);
					}
				});
		main.findViewById(R.id.accueil_prn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						NavFragment.performClickOn(R.id.nav_prn);
					}
				});
		main.findViewById(R.id.accueil_contact).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						NavFragment.performClickOn(R.id.nav_contact);
					}
				});
		main.findViewById(R.id.lvm).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://www.partner-one.example/"));
						startActivity(i);
					}
				});
		main.findViewById(R.id.cci).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://www.partner-two.example/"));
						startActivity(i);
					}
				});
	}

}
