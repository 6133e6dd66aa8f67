/*
 * Declares the activity lifecycle events, activity results and saved-state hook that an
 * implementer is given to forward to its own components.
 */
package com.talsatia.application;

import android.content.Intent;
import android.os.Bundle;

public abstract interface ActivityCallbacks
{
  public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

  public abstract void onDestroy();

  public abstract void onPause();

  public abstract void onResume();

  public abstract void onSaveInstanceState(Bundle outState);

  public abstract void onStart();

  public abstract void onStop();
}
