/*
 * Shows one photo full screen and steps to the previous or next photo, reading the bitmaps that
 * PhotosFragment cached by photo path. The current path lives in the "photo" argument. Each step
 * replaces it with the neighbour from the database and uses it to hide the button at either end,
 * while the shared PhotosFragment.id moves along so the gallery returns to the last photo viewed.
 * Rotation follows the sensor while this view exists and goes back to sensor portrait when it is
 * destroyed.
 */
package com.dorrivia.voixdunord.entreprises2013.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dorrivia.voixdunord.entreprises2013.MainActivity;
import com.dorrivia.voixdunord.entreprises2013.R;

public class PhotosZoomFragment extends Fragment {
	
	private View main;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		NavFragment.hideNavBar(getActivity());
		main = inflater.inflate(R.layout.fragment_photos_zoom, container, false);
		
		((ImageView) main.findViewById(R.id.photo)).setImageBitmap(PhotosFragment.bitmaps.get(getArguments().getString("photo")));
		
		setPrevNext();
		// Like the step handlers: no "previous" at the first photo, no "next" at the last.
		if(MainActivity.db.getPhotosPrev(getArguments().getString("photo")) == null)
			main.findViewById(R.id.photo_prev).setVisibility(View.GONE);
		if(MainActivity.db.getPhotosNext(getArguments().getString("photo")) == null)
			main.findViewById(R.id.photo_next).setVisibility(View.GONE);
		setListeners();
		return main;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	}
	
	private void setPrevNext(){
		main.findViewById(R.id.photo_prev).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The current image goes to the helper view and the previous one to the main view,
				// which then slides in from the left over it.
				final String prevName = MainActivity.db.getPhotosPrev(getArguments().getString("photo"));
				((ImageView) main.findViewById(R.id.photo_anim)).setImageBitmap(PhotosFragment.bitmaps.get(getArguments().getString("photo")));
				if(prevName != null){
					((ImageView) main.findViewById(R.id.photo)).setImageBitmap(PhotosFragment.bitmaps.get(prevName));			
				}
				// The argument must hold the new path before the visibility checks and the next
				// click read it.
				getArguments().remove("photo");
				getArguments().putString("photo", prevName);
				main.findViewById(R.id.photo).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left));
				// Keeps the gallery's index in step, for example from 5 to 4, so the coverflow
				// reopens at the photo last seen.
				PhotosFragment.id--;
				if(MainActivity.db.getPhotosPrev(prevName) == null){
					main.findViewById(R.id.photo_prev).setVisibility(View.GONE);
				} else main.findViewById(R.id.photo_prev).setVisibility(View.VISIBLE);
				main.findViewById(R.id.photo_next).setVisibility(View.VISIBLE);
			}
		});
		main.findViewById(R.id.photo_next).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For next, the main view keeps the current image and slides out to the left while
				// the helper view already shows the next one; the delayed runnable then swaps the
				// main view to the next image once the medium animation time has passed.
				final String nextName = MainActivity.db.getPhotosNext(getArguments().getString("photo"));
				((ImageView) main.findViewById(R.id.photo)).setImageBitmap(PhotosFragment.bitmaps.get(getArguments().getString("photo")));
				if(nextName != null){
					((ImageView) main.findViewById(R.id.photo_anim)).setImageBitmap(PhotosFragment.bitmaps.get(nextName));
				}
				
				//On remplace l'image une fois l'animation terminée
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// The runnable can run after the view is gone, so it checks the view and
						// the name before setting the image.
						if(main != null)
							if(main.findViewById(R.id.photo) != null)
								if(nextName != null) {
									((ImageView) main.findViewById(R.id.photo)).setImageBitmap(PhotosFragment.bitmaps.get(nextName));
								}
					}
				}, getResources().getInteger(android.R.integer.config_mediumAnimTime));
				
				getArguments().remove("photo");
				getArguments().putString("photo", nextName);
				
				main.findViewById(R.id.photo).startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left));
				PhotosFragment.id++;

				if(MainActivity.db.getPhotosNext(nextName) == null){
					main.findViewById(R.id.photo_next).setVisibility(View.GONE);
				} else main.findViewById(R.id.photo_next).setVisibility(View.VISIBLE);
				main.findViewById(R.id.photo_prev).setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * The close button pops this screen, returning to the gallery whose view was kept.
	 */
	public void setListeners(){
		main.findViewById(R.id.fermer).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStackImmediate();
			}
		});
	}
}
