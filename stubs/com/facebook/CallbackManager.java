/*
 * Stand-in for the Facebook SDK's callback manager, a sign-in and share service that is not
 * rebuilt here: only the call the sheets make. Sharing goes through tools.ShareTool instead.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
