/*
 * Bridges Android input to native engine code: touch, key, joystick-axis and sensor events arrive
 * from the owning activity, are filtered or remapped here, and leave through static JNI methods.
 * Static query methods read the device list and the activity's configuration so native code can
 * ask about controllers, keyboards and the slider. On API 16 and above, the constructor builds a
 * per-device state cache and a device monitor; onResume registers that monitor and fills the
 * cache, and onPause unregisters it. The static userInteraction flag and the mBackButtonPressed
 * field shape how back and B keys behave across key-down and key-up.
 */
package com.talsatia.application;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.hardware.input.InputManager;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.config.BuildConfig;
import com.config.TriState;

import java.util.ArrayList;

public class Input {
	private MainActivity mOwnerActivity = null;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private Sensor mOrientation;
	private boolean mBackButtonPressed = false;
	/**
	 * Shared by all instances and static callers; set through SetControllerUserInteraction and
	 * read when back or B keys decide whether to send the task to the background.
	 */
	private static boolean userInteraction = true;
	private InputManager mInputManager;
	private InputDeviceAdapter mSummaryAdapter;
	private InputDeviceMonitor mInputDeviceMonitor;
	/**
	 * Maps a device id to its state and is filled lazily by getInputDeviceState; it is created
	 * only on API 16 and above, so it stays null below that.
	 */
	SparseArray<InputDeviceState> mInputDeviceStates;
	/**
	 * Toggled by orientation roll readings with a gap between its thresholds; it decides the sign
	 * of the accelerometer x and y passed to native code.
	 */
	private boolean flipVertical;
	/**
	 * Always false here, so the accelerometer is never fetched and onResume registers no sensor
	 * listener.
	 */
	private boolean useAccelerometer = false;

