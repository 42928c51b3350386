/*
 * Stand-in for Facebook's Android SDK, which needs Facebook's servers: it logs in with no server
 * and, instead of posting, writes each dialog to the log and answers with a running post id.
 */
package com.facebook.android;

import java.util.UUID;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Facebook {

	private static int lastPostId;

	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	/** The expiry, a time in milliseconds; 0 means the token does not expire. */
	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/** Logs in at once: a new token that expires in one hour. */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = UUID.randomUUID().toString();
		accessExpires = System.currentTimeMillis() + 3600 * 1000L;
		listener.onComplete(new Bundle());
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		Log.i("Facebook", action);
		for (String key : parameters.keySet()) {
			Log.i("Facebook", key + ": " + parameters.getString(key));
		}
		Bundle values = new Bundle();
		values.putString("post_id", String.valueOf(++lastPostId));
		listener.onComplete(values);
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
