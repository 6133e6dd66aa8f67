// Plain stand-in for the Google Play licensing library (LVL): hides the values a policy stores on the device.
package com.google.android.vending.licensing;

public interface Obfuscator {
	String obfuscate(String original, String key);
}
