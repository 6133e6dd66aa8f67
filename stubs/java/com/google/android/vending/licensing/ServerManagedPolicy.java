// Plain stand-in for the Google Play licensing library (LVL): keeps the server's last answer, obfuscated, in preferences.
package com.google.android.vending.licensing;

import android.content.Context;
import android.content.SharedPreferences;

public class ServerManagedPolicy implements Policy {
	private final SharedPreferences prefs;
	private final Obfuscator obfuscator;

	public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
		this.prefs = context.getSharedPreferences("com.android.vending.licensing.ServerManagedPolicy", Context.MODE_PRIVATE);
		this.obfuscator = obfuscator;
	}

	public void processServerResponse(int response) {
		prefs.edit().putString("lastResponse", obfuscator.obfuscate(Integer.toString(response), "lastResponse")).apply();
	}
}
