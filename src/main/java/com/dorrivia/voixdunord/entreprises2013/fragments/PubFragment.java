/*
 * Shows a full-screen advertisement named by the "nom_fichier" argument and closes itself after
 * five seconds or when its close button is tapped. The image is looked up first in the downloaded
 * bundle, as @2x and then as the original name. If no stream was found there, it is looked up
 * under pub/ in the assets in the same order.
 */
package com.dorrivia.voixdunord.entreprises2013.fragments;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrivia.bundledownloader.BundleDownloader;
import com.dorrivia.voixdunord.entreprises2013.MainActivity;
import com.dorrivia.voixdunord.entreprises2013.R;

import java.io.IOException;
import java.io.InputStream;

public class PubFragment extends Fragment{
	private View main;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		NavFragment.hideNavBar(getActivity());
		main = inflater.inflate(R.layout.fragment_fiche_e_pub, container, false);
		
		//on peut potentiellement avoir la pub en @1x (nouveau statut)
		InputStream is = null;
		try {
			is = BundleDownloader.readZipFile(getActivity(), MainActivity.BUNDLENAME, getArguments().getString("nom_fichier").replace(".jpg", "@2x.jpg").replace(".jpeg", "@2x.jpeg").replace(".png", "@2x.png"));
		} catch(IOException e) {
			try {
				is = BundleDownloader.readZipFile(getActivity(), MainActivity.BUNDLENAME, getArguments().getString("nom_fichier"));
			} catch(IOException e2) {
				
			}
		}
		
		// Also covers readZipFile returning null without throwing; in that case the bundle
		// original is not tried but the assets are.
		if(is == null){ //si on a pas trouvé la pub dans le bundle
			try {
				is = getResources().getAssets().open("pub/"+getArguments().getString("nom_fichier").replace(".jpg", "@2x.jpg").replace(".jpeg", "@2x.jpeg").replace(".png", "@2x.png"));
			} catch(IOException e) {
				try {
					is = getResources().getAssets().open("pub/"+getArguments().getString("nom_fichier"));
				} catch(IOException e2) {
					
				}
			}			
		}
		
		((ImageView) main.findViewById(R.id.fiche_e_pub)).setImageBitmap(BitmapFactory.decodeStream(is));
		if(is != null) {
			try {
				is.close();
			} catch(IOException e) {
			}
		}
		
	
		main.findViewById(R.id.fiche_e_pub_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		
		// Fires exit() after 5000 ms; the handler field is initialised at construction, before
		// this method runs, even though it is declared below.
		handler.postDelayed(closeRunnable, 5000);
		return main;
	}
	
	private Handler handler = new Handler();
	
	private Runnable closeRunnable = new Runnable() {
		
		@Override
		public void run() {
			exit();
		}
	};
	
	private void exit(){
		// Removing the pending callback first keeps a manual close from being followed by a second
		// pop when the timer fires.
		handler.removeCallbacks(closeRunnable);
		getFragmentManager().popBackStackImmediate();
	}
	
	@Override
	public void onDestroyView() {
		// Cancels the timer when the view goes away some other way, such as the back key, so it
		// cannot pop a later screen.
		handler.removeCallbacks(closeRunnable);
		super.onDestroyView();
	}
}
