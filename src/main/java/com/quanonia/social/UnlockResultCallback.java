/*
 * Reports to native code whether an achievement unlock succeeded, with the callback id the request
 * carried; the status code itself is logged only in debug builds.
 */
package com.quanonia.social;

import android.util.Log;

import com.config.BuildConfig;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.achievement.Achievements.UpdateAchievementResult;

class UnlockResultCallback implements ResultCallback<UpdateAchievementResult> {
	private final long mCallbackId;

	UnlockResultCallback(long callbackId) {
		mCallbackId = callbackId;
	}

	@Override
	public void onResult(UpdateAchievementResult result) {
		if(BuildConfig.DEBUG) Log.d("krm_java", "[GooglePlusWrapper] Unlock status " + result.getStatus().getStatusCode());
		GooglePlusWrapper.nativeUnlockAchievementResult(result.getStatus().isSuccess(), mCallbackId);
	}
}
