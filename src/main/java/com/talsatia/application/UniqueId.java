/*
 * Stores an identifier string in a hidden after.bak file on external storage and returns it only
 * on a device that still matches. The file holds a header string, a hex CRC-32 string and a
 * payload made of the id followed by a count-prefixed list of type/value identifier pairs. Every
 * string is written as a length followed by its bytes XORed with UNIQUEID_SALT. Get and Set pick
 * the storage root once through _InitUniqueIdStorage and cache it. On reading, the checksum must
 * match, and then either an imei must match or a strict majority of the stored identifiers must
 * match the current device.
 */
package com.talsatia.application;

import android.os.Environment;
import android.util.Log;

import com.config.BuildConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.zip.CRC32;

public class UniqueId {
	//Salt
	private static String UNIQUEID_SALT = "%6wXCf339M*XAH:i";
	/**
	 * Stays null when no root was found, and then each later Get or Set searches again.
	 */
	private static File uniqueIdStorage = null;
	
	/**
	 * Reads a count char and then that many type/value pairs, counting those that match this
	 * device. The ids pass if any imei matched or if the matches exceed half the count, rounded
	 * down.
	 */
	private static boolean CheckIds(Reader bufferedReader) throws IOException {
		BuildConfig.DEBUG = true;
		
		// Read number of ids
		int nData = bufferedReader.read();
		int counter = 0;
		boolean foundImei = false;
		for (int n=0;n<nData;n++)
		{
			String id_type = ReadString(bufferedReader);
			String id = ReadString(bufferedReader);

			if (_CheckId(id_type, id))
			{
				if (id_type.equals("imei"))
					foundImei = true;
				counter++;
			}
			else
				Log.d("krm_java", String.format("%s (%s) doesn't matches device" , id_type , id));
		}

		int minDevicesCount = (int)Math.floor(nData / 2);

		if (BuildConfig.DEBUG) 
	    	Log.d("krm_java", String.format("%d matches from %d (needs %d)" , counter , nData , minDevicesCount+1));

		// Example: with 4 stored ids 3 matches are needed, with 3 ids 2 are needed, and 0 stored
		// ids always fails because 0 <= 0.
		if (!foundImei && counter <= minDevicesCount)
			return false;
		else
			return true;
	}

	/**
	 * Returns null when there is no root, the file is missing or unreadable, or a check fails.
	 */
	public static final String Get() {

		BuildConfig.DEBUG = true;
		
		if (uniqueIdStorage == null)
			_InitUniqueIdStorage();
		return _GetUniqueId(uniqueIdStorage);
	}
	
	/**
	 * Reads one char as the length n, then n chars, and keeps the low byte of each XORed with the
	 * salt byte at i mod the salt length. The result is decoded with the platform charset,
	 * matching getBytes in WriteString.
	 */
	private static String ReadString(Reader bufferedReader) throws IOException {
		BuildConfig.DEBUG = true;
		
		byte[] saltA = UNIQUEID_SALT.getBytes();
		
		int n = bufferedReader.read();
	   	byte[] data = new byte[n];
	    for (int i = 0; i < n ; i++)
	    {
	    	byte saltB = (byte)bufferedReader.read();
	    	saltB = (byte) (saltA[i%saltA.length] ^ saltB);
	    	data[i] = saltB;
	    }
		
		return new String(data);
	}

	/**
	 * Refuses to write when the cached root is the default external storage and that storage is
	 * mounted read-only. Otherwise it returns the result of _SetUniqueId.
	 */
	public static final boolean Set(String uniqueId) {
		
		BuildConfig.DEBUG = true;
		boolean ret = false;
    	
    	if (uniqueIdStorage == null)
			_InitUniqueIdStorage();
    	if (Environment.getExternalStorageDirectory().equals(uniqueIdStorage) && Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState()))
		{
			if (BuildConfig.DEBUG) Log.d("krm_java", "[SetUniqueId] /sdcard mounted as RO");
			ret = false;
		}
    	else
    		ret = _SetUniqueId(uniqueIdStorage,uniqueId);
         
