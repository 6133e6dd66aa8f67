package com.talsatia.application;

/**
 * Device description filled by DeviceManager.getAndroidDeviceInformation and read by native code.
 * Display sizes are in pixels, processorSpeed in kHz and availableRAM in MB.
 */
public final class DeviceInfo {
	public String androidVersion;
	public String deviceModel;
	public int displayWidth;
	public int displayHeight;
	public String GPU_extensions;
	public String GPU_renderer;
	public String GPU_vendor;
	public String GPU_version;
	public int processorCores;
	public String processorName;
	public int processorSpeed;
	public int availableRAM;
}
