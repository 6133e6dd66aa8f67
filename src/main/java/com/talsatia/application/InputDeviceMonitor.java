/*
 * Keeps the input object's per-device state map in step with InputManager hot-plug callbacks.
 * Additions look the device up through getInputDeviceState, changes drop the cached entry and
 * fetch it again, and removals drop it.
 */
package com.talsatia.application;

import android.hardware.input.InputManager;
import android.util.Log;

import com.config.BuildConfig;

/**
 * Monitors the attachment, change and removal of input devices.
 */
public final class InputDeviceMonitor implements InputManager.InputDeviceListener {
	
	final Input input;
	
	public InputDeviceMonitor(Input in){
		this.input = in;
	}
	@Override
	public final void onInputDeviceAdded(int deviceId) {
		// state must be non-null here, because its device field is read without a check.
		InputDeviceState state = input.getInputDeviceState(deviceId);
		if (BuildConfig.DEBUG) Log.d("krm_java", "[Input] Device added: " + state.device);
	}

	@Override
	public final void onInputDeviceChanged(int deviceId) {
		// Only ids already in the map are refreshed; an unknown id is ignored.
		InputDeviceState state = input.mInputDeviceStates.get(deviceId);
		if (state != null) {
			input.mInputDeviceStates.remove(deviceId);
			state = input.getInputDeviceState(deviceId);
			if (BuildConfig.DEBUG) Log.d("krm_java", "[Input] Device changed: " + state.device);
		}
	}

	@Override
	public final void onInputDeviceRemoved(int deviceId) {
		// An unknown id is ignored, so a repeated removal callback does nothing.
		InputDeviceState state = input.mInputDeviceStates.get(deviceId);
		if (state != null) {
			if (BuildConfig.DEBUG) Log.d("krm_java", "[Input] Device removed: " + state.device);
			input.mInputDeviceStates.remove(deviceId);
		}
	}
}
