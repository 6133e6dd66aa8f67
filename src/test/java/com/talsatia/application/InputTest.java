/*
 * Drives MainActivity's touch, key, joystick, device-change and sensor callbacks under Robolectric
 * and checks what reaches the engine, read back as strings from Host.engine for each native call
 * name. Each test starts a fresh activity through Host.start, builds events with the motion, at
 * and key helpers, and compares the recorded calls in order. Static settings such as
 * TalsatiaBridge.mScaleFactor and the controller user-interaction flag are changed inside try
 * blocks and restored in finally, since they outlive a single test.
 */
package com.talsatia.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gamevilusa.afterpulse.android.google.global.normal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class InputTest {

	/** Pointer i has id 4 + 5i. */
	private static MotionEvent motion(int action, int source, int device, PointerCoords... at) {
		// Ids are made unlike indexes (index 0 gets 4, index 1 gets 9), so an id seen in the
		// engine's output cannot match a pointer index by coincidence.
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[at.length];
		for (int i = 0; i < at.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = 4 + 5 * i;
		}
		// Down and event times are 0, meta and button state 0, both precisions 1, and edge flags
		// and flags 0; only the action, pointers, device and source vary between tests.
		return MotionEvent.obtain(0, 0, action, at.length, ids, at, 0, 0, 1, 1, device, 0, source, 0);
	}

	private static PointerCoords at(float x, float y) {
		PointerCoords c = new PointerCoords();
		c.x = x;
		c.y = y;
		return c;
	}

	/** Hands a key's press, and its release if up, to the activity as the system does. */
	private static void key(MainActivity activity, int code, int meta, int source, boolean up) {
		// Repeat count, scan code and flags are 0; meta state and source are what the activity
		// branches on, as the Alt+Back and keyboard Back cases show.
		activity.onKeyDown(code, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, meta, 0, 0, 0, source));
		// When up is false the key stays pressed, so a test can hold it, as with keyboard Back,
		// and release it later by hand.
		if (up) activity.onKeyUp(code, new KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0, meta, 0, 0, 0, source));
	}

	/** A device summary row's label and value. */
	private static String row(View row) {
		// Label and value are joined with one space, giving rows such as "AXIS_X 0.5".
		return ((TextView) row.findViewById(R.id.label)).getText() + " " + ((TextView) row.findViewById(R.id.value)).getText();
	}

	@Test
	public void touchesReachTheEngineScaledWithThePointerThatChanged() {
		MainActivity activity = Host.start();
		// The scale is static, hence the finally that puts it back to 1 for later tests.
		TalsatiaBridge.mScaleFactor = 0.5f;
		try {
			int source = InputDevice.SOURCE_TOUCHSCREEN;
			// Pointer index 1 sits in the action's index bits (shift 8), so the second pointer, id
			// 9, is the one going down while the first, id 4, stays.
			activity.dispatchTouchEvent(motion(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, source, 0, at(100, 40), at(300, 80)));
			activity.dispatchTouchEvent(motion(MotionEvent.ACTION_UP, source, 0, at(100, 40)));
		} finally {
			TalsatiaBridge.mScaleFactor = 1f;
		}
		// Scaled by 0.5, (100, 40) becomes 50 20 and (300, 80) becomes 150 40; the pointer-down
		// event yields one entry per pointer, 3 for unchanged id 4 and 1 for changed id 9, and the
		// lone up yields 2 for id 4.
		assertEquals("[3 50 20 4, 1 150 40 9, 2 50 20 4]", Host.engine("nativeOnTouchEvent").toString());
	}

	@Test
	public void keysReachTheEngineAsPressAndRelease() {
		MainActivity activity = Host.start();
		key(activity, KeyEvent.KEYCODE_MENU, 0, 0, true);
		key(activity, KeyEvent.KEYCODE_BUTTON_START, 0, 0, true);
		key(activity, KeyEvent.KEYCODE_BACK, KeyEvent.META_ALT_ON, 0, true);
		// Three key taps give only two pairs, each with 0 first and 1 second, for codes 108 and 30
		// as the activity forwards them.
		assertEquals("[0 108, 1 108, 0 30, 1 30]", Host.engine("nativeSendKeyEvent").toString());

		// Plain Back, unlike Alt+Back, goes to the back-press and back-release calls and moves the
		// task to the back.
		key(activity, KeyEvent.KEYCODE_BACK, 0, 0, true);
		assertEquals(1, Host.engine("nativeOnBackPressed").size());
		assertEquals(1, Host.engine("nativeOnBackReleased").size());
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}

	@Test
	public void keyboardBackHoldsOtherKeysAndNoUserInteractionKeepsTheGameInFront() {
		MainActivity activity = Host.start();
		// With controller user interaction at 0 the Back below leaves the task in front; the
		// finally restores 1 for other tests.
		Input.SetControllerUserInteraction(0);
		try {
			key(activity, KeyEvent.KEYCODE_BACK, 0, InputDevice.SOURCE_KEYBOARD, false);
			key(activity, KeyEvent.KEYCODE_A, 0, 0, true);
			// While keyboard Back is held, A's press never reaches the engine and only its
			// release, 1 29, does.
			assertEquals("[1 29]", Host.engine("nativeSendKeyEvent").toString());
			activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			key(activity, KeyEvent.KEYCODE_BUTTON_B, 0, 0, true);
		} finally {
			Input.SetControllerUserInteraction(1);
		}
		// Once Back is released keys flow again: button B (97) arrives as a full press and
		// release.
		assertEquals("[1 29, 0 97, 1 97]", Host.engine("nativeSendKeyEvent").toString());
		assertFalse(shadowOf(activity).isTaskMovedToBack());
	}

	@Test
	public void joystickAxesGoInPairsAndDevicesComeAndGo() {
		MainActivity activity = Host.start();
		InputDevice.Builder pad = new InputDevice.Builder().setId(7).setName("Pad").setSources(InputDevice.SOURCE_JOYSTICK);
		// Five axes on the joystick source, each ranging from -1 to 1.
		for (int axis : new int[] { MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ, MotionEvent.AXIS_LTRIGGER })
			pad.addMotionRange(axis, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0);
		InputManager manager = activity.getSystemService(InputManager.class);
		shadowOf(manager).addInputDevice(pad.build());
		InputDeviceMonitor monitor = new InputDeviceMonitor(activity.inputHandler);
		// The monitor reads the device added to the shadow InputManager, which makes it the active
		// joystick, of type 1 and named Pad.
		monitor.onInputDeviceAdded(7);
		assertEquals(1, Input.GetActiveJoystickType());
		assertEquals("Pad", Input.GetActiveJoystickName());

		PointerCoords stick = at(0.5f, -0.25f);
		stick.setAxisValue(MotionEvent.AXIS_Z, 0.75f);
		stick.setAxisValue(MotionEvent.AXIS_RZ, 1f);
		stick.setAxisValue(MotionEvent.AXIS_LTRIGGER, 0.125f);
		activity.dispatchGenericMotionEvent(motion(MotionEvent.ACTION_MOVE, InputDevice.SOURCE_JOYSTICK, 7, stick));
		// Axes go out in pairs with a pair index: X and Y as 0 AXIS_LPAD, Z and RZ as 1 AXIS_RPAD,
		// and the lone left trigger as 2 AXIS_LTRIGGER with 0 as its second value.
		assertEquals("[0.5 -0.25 0 AXIS_LPAD, 0.75 1 1 AXIS_RPAD, 0.125 0 2 AXIS_LTRIGGER]",
				Host.engine("nativeOnJoystickEvent").toString());
		// The device summary names each axis and key row and shows its value.
		InputDeviceState state = activity.inputHandler.mInputDeviceStates.get(7);
		// A key value is put straight into the device's state so the summary has a key row to
		// show.
		state.keyCodes.put(KeyEvent.KEYCODE_BUTTON_A, 1);
		InputDeviceAdapter summary = new InputDeviceAdapter(activity, activity.getResources());
		summary.setInputDevice(state);
		assertEquals("AXIS_X 0.5", row(summary.getView(3, null, new FrameLayout(activity))));
		assertEquals(KeyEvent.keyCodeToString(KeyEvent.KEYCODE_BUTTON_A) + " 1", row(summary.getView(9, null, new FrameLayout(activity))));

		monitor.onInputDeviceChanged(7);
		shadowOf(manager).removeInputDevice(7);
		// The device leaves the InputManager before the monitor hears of it; afterwards its state
		// and the active joystick are gone.
		monitor.onInputDeviceRemoved(7);
		assertNull(activity.inputHandler.mInputDeviceStates.get(7));
		assertEquals(0, Input.GetActiveJoystickType());
	}

	@Test
	public void accelerationFlipsWhenTheRollPassesItsThresholds() {
		MainActivity activity = Host.start();
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		// Each roll is followed by an acceleration of (1, 2, 3), so each roll yields one engine
		// call.
		for (float roll : new float[] { 0, -11, 19, 20 }) {
			activity.onSensorChanged(SensorEventBuilder.newBuilder(orientation, new float[] { 0, 0, roll }).build());
			activity.onSensorChanged(SensorEventBuilder.newBuilder(accel, new float[] { 1, 2, 3 }).build());
		}
		// Traced: roll 0 gives x and y negated, -11 gives them unchanged, 19 keeps them unchanged,
		// and 20 negates them again.
		assertEquals("[-1 -2 3, 1 2 3, 1 2 3, -1 -2 3]", Host.engine("nativeAccelerationEvent").toString());
	}
}
