/*
 * Shows a company's detail card for the "raison" argument. getData reads the slogan and the ad
 * file name from the database, then setFont styles the slogan and setViews loads the logo. Four
 * section buttons each open a sub-fragment in R.id.contenu, passing the name under "nom" and
 * adding it to the back stack. The first time a company with a non-empty ad file is shown, getData
 * pushes a PubFragment over this screen. setViews sets the entreprises nav state to true and
 * onDetach sets it back to false.
 */
package com.dorrivia.voixdunord.entreprises2013.fragments;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.dorrivia.bundledownloader.BundleDownloader;
import com.dorrivia.voixdunord.entreprises2013.MainActivity;
import com.dorrivia.voixdunord.entreprises2013.R;
import com.dorrivia.voixdunord.entreprises2013.fiche_e.CoordonneesFragment;
import com.dorrivia.voixdunord.entreprises2013.fiche_e.DirigeantsFragment;
import com.dorrivia.voixdunord.entreprises2013.fiche_e.DonneesClesFragment;
import com.dorrivia.voixdunord.entreprises2013.fiche_e.InterviewFragment;
import com.dorrivia.voixdunord.entreprises2013.tools.ShareTool;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class FicheEntrepriseFragment extends Fragment{
	private View main;
	/**
	 * nom holds the "raison" argument; slogan is the company's TITRE column.
	 */
	private String nom, slogan;
	/**
	 * Set once the ad has been pushed. Rebuilding the view of the same instance then skips the ad.
	 */
	private boolean deja = false;
	private CallbackManager mng;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		NavFragment.showNavBar(getActivity());
		
		main = inflater.inflate(R.layout.fragment_fiche_e_new2, container, false);
		// Without arguments the fragment pops itself at once. The inflated view is still returned
		// and the share buttons below are still wired.
		if(getArguments() == null)
			getFragmentManager().popBackStackImmediate();
		else
		{
			nom = getArguments().getString("raison");
			getData();
			setFont();
			setViews();
			// All four section buttons follow the same pattern: replace R.id.contenu and add to
			// the back stack, so Back returns to this card. The argument key is "nom", not
			// "raison".
			main.findViewById(R.id.dirigeants).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("nom", nom);
					Fragment f = new DirigeantsFragment();
					f.setArguments(b);
					FragmentTransaction ft = getFragmentManager().beginTransaction();
			        ft.replace(R.id.contenu, f);
			        ft.addToBackStack(null);
			        ft.commit();
				}
				
			});
			main.findViewById(R.id.interview).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("nom", nom);
					Fragment f = new InterviewFragment();
					f.setArguments(b);
					FragmentTransaction ft = getFragmentManager().beginTransaction();
			        ft.replace(R.id.contenu, f);
			        ft.addToBackStack(null);
			        ft.commit();
				}
				
			});
			main.findViewById(R.id.donneesCles).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("nom", nom);
					Fragment f = new DonneesClesFragment();
					f.setArguments(b);
					FragmentTransaction ft = getFragmentManager().beginTransaction();
			        ft.replace(R.id.contenu, f);
			        ft.addToBackStack(null);
			        ft.commit();
				}
				
			});
			main.findViewById(R.id.coordonnees).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("nom", nom);
					Fragment f = new CoordonneesFragment();
					f.setArguments(b);
					FragmentTransaction ft = getFragmentManager().beginTransaction();
			        ft.replace(R.id.contenu, f);
			        ft.addToBackStack(null);
			        ft.commit();
				}
				
			});
			main.findViewById(R.id.back).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					getFragmentManager().popBackStackImmediate();
				}
			});
		}
		
		// These listeners are attached even when there are no arguments; nom is then null.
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

	private void setFont() {
		MainActivity.setTypeface(getActivity(), (TextView)main.findViewById(R.id.slogan), MainActivity.FONT_AGENDMED);
		
	}

	private void getData() {
		// The row comes from getCompanyData(nom); only the first row is read.
		Cursor c = MainActivity.db.getCompanyData(nom);
		c.moveToFirst();
		
		slogan = c.getString(c.getColumnIndex("TITRE"));
		
		// Show the company's ad once, if it has one
		if(!deja)
		{
			String pub_file_name = c.getString(c.getColumnIndex("PUB"));
			// An empty PUB value means the company has no ad.
			if(!pub_file_name.equals(""))
			{
				Bundle b = new Bundle();
				b.putString("nom_fichier", pub_file_name);
				// The ad file name is passed under "nom_fichier", and the ad fragment replaces
				// this card on the back stack.
				Fragment f = new PubFragment();
				f.setArguments(b);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
		        ft.replace(R.id.contenu, f);
		        ft.addToBackStack(null);
		        ft.commit();
		        deja = true;
			}
		}
		// The cursor is closed whether or not an ad was pushed.
		c.close();
		
		
	}

	/**
	 * "T" builds a tweet with the app name, the company name, the store page URL and the app icon.
	 * Any other value goes to ShareTool.shareToFacebook.
	 */
	private void share(String type) {
		if(type.equals("T"))
		{
			TweetComposer.Builder builder = new TweetComposer.Builder(getActivity());
			builder.text("Grâce à l'application « " + getString(R.string.app_name) + " », j'ai découvert plus d'informations sur l’entreprise " + nom);
			
			try {
				// The URL constructor declares a checked exception; if it throws, the tweet is
				// shown without a link.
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

	/**
	 * Runs only when both R.id.main and R.id.slogan exist. Logo paths are tried in list order, and
	 * the first one read without an exception fills the image, sets the nav state and the slogan,
	 * then returns. If the list is empty or every path throws, the image, slogan and nav state are
	 * left unchanged.
	 */
	private void setViews() {
		if(main.findViewById(R.id.main) != null && main.findViewById(R.id.slogan) != null)
		{
			Bitmap bit;
			List<String> tmp = MainActivity.db.getLogos(nom);
			// Use the first logo that can be read from the bundle
			for(int i = 0; i < tmp.size(); i++)
			{
				try {
					bit = BitmapFactory.decodeStream(BundleDownloader.readZipFile(getActivity(), MainActivity.BUNDLENAME,  tmp.get(i)));
					
					ImageView cover = (ImageView)main.findViewById(R.id.image);
					cover.setImageBitmap(bit);
					NavFragment.performClickOnEntreprises(getActivity(), true);
					((TextView)main.findViewById(R.id.slogan)).setText(slogan == null ? "" : slogan);
					return;
				} catch (Exception e1) {
					e1.printStackTrace();
				} 
			}
		}
		
	}
	
	/**
	 * Pairs with the true call in setViews, resetting the entreprises nav state when the card
	 * leaves.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		NavFragment.performClickOnEntreprises(getActivity(), false);
	}

}
