// Plain stand-in for Google Play services' Result (com.google.android.gms.common.api): what every call answers with.
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
