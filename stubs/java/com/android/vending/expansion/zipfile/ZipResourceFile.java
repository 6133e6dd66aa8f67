// Plain stand-in for the APK expansion zip library's zip file index: reads a zip's central directory and each
// entry's local header to know where the entry's bytes lie in the file.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class ZipResourceFile {
	/** Entries by bare file name (no folders); a later entry of the same name wins. */
	public final HashMap<String, ZipEntryRO> mHashMap = new HashMap<String, ZipEntryRO>();

	public ZipResourceFile(String zipFileName) throws IOException {
		File file = new File(zipFileName);
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			// The end record is the last 22 bytes, followed by a comment of up to 64 KiB.
			int tail = (int) Math.min(raf.length(), 22 + 65535);
			ByteBuffer end = read(raf, raf.length() - tail, tail);
			int e = tail - 22;
			while (e >= 0 && end.getInt(e) != 0x06054b50)
				e--;
			if (e < 0)
				throw new IOException("Not a zip file: " + zipFileName);
			int count = end.getShort(e + 10) & 0xffff;
			ByteBuffer dir = read(raf, end.getInt(e + 16) & 0xffffffffL, end.getInt(e + 12));
			for (int i = 0, p = 0; i < count; i++) {
				if (dir.getInt(p) != 0x02014b50)
					throw new IOException("Bad central directory in " + zipFileName);
				int nameLen = dir.getShort(p + 28) & 0xffff;
				String name = new String(dir.array(), p + 46, nameLen, StandardCharsets.UTF_8);
				long header = dir.getInt(p + 42) & 0xffffffffL;
				ByteBuffer local = read(raf, header, 30);
				if (local.getInt(0) != 0x04034b50)
					throw new IOException("Bad local header for " + name + " in " + zipFileName);
				if (!name.endsWith("/"))
					mHashMap.put(name.substring(name.lastIndexOf('/') + 1), new ZipEntryRO(file, dir.getShort(p + 10) == 0,
							header + 30 + (local.getShort(26) & 0xffff) + (local.getShort(28) & 0xffff), dir.getInt(p + 20) & 0xffffffffL));
				p += 46 + nameLen + (dir.getShort(p + 30) & 0xffff) + (dir.getShort(p + 32) & 0xffff);
			}
		} finally {
			raf.close();
		}
	}

	private static ByteBuffer read(RandomAccessFile raf, long position, int length) throws IOException {
		byte[] bytes = new byte[length];
		raf.seek(position);
		raf.readFully(bytes);
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** Where an entry's bytes lie in the zip file. */
	public static final class ZipEntryRO {
		private final File zipFile;
		private final boolean stored;
		private final long offset;
		private final long length;

		ZipEntryRO(File zipFile, boolean stored, long offset, long length) {
			this.zipFile = zipFile;
			this.stored = stored;
			this.offset = offset;
			this.length = length;
		}

		/** A descriptor over the entry's bytes in the zip; null for a compressed entry, which cannot be read in place. */
		public AssetFileDescriptor getAssetFileDescriptor() throws FileNotFoundException {
			if (!stored)
				return null;
			return new AssetFileDescriptor(ParcelFileDescriptor.open(zipFile, ParcelFileDescriptor.MODE_READ_ONLY), offset, length);
		}
	}
}
