/*
 * Reports the connection type to native code as an integer code, and lets native code open a URL
 * either through an external view intent or in the activity's web view. GetConnectionType reads
 * ConnectivityManager, SendConnectionType forwards the code unless it is -1, and
 * RegisterNetworkReceiver hooks connectivity broadcasts to a receiver.
 */
package com.talsatia.application;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.config.BuildConfig;

public class NetworkUtils {
  /**
   * Returns -1 when there is no activity or connectivity service, 1 when Wi-Fi is connected, a
   * code per subtype when mobile is connected, and 0 otherwise. Wi-Fi is checked first, so it wins
   * when both are up; for example a connected LTE link with Wi-Fi down yields 16.
   */
  public static final int GetConnectionType() {
    ConnectivityManager connectivityManager;

    if(TalsatiaBridge.mOwnerActivity == null)
    {
      return -1;
    }
    connectivityManager = (ConnectivityManager)TalsatiaBridge.mOwnerActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
 
    if (connectivityManager == null)
    {
      return -1;
    }
    NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
    if (info == null || !info.isConnected())
    {
      info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); 
      int subType = 0;
      if(info != null && info.isConnected()) {
       subType = info.getSubtype();    
       switch(subType) {
         case TelephonyManager.NETWORK_TYPE_EVDO_0:
           return 5;

         case TelephonyManager.NETWORK_TYPE_GPRS:
           return 7;

         case TelephonyManager.NETWORK_TYPE_HSDPA:
           return 8;

         case TelephonyManager.NETWORK_TYPE_1xRTT:
           return 2;

         case TelephonyManager.NETWORK_TYPE_EDGE:
           return 4;

         case TelephonyManager.NETWORK_TYPE_IDEN:
           return 15;

         case TelephonyManager.NETWORK_TYPE_UMTS:
           return 11;

         case TelephonyManager.NETWORK_TYPE_HSPA:
           return 9;

         case TelephonyManager.NETWORK_TYPE_EHRPD:
           return 12;

         case TelephonyManager.NETWORK_TYPE_LTE:
           return 16;

         case TelephonyManager.NETWORK_TYPE_HSPAP:
           return 14;

         case TelephonyManager.NETWORK_TYPE_EVDO_A:
           return 6;

         case TelephonyManager.NETWORK_TYPE_EVDO_B:
           return 13;

         case TelephonyManager.NETWORK_TYPE_UNKNOWN:
           return 0;

         case TelephonyManager.NETWORK_TYPE_CDMA:
           return 3;

         case TelephonyManager.NETWORK_TYPE_HSUPA:
           return 10;

         default:
           return 0; 
       }
      }
    } else {
      return 1;
    }
    
    // Reached only when neither Wi-Fi nor mobile is connected.
    return 0;    
  }
  
/**
 * 
 * @param aURL Cadena URL a launchear
 * @param aInterno: true -> abre el intent por defecto, sino se abre WEBVIEW
 */
  public static final void OpenURL(String aURL, boolean aInterno) {
	  if (aInterno) {
		// Failures from parsing the URL or starting the activity are caught and only logged in
		// debug builds, so a bad URL does not throw to the caller.
		try
		{
	    	Uri uri = Uri.parse(aURL);
	    	TalsatiaBridge.mOwnerActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (NullPointerException e)
		{
			if(BuildConfig.DEBUG) Log.d("krm_java-TalsatiaBridge", String.format("Launch URL WRONG FORMAT"));
		} catch (Exception e)
		{
			if(BuildConfig.DEBUG) Log.d("krm_java-TalsatiaBridge", String.format("Launch URL WRONG FORMAT - Unknown exception"));
		}
		} else  {
			if(BuildConfig.DEBUG) Log.d("krm_java-TalsatiaBridge", String.format("Launch URL %s", aURL));
			TalsatiaBridge.mOwnerActivity.webManager.showWebView(aURL);
		}
  }

  /**
   * Each call registers a fresh receiver for connectivity-change broadcasts.
   */
  public static void RegisterNetworkReceiver() {
    TalsatiaBridge.mOwnerActivity.registerReceiver(new NetworkChangeReceiver(), 
        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  public static void SendConnectionType() {
    int type = GetConnectionType();
    // A result of -1 means no activity or service was available, and native code is then told
    // nothing.
    if(type != -1) nativeSendConnectionType(type);
  }
  
  /********************************************************JNI****************************************************/
  /** Comunicación con el juego */
  private native static final void nativeSendConnectionType(int type);
}
