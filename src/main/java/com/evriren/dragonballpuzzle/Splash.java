/*
 * Shows the splash layout without a title bar, then closes itself once a two-second CountDownTimer
 * finishes; its one-second ticks do nothing.
 */
package com.evriren.dragonballpuzzle;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;

public class Splash extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		new CountDownTimer(2000, 1000) {
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				finish();
			}
		}.start();
	}
}
