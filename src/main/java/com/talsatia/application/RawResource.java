package com.talsatia.application;

import java.io.FileDescriptor;

/**
 * Result of FileSystemUtils.OpenResource: status 0 when opened, with the file descriptor and the
 * entry's offset and length inside it; status 1 when the resource was not found.
 */
public final class RawResource {
	public int status;
	public FileDescriptor jfd;
	public long offset;
	public long len;
}
