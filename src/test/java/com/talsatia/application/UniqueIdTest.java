package com.talsatia.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UniqueIdTest {

	/** The game is running and the id's storage is looked for afresh, as in a new process. */
	@Before
	public void start() throws ReflectiveOperationException {
		Host.start();
		Field storage = UniqueId.class.getDeclaredField("uniqueIdStorage");
		storage.setAccessible(true);
		storage.set(null, null);
	}

	@Test
	public void setThenGetGivesTheIdBackOnThisDevice() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(UniqueId.Set("player-42"));
		assertEquals("player-42", UniqueId.Get());
	}

	@Test
	public void anotherDevicesIdFileIsRefusedAndWithoutStorageNothingIsKept() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UniqueId.Set("player-42");
		// Another device answers other ids (the file is intact: its checksum still holds).
		DeviceManager.deviceInfo.put(11, "other-android-id");
		DeviceManager.deviceInfo.put(15, "other-serial");
		assertNull(UniqueId.Get());

		start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(UniqueId.Set("player-43"));
		assertNull(UniqueId.Get());
	}
}
