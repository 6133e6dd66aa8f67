/*
 * Bridges native game code to Google Play Games: static entry points called from native code check
 * the shared singleton's client connection, then either answer at once with a failure through a
 * native result method or start an asynchronous Games request whose callback object, built with
 * the caller's callbackId, reports back later. InitWrapper has to run first to create the
 * singleton, which then receives activity lifecycle events and sign-in callbacks from its
 * GoogleGamesHelper. Own-rank lookups share a static cache of RankEntry values keyed by board,
 * time scope and user scope. Instance flags track login state and decide whether sign-in outcomes
 * reach native code.
 */
package com.quanonia.social;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.config.BuildConfig;
import com.talsatia.application.ActivityCallbacks;
import com.talsatia.application.TalsatiaBridge;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievements.UpdateAchievementResult;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards.LeaderboardMetadataResult;
import com.google.android.gms.games.leaderboard.Leaderboards.LoadPlayerScoreResult;
import com.google.android.gms.games.leaderboard.Leaderboards.LoadScoresResult;
import com.google.android.gms.games.leaderboard.Leaderboards.SubmitScoreResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GooglePlusWrapper implements ActivityCallbacks, SignInListener {
	
	/**
	 * Shared by all calls; entries are looked up by FindRankEntry and removed by RemoveRankEntry
	 * or RemoveRankEntries.
	 */
	static ArrayList<RankEntry> mOwnUserCache = new ArrayList<RankEntry>();

	protected GoogleGamesHelper mHelper;
	
	/**
	 * Set by the sign-in callbacks and Logout; decides whether Login starts a fresh login and
	 * whether Logout calls signOut.
	 */
	private boolean mGooglePlusLoggedIn = false;
	/**
	 * Stays true until the first Login call, so outcomes of automatic sign-ins are not reported to
	 * native code; Login clears it and nothing here sets it back.
	 */
	private boolean mAutomaticLoginCallback = true;
	String mUserName = "";
	String mUserId = "";
	/**
	 * Guards Init so the listener is registered and connect is called only once.
	 */
	boolean mGooglePlusInit = false;
	
	/**
	 * Row type for nativeRequestRankingListResult; failures send an empty array of it.
	 */
	public class CRankingUser {
		public String	mID;				// native code looks these fields up by name, so all field names must be exact
		public int		mScorePosition;
		public int		mScoreValue;
		public String	mDisplayName;
	}
	
	/**
	 * Implemented in native code; each request result carries back the callbackId the native
	 * caller supplied, so replies can be matched to requests.
	 */
	public final static native void nativeLoginResult(boolean successful, String userName, String userID);
	public final static native void nativeLogoutResult(boolean result);
	
	public final static native void nativeRequestRankingListResult(boolean successful, CRankingUser[] scores, long callbackId);
	public final static native void nativeReportScoreResult(boolean successful, long callbackId);
	public final static native void nativeRequestOwnUserRankingResult(boolean successful, int rank, int score, long callbackId);
	
	public final static native void nativeRequestBoardNamesResult(boolean successful, String[] boardNames, long callbackId);
	public final static native void nativeUnlockAchievementResult(boolean successful, long callbackId);
	public final static native void nativeReportAchievementResult(boolean successful, long callbackId);
	
	
	/**
	 * Created by InitWrapper; the achievement, score and board requests dereference it without a
	 * null check, so they need InitWrapper to have run.
	 */
	static GooglePlusWrapper _instance = null;
	
	/**
	 * Does nothing unless the wrapper exists and the helper reports a signed-in user.
	 */
	public final static void ShowAchievements() {
		if(_instance != null && _instance.IsLoggedIn()) {
			_instance.mHelper.showAchievements();
		}
	}
	
	public final static void UnlockAchievement(String ID, long callbackId) {
		Log.d("krm_java", "[GooglePlusWrapper] UnlockAchievement. ID: '" + ID + "'.");
		
		// An empty ID or a disconnected client fails at once; ID must not be null, since isEmpty
		// is called on it.
		if(ID.isEmpty() || !_instance.mHelper.getApiClient().isConnected()) {
			GooglePlusWrapper.nativeUnlockAchievementResult(false, callbackId);
		}else {
			PendingResult<UpdateAchievementResult> res = Games.Achievements.unlockImmediate(_instance.mHelper.getApiClient(), ID);
			// The callback runs when the unlock completes or once the 5-second timeout expires.
			res.setResultCallback(new UnlockResultCallback(callbackId), 5, TimeUnit.SECONDS);
		}
	}

	public final static void ReportAchievement(String ID, double progressPercentage, long callbackId) {
		Log.d("krm_java", "[GooglePlusWrapper] ReportAchievement. ID: '" + ID + "'. Progress: " + progressPercentage);
		
		if(ID.isEmpty() || !_instance.mHelper.getApiClient().isConnected()) {
			GooglePlusWrapper.nativeReportAchievementResult(false, callbackId);
		}else {
			// The value is truncated and used directly as the step count, so 42.9 becomes 42
			// steps; the achievement's total steps decide what fraction that is.
			int GoalSteps = (int) progressPercentage;
			
			PendingResult<UpdateAchievementResult> res = Games.Achievements.setStepsImmediate(_instance.mHelper.getApiClient(), ID, GoalSteps);
			
			res.setResultCallback(new AchievementResultCallback(callbackId), 5, TimeUnit.SECONDS);
		}
	}
	
	/**
	 * Linear scan that returns the first entry matching all three keys, or null; the loop
	 * condition stops as soon as result is set.
	 */
	static RankEntry FindRankEntry(String table, int timeScope, int userScope) {
		RankEntry result = null;
		Log.d("krm_java", "[GooglePlusWrapper] Looking for entry " + table + " " + timeScope + " " + userScope);
		Log.d("krm_java", "[GooglePlusWrapper] Cache size " + mOwnUserCache.size());
		
		for(Iterator<RankEntry> iterator = GooglePlusWrapper.mOwnUserCache.iterator(); (result == null) && iterator.hasNext();) {
			RankEntry entry = iterator.next();

			if(entry.table.equals(table) && entry.timeScope == timeScope && entry.userScope == userScope) {
				Log.d("krm_java", "[GooglePlusWrapper] Entry found for table " + table);
				result = entry;
			}
		}
		
		return result;
	}
	
	/**
	 * Matches by identity rather than equals and removes at most one entry.
	 */
	static void RemoveRankEntry(RankEntry entry) {
		Iterator<RankEntry> iterator = GooglePlusWrapper.mOwnUserCache.iterator();
		boolean found = false;
		
		while(!found && iterator.hasNext()) {
			RankEntry e = iterator.next();
			if(entry == e) {
				iterator.remove();
				found = true;
			}
		}
	}
	
	/**
	 * Drops every cached entry for the board, across all time and user scopes.
	 */
	static void RemoveRankEntries(String table) {
		Iterator<RankEntry> iterator = GooglePlusWrapper.mOwnUserCache.iterator();
		
		while(iterator.hasNext()) {
			RankEntry entry = iterator.next();

			if(entry.table.equals(table))
				iterator.remove();
		}
	}

	public final static void RequestAllBoardNames(long callbackId) {
		if(_instance.mHelper.getApiClient().isConnected()) {
			// The true argument forces a reload from the server instead of locally cached
			// metadata.
			PendingResult<LeaderboardMetadataResult> res = Games.Leaderboards.loadLeaderboardMetadata(_instance.mHelper.getApiClient(), true);
			res.setResultCallback(new BoardNamesResultCallback(callbackId), 5, TimeUnit.SECONDS);
		} else {
			// Failure still passes an empty array, not null, to native code.
			GooglePlusWrapper.nativeRequestBoardNamesResult(false, new String[0], callbackId);
		}
	}
	
	public final static void ReportScore(String boardName, int score, long callbackId) {
		if(boardName.isEmpty() || !_instance.mHelper.getApiClient().isConnected()) {
			GooglePlusWrapper.nativeReportScoreResult(false, callbackId);
		}else {
			PendingResult<SubmitScoreResult> res = Games.Leaderboards.submitScoreImmediate(_instance.mHelper.getApiClient(), boardName, score);
			res.setResultCallback(new ScoreResultCallback(boardName, callbackId), 5, TimeUnit.SECONDS);
		}
	}
	
	/**
	 * Maps native codes 1 to 3 to Games time spans, e.g. 2 gives TIME_SPAN_WEEKLY; any other value
	 * yields -1, which callers treat as invalid.
	 */
	public static int ConvertTimeScopeConstant(int time_scope) {
		switch(time_scope) {
			case 1: return LeaderboardVariant.TIME_SPAN_DAILY;
			case 2: return LeaderboardVariant.TIME_SPAN_WEEKLY;
			case 3: return LeaderboardVariant.TIME_SPAN_ALL_TIME;
			default: return -1;
		}
	}

	/**
	 * Codes 1 and 2 map to the public and social collections; anything else yields -1.
	 */
	public static int ConvertUserScopeConstant(int user_scope) {
		switch(user_scope) {
			case 1: return LeaderboardVariant.COLLECTION_PUBLIC;
			case 2: return LeaderboardVariant.COLLECTION_SOCIAL;
			default: return -1;
		}
	}
	
	public final static void RequestList(String boardName, int time_scope, int user_scope, int start, int end, long callbackId) {
		int TimeScopeConstant = ConvertTimeScopeConstant(time_scope);
		int UserScopeConstant = ConvertUserScopeConstant(user_scope);
		
		if(boardName.isEmpty() || UserScopeConstant == -1 || TimeScopeConstant == -1 || !_instance.mHelper.getApiClient().isConnected()) {
			GooglePlusWrapper.nativeRequestRankingListResult(false, new CRankingUser[0], callbackId);
		}else {
			// A positive end is the maximum number of top scores loaded, otherwise 25 is used: end
			// 10 loads up to 10 rows, end 0 loads up to 25; the final true forces a server reload.
			PendingResult<LoadScoresResult> res = Games.Leaderboards.loadTopScores(_instance.mHelper.getApiClient(), boardName, TimeScopeConstant, UserScopeConstant, (end > 0) ? end : 25, true);
			res.setResultCallback(new RankingResultCallback(callbackId), 5, TimeUnit.SECONDS);
		}
	}
	
	public final static void RequestOwnUserRanking(String boardName, int time_scope, int user_scope, long callbackId) {
		int TimeScopeConstant = ConvertTimeScopeConstant(time_scope);
		int UserScopeConstant = ConvertUserScopeConstant(user_scope);
		
		if(boardName.isEmpty() || UserScopeConstant == -1 || TimeScopeConstant == -1 || !_instance.mHelper.getApiClient().isConnected()) {
			GooglePlusWrapper.nativeRequestOwnUserRankingResult(false, 0, 0, callbackId);
		} else {
			// check cache for valid list
			boolean UseCachedValue = false;
			
			long CurrentTime = System.currentTimeMillis();
			RankEntry entry = FindRankEntry(boardName, TimeScopeConstant, UserScopeConstant);
			boolean EntryFound = (entry != null);
			
			if(EntryFound) {
				// Integer division runs before the conversion to double, so 119999 ms gives 119
				// seconds and the entry is reused, while 120000 ms gives 120 and it is not.
				double TimeDiff = (CurrentTime - entry.timestamp) / 1000;
				UseCachedValue = ( TimeDiff < 60 * 2 );  // 2 Minutes
			}
			
			if(UseCachedValue) {
				GooglePlusWrapper.nativeRequestOwnUserRankingResult(true, entry.position, entry.value, callbackId);
			} else {
				// A stale entry is dropped before reloading; the callback receives the board and
				// converted scopes, the same keys FindRankEntry matches on.
				if(EntryFound) RemoveRankEntry(entry);
				PendingResult<LoadPlayerScoreResult> res = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(_instance.mHelper.getApiClient(), boardName, TimeScopeConstant, UserScopeConstant);
				res.setResultCallback(new OwnRankingResultCallback(boardName, TimeScopeConstant, UserScopeConstant, callbackId), 5, TimeUnit.SECONDS);
			}
		}
	}

	/**
	 * Creates the singleton, then blocks the calling thread until the latch handed to
	 * InitWrapperRunnable reaches zero; an interrupt ends the wait silently with the instance
	 * already set.
	 */
	static void InitWrapper() {
		if(_instance == null) {
			_instance = new GooglePlusWrapper();
			
			final CountDownLatch signal = new CountDownLatch(1);
			TalsatiaBridge.mOwnerActivity.runOnUiThread(new InitWrapperRunnable(signal));
			try {
				signal.await();
			}catch(InterruptedException e) { /* */ }
		}
	}
	
	public static final void InitGooglePlus() {
		if(BuildConfig.DEBUG) Log.d("krm_java", "[GooglePlusWrapper] InitGooglePlus");
		// Only queues the work on the UI thread and returns without waiting for it.
		TalsatiaBridge.mOwnerActivity.runOnUiThread(new InitGooglePlusRunnable());
	}

	public static final void LogIntoGooglePlus() {
		if(BuildConfig.DEBUG) Log.d("krm_java", "[GooglePlusWrapper] LogIntoGooglePlus");
		TalsatiaBridge.mOwnerActivity.runOnUiThread(new LogIntoRunnable());
	}
	
	public static final void LogOutFromGooglePlus() {  // can be called from java AND native
		if(BuildConfig.DEBUG) Log.d("krm_java", "[GooglePlusWrapper] LogOutFromGooglePlus");
		// Without an activity, Logout runs on the calling thread; before InitGooglePlus there is
		// nobody to log out.
		if(TalsatiaBridge.mOwnerActivity != null) {
			TalsatiaBridge.mOwnerActivity.runOnUiThread(new LogOutRunnable());
		} else if(_instance != null) {
			_instance.Logout();
		}
	}

	@Override
	public void onActivityResult(int request, int response, Intent data) {
		// Forwards only the request and response codes; the Intent data is not passed on.
		mHelper.handleActivityResult(request, response);
	}
	
	/**
	 * Has to run before Init and onStart, which use mHelper without a null check; it also needs
	 * the owner activity to be set.
	 */
	public void OnCreate(Bundle savedInstanceState) {
		if(BuildConfig.DEBUG) Log.d("krm_java", "[GooglePlusWrapper] OnCreate");

		// Create the Google Play Games helper
		mHelper = new GoogleGamesHelper(TalsatiaBridge.mOwnerActivity);
		
		if(BuildConfig.DEBUG) {
			mHelper.printDebugInfo();
		}
	}

	@Override
	public void onStart() {
		// Re-attaches the helper to the current owner activity without connecting.
		mHelper.setActivity(TalsatiaBridge.mOwnerActivity);
	}
	
	@Override
	public void onResume() {}

	@Override
	public void onPause() {}
	
	@Override
	public void onStop() {
		// Disconnects when the activity stops; onStart does not connect again, but Init and Logout
		// do.
		mHelper.disconnect();
	}
	
	@Override
	public void onDestroy() {}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {}
	
	
	public void Init() {
		// The flag is set even on repeated calls, so only the first call registers the listener
		// and connects.
		if(!mGooglePlusInit) {
			if(BuildConfig.DEBUG) Log.d("krm_java", "[GooglePlusWrapper] Init()");
			// register this wrapper as sign-in listener
			mHelper.setListener(this);
			// The listener is set before connect so callbacks from this connection reach this
			// wrapper.
			mHelper.connect();
			mHelper.setActivity(TalsatiaBridge.mOwnerActivity);
			
			if(BuildConfig.DEBUG) Log.d("krm_java", "[GooglePlusWrapper] Init finished");
		}
		
		mGooglePlusInit = true;
	}


	public void Login() {
		if(BuildConfig.DEBUG) Log.d("krm_java", "[GooglePlusWrapper] Login()");

		// From here on, sign-in callbacks report their outcome to native code.
		mAutomaticLoginCallback = false;
		// Not logged in starts a fresh login on a worker thread; logged in with a confirming
		// helper resumes the session; the flag set while the helper is signed out does nothing.
		if(!mGooglePlusLoggedIn) {
			new Thread(new StartLoginRunnable(this)).start();
		} else {
			if(IsLoggedIn()) {
				new Thread(new ResumeLoginRunnable(this)).start();
			}
		}
	}
	
	public void Logout() {
		if(BuildConfig.DEBUG) Log.d("krm_java", "[GooglePlusWrapper] Logout()");
		// signOut runs only when the wrapper thinks it is logged in; the result sent to native
		// code is then read from the helper, so true means the helper is signed out.
		if(mGooglePlusLoggedIn) mHelper.signOut();
		
		if(!IsLoggedIn()) {
			mGooglePlusLoggedIn = false;
			GooglePlusWrapper.nativeLogoutResult(true);
		} else {
			mGooglePlusLoggedIn = true;
			GooglePlusWrapper.nativeLogoutResult(false);
		}
		
		// let us relogin automatically now
		mHelper.connect();
	}
	
	/**
	 * False until OnCreate has created the helper.
	 */
	public boolean IsLoggedIn() {
		return mHelper != null && mHelper.isSignedIn();
	}
	
	// sign-in callbacks
    @Override
	public void onSignInFailed() {
		// Failures during automatic sign-in, before any Login call, only clear the flag without
		// notifying native code.
		if(!mAutomaticLoginCallback) {
			mGooglePlusLoggedIn = false;
			if(BuildConfig.DEBUG) Log.d("krm_java", "[GooglePlusWrapper] state is closed");
			GooglePlusWrapper.nativeLoginResult(false, mUserName, mUserId);
		}else {
			mGooglePlusLoggedIn = false;
		}
	}

	@Override
	public void onSignInSucceeded() {
		// Automatic sign-ins before the first Login call change nothing here, so the flag stays
		// false and a later Login starts a fresh login.
		if(!mAutomaticLoginCallback) {
			Player p = Games.Players.getCurrentPlayer(mHelper.getApiClient());

			// A missing player still marks the wrapper logged in, with placeholder ID and name.
			if(p == null) {
				mUserId = "-1";
				mUserName = "???";
			} else {
				mUserId = p.getPlayerId();
				mUserName = p.getDisplayName();
			}

			mGooglePlusLoggedIn = true;
			// The user fields are set before the thread starts, so the runnable sees their values.
			new Thread(new PostLoginRunnable(this)).start();
		}
	}
}
