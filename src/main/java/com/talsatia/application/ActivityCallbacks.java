package com.talsatia.application;

import android.content.Intent;
import android.os.Bundle;

/**
 * Activity lifecycle events passed on with the same arguments the Activity methods receive.
 */
public abstract interface ActivityCallbacks
{
  public abstract void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent);

  public abstract void onDestroy();

  public abstract void onPause();

  public abstract void onResume();

  public abstract void onSaveInstanceState(Bundle paramBundle);

  public abstract void onStart();

  public abstract void onStop();
}