		return ret;
	}
	
	/**
	 * Writes the number of non-null identifiers and then a pair for each one in the fixed order
	 * mac, imei, serial, android_id. Skipping null values keeps the count equal to the pairs that
	 * CheckIds reads. The values come from the same DeviceManager calls that _CheckId compares
	 * against, so the two methods must stay paired.
	 */
	private static void WriteIds(Writer bufferedWriter) throws IOException {
		BuildConfig.DEBUG = true;
		
		String[] id_types = {"mac","imei","serial","android_id"};
		String[] ids = {DeviceManager.GetMACNumber() , 
						DeviceManager.GetDeviceInfo(12) , 
						DeviceManager.GetDeviceInfo(15) , 
						DeviceManager.GetDeviceInfo(11) };
		
		int nIds = 0;
    	for (int i=0;i < 4;i++)
    	{
    		if (ids[i] != null)
    		{
    			nIds++;
    		}
    	}

		bufferedWriter.write(nIds);

		for (int i=0;i < 4;i++)
    	{
			String id_type = id_types[i];
			String id = ids[i];
			
			if (id != null)
    		{
    			WriteString(bufferedWriter,id_type);
    			WriteString(bufferedWriter,id);
    		}
    	}
	}

	/**
	 * Each XOR result is a sign-extended int; write keeps its low 16 bits, and the byte cast in
	 * ReadString recovers the low 8.
	 */
	private static void WriteString(Writer bufferedWriter, String data) throws IOException {
		byte[] saltA = UNIQUEID_SALT.getBytes();
		byte[] dataBytes = data.getBytes();
		
		bufferedWriter.write(dataBytes.length);
    	//Salt
    	for (int i=0; i < dataBytes.length;i++)
    	{    		
    		bufferedWriter.write((saltA[i%saltA.length] ^ dataBytes[i]));
    	}
	}

	/**
	 * A type not listed here returns false, so its pair never counts as a match.
	 */
	private static boolean _CheckId(String id_type, String id) {
		
		BuildConfig.DEBUG = true;
		
		if (id_type.equals("mac"))
		{
			String mac = DeviceManager.GetMACNumber();
			return id.equals(mac);
		}
		else if (id_type.equals("imei"))
		{
			String imei = DeviceManager.GetDeviceInfo(12);
			return id.equals(imei);
		}
		else if (id_type.equals("serial"))
		{
			String serial = DeviceManager.GetDeviceInfo(15);
			return id.equals(serial);
		}
		else if (id_type.equals("android_id"))
		{
			String android_id = DeviceManager.GetDeviceInfo(11);
			return id.equals(android_id);
		}

		return false;
	}

	/**
	 * Reads root/.afterpulse/after.bak and checks the header, then the checksum, then the device
	 * match, and returns the stored id only if all three pass. Any IOException is printed and
	 * gives null.
	 */
	public static final String _GetUniqueId(File uniqueIdStorage) {
		
		BuildConfig.DEBUG = true;
		
	    String uniqueId = null;
	   
	    if (uniqueIdStorage == null)
	    	return uniqueId;
	    
		File file = null;

		FileReader fileReader;
		try {
			file = new File(uniqueIdStorage,"/.afterpulse");
			File archivo = new File(file, "after.bak");
        	if (archivo.exists())
        	{
        		fileReader = new FileReader(archivo.getAbsoluteFile());
        		BufferedReader bufferedReader = new BufferedReader(fileReader);
    			
    			//Check that still being after.bak
				String header = ReadString(bufferedReader);
				
				if (!header.equals("AFTERPULSE"))
				{
					if (BuildConfig.DEBUG) Log.d("krm_java", String.format("[GetUniqueId] %s doesn't equal header" , header ));
					bufferedReader.close();
					return uniqueId;
				}
				
				//Read crc
				String crcL= ReadString(bufferedReader);
				//Read data to crc
				char[] crcData = new char[1024];
				// The payload comes from a single read of at most 1024 chars, and the checksum
				// covers exactly the chars that read returned. A payload must therefore fit in
				// 1024 chars.
				int readCount = bufferedReader.read(crcData,0,crcData.length);
				
				// The reader wraps the whole array, but parsing stops at the lengths and count
				// stored in the payload.
				CharArrayReader dataReader = new CharArrayReader(crcData);
				
				String crcText = new String(crcData,0,readCount);
				
				CRC32 crc32 = new CRC32(); 
				crc32.update(crcText.getBytes());
				//Calculate crc-32 to array of bytes
				if (!crcL.equals(String.format("%x", crc32.getValue())))
				{
					bufferedReader.close();
					return uniqueId;
				}
				
    			// The payload order is the id first and then the identifier list that CheckIds
    			// reads.
    			String storedId = ReadString(dataReader);
				boolean checked = CheckIds(dataReader);
    			//Close the input stream
    			bufferedReader.close();
    			
    			if (checked)
    			{
    				Log.d("krm_java", String.format("[GetUniqueId] return %s" , storedId ));
	            	return storedId;
    			}
    			else
    			{
    				Log.e("krm_java", "after.bak doesn't matches device");
	            	return null;
    			}
        	}
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return uniqueId;
    }

	/**
	 * Scans each entry under /mnt for .afterpulse/after.bak. The loop does not stop at a hit, so
	 * the last matching entry listed wins. With no hit it falls back to the default external
	 * storage if that is mounted, even read-only; otherwise the root stays null.
	 */
	private static void _InitUniqueIdStorage() {

		//Look for storage
		BuildConfig.DEBUG = true;
		
	    	File storagePath = new File("/mnt");
	    	File[] possibleStorageDrives = storagePath.listFiles();
	    	if (possibleStorageDrives != null)
	    	for (File possibleStorageDrive : possibleStorageDrives)
	        {
	        	File uniqueIdFile = new File(possibleStorageDrive,"/.afterpulse/after.bak");
	        	if (uniqueIdFile.exists())
	        	{
	        		if (BuildConfig.DEBUG) Log.d("krm_java", String.format("[UniqueId] Found after.bak at %s" , uniqueIdFile.getAbsolutePath()));
	        		uniqueIdStorage = possibleStorageDrive;
	        	}
	        }
	        
	        if (uniqueIdStorage == null)
	        {
	        	BuildConfig.DEBUG = true;
			
	        	String state = Environment.getExternalStorageState();

	        	if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
	        	{
	        		uniqueIdStorage = Environment.getExternalStorageDirectory();
	        		if (BuildConfig.DEBUG) Log.d("krm_java", String.format("[UniqueId] Using default external storage %s" , uniqueIdStorage.getAbsolutePath()));
	        	}
	        }
	}
	
	/**
	 * Builds the payload in memory first so that its CRC-32 can be written ahead of it: the
	 * header, the hex checksum, then the payload chars. Returns false on a null root or on any
	 * IOException. The result of mkdirs is not checked; a missing directory surfaces as the
	 * FileWriter exception.
	 */
	public static final boolean _SetUniqueId(File uniqueIdStorage, String uniqueId)
	{
		
		BuildConfig.DEBUG = true;

		Log.d("krm_java", String.format("[UniqueId] SetUniqueId(%s)", uniqueId));
		
		File file = null;

		if (uniqueIdStorage == null)
			return false;
		
			try {
				file = new File(uniqueIdStorage,"/.afterpulse");
				file.mkdirs();
				file = new File(file, "after.bak");
		
			CharArrayWriter caw = new CharArrayWriter();
			WriteString(caw,uniqueId);
			WriteIds(caw);

			FileWriter fstream = new FileWriter(file.getAbsoluteFile());
			BufferedWriter bufferedWriter = new BufferedWriter(fstream);

	    	//Calculate crc-32 to array of bytes
	    	CRC32 crc32 = new CRC32(); 
	    	// The checksum uses the same toString and getBytes conversion that _GetUniqueId
	    	// applies to the text it reads back.
	    	crc32.update(caw.toString().getBytes());
	    
	    	//Set header
	    	WriteString(bufferedWriter,"AFTERPULSE");
	        	Log.d("krm_java", String.format("[GetUniqueId] Write CRC %s" , String.format("%x", crc32.getValue()) ));
	    	WriteString(bufferedWriter,String.format("%x", crc32.getValue()));

	    	caw.writeTo(bufferedWriter);		
	    	bufferedWriter.close();

	    	return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
			
		return false;
    }
}
