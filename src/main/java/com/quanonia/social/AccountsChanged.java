/*
 * Listens for account-change broadcasts and logs the player out of Google Plus as soon as the
 * device holds no accounts of the Google type.
 */
package com.quanonia.social;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.config.BuildConfig;

public class AccountsChanged extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
		if(BuildConfig.DEBUG) Log.v("krm_java", "[AccountsChanged] onReceive");

        AccountManager manager = AccountManager.get(context);
        
        Account[] googleAccounts = manager.getAccountsByType("com.google");
        // Only an empty list triggers a logout; any remaining Google account leaves the sign-in
        // state untouched.
        if(googleAccounts.length == 0) {
        	GooglePlusWrapper.LogOutFromGooglePlus();
        }
    }

}
