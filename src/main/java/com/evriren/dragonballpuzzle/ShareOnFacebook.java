/*
 * Asks the player whether to share a puzzle result and, if they agree, publishes it to their
 * Facebook wall through the Facebook Android SDK dialogs. onCreate creates the session, restores a
 * saved token and expiry from private preferences, and reads the message, time, move count and
 * level from the launching Intent. share posts at once when the session is valid; otherwise it
 * authorizes first, saves the new credentials, then posts. Each login failure or cancel, and each
 * outcome of the post dialog, shows a toast and finishes the activity.
 */
package com.evriren.dragonballpuzzle;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

public class ShareOnFacebook extends Activity {

	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	
	/**
	 * These permissions are requested at authorization; publish_stream is the Facebook permission
	 * for posting to the user's stream.
	 */
	private static final String[] PERMISSIONS =
	  new String[] {"publish_stream"};
	
	/**
	 * KEY names the preference file and the other two name its entries; the save and restore
	 * methods must use the same values so a token saved after login is found on the next launch.
	 */
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";
	private static final String KEY = "facebook-credentials";
	
	private Facebook facebook;
	
	private String messageToPost;
	private String movsToPost;
	private String levelToPost;
	private String timeToPost;
	private Facebook.DialogListener loginListener;

	
	/**
	 * Stores the current token and expiry time; commit writes synchronously and returns false if
	 * the write failed.
	 */
	public boolean saveCredentials(Facebook facebook) {
		Editor editor = getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, facebook.getAccessToken());
		editor.putLong(EXPIRES, facebook.getAccessExpires());
		return editor.commit();
	}

	/**
	 * Absent entries leave a null token and zero expiry, so isSessionValid reports false and share
	 * goes through login; onCreate ignores the result because share checks again.
	 */
	public boolean restoreCredentials(Facebook facebook) {
		SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences(KEY, Context.MODE_PRIVATE); 
		facebook.setAccessToken(sharedPreferences.getString(TOKEN, null));
		facebook.setAccessExpires(sharedPreferences.getLong(EXPIRES, 0));
		return facebook.isSessionValid();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		facebook = new Facebook(APP_ID);
		restoreCredentials(facebook);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.facebook_dialog);
		messageToPost = getIntent().getStringExtra("facebookMessage");
		timeToPost = getIntent().getStringExtra("puzzleTime");
		movsToPost = getIntent().getStringExtra("puzzleMovs");
		levelToPost = getIntent().getStringExtra("puzzleLevel");
		// Only the message gets a default; missing time, move or level extras stay null and appear
		// as the text null in the post description.
		messageToPost = messageToPost==null ? "Test wall post" : messageToPost;
	}

	public void doNotShare(View v){
		finish();
	}
	public void share(View v){
		if (!facebook.isSessionValid()) {
			loginAndPostToWall();
		} else {
			postToWall(messageToPost);
		}
	}
	
	public void loginAndPostToWall() {
		if(loginListener == null)
			loginListener = new LoginDialogListener();
		facebook.authorize(this, PERMISSIONS, new DialogListener() {
			
					@Override
					public void onFacebookError(FacebookError e) {
						showToast("Authentication with Facebook failed!");

							finish();
	
					}
					
					@Override
					public void onError(DialogError e) {
						showToast("Authentication with Facebook failed!");
							finish();
		
					}
					
					@Override
					public void onCancel() {
						showToast("Authentication with Facebook cancelled!");
							finish();
		
					}
					
					// On success the token is persisted so later launches can skip login, then the
					// post dialog opens with the stored message.
					@Override
					public void onComplete(Bundle values) {
						showToast("caca");
						saveCredentials(facebook);
						if (messageToPost != null){
							postToWall(messageToPost);
						}
		
					}
				});
	}

	
	public void postToWall(String message){
		Bundle parameters = new Bundle();
		if(message==null)
			parameters.putString("message", messageToPost);
		else
			parameters.putString("message", message);
			
		parameters.putString("name", "Image Puzzle");
		parameters.putString("picture", "http://img580.imageshack.us/img580/6725/fbiconr.png");
		parameters.putString("link", "https://market.android.com/details?id=" + getApplicationInfo().packageName);
		// Example: extras 01:30, 42 and 2 give a description of Time: 01:30, Num. movs: 42 and
		// Level: 2 on three lines.
		parameters.putString("description", "Time: " + timeToPost + "\nNum. movs: " + movsToPost + "\nLevel: " + levelToPost);
		facebook.dialog(this, "stream.publish", parameters, new WallPostDialogListener());
	}
	
	class WallPostDialogListener implements DialogListener {
		
		@Override
		public void onComplete(Bundle values) {
			// A missing post id is reported as a cancelled post; every outcome then finishes the
			// activity.
			final String postId = values.getString("post_id");
			if (postId != null) {
				showToast("Message posted to your facebook wall!");
			}
			else {
				showToast("Wall post cancelled!");
			}
            finish();
		}

		@Override
		public void onError(DialogError e) {
			showToast("Failed to post to wall!");
			e.printStackTrace();
            finish();
		}

		@Override
		public void onCancel() {
			showToast("Wall post cancelled!");
            finish();
		}

		@Override
		public void onFacebookError(FacebookError e) {
			showToast("Failed to post to wall!");
			e.printStackTrace();
            finish();
		}

	}
	
	/**
	 * Handles login outcomes the same way as the inline listener in loginAndPostToWall: failures
	 * and cancels finish, while success saves credentials and posts.
	 */
	class LoginDialogListener implements DialogListener {
		
		@Override
		public void onFacebookError(FacebookError e) {
			showToast("Authentication with Facebook failed!");
			finish();
		}
		
		@Override
		public void onError(DialogError e) {
			showToast("Authentication with Facebook failed!");
			finish();
		}
		
		@Override
		public void onCancel() {
			showToast("Authentication with Facebook cancelled!");
			finish();
		}

		@Override
		public void onComplete(Bundle values) {
			showToast("caca");
			saveCredentials(facebook);
			if (messageToPost != null){
				postToWall(messageToPost);
			}
		}
	}

	private void showToast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}
	
}
