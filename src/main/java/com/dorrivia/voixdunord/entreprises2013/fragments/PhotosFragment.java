/*
 * Shows a gallery of photos in a coverflow with each photo's title, description and photographer,
 * and opens a zoom screen on a second tap of the centred photo. On the first view creation, a
 * runnable posted to the handler starts a worker thread. That thread reads the photo rows from the
 * database, finds each image through a chain of bundle, cache and asset sources, decodes it, and
 * hands the images to the coverflow before hiding the progress view. Decoded copies go into the
 * static bitmaps map keyed by photo path, which PhotosZoomFragment reads, and the static id tracks
 * the current photo across both screens.
 */
package com.dorrivia.voixdunord.entreprises2013.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dorrivia.bundledownloader.BundleDownloader;
import com.dorrivia.coverflow.Coverflow;
import com.dorrivia.coverflow.OnImageChangeListener;
import com.dorrivia.imagereader.ImageReader;
import com.dorrivia.voixdunord.entreprises2013.MainActivity;
import com.dorrivia.voixdunord.entreprises2013.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.TreeMap;

import magick.MagickException;

public class PhotosFragment extends Fragment {
	
	/**
	 * Inflated once per instance and kept, so returning from the back stack reuses the same view
	 * and the images already loaded.
	 */
	private View main;
	/**
	 * Created with the fragment, so it posts to the looper of the thread that builds the fragment.
	 */
	private Handler handler = new Handler();
	private Thread workingThread;
	/**
	 * Index of the photo in view; the coverflow listener and the zoom screen's previous and next
	 * buttons update it, and onResume scrolls back to it.
	 */
	public static int id = 0;
	/**
	 * Index of the last photo to become current; a click on the image with this index opens the
	 * zoom screen.
	 */
	protected int lastId;
	/**
	 * Set after the first onCreateView, so later calls return the kept view instead of inflating
	 * and loading again.
	 */
	private boolean deja = false;
	/**
	 * Static, so once the help popup is dismissed it stays hidden for every later gallery in the
	 * same process.
	 */
	private static boolean popup = true;
	/**
	 * Full-colour copies of the decoded photos keyed by their database path; null until the loader
	 * creates it and again after onDestroy clears it.
	 */
	public static TreeMap<String, Bitmap> bitmaps;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.gc();
		super.onCreate(savedInstanceState);
		// A new gallery instance starts at the first photo, even though id is static.
		id=0;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		NavFragment.showNavBar(getActivity());		
		if(!deja) {
			main = inflater.inflate(R.layout.fragment_photos_new, container, false);
			setData();
			setListeners();
			setFont();
			if(!popup)
				main.findViewById(R.id.popup).setVisibility(View.GONE);
			deja = true;
		} else {
			// The kept view must be detached from its old parent before it is returned; with no
			// parent the call throws NullPointerException, which is caught and logged.
			try { 
				((ViewGroup)main.getParent()).removeView(main); 
			} catch(NullPointerException n) {	
				n.printStackTrace();
			} 
		}
		return main;
	}
	
	/**
	 * Scrolls the coverflow to the stored index, for example back to photo 4 after zooming and
	 * stepping to it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		((Coverflow) main.findViewById(R.id.coverflow)).gotoIcon(id);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only cancels a load that has not started yet; a worker thread that is already running
		// continues.
		handler.removeCallbacks(loadRunnable);	
	}
	
	private void setData() {
		handler.post(loadRunnable);
	}
	
	private Runnable loadRunnable = new Runnable() {
		@Override
		public void run() {
			workingThread = new Thread(new Runnable() {
				public void run() {
					// The result holds parallel lists under "titre", "description", "photographe"
					// and "photo", so index i is the same photo in each; the loops copy them into
					// arrays the listener can index.
					final TreeMap<String, List<String>> tmp = MainActivity.db.getPhotos();
					final String[] titres = new String[tmp.get("titre").size()];
					for(int i=0; i < tmp.get("titre").size(); i++)
						titres[i] = tmp.get("titre").get(i);
					final String[] descs = new String[tmp.get("description").size()];
					for(int i=0; i < tmp.get("description").size(); i++)
						descs[i] = tmp.get("description").get(i);
					final String[] pg = new String[tmp.get("photographe").size()];
					for(int i=0; i < tmp.get("photographe").size(); i++)
						pg[i] = tmp.get("photographe").get(i);
					final Coverflow c = (Coverflow) main.findViewById(R.id.coverflow);
					// Replaces any earlier map, so its keys are only this load's photos.
					bitmaps = new TreeMap<String, Bitmap>();
					final Bitmap[] images = new Bitmap[tmp.get("photo").size()];
					for(int i=0; i < tmp.get("photo").size(); i++) {
						//on peut potentiellement avoir la photo en @1x ou @2x
						InputStream is = null;
						if(is == null) {
							Log.e("PHOTO IS NULL!", "");
							// With no activity the whole chain is skipped and is stays null, so
							// nothing is decoded for this photo.
							if(!isDetached() && getActivity() != null) {
								//essaye de prendre la version @2x dans le bundle
								try {
									String pathPhoto = tmp.get("photo").get(i);
									is = BundleDownloader.readZipFile(getActivity(), MainActivity.BUNDLENAME, pathPhoto.replace(".jpg", "@2x.jpg").replace(".jpeg", "@2x.jpeg").replace(".png", "@2x.png"));
									// readZipFile may return null instead of throwing; turning
									// null into an IOException moves on to the next source.
									if(is == null) throw new IOException();
								} catch(IOException e1) {
									try {
										//sinon la version d'origine dans le bundle
										if(getActivity() != null)
											is = BundleDownloader.readZipFile(getActivity(), MainActivity.BUNDLENAME, tmp.get("photo").get(i));
										if(is == null) throw new IOException();
									} catch(IOException e2) {
										
										try {
											//sinon on regarde la version @2x sauvegardée en cache
											File file = new File(Environment.getDataDirectory()+"/data/"+getActivity().getPackageName()+"/files/" + tmp.get("photo").get(i).replace(".jpg", "@2x.jpg").replace(".jpeg", "@2x.jpeg").replace(".png", "@2x.png").replace(".JPG", "@2x.JPG").replace(".JPEG", "@2x.JPEG").replace(".PNG", "@2x.PNG"));
											is = new FileInputStream(file);
											// A missing file already fails one line earlier with
											// FileNotFoundException, an IOException, which also
											// moves on to the assets.
											if( !file.exists() )
												throw new IOException();
										} catch(IOException e3) {
											//sinon la version @2x des assets
											try {
												is = getResources().getAssets().open("eco/"+tmp.get("photo").get(i).replace(".jpg", "@2x.jpg").replace(".jpeg", "@2x.jpeg").replace(".png", "@2x.png").replace(".JPG", "@2x.JPG").replace(".JPEG", "@2x.JPEG").replace(".PNG", "@2x.PNG"));
												if(is == null) throw new IOException();
											} catch(Exception e4) {
												//sinon la version d'origine des assets
												try {
													is = getResources().getAssets().open("eco/"+tmp.get("photo").get(i));
													if(is == null) throw new IOException();
												} catch(Exception e5) {
													e5.printStackTrace();
												}
											}
										} catch(RuntimeException e3) {
											// A runtime failure in the cache step, such as
											// getActivity() returning null, is logged and ends the
											// chain with is still null.
											e3.printStackTrace();
										}
									}
								}
							}
						}
						try {
							BitmapFactory.Options op = new BitmapFactory.Options();
							// Decodes at reduced resolution to limit the memory the whole set of
							// photos takes.
							op.inSampleSize = 3;
							// Marked at its start, so the fallback can read the photo again.
							if(is != null) {
								is = new BufferedInputStream(is);
								is.mark(Integer.MAX_VALUE);
							}
							images[i] = BitmapFactory.decodeStream(is, null, op);
							// When the platform decoder cannot read the format it returns null;
							// the stream is rewound to its mark and ImageReader converts the photo
							// at the same sample size.
							if(images[i] == null) {
								if(is != null)
									is.reset();
								images[i] = ImageReader.convertToRGB(is, op.inSampleSize);
							}
							// The map gets its own immutable copy, so recycling the map entries in
							// onDestroy leaves the array handed to the coverflow untouched.
							if(bitmaps != null && images[i] != null)
								bitmaps.put(tmp.get("photo").get(i), images[i].copy(Bitmap.Config.ARGB_8888, false));
							if(is != null)
								is.close();
						} catch (final MagickException e) {
							e.printStackTrace();
						} catch (final IOException e) {
							e.printStackTrace();
						}
					}
					c.setSeparation(60);
					c.setOnImageChangeListener(new OnImageChangeListener() {

						@Override
						public void onScroll() {
						}

						// The first tap centres a photo; the zoom screen opens only when the
						// tapped index equals lastId, and it gets the photo's path under "photo".
						@Override
						public void onImageClick(int id) {
							c.centerIcon(id);
							if(lastId == id){
								Bundle b = new Bundle();
								b.putString("photo", tmp.get("photo").get(id));
								Log.e("Put", tmp.get("photo").get(id));
								Fragment f = new PhotosZoomFragment();
								f.setArguments(b);
								FragmentTransaction ft = getFragmentManager().beginTransaction();
								ft.replace(R.id.contenu, f);
								ft.addToBackStack(null);
								ft.commit();
							}
						}

						@Override
						public void onImageChange(int id) {
							// Ignores indices outside the image array and records a valid one in
							// both the static id and lastId.
							if(id >=0 && id < images.length){
								PhotosFragment.id = id;
								lastId = id;
								((TextView) main.findViewById(R.id.titre)).setText(titres[id]);
								((TextView) main.findViewById(R.id.desc)).setText(descs[id]);
								((TextView) main.findViewById(R.id.pg)).setText(pg[id]);
							}
						}


					});
					try{
						// Called from the worker thread; the jump to a requested photo is then
						// posted to the UI thread.
						c.setImagesWithWidth(images, 370, false);
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								// RechercheFragment passes a photo title under "TITRE"; the
								// database turns it into the index to show.
								if(getArguments() != null){
									c.gotoIcon(MainActivity.db.getPhotoIndex(getArguments().getString("TITRE")));
								}
							}
						});
					}catch (Exception e) {
						e.printStackTrace();
					}
					// Hides the spinner only while attached, since getActivity() is null after
					// detaching.
					if(getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								main.findViewById(R.id.progress).setVisibility(View.GONE);
							}
						});
					}
				}
			});
			workingThread.start();
		}
	};
	
	private void setListeners(){
		
		main.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends an interrupt to the loader thread if it is still running, then leaves the
				// screen at once.
				if(workingThread != null)
					if(workingThread.isAlive())
						workingThread.interrupt();
				getFragmentManager().popBackStackImmediate();
			}
		});
		
		main.findViewById(R.id.popup_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				main.findViewById(R.id.popup).setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.popup_close));
				main.findViewById(R.id.popup).setVisibility(View.GONE);
				// Recorded in the static flag, so later galleries hide the popup when they are
				// created.
				popup = false;
			}
		});
		
		main.findViewById(R.id.popup).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes touches on the popup, so while it shows they do not
				// reach the gallery under it; after dismissal the flag is false and they pass on.
				return popup;
			}
		});

	}
	
	/**
	 * Applies the same medium typeface to the title, description and photographer views.
	 */
	private void setFont(){
		MainActivity.setTypeface(getActivity(), (TextView)main.findViewById(R.id.titre), MainActivity.FONT_AGENDMED);
		MainActivity.setTypeface(getActivity(), (TextView)main.findViewById(R.id.desc), MainActivity.FONT_AGENDMED);
		MainActivity.setTypeface(getActivity(), (TextView)main.findViewById(R.id.pg), MainActivity.FONT_AGENDMED);
	}
	
	@Override
	public void onDestroy() {
		// Recycles every cached copy, so no zoom view may still be displaying one after this. The
		// map is null when the loader has not made it yet or another gallery has already cleared it.
		if(bitmaps != null) {
			for(Bitmap b : bitmaps.values())
				b.recycle();
			bitmaps.clear();
			bitmaps = null;
		}
		
		super.onDestroy();
		System.gc();
	}
}
