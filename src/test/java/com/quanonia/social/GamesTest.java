/*
 * Tests GooglePlusWrapper, which links the engine's sign-in, achievement and leaderboard calls to
 * the games client, and reads results back from the engine calls Host records. start leaves the
 * player signed out, with a fresh wrapper and an empty own-ranking cache. login answers the
 * sign-in screen the wrapper opens; sign-in runs on its own thread, so await polls while running
 * the main looper. The tests cover the signed-in flow and how it ends when Google accounts go, the
 * failures when signed out or refused, and the two-minute cache of the player's own ranking.
 */
package com.quanonia.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.talsatia.application.Host;
import com.talsatia.application.MainActivity;
import com.talsatia.application.TalsatiaBridge;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {

	/** Starts the game signed out at the games service and hands the engine's InitGooglePlus on. */
	private static MainActivity start() {
		MainActivity activity = Host.start();
		// A separate client with no-op callbacks is connected only to sign out any session left by
		// an earlier test.
		GoogleApiClient client = new GoogleApiClient.Builder(activity, hint -> { }, result -> { }).build();
		client.connect();
		if (client.isConnected()) Games.signOut(client);
		// The wrapper singleton and its cache are reset before InitGooglePlus, so each test gets a
		// new wrapper.
		GooglePlusWrapper._instance = null;
		GooglePlusWrapper.mOwnUserCache.clear();
		GooglePlusWrapper.InitGooglePlus();
		Host.idle();
		return activity;
	}

	/** Login runs through a thread of its own that comes back to the main looper. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls at most 100 times, 20 ms apart, about two seconds in all. It returns quietly on
		// timeout, leaving the following assertions to fail.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			Host.idle();
		}
	}

	/** The engine's LogIntoGooglePlus; the sign-in screen answers with the given result. */
	private static String login(MainActivity activity, int answer) throws InterruptedException {
		int before = Host.engine("nativeLoginResult").size();
		GooglePlusWrapper.LogIntoGooglePlus();
		// A one-element array lets the lambda keep the screen it found.
		ShadowActivity.IntentForResult[] screen = new ShadowActivity.IntentForResult[1];
		await(() -> (screen[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
		assertEquals("com.google.android.gms.games.SIGN_IN", screen[0].intent.getAction());
		// The sign-in screen must be started for a result under code 9001, and the answer is
		// delivered to that request.
		assertEquals(9001, screen[0].requestCode);
		shadowOf(activity).receiveResult(screen[0].intent, answer, null);
		// Waits for a login result newer than the count taken before the call, so an older result
		// cannot be returned.
		await(() -> Host.engine("nativeLoginResult").size() > before);
		return Host.last("nativeLoginResult");
	}

	@Test
	public void signedInPlayerEarnsAchievementsAndScoresUntilHisLastGoogleAccountGoes() throws Exception {
		MainActivity activity = start();
		assertEquals("true Local player local_player", login(activity, Activity.RESULT_OK));

		GooglePlusWrapper.UnlockAchievement("ach1", 1);
		// Each result ends with the request id the engine passed in, here 1.
		assertEquals("true 1", Host.last("nativeUnlockAchievementResult"));
		// Back from the background the player is signed in again.
		activity.onStop();
		activity.onStart();
		GooglePlusWrapper.ReportAchievement("ach2", 42.9, 2);
		assertEquals("true 2", Host.last("nativeReportAchievementResult"));
		GooglePlusWrapper.ShowAchievements();
		Intent shown = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("[ach1]", shown.getStringArrayListExtra("unlocked").toString());
		// The reported 42.9 steps are stored as 42, with the fraction dropped.
		assertEquals("{ach2=42}", shown.getSerializableExtra("steps").toString());

		GooglePlusWrapper.ReportScore("board1", 500, 3);
		assertEquals("true 3", Host.last("nativeReportScoreResult"));
		GooglePlusWrapper.RequestAllBoardNames(4);
		// The board list may hold other boards, so only board1's presence is matched.
		assertTrue(Host.last("nativeRequestBoardNamesResult").matches("true \\[(.*, )?board1(, .*)?\\] 4"));
		GooglePlusWrapper.RequestList("board1", 3, 1, 0, 10, 5);
		assertTrue(Host.last("nativeRequestRankingListResult").matches("true \\[\\S*CRankingUser@\\w+\\] 5"));
		GooglePlusWrapper.RequestOwnUserRanking("board1", 2, 2, 6);
		// The player's own ranking is rank 1 with the score of 500 just reported.
		assertEquals("true 1 500 6", Host.last("nativeRequestOwnUserRankingResult"));

		// A Google account left: nothing happens; none left: the player is logged out.
		Application app = RuntimeEnvironment.getApplication();
		Intent changed = new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION);
		shadowOf(AccountManager.get(app)).addAccount(new Account("player@example.com", "com.google"));
		new AccountsChanged().onReceive(app, changed);
		Host.idle();
		assertTrue(Host.engine("nativeLogoutResult").isEmpty());
		shadowOf(AccountManager.get(app)).removeAllAccounts();
		new AccountsChanged().onReceive(app, changed);
		Host.idle();
		// Only when no Google account is left is the player logged out, and later calls then fail
		// at once.
		assertEquals("true", Host.last("nativeLogoutResult"));
		GooglePlusWrapper.UnlockAchievement("ach3", 7);
		assertEquals("false 7", Host.last("nativeUnlockAchievementResult"));
		// The app woken for the broadcast alone has no activity and no wrapper: nobody to log out.
		GooglePlusWrapper._instance = null;
		TalsatiaBridge.mOwnerActivity = null;
		// With neither an activity nor a wrapper, the broadcast must be handled without throwing.
		new AccountsChanged().onReceive(app, changed);
	}

	@Test
	public void signedOutOrRefusedCallsFailAtOnceAndOnlyARealFailureIsShown() throws Exception {
		MainActivity activity = start();
		GooglePlusWrapper.ReportAchievement("ach2", 10, 2);
		GooglePlusWrapper.ReportScore("board1", 500, 3);
		GooglePlusWrapper.RequestAllBoardNames(4);
		GooglePlusWrapper.RequestList("board1", 3, 1, 0, 10, 5);
		GooglePlusWrapper.RequestOwnUserRanking("board1", 3, 1, 6);
		assertEquals("false 2", Host.last("nativeReportAchievementResult"));
		assertEquals("false 3", Host.last("nativeReportScoreResult"));
		assertEquals("false [] 4", Host.last("nativeRequestBoardNamesResult"));
		assertEquals("false [] 5", Host.last("nativeRequestRankingListResult"));
		// While signed out, each call fails at once with empty results and zeros, still carrying
		// its request id.
		assertEquals("false 0 0 6", Host.last("nativeRequestOwnUserRankingResult"));

		// The player backs out of the sign-in screen: no error shown over the licence dialog.
		AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(login(activity, Activity.RESULT_CANCELED).startsWith("false"));
		// Cancelling sign-in reports failure but opens no dialog, so the latest dialog is still
		// the licence dialog.
		assertSame(licence, ShadowAlertDialog.getLatestAlertDialog());

		activity = start();
		assertTrue(login(activity, GamesActivityResultCodes.RESULT_SIGN_IN_FAILED).startsWith("false"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A real sign-in failure shows a dialog whose message is the string
		// MainActivity.getSignInFailedStringId names.
		assertEquals(activity.getString(MainActivity.getSignInFailedStringId()),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void ownRankingIsCachedForTwoMinutesAndDroppedByANewScore() throws Exception {
		login(start(), Activity.RESULT_OK);
		GooglePlusWrapper.ReportScore("board2", 300, 1);
		int allTime = LeaderboardVariant.TIME_SPAN_ALL_TIME, everyone = LeaderboardVariant.COLLECTION_PUBLIC;
		long now = System.currentTimeMillis();

		// The all-time, public entry is the one that a request with 3 and 1 looks up, as the cache
		// hit below shows. At 119000 ms old it is still fresh, so its rank 7 and score 77 are
		// returned.
		GooglePlusWrapper.mOwnUserCache.add(new RankEntry("board2", allTime, everyone, now - 119000, 7, 77));
		GooglePlusWrapper.RequestOwnUserRanking("board2", 3, 1, 2);
		assertEquals("true 7 77 2", Host.last("nativeRequestOwnUserRankingResult"));

		GooglePlusWrapper.mOwnUserCache.clear();
		// At 120000 ms old the entry is stale, so the games service is asked again and its rank 1
		// with score 300 is returned.
		GooglePlusWrapper.mOwnUserCache.add(new RankEntry("board2", allTime, everyone, now - 120000, 7, 77));
		GooglePlusWrapper.RequestOwnUserRanking("board2", 3, 1, 3);
		assertEquals("true 1 300 3", Host.last("nativeRequestOwnUserRankingResult"));
		// The stale entry is replaced, not added beside, so the cache still holds one entry.
		assertEquals(1, GooglePlusWrapper.mOwnUserCache.size());

		// A new score drops the cached ranking, so the next request returns the score of 400.
		GooglePlusWrapper.ReportScore("board2", 400, 4);
		GooglePlusWrapper.RequestOwnUserRanking("board2", 3, 1, 5);
		assertEquals("true 1 400 5", Host.last("nativeRequestOwnUserRankingResult"));
	}
}
