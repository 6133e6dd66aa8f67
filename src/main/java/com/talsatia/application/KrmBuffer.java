/*
 * Holds a byte array of fixed size and its capacity; width, height, BBP and used start at zero for
 * callers to fill.
 */
package com.talsatia.application;

public class KrmBuffer {
	public byte[] buffer;
	public int bytes;
	public int width;
	public int height;
	public int BBP;
	public int used;
	
	public KrmBuffer(int maxBytes) {
		buffer = new byte[maxBytes];
		bytes = maxBytes;
		width = 0;
		height = 0;
		BBP = 0;
		used = 0;
	}
}
