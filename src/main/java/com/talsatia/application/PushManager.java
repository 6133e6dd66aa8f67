/*
 * Manages GCM push registration and incoming push payloads, with static entry points that reach
 * the activity's PushManager through TalsatiaBridge. Init checks the device and manifest, then
 * reads or requests a registration id and keeps it in mPushNotificationDeviceId;
 * GetPushNotificationId refills it lazily when empty. onNewIntent queues any aJSONPayload extra in
 * mInvitacionAPartida until ExecutePushNotificationQueued clears it, and SendPushNotificationTo
 * sends a message directly through the GCM server Sender.
 */
package com.talsatia.application;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.config.BuildConfig;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gcm.server.Message;
import com.google.android.gcm.server.Result;
import com.google.android.gcm.server.Sender;

import java.io.IOException;
import java.util.Iterator;

public class PushManager {
  /**
   * Empty until Init or GetPushNotificationId finds a registration id;
   * IsPushNotificationsRegistred treats empty as unregistered.
   */
  public String mPushNotificationDeviceId = "";
  public String mInvitacionAPartida = "";
  public MainActivity mActivity = null;
  /**
   * Bounds for getRandomSendNo, from half of Integer.MAX_VALUE up to Integer.MAX_VALUE.
   */
  public static final int MIN = Integer.MAX_VALUE/2;
  public static final int MAX = Integer.MAX_VALUE;

  public PushManager(MainActivity parent) {
    mActivity = parent;
  }

 /** Inicializar todo lo que hay que iniciar para el PUSH.
  */
  public void Init() {
    // Any failure, including a throwing device or manifest check, is caught and only printed in
    // debug builds, so the id may stay empty.
    try {
			//Inicia el Device
    	GCMRegistrar.checkDevice(mActivity);
    	GCMRegistrar.checkManifest(mActivity);
      if (GCMRegistrar.isRegistered(mActivity)) {
        if (BuildConfig.DEBUG) Log.d("krm_java", "[PushManager]: Registered with ID: " + GCMRegistrar.getRegistrationId(mActivity));
      } else if (BuildConfig.DEBUG) {
        Log.d("krm_java", "[PushManager]: PUSHES NOT REGISTERED!!!");
      }
			
      //Recupera el regID y pide registro de nuevo si hace falta
      final String regId = GCMRegistrar.getRegistrationId(mActivity);
      if (regId.equals("")) {
        if (BuildConfig.DEBUG) Log.d("krm_java", "[PushManager]: regID empty");
        // GCM registration completes in the background, so the id read right after may still be
        // empty; GetPushNotificationId reads the registrar again later.
        GCMRegistrar.register(mActivity, MainActivity.getProjectNumber());
        mPushNotificationDeviceId = GCMRegistrar.getRegistrationId(mActivity);
        if (BuildConfig.DEBUG) Log.d("krm_java", "[PushManager]: regID " + mPushNotificationDeviceId);
      }
      else {
        // Device is already registered on GCM
        mPushNotificationDeviceId = regId;
        if (BuildConfig.DEBUG) Log.d("krm_java", "[PushManager]: already registered as" + regId);
      }
						
    } catch (Exception e) {
      if (BuildConfig.DEBUG) {
        e.printStackTrace();
      }
    }
  }

  public void End() {
    try {
      GCMRegistrar.onDestroy(mActivity);
    } catch (Exception e) {
      if (BuildConfig.DEBUG) Log.d("krm_java", "[PushManager]: UnRegister Receiver Error > " + 
                                  e.getMessage());
    }
  }

  public static final void EndPushes() {
    TalsatiaBridge.mOwnerActivity.pushManager.End();
  }

  /**
   * Only clears the queued payload.
   */
  public static final void ExecutePushNotificationQueued(){
    TalsatiaBridge.mOwnerActivity.pushManager.mInvitacionAPartida = "";
  }

  public static final String GetPushNotificationDeviceId(){
    return TalsatiaBridge.mOwnerActivity.pushManager.GetPushNotificationId();
  }

  public static final void InitPushes() {
    TalsatiaBridge.mOwnerActivity.pushManager.Init();
  }

  /**
   * Returns 0 while the stored id is empty and 1 otherwise; unlike GetPushNotificationId it does
   * not read the registrar again.
   */
  public static final int IsPushNotificationsRegistred(){
    if(TalsatiaBridge.mOwnerActivity.pushManager.mPushNotificationDeviceId.compareTo("") == 0) {
      return 0;
    }
    return 1;
  }

  public static final void SendPushNotificationTo(String deviceId, String alertMsg, String customValue){
    try {
      Sender sender = new Sender(MainActivity.getApiKey());
      Message message = new Message.Builder()
    		                      .collapseKey("4") //Last Message Overrides Previous
                              .timeToLive(3) //In Seconds
                              .delayWhileIdle(true)
                              .addData("message", alertMsg) //alert
                              .addData("aJSONPayload", customValue) //custom
                              .build();
      // The last argument allows one retry; IOException is logged in debug builds and other
      // exceptions are dropped.
      Result result = sender.send(message, deviceId, 1);
      if (BuildConfig.DEBUG) Log.d("krm_java", "[PushNotification.java] Send Message Result: " + result.toString());
	} catch (IOException ioe) {
		if (BuildConfig.DEBUG) Log.d("krm_java", "[PushNotificationSender.java] Message could not be sent: " + ioe.getMessage());
	} catch (Exception e) {}
  }

  //Envia el id de mongo
  public static final void SetMongoId(String mongoId) {
    TalsatiaBridge.mOwnerActivity.pushManager.SetPushMongoId(mongoId);
  }

  //Envia el id de mongo al gestor de compras
  public void SetPushMongoId(String mongoId){
    mActivity.iapManager.SetMongoId(mongoId);
  }
	   
  public String GetPushNotificationId() {
    if(mPushNotificationDeviceId.isEmpty()) {
      mPushNotificationDeviceId = GCMRegistrar.getRegistrationId(mActivity);
    }

    return mPushNotificationDeviceId;
  }
	
	public void onNewIntent(Intent intent) {
		// An intent without extras leaves the queued payload untouched.
		Bundle bundle = intent.getExtras(); 
		if (bundle != null) {	
			String key;
						
			if (BuildConfig.DEBUG) Log.d("krm_java-TalsatiaBridge", "extra parameters");
			Iterator<String> iterator = bundle.keySet().iterator();
			// Every extra key is examined, so the payload is found under any position.
			while (iterator.hasNext()) {
				key = iterator.next();
							
				if(key.compareTo("aJSONPayload") == 0) {
				  if (BuildConfig.DEBUG) Log.d("krm_java-TalsatiaBridge", "aJSONPayload :" + bundle.getString(key));
				  // Replaces any payload queued before; this one stays queued until the engine clears it.
				  ExecutePushNotificationQueued();
				  mInvitacionAPartida = bundle.getString(key);							
				}
			}
		} 
	}
  /**
   * Returns a value between MIN and MAX: MIN is 1073741823 and MAX minus MIN is 1073741824, so
   * Math.random() of 0.5 gives 1073741823 + 536870912 = 1610612735.
   */
  public static int getRandomSendNo() {
    return (int) (MIN + Math.random() * (MAX - MIN));
  }
}
