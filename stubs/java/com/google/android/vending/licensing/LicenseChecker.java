// Plain stand-in for the Google Play licensing library (LVL): there is no licence server here, and every check is
// refused as the store refuses a copy it did not sell. The answer comes later on the main looper, as the real one does.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
	private final Policy policy;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
		this.policy = policy;
	}

	public void checkAccess(final LicenseCheckerCallback callback) {
		handler.post(new Runnable() {
			public void run() {
				policy.processServerResponse(Policy.NOT_LICENSED);
				callback.dontAllow(Policy.NOT_LICENSED);
			}
		});
	}

	/** Drops answers not yet delivered. */
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
	}
}
