/*
 * Robolectric tests of FileSystemUtils: resource lookup in the expansion zip and the APK assets,
 * APK entry CRCs, storage paths, file dates and mount listing. Each test starts from a fresh
 * launch with FileSystemUtils' cached paths cleared. The mount test runs main in a child JVM whose
 * PATH puts a scripted mount command first, and compares what the child prints.
 */
package com.talsatia.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
	/**
	 * The activity launched before each test.
	 */
	private MainActivity game;

	/** Writes the main expansion file as a zip of stored (uncompressed) entries, as the store delivers it: name, text, ... */
	public static void expansionZip(String... namesAndTexts) throws IOException {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(Host.expansionFile()))) {
			// Arguments come in name and text pairs, so an odd count throws on the last name.
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				byte[] data = namesAndTexts[i + 1].getBytes("UTF-8");
				CRC32 crc = new CRC32();
				crc.update(data);
				ZipEntry entry = new ZipEntry(namesAndTexts[i]);
				// Stored entries must have their size and CRC set before putNextEntry, and they
				// keep the text as raw bytes, so the file offset returned by a lookup points
				// straight at it.
				entry.setMethod(ZipEntry.STORED);
				entry.setSize(data.length);
				entry.setCrc(crc.getValue());
				zip.putNextEntry(entry);
				zip.write(data);
			}
		}
	}

	/** Starts the game with this process's file caches empty, as a new process has them. */
	@Before
	public void start() throws ReflectiveOperationException {
		game = Host.start();
		// Clears the cached storage directory, resource flag and app path, so that each lookup is
		// worked out again for this launch.
		FileSystemUtils.extStorageDirectory = "";
		FileSystemUtils.resourceInsideApk = null;
		Field appPath = FileSystemUtils.class.getDeclaredField("appPath");
		appPath.setAccessible(true);
		appPath.set(null, "");
	}

	@Test
	public void openResourceTakesTheExpansionZipFirstThenTheApkAssets() throws IOException {
		expansionZip("media/webkit", "intro", "media/level1.dat", "L1");

		// The folder in the path is not matched: sound/webkit is expected to resolve to the zip's
		// media/webkit.
		RawResource zipped = FileSystemUtils.OpenResource("sound/webkit");
		assertEquals(0, zipped.status);
		ByteBuffer bytes = ByteBuffer.allocate((int) zipped.len);
		// Reads len bytes starting at the entry's offset in the expansion file, through the
		// returned descriptor.
		new FileInputStream(zipped.jfd).getChannel().read(bytes, zipped.offset);
		assertEquals("intro", new String(bytes.array(), "UTF-8"));

		// Not in the zip: found among the assets the APK's AssetManager holds (the framework's "images/...").
		RawResource asset = FileSystemUtils.OpenResource("images");
		assertEquals(0, asset.status);
		assertEquals(game.getAssets().openFd("images/android-logo-mask.png").getLength(), asset.len);
		// A path found in neither the zip nor the assets gives status 1.
		assertEquals(1, FileSystemUtils.OpenResource("sound/missing.ogg").status);

		// maps/level1.dat is found because the zip holds media/level1.dat.
		assertTrue(FileSystemUtils.isResourceInsideApk("maps/level1.dat"));
		assertFalse(FileSystemUtils.isResourceInsideApk("sound/missing.ogg"));

		// Checking new paths found in the expansion file keeps no descriptor of it open.
		int open = descriptorsOf(Host.expansionFile());
		for (int i = 0; i < 20; i++) {
			assertTrue(FileSystemUtils.isResourceInsideApk(i + "/level1.dat"));
		}
		assertTrue(descriptorsOf(Host.expansionFile()) <= open);
	}

	/**
	 * Counts the process's open descriptors whose /proc/self/fd links resolve to this file, which
	 * needs a Linux /proc.
	 */
	private static int descriptorsOf(File file) throws IOException {
		int count = 0;
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (fd.getCanonicalFile().equals(file.getCanonicalFile())) count++;
		}
		return count;
	}

	@Test
	public void apkEntryCrcStoragePathsAndFileDate() throws IOException {
		try (ZipFile apk = new ZipFile(game.getApplicationInfo().sourceDir)) {
			// The CRC is expected in hex with no leading zeros, as Long.toHexString writes it.
			assertEquals(Long.toHexString(apk.getEntry("AndroidManifest.xml").getCrc()), FileSystemUtils.GetAPKEntryCRC("AndroidManifest.xml"));
		}
		assertEquals("", FileSystemUtils.GetAPKEntryCRC("no/such.entry"));

		String storage = Environment.getExternalStorageDirectory().getPath();
		assertEquals(storage, FileSystemUtils.GetExternalStorageDirectory());
		// The app path uses a lowercase "android/data" under external storage and must exist as a
		// directory.
		assertEquals(storage + "/android/data/" + game.getPackageName(), FileSystemUtils.GetAppPath());
		assertTrue(new File(FileSystemUtils.GetAppPath()).isDirectory());

		File saved = new File(FileSystemUtils.GetAppPath(), "save.dat");
		saved.createNewFile();
		// The deprecated Date constructor takes the year minus 1900 and a zero-based month, and
		// KrmDate is expected to hold the same raw values, so the expected string repeats the
		// arguments.
		saved.setLastModified(new Date(118, 2, 14, 9, 26, 53).getTime());
		KrmDate date = FileSystemUtils.GetFileDate(saved.getPath());
		assertEquals("118-2-14 9:26:53", date.year + "-" + date.month + "-" + date.day + " " + date.hour + ":" + date.minute + ":" + date.second);
	}

	/** Run in a JVM of its own whose PATH leads to a stand-in mount command. */
	public static void main(String[] args) {
		// A TreeSet sorts the mounts and prints them as "[a, b]", so the result does not depend on
		// the order they were found in.
		System.out.print(new TreeSet<String>(FileSystemUtils.getMounts()));
	}

	@Test
	public void mountsAreTheWritableVoldFileSystemsLeavingOutSecureContainers() throws Exception {
		Path bin = Files.createTempDirectory("mount");
		File mount = bin.resolve("mount").toFile();
		// Lines that are read-only, under asec, not from vold or tmpfs must be dropped. The
		// uppercase VOLD and RW line is expected to be kept, so the checks ignore case.
		Files.write(mount.toPath(), ("#!/bin/sh\ncat <<'E'\n"
				+ "/dev/block/vold/179:1 /mnt/sdcard vfat rw,dirsync 0 0\n"
				+ "/dev/block/vold/179:2 /mnt/card2 vfat ro,dirsync 0 0\n"
				+ "/dev/block/vold/179:3 /mnt/asec/game vfat rw 0 0\n"
				+ "/dev/block/sda1 /mnt/usb vfat rw 0 0\n"
				+ "tmpfs /mnt/obb tmpfs rw 0 0\n"
				+ "/dev/block/VOLD/8:1 /storage/usb EXT4 RW 0 0\nE\n").getBytes("UTF-8"));
		mount.setExecutable(true);
		bin.toFile().deleteOnExit();
		mount.deleteOnExit();
		// The child JVM runs main above with the same classpath, and stderr is merged into stdout.
		ProcessBuilder child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), FilesTest.class.getName()).redirectErrorStream(true);
		// Putting the temporary directory first on PATH makes the script the mount command that
		// runs.
		child.environment().put("PATH", bin + File.pathSeparator + System.getenv("PATH"));
		Process process = child.start();
		// Reads all output before waiting, so the child never blocks on a full pipe.
		String out = new String(process.getInputStream().readAllBytes(), "UTF-8");
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals("[/mnt/sdcard, /storage/usb]", out);
	}
}
