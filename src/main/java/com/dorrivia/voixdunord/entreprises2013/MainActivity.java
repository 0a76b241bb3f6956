/*
 * Hosts the app's fragment container, opens the database shared through the static db field, wires
 * push notifications and refreshes the database file from a downloaded bundle. onCreate shows the
 * home fragment on a fresh start, creates db, registers receivers and starts the download.
 * onResume and onPause register and drop the receivers as the activity comes and goes. Push
 * payloads reach showMessage through a receiver or through intent extras read by checkMessage,
 * which then strips the handled extra.
 */
package com.dorrivia.voixdunord.entreprises2013;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;
import com.dorrivia.bundledownloader.BundleDownloader;
import com.dorrivia.bundledownloader.OnFinishWorkListener;
import com.dorrivia.voixdunord.entreprises2013.fragments.AccueilFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity
{
	/**
	 * Shared static read by other screens; it stays null if the DB constructor throws, since that
	 * exception is only printed.
	 */
	public static DB db = null;

	/**
	 * Font codes for setTypeface.
	 */
	public static final int FONT_COCON = 1;
	public static final int FONT_AGENDMED = 2;
	public static final String BUNDLENAME = "VDN.bundle.zip";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Only on a fresh start, so a fragment restored after recreation is kept rather than
		// replaced.
		if (savedInstanceState == null)
		{
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.contenu, new AccueilFragment());
			ft.commit();
		}

		try
		{
			db = new DB(this);
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}

		registerReceivers();

		PushManager pushManager = new PushManager(this, "YOUR_PUSHWOOSH_APP_ID", "YOUR_GCM_PROJECT_NUMBER");

		pushManager.onStartup(this);

		PushManager.setMultiNotificationMode(this);

		// Handles a push or registration extra the launching intent may carry.
		checkMessage(getIntent());

		final ProgressBar progressBar = (ProgressBar)findViewById(R.id.loading);
		// The bar stays visible until one of the listener callbacks hides it.
		progressBar.setVisibility(View.VISIBLE);
		BundleDownloader.download(this, BUNDLENAME, false,
				new OnFinishWorkListener() 
		{
			@Override
			public void onFinishWork(boolean newVersion) 
			{
				InputStream is;
				try {
					is = BundleDownloader.readZipFile(MainActivity.this, BUNDLENAME, DB.DB_NAME+DB.DB_EXT);
					// The extracted entry is written beside the file named DB_NAME under the app's
					// databases directory, and replaces it only once it is whole.
					File file = getDatabasePath(DB.DB_NAME);
					File part = new File(file.getPath() + ".part");
					// Removes a partial file left by an earlier failed write, so the copy starts
					// from empty.
					part.delete();
					part.createNewFile();
					FileOutputStream os = new FileOutputStream(part);
					try {
						byte buf[]=new byte[1024];
						int len;
						while((len=is.read(buf))!=-1)
						{
							os.write(buf,0,len);
						}
						os.flush();
					} finally {
						// Both streams are closed even when a read or write throws.
						os.close();
						is.close();
					}
					if(!part.renameTo(file))
						throw new IOException("cannot replace " + file);
				} 
				catch (IOException e)
				{
					e.printStackTrace();
					// A failed extraction is treated like a failed download; the return skips the
					// success path.
					onFailWork();
					return;
				}

				// Posted with runOnUiThread so the view is changed on the UI thread, whichever
				// thread calls the listener.
				runOnUiThread(new Runnable()
				{
					public void run() 
					{
						progressBar.setVisibility(View.GONE);
						Log.i(getResources().getString(R.string.app_name), "Mise à jour de la BDD terminée.");
					}
				});
			}

			@Override
			public void onFailWork() 
			{
				runOnUiThread(new Runnable()
				{
					public void run() 
					{
						progressBar.setVisibility(View.GONE);
						Log.i(getResources().getString(R.string.app_name), "BDD pas mise à jour.");
					}
				});
			}
		});
	}

	public static void hideKeyboard(Activity activity)
	{
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the window token of the contenu view, so the activity must have that view in its
		// layout.
		imm.hideSoftInputFromWindow(activity.findViewById(R.id.contenu).getWindowToken(), 0);
	}

	public static void setTypeface(Activity activity, TextView v, int font)
	{
		// Any code other than FONT_COCON selects AgendMed; each call loads the font from assets
		// again.
		v.setTypeface(Typeface.createFromAsset(activity.getAssets(), font==FONT_COCON?"CoconReg.ttf":"AgendMed.ttf"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	//Registration of the receivers
	public void registerReceivers()
	{
		// onCreate and onResume both register, so any earlier registration is dropped first.
		unregisterReceivers();
		IntentFilter intentFilter = new IntentFilter(getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");

		registerReceiver(mReceiver, intentFilter);

		registerReceiver(mBroadcastReceiver, new IntentFilter(getPackageName() + ".com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, as
	 * on the first call from registerReceivers; the empty catches absorb it.
	 */
	public void unregisterReceivers()
	{
		//Unregister receivers on pause
		try
		{
			unregisterReceiver(mReceiver);
		} 
		catch (Exception e)
		{
		}

		try
		{
			unregisterReceiver(mBroadcastReceiver);
		} 
		catch (Exception e)
		{
		}
	}

	//Registration receiver
	BroadcastReceiver mBroadcastReceiver = new RegisterBroadcastReceiver()
	{
		@Override
		public void onRegisterActionReceive(Context context, Intent intent)
		{
			// Registration broadcasts go through the same extra checks as launch intents.
			checkMessage(intent);
		}
	};

	//Push message receiver
	private BroadcastReceiver mReceiver = new BasePushMessageReceiver()
	{
		@Override
		protected void onMessageReceive(Intent intent)
		{
			//This extra contains the JSON payload of the push notification.
			showMessage(intent.getExtras().getString("pw_data_json_string"));
		}  
	};

	@Override
	public void onResume()
	{
		super.onResume();
		registerReceivers();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		unregisterReceivers();
	}

	/**
	 * Only a push event shows its message, and only a register error shows a toast; the other
	 * events do nothing. resetIntentValues then clears the extra from the activity's intent, so a
	 * later check of getIntent does not show it again.
	 */
	private void checkMessage(Intent intent)
	{
		if (null != intent) 
		{
			if (intent.hasExtra("PUSH_RECEIVE_EVENT")) 
			{
				showMessage(intent.getExtras().getString("PUSH_RECEIVE_EVENT"));
			}
			else if (intent.hasExtra("REGISTER_EVENT")) 
			{
				//pas d'affichage quand l'app s'enregistre sur GCM
			}
			else if (intent.hasExtra("UNREGISTER_EVENT")) 
			{
			}
			else if (intent.hasExtra("REGISTER_ERROR_EVENT")) 
			{
				Toast.makeText(this, "register error", Toast.LENGTH_LONG).show();
			}
			else if (intent.hasExtra("UNREGISTER_ERROR_EVENT")) 
			{
			}
			resetIntentValues();
		}
	}

	private void resetIntentValues() 
	{
		// Removes only the first of the five event extras found, in the order listed, then stores
		// the intent back.
		Intent mainAppIntent = getIntent();

		if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) 
		{
			mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
		}
		else if (mainAppIntent.hasExtra("REGISTER_EVENT")) 
		{
			mainAppIntent.removeExtra("REGISTER_EVENT");
		} 
		else if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) 
		{
			mainAppIntent.removeExtra("UNREGISTER_EVENT");
		} 
		else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) 
		{
			mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
		} 
		else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) 
		{
			mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
		}
		setIntent(mainAppIntent);
	}

	/**
	 * Shows the payload's title field. A payload that is not JSON, or that lacks title, throws
	 * JSONException and shows the pushwoosh_err text instead.
	 */
	private void showMessage(String message)
	{
		JSONObject jdata;
		try 
		{
			jdata = new JSONObject(message);
			Toast.makeText(this, jdata.getString("title"), Toast.LENGTH_LONG).show();
		} 
		catch (JSONException e)
		{
			Toast.makeText(this, getResources().getString(R.string.pushwoosh_err), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		// Set first because resetIntentValues works on getIntent; once handled, the intent is
		// replaced by an empty one.
		setIntent(intent);
		checkMessage(intent);
		setIntent(new Intent());
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	public static final String PLISTNAME = "publicite.plist";
}
