/* Stand-in for Facebook's Android SDK: the error Facebook reports. */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
