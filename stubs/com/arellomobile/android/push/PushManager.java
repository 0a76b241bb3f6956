/*
 * Stand-in for the push service's client library. There is no push server here: registering the
 * app and choosing the notification mode do nothing. Messages reach the app as broadcasts, which
 * the receivers beside this class hand on.
 */
package com.arellomobile.android.push;

import android.content.Context;

public class PushManager {

	public PushManager(Context context, String appId, String projectNumber) {
	}

	public void onStartup(Context context) {
	}

	public static void setMultiNotificationMode(Context context) {
	}
}
