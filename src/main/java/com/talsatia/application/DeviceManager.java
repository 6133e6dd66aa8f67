/*
 * Collects device facts for the rest of the app: storage, account name, identifiers, locale, build
 * and telephony fields, manifest meta-data, IP and MAC addresses, SSID, screen density, a
 * CPU-based performance level and a hardware summary. Most getters cache their first result in
 * static fields, so later calls skip the system query; each cache has its own "not yet read" value
 * (empty string, null or -1). Nearly every call goes through the bridge class's owner activity,
 * which must be set before any of them run. A small encrypted store in shared preferences is built
 * on encryptMsg, decryptMsg and generateKey.
 */
package com.talsatia.application;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.SparseArray;
import android.view.Display;

import com.config.BuildConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DeviceManager
{
	/**
	 * Shared with _GetMACNumber, which returns it once it is non-empty and stores its fallback
	 * result in it.
	 */
	public static String  MAC = "";
	/**
	 * Cache for GetMACNumber; null means not fetched yet, or every attempt failed, so the next
	 * call tries again.
	 */
	private static String  sMACAddress = null;

	public static final int DiskGetFreeSpace() 
	{
		int      			intResult;
		StatFs				stat;
		String				strPath;

		strPath = FileSystemUtils.GetExternalStorageDirectory();	
		stat    	 = new StatFs(strPath);
		// Bytes free are block size times available blocks, computed in long so large volumes do
		// not overflow, then divided by 1 MiB. Example: 4096-byte blocks times 262144 free blocks
		// is 1 GiB, giving 1024.
		intResult  	 = (int)( stat.getBlockSize() * (long)stat.getAvailableBlocks() / (long)(1024 * 1024));

		return intResult;
	}

	/**
	 * Empty string means not yet found; GetAccountName scans again on each call until a name is
	 * found.
	 */
	private static String accountName = "";
	static String androidID   = "";
	/**
	 * Returns the text before the first '@' of a device account whose name matches the email
	 * pattern. The loop does not stop at the first match, so the last matching account wins. With
	 * no matching account the result is "".
	 */
	public static final String GetAccountName()
	{
 		if(accountName.compareTo("")==0){
    	Pattern emailPattern = Patterns.EMAIL_ADDRESS;
    	Account[] accounts = AccountManager.get(TalsatiaBridge.mOwnerActivity).getAccounts();
    	for (Account account : accounts) {
        	if (emailPattern.matcher(account.name).matches()) {
        	    String possibleEmail = account.name;
				String possibleName[] = possibleEmail.split("@");
				if(possibleName.length>0) accountName = possibleName[0];
			}
		}
   	    }
   	    else return accountName;

   		return accountName;
	}
	
	/**
	 * Builds manufacturer, model and the secure Android ID joined by hyphens, then caches the
	 * result once it is non-empty.
	 */
	public static final String GetAndroidId()
	{
		if(androidID.compareTo("")==0)
		{
			androidID = Build.MANUFACTURER+"-"+Build.MODEL+"-"+Settings.Secure.getString(TalsatiaBridge.mOwnerActivity.getContentResolver(),Settings.Secure.ANDROID_ID);
		}
		return androidID;
	}
	
	

	public static final String GetDefaultDisplayLanguage()
	{
		// Locale equality also compares country, so only the exact traditional and simplified
		// Chinese locales get script tags; any other locale returns its bare language code, for
		// example "en" for English (US).
		Locale loc = Locale.getDefault();
		/* Special handling for chinese */
		if ( loc.equals( Locale.TRADITIONAL_CHINESE ) )
			return "zh-Hant";
		else if  ( loc.equals( Locale.SIMPLIFIED_CHINESE ) )
			return "zh-Hans";
		else
			return (Locale.getDefault().getLanguage());
	}
	

	/**
	 * Per-code cache for GetDeviceInfo, created lazily on first use.
	 */
	public static SparseArray<String> deviceInfo = null;
	public static final String GetDeviceInfo(int DeviceInfoEnum)
	{
		String info = "Unknown Property";
		
		if (deviceInfo == null)
			deviceInfo = new SparseArray<String>();

		// A cached null cannot be told apart from a missing entry, so a property that read as null
		// is queried again on the next call.
		info = deviceInfo.get(DeviceInfoEnum);
		if(info!=null) return info;
		
		switch(DeviceInfoEnum)
		{
		case   0:	info  = "Unknown Property";					          break;
		case   1:	info  = "Android";  						          break;						
		case   2:	info  = Build.BOARD; 					                      break;			
		case   3:	info  = Build.BRAND;								  break;		
		case   4:	info  = Build.DEVICE;    						              break;			
		case   5:	info  = Build.DISPLAY;							      break;		
		case   6:	info  = Build.HARDWARE;						          break;		
		case   7:	info  = Build.ID; 					   			      break;			
		case   8:	info  = Build.MANUFACTURER;				       		  break;			
		case   9:	info  = Build.MODEL;        							  break;					
		case  10:	info  = ((TelephonyManager)TalsatiaBridge.mOwnerActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();			  break;
		case  11:	info  = Settings.Secure.getString(TalsatiaBridge.mOwnerActivity.getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);			  break;
		case  12:	info  = ((TelephonyManager)TalsatiaBridge.mOwnerActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();        break;		
		case  13:	info  = Build.VERSION.RELEASE;            				  break;		
		case  14:   info  =  (	
													 "eDeviceType: Android\n" +	
													 "eBoard: " + Build.BOARD+"\n" +
													 "eBrand: " + Build.BRAND+"\n" +									  
													 "eDevice: " + Build.DEVICE+"\n" +									  
													 "eDisplay: " + Build.DISPLAY+"\n" +									  
													 "eHardware: " + Build.HARDWARE+"\n" +									  
													 "eID: " + Build.ID+"\n" +									  
													 "eManufacturer: " + Build.MANUFACTURER+"\n" +									  
													 "eDeviceModel: " + Build.MODEL+"\n" +									  
													 "eCarrier: " + ((TelephonyManager)TalsatiaBridge.mOwnerActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName()+"\n" +
													 "eUID: " + Settings.Secure.getString(TalsatiaBridge.mOwnerActivity.getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID)+"\n" +
													 "eIMEI: " + ((TelephonyManager)TalsatiaBridge.mOwnerActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId()+"\n" +        		
													 "eSoftwareVersion: " + Build.VERSION.RELEASE
									  ); break;
		case  15: 	info  = Build.SERIAL;               break;
		case  16:   info  = ((TelephonyManager)TalsatiaBridge.mOwnerActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();         break;
		// Keeps only the first three characters of the SIM operator code, the mobile country code;
		// shorter or null values give "".
		case  17:
					String operator = ((TelephonyManager)TalsatiaBridge.mOwnerActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
					if(operator != null && operator.length()>2) info = operator.substring(0, 3);
					else info = "";
		break;
		default: //error
			info  = "Unknown Property";		break;		
		}
		// Every code is cached, including unknown ones, which store "Unknown Property".
		deviceInfo.append(DeviceInfoEnum, info);
		return info;
	}

	/**
	 * Reads a string from the app's manifest meta-data. Any exception, such as a null meta-data
	 * bundle, logs the key and returns "". A present bundle without the key returns null from
	 * getString.
	 */
	public static final String GetGetBundleString(String key)
	{
		String ret="";
		
		try	{
			Context context = TalsatiaBridge.mOwnerActivity.getApplicationContext();
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            ret = metaData.getString(key);
        	} 
		catch (Exception e) 
			{
				Log.d("krm_java","[DeviceManager] key NOT FOUND: "+key);
				return "";
			}
		return ret;
	}

	public static final String GetIp(int family) 
	{
        // The loop runs _GetIp at most three times: i goes 3, 2, 1, 0, and it stops as soon as an
        // address is found or i reaches 0.
        int i = 3;
        String ip;
        do 
        {
            ip = _GetIp(family);
        } while(0 < --i && null == ip);
        
        // When every attempt fails, the loopback literal is returned so callers never get null.
        if (null == ip) {
        	return "127.0.0.1";
        }
        
        return ip;
	}
	
	public static String GetKeyChainInfo(String field)
	  	{
	  		String strResult = null;
	  		
	  		try
	  		{
	  			// the stored key is the encrypted field name
	  			String strEncryKey = Base64.encodeToString(encryptMsg(field, generateKey()), Base64.NO_WRAP);
	  			// Looks up by the encrypted field name. ECB with a fixed key gives the same
	  			// ciphertext for the same field, so this matches the key written by
	  			// SetKeyChainInfo, as long as both use NO_WRAP Base64.
	  			String strEncr = TalsatiaBridge.mOwnerActivity.getApplicationContext().getSharedPreferences("AfterpulsePreferences", 0).getString(strEncryKey, null);
	  			if (strEncr != null)
	  			{
	  				// Returns null when the field was never stored or when any step throws.
	  				strResult = decryptMsg(Base64.decode(strEncr, Base64.DEFAULT), generateKey());
	  			}
	  		}
	  		catch (Exception e)
	  		{
	  			Log.e("krm_java-MainActivity", Log.getStackTraceString(e));
	  			return null;
	  		}
	  		
	  		return strResult;
	  	}

	public static final String GetMACNumber()
	{
		// Fetches only while the cache is null, making up to three attempts with the same
		// countdown as GetIp.
		if (sMACAddress == null) {
	        int i = 3;
	        String mac;
	        do 
	        {
	            mac = _GetMACNumber();
	        } while(0 < --i && null == mac);
			sMACAddress = mac; 
		}
		
		// Callers get "" rather than null when no MAC could be read.
		if (sMACAddress == null) {
			if (BuildConfig.DEBUG) {
				Log.d("krm_java", "[DeviceManager] Couldn't fetch MAC address");
			}
			return "";
		}
		
		return sMACAddress;
	}
	
	/**
	 * Not cached: reads the current connection's SSID on each call.
	 */
	public static final String GetSSID()
	{
		Context context = TalsatiaBridge.mOwnerActivity.getApplicationContext();
        WifiInfo wifiInf=((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
      
        if(BuildConfig.DEBUG)
        {
		     Log.d("krm_java", "[DeviceManager] wifiInfo"+wifiInf.toString());
		     Log.d("krm_java", "[DeviceManager] SSID"+wifiInf.getSSID());
        }
        
        return wifiInf.getSSID();
	}
	
	  public static final boolean checkGL20Support() {
		return nativeCheckGL20Support();
		  
	  }

	/**
	 * -1 marks the density as not yet read; real densities are positive.
	 */
	private static int DPI = -1;
	
	public static final int QueryDPI() {
		if (-1 == DPI) {
			final DisplayMetrics metrics = TalsatiaBridge.mOwnerActivity.getResources().getDisplayMetrics();
			DPI = metrics.densityDpi;
		}
		return DPI;
	}
	
	/**
	 * All three use -1 as "not computed"; each is filled once and then reused.
	 */
	private static int countCPU = -1;
	private static int maxKHz = -1;
	private static int performance = -1;
	
	/* Query the device's performance. Levels range from
	   0 = LowEnd to 3 = HighEnd */
	public static final int QueryPerformance() {
		// The screen pixel count is only logged; the level depends on frequency and core count.
		// Example: 1000000 kHz is above 819200 and at most 1331200, so it gives level 1, which
		// becomes 2 on a multi-core device. An unreadable frequency gives 0 kHz and level 0.
		if (-1 == performance) {
			/* Retrieve resolution and CPU information. The performance
			   level is computed from the CPU's maximum frequency and core count. */
			final DisplayMetrics metrics = TalsatiaBridge.mOwnerActivity.getResources().getDisplayMetrics();
			final int pixels = metrics.heightPixels * metrics.widthPixels;
						
			final int cpuCount = _CountCPU();
			final int kHz = _ReadMaxKHz();
			
			if (BuildConfig.DEBUG) {
				Log.d("krm_java", String.format("[DeviceManager] QueryPerformance: #CPU=%d MHz=%d MPx=%.2f", cpuCount, kHz, pixels / (1024f * 1024f)));
			}
			
			if      (kHz <= 819200)  performance = 0; // <- kHz
			else if (kHz <= 1331200) performance = 1; // <- kHz
			else                    performance = 3; // <- kHz

			// countCPU was filled by the _CountCPU call above, so it equals cpuCount here; only
			// level 1 can be raised to 2.
			if (1 == performance && countCPU > 1)    performance = 2; // <- CPU power
		}
		return performance; 
	}
	
	/**
	 * Counts lines of /proc/cpuinfo whose text before the first ':', with all whitespace removed,
	 * is "processor".
	 */
	private static final int _CountCPU() {
		FileReader fr;
		BufferedReader source ;
		int count = 0;
		
		if (-1 == countCPU) {
			File file = new File("/proc/cpuinfo");
			if (file.exists()) {
				try {
					fr = new FileReader(file);
					source = new BufferedReader(fr);
					String line = null ;
					while (null != (line = source.readLine())) {					
						if (!line.isEmpty()) { 
							Scanner reader = new Scanner(line);
							reader.useDelimiter(":");
							// Example: "processor\t: 3" gives "processor", so it counts; "model
							// name : x" does not.
							if (reader.hasNext() && reader.next().replaceAll("\\s", "").equals("processor")) {
								++count;
							}
						}
					}
					source.close();
				} catch (IOException e) {
					/* Ignore */
				}
			}
			// Cached even when the file is missing or reading failed, so a 0 or partial count is
			// never recomputed.
			countCPU = count;
		}
		return countCPU;
	}
	
	/**
	 * Reads the first integer on the first line of the frequency file; a missing file, empty line,
	 * non-numeric text or read error leaves 0, which is then cached.
	 */
	private static final int _ReadMaxKHz() {
		FileReader fr;
		BufferedReader source;
		int frequency = 0;
		
		if (-1 == maxKHz) {
			File file = new File("sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
			if (file.exists()) {
				try {
					fr = new FileReader(file);
					source = new BufferedReader(fr);
					final String value = source.readLine();
					if (null != value && !value.isEmpty()) { 
						Scanner reader = new Scanner(value);
						if (reader.hasNextInt()) {
							frequency = reader.nextInt();
						}
					}
					source.close();
				} catch (IOException e) {
					/* Ignore */
				}
			}
			maxKHz = frequency;
		}
		return maxKHz;
	}
	
	/**
	 * Encrypts both field name and value with the same key and stores them as NO_WRAP Base64 in
	 * the preferences file that GetKeyChainInfo reads. Returns false only if an exception is
	 * thrown.
	 */
	public static boolean SetKeyChainInfo(String field, String value)
	{
	
	  	  try
	  	  {
	  		  // encrypt the key and value
	  		  byte[] bytesKey = encryptMsg(field, generateKey());
	  		  byte[] bytesValue = encryptMsg(value, generateKey());
	  		  
	  		  String strKey = Base64.encodeToString(bytesKey, Base64.NO_WRAP);
	  		  String strValue = Base64.encodeToString(bytesValue, Base64.NO_WRAP);
			  SharedPreferences prefs = TalsatiaBridge.mOwnerActivity.getApplicationContext().getSharedPreferences("AfterpulsePreferences", 0);
	  		  SharedPreferences.Editor prefsEdit = prefs.edit();
	  		  prefsEdit.putString(strKey, strValue);
	  		  // commit writes synchronously; its boolean result is ignored, so the method still
	  		  // returns true.
	  		  prefsEdit.commit();
	  	  }
	  	  catch (Exception e)
	  	  {
	  		  Log.e("krm_java-MainActivity", Log.getStackTraceString(e));
	  		  return false;
	  	  }
	  	  return true;
	
	}
	
	
	/**
	 * Returns the first non-loopback address of the requested family, in interface enumeration
	 * order. Any family other than AF_INET or AF_INET6 yields null. Socket errors and null pointer
	 * errors are logged in debug builds and give null.
	 */
	private static final String _GetIp(int family) {
        InetAddress inetAddress;
		
        try {
            for(final Enumeration<NetworkInterface> interfaceList = NetworkInterface.getNetworkInterfaces();
                interfaceList.hasMoreElements();)
            {
                final NetworkInterface inet = interfaceList.nextElement();
        
                for(final Enumeration<InetAddress> addrList = inet.getInetAddresses(); addrList.hasMoreElements();)
                {
                    inetAddress = addrList.nextElement();
                    if(!inetAddress.isLoopbackAddress())
                    {
                        if((family == AF_INET) && (inetAddress instanceof Inet4Address))
                        {
                            return inetAddress.getHostAddress();
                        }
                        if((family == AF_INET6) && (inetAddress instanceof Inet6Address))
                        {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (final SocketException e) {
            if (BuildConfig.DEBUG) {
				Log.d("krm_java", String.format("[DeviceManager] GetIp Error: %s", e.toString()));
			}
        } catch(final NullPointerException e) {
            if (BuildConfig.DEBUG) {
				Log.d("krm_java", String.format("[DeviceManager] GetIp Error: NullPointerException %s", e.toString()));
			}
        } 

        return null;
    }
 
    /**
     * Returns MAC once it is non-empty. A MAC read from the connection info is returned directly
     * without setting MAC; only the fallback path stores its result, which may be null.
     */
    private static final String _GetMACNumber()
    	{
    	if(MAC == null || MAC.compareTo("")==0 )
    		{
    		Context context = TalsatiaBridge.mOwnerActivity.getApplicationContext();
    		if(BuildConfig.DEBUG)Log.d("krm_java", "[DeviceManager] GetMACNumber");
    		WifiInfo wifiInf=((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();

    		if(wifiInf.getMacAddress() != null)
    			{
    				if(BuildConfig.DEBUG)Log.d("krm_java", "[DeviceManager] wifiInf.getMacAddress()" + wifiInf.getMacAddress() );
    				return wifiInf.getMacAddress();
    			}
    		else
    			{
     				if(BuildConfig.DEBUG)Log.d("krm_java", "[DeviceManager] no wifi number" );
    				WifiManager wifi = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE));
    				String macAddr = null;
    				int retry;
    				// With Wi-Fi already on, a single read is made; with it off, Wi-Fi is turned
    				// on temporarily to read the MAC.
    				if(wifi.isWifiEnabled())
    					{
    					macAddr = wifi.getConnectionInfo().getMacAddress();
    					}
    					else
    						{
    						wifi.setWifiEnabled(true);
    						// Polls at most ten times: retry 0 through 9 each sleep and read, and
    						// retry 10 breaks.
    						for(retry=0; null == macAddr; ++retry)
    						{
    							if(retry >= 10) break;
    									
    									/* Sleep for 500 ms between tries; this comes to 5 sec total delay */
    									SystemClock.sleep(500);
    							macAddr = wifi.getConnectionInfo().getMacAddress();
    						}
    						// Turns Wi-Fi back off so the radio ends up as it was before this path
    						// ran.
    						wifi.setWifiEnabled(false);
    						}
    				
    				MAC = macAddr;
    			}
    	
    		}
    	return MAC;
    	}

    /**
     * AES in ECB mode with PKCS5 padding over the UTF-8 bytes; output is padded to a multiple of
     * 16, so a 5-byte message gives 16 bytes and a 16-byte message gives 32.
     */
    public static byte[] encryptMsg(String message, SecretKey secret) throws UnsupportedEncodingException,
    InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
    IllegalBlockSizeException, NoSuchPaddingException
    {
    			String ALGO = "AES/ECB/PKCS5Padding";
    			/* Encrypt the message. */
    			Cipher cipher = Cipher.getInstance(ALGO);
    			cipher.init(Cipher.ENCRYPT_MODE, secret);
    			return cipher.doFinal(message.getBytes("UTF-8"));
    }

    /**
     * Reverses encryptMsg; a wrong key or corrupted input normally fails with BadPaddingException,
     * which the keychain methods catch.
     */
    public static String decryptMsg(byte[] cipherText, SecretKey secret) throws UnsupportedEncodingException,
    InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
    IllegalBlockSizeException, NoSuchPaddingException
    {
    			String ALGO = "AES/ECB/PKCS5Padding";
    			/* Decrypt the message with the given key. */
    			Cipher cipher = Cipher.getInstance(ALGO);
    			cipher.init(Cipher.DECRYPT_MODE, secret);
    			return new String(cipher.doFinal(cipherText), "UTF-8");
    }
    
    /**
     * The key string's UTF-8 bytes become the AES key; its 16 bytes select AES-128. On failure
     * null is returned, and Cipher.init then throws InvalidKeyException in the callers.
     */
    public static SecretKey generateKey()
    {
    	String KEY_INTEGRITY = "1234567890digita";
    	SecretKey secret = null;
		try
		{
      secret = new SecretKeySpec(KEY_INTEGRITY.getBytes("UTF-8"), "AES");
		}
    	catch (Exception e)
    	{
	  	      Log.e("krm_java-MainActivity", Log.getStackTraceString(e));
    	}
    	return secret;
    }
    
    /**
     * Built once by getAndroidDeviceInformation; only availableRAM changes on later calls.
     */
    public static DeviceInfo dInfo = null;
    public static final DeviceInfo getAndroidDeviceInformation()
    {
    	Process process = null;
    	InputStream inputStream;
    	ProcessBuilder builder;
    	ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
    	int index;
    	
    	ActivityManager activityManager = (ActivityManager)TalsatiaBridge.mOwnerActivity.getSystemService(Context.ACTIVITY_SERVICE);
    	// Memory is queried on every call so availableRAM stays current even though the other
    	// fields are cached.
    	activityManager.getMemoryInfo(mem);
    	if (dInfo == null)
    	{
    		dInfo = new DeviceInfo();
    		
    		dInfo.androidVersion = Build.VERSION.RELEASE;
    		dInfo.deviceModel = Build.MODEL;
    		dInfo.displayWidth = TalsatiaBridge.mWidth;
    		dInfo.displayHeight = TalsatiaBridge.mHeight;
    		// Must run after dInfo is assigned, because setRealResolution writes into it and
    		// overrides the bridge's width and height.
    		setRealResolution();
    		dInfo.GPU_extensions = GameSurfaceView.extensionsString;
    		dInfo.GPU_renderer = GameSurfaceView.rendererName;
    		dInfo.GPU_vendor = GameSurfaceView.vendorName;
    		dInfo.GPU_version = GameSurfaceView.versionName;
    		dInfo.processorCores = Runtime.getRuntime().availableProcessors();
    		dInfo.processorName = Build.CPU_ABI;
    		try 
    		{  
    		      String[] args = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
    		      builder = new ProcessBuilder(args);
    		      process = builder.start();
    		      inputStream = process.getInputStream();  
    		      byte[] re = new byte[1024]; 
    		      if(inputStream.read(re) != -1){  
    		    	// Scans to the first zero byte or newline, so an output of "1800000\n" parses
    		    	// as 1800000. A read error leaves processorSpeed at its default.
    		    	for (index = 0; re[index] != 0 && re[index] != '\n'; index++);
    		        System.out.println(new String(re).substring(0, index));  
    		        dInfo.processorSpeed = Integer.parseInt(new String(re).substring(0, index));
    		      } else
    		    	  dInfo.processorSpeed = 0;
    		      inputStream.close();
    		    }catch (IOException ex) {  
    		      ex.printStackTrace();   
    		    } finally {
    		      if (process != null) process.destroy();
    		    }     		
    	}
    	// Converts bytes to MiB with integer division, e.g. 3221225472 bytes gives 3072.
    	dInfo.availableRAM = (int)(mem.availMem / (1024 * 1024));

    	return dInfo;
    }
        /**
         * Needs dInfo to be non-null, so it is only called from getAndroidDeviceInformation after
         * dInfo is created.
         */
        public static void setRealResolution() {
            Display display =TalsatiaBridge.mOwnerActivity.getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= 11) {
            Point size = new Point();

            try {
                // getRealSize includes areas such as system bars. Where it is missing the
                // NoSuchMethodError is caught, and the width and height already in dInfo stay
                // unchanged.
                display.getRealSize(size);
                dInfo.displayWidth = size.x;
                dInfo.displayHeight = size.y;
            } catch (NoSuchMethodError e) {
            	Log.i("krm_java", "ERROR setRealResolution");
            }
        }
        else
        {
        	DisplayMetrics dm = new DisplayMetrics();
        	display.getMetrics(dm);
        	dInfo.displayWidth = dm.widthPixels;
        	dInfo.displayHeight = dm.heightPixels;
        }
    }

    
  /**
   * Implemented in native code; checkGL20Support just forwards to it.
   */
  private static final native boolean nativeCheckGL20Support();
	/**
	 * Family codes that callers pass to GetIp; _GetIp compares against them to choose IPv4 or IPv6
	 * addresses.
	 */
	private static final int AF_INET6 = 10;
	private static final int AF_INET = 2;
	
}
