// Plain stand-in for the APK expansion zip library's zip entry (under the name the code uses): where an entry's
// bytes lie in the zip file.
package com.a.a.b.a;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class b {
	private final File zipFile;
	private final boolean stored;
	private final long offset;
	private final long length;

	b(File zipFile, boolean stored, long offset, long length) {
		this.zipFile = zipFile;
		this.stored = stored;
		this.offset = offset;
		this.length = length;
	}

	/** A descriptor over the entry's bytes in the zip; null for a compressed entry, which cannot be read in place. */
	public AssetFileDescriptor a() throws FileNotFoundException {
		if (!stored)
			return null;
		return new AssetFileDescriptor(ParcelFileDescriptor.open(zipFile, ParcelFileDescriptor.MODE_READ_ONLY), offset, length);
	}
}
