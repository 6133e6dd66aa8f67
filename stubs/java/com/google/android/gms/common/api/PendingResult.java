// Plain stand-in for Google Play services' PendingResult: the stand-in service answers every call at once, so the
// result is ready when the callback is set and is handed to it directly on the calling thread, well within any time limit.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
	private final R mResult;

	public PendingResult(R result) {
		mResult = result;
	}

	public void setResultCallback(ResultCallback<? super R> callback, long maxTime, TimeUnit units) {
		callback.onResult(mResult);
	}
}
