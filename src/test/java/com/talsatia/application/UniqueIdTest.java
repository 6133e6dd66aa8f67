package com.talsatia.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;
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
		// The last byte belongs to the last device id written: change it as another device's id would.
		try (RandomAccessFile file = new RandomAccessFile(new File(Environment.getExternalStorageDirectory(), ".afterpulse/after.bak"), "rw")) {
			file.seek(file.length() - 1);
			int last = file.read();
			file.seek(file.length() - 1);
			file.write(last ^ 1);
		}
		assertNull(UniqueId.Get());

		start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(UniqueId.Set("player-43"));
		assertNull(UniqueId.Get());
	}
}