	public Input(MainActivity owner) {
		mOwnerActivity = owner;

		if (BuildConfig.DEBUG) Log.d("krm_java", "[Input] Init SensorManager");
		mSensorManager = (SensorManager)mOwnerActivity.getSystemService(Context.SENSOR_SERVICE);

		if (BuildConfig.DEBUG && useAccelerometer) Log.d("krm_java", "[Input] Init Accelerometer");
		if (useAccelerometer) mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The orientation sensor is fetched even when useAccelerometer is false, but its listener
		// is only registered when that flag is true.
		mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        // InputManager device listeners need API 16; on older devices these fields stay null and
        // the joystick paths return early.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mInputManager = (InputManager)mOwnerActivity.getSystemService(Context.INPUT_SERVICE);
            mInputDeviceStates = new SparseArray<InputDeviceState>();
            mSummaryAdapter = new InputDeviceAdapter(mOwnerActivity, mOwnerActivity.getResources());
            mInputDeviceMonitor = new InputDeviceMonitor(this);
        };
	}

    /**
     * Returns an empty string when no joystick device is found; otherwise the name of the first id
     * from getGameControllerIds, in InputDevice.getDeviceIds order.
     */
    public static final String GetActiveJoystickName() {
        String name = "";

        // Get a list of the controllers and take the name of the first one
        ArrayList<Integer> gameControllerDeviceIds = getGameControllerIds();
        if (gameControllerDeviceIds.size() > 0 ) {
            InputDevice device = InputDevice.getDevice(gameControllerDeviceIds.get(0));
            name = device.getName();
        }
		if (BuildConfig.DEBUG) Log.d("krm_java-TalsatiaBridge", "GetActiveJoystickName:" + name);
        return name;

    }
    public static final int GetActiveJoystickType() {
        int value = 0;
        // 1 when at least one game controller is connected
        ArrayList<Integer> gameControllerDeviceIds = getGameControllerIds();
        if (gameControllerDeviceIds.size() > 0 ) {
            value = 1;
        }  else {
            value = 0;
        }
        return value;
    }

    /**
     * Exposes the static flag to native callers as 1 or 0.
     */
    public static int GetControllerUserInteraction()
    {
        return (userInteraction ? 1 : 0);
    }
    /**
     * Only NAVIGATIONHIDDEN_YES gives FALSE; undefined, no and any other value give TRUE.
     */
    public static final TriState GetKeyboardOpened() {
        Configuration config = TalsatiaBridge.mOwnerActivity.getResources().getConfiguration();
        switch(config.navigationHidden)
        {
            case Configuration.NAVIGATIONHIDDEN_UNDEFINED:
                return TriState.TRUE;

            case Configuration.NAVIGATIONHIDDEN_NO:
                return TriState.TRUE;

            case Configuration.NAVIGATIONHIDDEN_YES:
                return TriState.FALSE;
        }
        return TriState.TRUE;
    }
    /**
     * Returns 1 for a QWERTY keyboard, 2 for a 12-key keyboard and 0 for any other value,
     * including no keys.
     */
    public static final int GetKeyboardType() {
        Configuration config = TalsatiaBridge.mOwnerActivity.getResources().getConfiguration();
	    int val = 0;
		if(config.keyboard == Configuration.KEYBOARD_QWERTY) val = 1;
		if(config.keyboard == Configuration.KEYBOARD_12KEY) val = 2;

        return val;
    }
    /**
     * Returns 1 only when navigation is reported not hidden and the keyboard value is anything but
     * KEYBOARD_NOKEYS; undefined or hidden navigation, or no keys, give 0.
     */
    public static final int GetSliderState() {
        Configuration config = TalsatiaBridge.mOwnerActivity.getResources().getConfiguration();
        int val = 0;
        if(config.navigationHidden == Configuration.NAVIGATIONHIDDEN_UNDEFINED)
        {
            if(BuildConfig.DEBUG) Log.d("krm_java", "[Input] [GetSliderState] Error!  NAVIGATIONHIDDEN_UNDEFINED");

        } else
        if(config.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO)
        {
            if(config.keyboard != Configuration.KEYBOARD_NOKEYS)
            {
                val = 1;
            }
        }
        return val;
    }

    /**
     * Any nonzero argument, negatives included, enables the flag; only 0 disables it.
     */
    public static void SetControllerUserInteraction(int anUserInteraction)
    {
        if(0 == anUserInteraction)
        {
            userInteraction = false;
        } else
        {
            userInteraction = true;
        }
    }

    /**
     * Keeps ids of devices whose sources contain every bit of SOURCE_JOYSTICK; the contains check
     * stops a repeated id from being added twice. Returns an empty list when nothing matches.
     */
    public static final ArrayList getGameControllerIds() {
        ArrayList gameControllerDeviceIds = new ArrayList();
        int[] deviceIds = InputDevice.getDeviceIds();
        for (int deviceId : deviceIds) {
            InputDevice device = InputDevice.getDevice(deviceId);
            int sources = device.getSources();

            // Verify that the device has control sticks.
            if ((sources & InputDevice.SOURCE_JOYSTICK)== InputDevice.SOURCE_JOYSTICK) {
                // This device is a game controller. Store its device ID.
                if (!gameControllerDeviceIds.contains(deviceId)) {
                    gameControllerDeviceIds.add(deviceId);
                }
            }
        }
        return gameControllerDeviceIds;
    }
	/**
	 * Returns the cached state for a device, creating and caching one on first use. Returns null
	 * when the InputManager does not know the id, or below API 16, and caches nothing in that
	 * case.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	final InputDeviceState getInputDeviceState(int deviceId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            InputDeviceState state = mInputDeviceStates.get(deviceId);
            if (state == null) {
                InputDevice device = mInputManager.getInputDevice(deviceId);
                if (device == null) {
                    return null;
                }
                state = new InputDeviceState(device, mOwnerActivity);
                mInputDeviceStates.put(deviceId, state);
            }
            return state;
        }
        else {
            return null;
        }
	}

    /**
     * Tests only the joystick class bits, so any source in that class passes, unlike the full
     * SOURCE_JOYSTICK mask test in getGameControllerIds.
     */
    private static boolean isJoystick(int source) {
        return (source & InputDevice.SOURCE_CLASS_JOYSTICK) != 0;
    }

    /**
     * Handles joystick moves from API 16 on and returns SUPER for every event there, handled or
     * not; below API 16 it returns FALSE.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public TriState dispatchGenericMotionEvent(MotionEvent event) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Check that the event came from a joystick since a generic motion event
            // could be almost anything.
            if (isJoystick(event.getSource())
                    && event.getAction() == MotionEvent.ACTION_MOVE) {
                InputDeviceState state = getInputDeviceState(event.getDeviceId());
                if (state == null) {
                    return TriState.SUPER;
                }

                StringBuilder message = new StringBuilder();
                message.append(state.device.getName()).append(" - ") .append("Joystick Motion:\n");
                final int historySize = event.getHistorySize();

                // Holds the first axis of a pair until its partner arrives: AXIS_X or AXIS_Z is
                // stored, then AXIS_Y or AXIS_RZ sends the pair and resets it. This needs
                // state.axes to list X before Y and Z before RZ; for example X=0.5 then Y=-1.0
                // sends (0.5, -1.0, 0, AXIS_LPAD).
                float AxisX = 0.0f;
                for (int i = 0; i < state.axes.length; i++) {
                    final int axis = state.axes[i];
                    final float value = event.getAxisValue(axis);
                    // The latest value of each axis is also kept in the cached state, which is
                    // handed to the summary adapter after the loop.
                    state.axisValues[i] = value;

                    if(MotionEvent.axisToString(axis).compareTo("AXIS_X")== 0)
                    {
                        AxisX = value;
                    } else if(MotionEvent.axisToString(axis).compareTo("AXIS_Y")== 0)
                    {
                        //handle axis X,Y!!!
                        nativeOnJoystickEvent(AxisX,  value, 0, "AXIS_LPAD");
                        AxisX = 0.0f;
                    } else if(MotionEvent.axisToString(axis).compareTo("AXIS_Z")== 0)
                    {
                        AxisX = value;
                    } else if(MotionEvent.axisToString(axis).compareTo("AXIS_RZ")== 0)
                    {
                        //handle axis Z,RZ!!!
                        nativeOnJoystickEvent(AxisX,  value, 1, "AXIS_RPAD");

                        AxisX = 0.0f;
                    } else if(MotionEvent.axisToString(axis).compareTo("AXIS_LTRIGGER")== 0)
                    {
                        // Triggers send one value with y fixed at 0, using ids 2 and 3 and the
                        // axis name as the label.
                        nativeOnJoystickEvent(value,  0.0f, 2, MotionEvent.axisToString(axis));

                        //handle axis LTRIGGER
                        AxisX = 0.0f;
                    } else if(MotionEvent.axisToString(axis).compareTo("AXIS_RTRIGGER")== 0)
                    {
                        nativeOnJoystickEvent(value,  0.0f, 3, MotionEvent.axisToString(axis));
                        //handle axis RTRIGGER
                        AxisX = 0.0f;
                    }
                }

                mSummaryAdapter.setInputDevice(state);
            }
            return TriState.SUPER;
        }
        return TriState.FALSE;
	}

    /**
     *  MULTI TOUCH / MULTI POINTER!!!
     *
     * Pasa toque según lo detectado a través del parametro para generar el scaleFactor
     * de las dimensiones del teléfono a las del juiego.
     */
    public boolean dispatchTouchEvent(MotionEvent aMotion)
    {
        // The video viewer and then the activity's listeners see the event first, and native code
        // gets it only if neither consumes it. The method returns true either way, so the event
        // never goes on to default handling.
        if(!mOwnerActivity.videoViewer.handleTouch(aMotion) && !mOwnerActivity.dispatchTouchToListeners(aMotion))
        {
            final int action = aMotion.getAction();

            int aNativeAction = 0;

            //pointer x,y
            float x = 0.0f;
            float y = 0.0f;

            // Collapses Android actions into native codes: 1 for any down, 2 for up, pointer up or
            // cancel, and 3 for everything else.
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    aNativeAction = 1; //ACTION_DOWN
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    aNativeAction = 2; //ACTION_UP
                    break;
                default:
                    aNativeAction = 3; //ACTION_MOVE
            }

            // The pointer index of the pointer that has changed, if any.
            final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                    >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

            int count = aMotion.getPointerCount();
            for (int i = 0; i < count; i++) {
                // Native code receives coordinates multiplied by TalsatiaBridge.mScaleFactor, not
                // raw view pixels.
                x = aMotion.getX(i) * TalsatiaBridge.mScaleFactor;
                y = aMotion.getY(i) * TalsatiaBridge.mScaleFactor;

                // Only the pointer at the action index gets the down or up code; every other
                // pointer is sent as a move. For a plain move the index is 0, so pointer 0 carries
                // code 3 anyway.
                nativeOnTouchEvent(i == pointerIndex ? aNativeAction : 3, x, y, aMotion.getPointerId(i));
            }
        }
        return true;
    }//dispatchTouch trigger

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		if(BuildConfig.DEBUG) Log.d("krm_java", "[Input] onAccuracyChanged");
	}

	@SuppressWarnings("deprecation")
	public TriState onKeyDown(int aKeyCode, KeyEvent event) {
    // Activity listeners get the key first; if one consumes it, nothing reaches native code.
    if(mOwnerActivity.dispatchKeyToListeners(aKeyCode, event))
    	{
      return  TriState.TRUE;
    	}
      // Menu is consumed here without reaching native code.
      if (aKeyCode == KeyEvent.KEYCODE_MENU) {
          return TriState.TRUE;
      }

      if (aKeyCode == KeyEvent.KEYCODE_BUTTON_START) {
        sendKeyEvent(0, aKeyCode);
        return TriState.TRUE;
      }


      // Back with Alt is forwarded as a B key press. Plain back may send the task to the
      // background, notifies native code and the web manager, then may set mBackButtonPressed,
      // after which later key-downs return TRUE unforwarded until onKeyUp clears the flag.
      if (aKeyCode == KeyEvent.KEYCODE_BACK) {
          if (mOwnerActivity.viewCreated) {
              //No back en viewers
              return TriState.FALSE;
          }
          if (event.isAltPressed()) {
            sendKeyEvent(0, KeyEvent.KEYCODE_B);
          }
          else
          {
            if (userInteraction) // Solo hay back si lo hay el usuario
                mOwnerActivity.moveTaskToBack(true);
            onBackPressed();//JNI
            mOwnerActivity.webManager.onBackPressed();

				/** Cuando se ha de ocurrir el back soft
				 * ? : Solo si no es un viewer en Fullscreen.
				 * KEYCODE_BACK: Solo para hard que llegan al onBackReleased.
				 * En soft no hay onBackReleased por lo que el tema se resuelve si el soft me viene de un dispatchKey (independientemente del teclado fisico)
				 */
            if(!mOwnerActivity.videoViewer.isVideoAttached()
							&& (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN
							|| (event.getSource() == (InputDevice.SOURCE_KEYBOARD | (InputDevice.SOURCE_CLASS_BUTTON << 8)))))
            {
                mBackButtonPressed = true;
            }
          }
          return TriState.TRUE;
      }
      if (KeyEvent.KEYCODE_VOLUME_UP == aKeyCode || KeyEvent.KEYCODE_VOLUME_DOWN == aKeyCode) {
          // Volume keys schedule HideSystemUiTask after 500 ms and return FALSE so the key is
          // still handled elsewhere.
          TalsatiaBridge.mOwnerActivity.getWindow().getDecorView().postDelayed(new HideSystemUiTask(this), 500);
		  return TriState.FALSE;
      }

      // While the back flag is set, every other key-down is consumed without reaching native code.
      if (mBackButtonPressed) {
          return TriState.TRUE;
      }

      // The B button backgrounds the task when user interaction is on, and is still forwarded to
      // native code below.
      if(userInteraction && aKeyCode == KeyEvent.KEYCODE_BUTTON_B) {
        mOwnerActivity.moveTaskToBack(true);
      }

      // Remaining keys go to native code with action 0 for press; onKeyUp uses 1 for release.
      sendKeyEvent(0, aKeyCode);
      return TriState.TRUE; 
	}

  /**
   * Mirrors onKeyDown with action 1, except that menu is dropped and forwarded keys return SUPER
   * rather than TRUE.
   */
  public TriState onKeyUp(int aKeyCode, KeyEvent event) {

   if ( aKeyCode == KeyEvent.KEYCODE_MENU ) {
          return TriState.TRUE;
   }

    if (aKeyCode == KeyEvent.KEYCODE_BUTTON_START) {
      sendKeyEvent(1, aKeyCode);
      return TriState.TRUE;
    }

    if (aKeyCode == KeyEvent.KEYCODE_BACK) {
        if (event.isAltPressed()) {
          sendKeyEvent(1, KeyEvent.KEYCODE_B);
        } else {
            // When the video viewer consumes back, native code gets no release and
            // mBackButtonPressed stays set, so key-downs keep being consumed until a later back
            // release gets past this check.
            if(mOwnerActivity.videoViewer.onBackPressed()) {
                return TriState.TRUE;
            }
            onBackReleased();
            mBackButtonPressed = false;
        }
        return TriState.TRUE;
    }
    
    sendKeyEvent(1, aKeyCode);
    return TriState.SUPER;
  }
  	
	/**
	 * Long presses of menu, back and search are consumed; all others return SUPER.
	 */
	public TriState onKeyLongPress(int keyCode, KeyEvent event) {
	    if (   keyCode == KeyEvent.KEYCODE_MENU 
	    	|| keyCode == KeyEvent.KEYCODE_BACK
	    	|| keyCode == KeyEvent.KEYCODE_SEARCH)
	    {
	      return TriState.TRUE;
	    }
	    return TriState.SUPER;
	}
	
	/**
	 * Undoes onResume: sensor listeners only when useAccelerometer is set, and the device listener
	 * only from API 16.
	 */
	public void onPause() {
        if(useAccelerometer) {
            mSensorManager.unregisterListener(mOwnerActivity, mAccelerometer);
            mSensorManager.unregisterListener(mOwnerActivity, mOrientation);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mInputManager.unregisterInputDeviceListener(mInputDeviceMonitor);
        }
	}

	public void onResume() {
        if(useAccelerometer) {
            mSensorManager.registerListener(mOwnerActivity, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            mSensorManager.registerListener(mOwnerActivity, mOrientation, SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // A null handler delivers callbacks on the calling thread's looper. A state is then
            // created for each present device, so the cache is filled before motion events arrive.
            mInputManager.registerInputDeviceListener(mInputDeviceMonitor, null);

            int[] ids = mInputManager.getInputDeviceIds();
            for (int i = 0; i < ids.length; i++) {
                getInputDeviceState(ids[i]);
            }
        }
	}

	/**
	 * Accelerometer readings go to native code with x and y negated unless flipVertical is set; z
	 * always passes through unchanged.
	 */
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
		
		if (flipVertical) {
	    	onAccelerationEvent(event.values[0], event.values[1], event.values[2]);
		} else {
			onAccelerationEvent(-event.values[0], -event.values[1], event.values[2]);	    	
		}

		} else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			// Roll of 20 or more clears flipVertical and roll below -10 sets it; between those the
			// flag keeps its last value, so small tilts do not make it flicker. For example roll
			// 25 with the flag set turns it off, while roll 0 changes nothing.
			float sensorX = event.values[2] ;//roll
			if(sensorX >= 20 && flipVertical) {
				flipVertical = !flipVertical;
			} else if(sensorX < -10 && !flipVertical) {
				flipVertical = !flipVertical;
			}
		}
	}

	private static final native void nativeSendKeyEvent(int keyAction, int keyCode);

	/**
	 * JNI methods
	 */
	private static final native void nativeAccelerationEvent(float x, float y, float z);
	public static final native void nativeOnJoystickEvent(float x, float y, int id, String name);
	private static final native void nativeOnTouchEvent(int action, float x, float y, int pointerId);

	private static final native void nativeOnBackPressed();
	private static final native void nativeOnBackReleased();

	private static final native void nativeSetKeyboardVisible(int visible);
	
	/**
	 * Thin static wrappers that let callers reach the private native methods.
	 */
	public static final void onAccelerationEvent(float x, float y, float z) {
		nativeAccelerationEvent(x, y, z);
	}

	public static final void onBackPressed() {
		nativeOnBackPressed();
	}

	public static final void onBackReleased() {
		nativeOnBackReleased();
	}
	public static final void onTouchEvent(int action, float x, float y, int pointerId) {
		nativeOnTouchEvent(action, x, y, pointerId);
	}

  public static final void sendKeyEvent(int keyAction, int keyCode) {
    nativeSendKeyEvent(keyAction, keyCode);
  }
	
	public static final void setKeyboardVisible(int visible) {
		nativeSetKeyboardVisible(visible);
	}
}
