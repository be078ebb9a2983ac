// Stand-in for the ads SDK's AdListener (the ads SDK is not served here): only what ViewPlay calls.
package com.google.android.gms.ads;

/**
 * Only onAdClosed here; the SDK's listener has further callbacks.
 */
public abstract class AdListener {
	public void onAdClosed() {
	}
}
