/*
 * Gathers device facts for the engine. These include advertising info held in m_advertising and
 * filled by a subclass, plus the Android ID, RAM, CPU frequency, storage sizes, build fields,
 * network type and time-zone offset. Several getters go through the activity returned by
 * ActivityManager.getActivity(), so they need that activity to exist. The constructor calls the
 * abstract prefetchAdvertisingInfo, so a subclass starts its fetch before its own constructor body
 * runs. getCPUFrequency reads per-core sysfs files found by getCPUs through cmdCat.
 */
package com.lorbeza.engine.application;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * **************************************************************************
 * Helper class that gather data about device.
 ******************************************************************************
 */

public abstract class HardwareProfilerBase
{
    // Constants definitions
    public static final int HW_CONN_TYPE_OFFLINE     = 0;
    /**
     * Connection codes returned by getConnectionType, with OFFLINE as 0; getNetworkType turns only
     * MOBILE and WIFI into names.
     */
    public static final int HW_CONN_TYPE_MOBILE      = 1;
    public static final int HW_CONN_TYPE_WIFI        = 2;
    public static final int HW_CONN_TYPE_ETHERNET    = 3;
    public static final int HW_CONN_TYPE_UNKNOWN     = 4;

    // Protected members
    protected AdInformations m_advertising = new AdInformations();

    /**
     * Constructor.
     */
    public HardwareProfilerBase()
    {
        // Runs a subclass method before the subclass's own field initializers and constructor
        // body; m_advertising is already set because base-class initializers run first.
        prefetchAdvertisingInfo();
    }

    /**
     * Prefetch advertising informations (advertising id).
     */
    public abstract void prefetchAdvertisingInfo();

    /**
     * Returns advertising id.
     */
    public String getAdvertisingId()
    {
        return m_advertising.id;
    }

    /**
     * Returns true if advertising tracking is limited.
     */
    public boolean hasLimitedAdTracking()
    {
        return m_advertising.limitedAdTracking;
    }

    /**
     * Returns device ID.
     */
    public final String getDeviceId()
    {
        return Settings.Secure.getString(ActivityManager.getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns total RAM.
     */
    public final long getTotalRAMBytes()
    {
        // The fully qualified android.app.ActivityManager is needed because the simple name
        // ActivityManager in this package refers to the class that supplies the current activity.
        android.app.ActivityManager actManager = (android.app.ActivityManager) ActivityManager.getActivity().getSystemService(android.content.Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.MemoryInfo memInfo = new android.app.ActivityManager.MemoryInfo();
        actManager.getMemoryInfo(memInfo);
        return memInfo.totalMem;
    }

    /**
     * Returns CPU max frequency.
     */
    public final String getCPUFrequency()
    {
        // Keeps the highest cpuinfo_max_freq across cores. For example, files holding "1804800"
        // and "2419200" leave bestFreq "2419200", which divided by 1,000,000 returns "2.4192". The
        // kernel reports kHz, so the result is in GHz; with no cores read it returns "0.0".
        File[] cpuList = getCPUs();
        String bestFreq = "0";
        int bestFreqInt = 0;
        for (int i = 0; i < cpuList.length; i++) 
        {
            String filename = cpuList[i].getAbsolutePath() + "/cpufreq/cpuinfo_max_freq";
            String freqString = cmdCat(filename);
            // Strips whitespace, including the trailing newline that cat prints, so parseInt sees
            // only digits; an empty read counts as 0.
            freqString = freqString.replaceAll("\\s+","");
            freqString = freqString.replaceAll("(\\r|\\n)","");
            int freqInt = (!freqString.isEmpty()) ? Integer.parseInt(freqString) : 0; 
            if (freqInt > bestFreqInt)
            {
            	bestFreq = freqString;
            	bestFreqInt = freqInt;
            }
        }
        
        return Objects.toString(Double.parseDouble(bestFreq) / 1000000.0, null);
    }
    
    private final File[] getCPUs()
    {
    	class CpuFilter implements FileFilter
        {
            @Override
            public boolean accept(File pathname)
            {
                // Matches directory names such as cpu0 or cpu12 and rejects siblings like cpufreq
                // or cpuidle.
                if(Pattern.matches("cpu[0-9]+", pathname.getName()))
                {
                    return true;
                }
                return false;
            }
        }

        //Get directory containing CPU info
        File dir = new File("/sys/devices/system/cpu/");
        //Filter to only list the devices we care about
        File[] files = dir.listFiles(new CpuFilter());
        
        return files;
    }
    
    private final String cmdCat(String path)
    {
    	// Runs cat in a child process and collects its standard output byte by byte; each byte
    	// becomes one char, which suits the ASCII digits these files hold. On any exception it
    	// returns the literal "error".
    	String[] cmd = new String[] { "cat", path };
        ProcessBuilder processBuilder = new ProcessBuilder(cmd);
        StringBuilder resultBuilder = new StringBuilder();
        
        boolean success = true;
        
        try 
        {
            Process cat = processBuilder.start();
            InputStream in = cat.getInputStream();
            int read = 0;
            
            while ((read = in.read()) != -1) 
            {
            	resultBuilder.append((char) read);
            }
            // Closes the process's streams once its output is read.
            cat.destroy();
            
        } 
        catch (Exception e) 
        {
        	e.printStackTrace();
        	success = false;
        } 
        
        return success ? resultBuilder.toString() : "error";
    }

    /**
     * Returns total storage space.
     */
    public final long getTotalStorageSizeBytes()
    {
        // Describes the whole filesystem that holds the app cache directory, not only the cache
        // itself.
        return ActivityManager.getActivity().getCacheDir().getTotalSpace();
    }

    /**
     * Returns available storage space.
     */
    public final long getAvailableStorageSizeBytes()
    {
	    return ActivityManager.getActivity().getCacheDir().getFreeSpace();
    }

    /**
     * Returns internal storage space.
     */
    public final long getInternalStorageSizeBytes()
    {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Total size is block size times block count, e.g. 4096 bytes × 1,000,000 blocks =
        // 4,096,000,000 bytes.
        return statFs.getBlockSizeLong() * statFs.getBlockCountLong();
    }

    /**
     * Returns internal storage space available.
     */
    public final long getInternalAvailableStorageSizeBytes()
    {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // getAvailableBytes counts only space available to apps, not blocks reserved for the
        // system.
        return statFs.getAvailableBytes();
    }

    /**
     * Returns external storage space.
     */
    public final long getExternalStorageSizeBytes()
    {
        // Uses the primary shared storage directory, with the same arithmetic as
        // getInternalStorageSizeBytes.
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getBlockSizeLong() * statFs.getBlockCountLong();
    }

    /**
     * Returns external storage space available.
     */
    public final long getExternalAvailableStorageSizeBytes()
    {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBytes();
    }

    /**
     * Returns UUID.
     */
    public final String createUUID()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * Returns device model.
     */
    public final String getDeviceModel()
    {
        return android.os.Build.MODEL;
    }

    /**
     * Returns system version code.
     */
    public final int getVersionCode()
    { 
        return android.os.Build.VERSION.SDK_INT;  

    }
    
    /**
     * Returns system version tag.
     */
    public final String getVersionTag()
    { 
        return android.os.Build.VERSION.RELEASE;  

    }
    
    /**
     * Returns brand name
     */
    public final String getBrandName()
    {
    	return android.os.Build.BRAND;  
    }
    
    /**
     * Returns model name
     */
    public final String getModelName()
    {
    	return android.os.Build.MODEL;  
    }
    
    public final String[] getSupportedABIs()
    {
    	return android.os.Build.SUPPORTED_ABIS; 
    }

    /**
     * Returns network type (WIFI,MOBILE,NONE).
     */
    public final String getNetworkType()
    {
    	// ETHERNET, UNKNOWN and OFFLINE all end up as "NONE"; only cellular and Wi-Fi get their
    	// own names.
    	String type = "NONE";
    	
    	switch (getConnectionType())
    	{
	    	case HW_CONN_TYPE_MOBILE:
	    		type = "MOBILE";
	    		break;
	    	case HW_CONN_TYPE_WIFI:
	    		type = "WIFI";
	    		break;
	    	case HW_CONN_TYPE_ETHERNET:
	    	case HW_CONN_TYPE_UNKNOWN:
	    	default:
	    		type = "NONE";
	    		break;
    	}

        return type;
    }
    
    /**
     * Returns network type.
     */
    public final int getConnectionType()
    {
    	// Stays OFFLINE when there is no connectivity service or no capabilities for the active
    	// network.
    	int res = HW_CONN_TYPE_OFFLINE;

    	// Getting the current connectivity manager.
    	ConnectivityManager connectivityManager = (ConnectivityManager) ActivityManager.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
    	if (connectivityManager != null) 
    	{
    		// Getting the current active network interface and retrieves the capabilities.
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());

            // Transports are tested in this order, so a network reporting both cellular and Wi-Fi
            // is classed as MOBILE.
            if (capabilities != null) 
            {
            	// State that current connection is using cellular. 
            	if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) 
            	{
            		res = HW_CONN_TYPE_MOBILE;
            	} 
            	// State that current connection is using Wifi. 
            	else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) 
            	{
            		res = HW_CONN_TYPE_WIFI;
            	} 
            	// State that current connection is using and Ethernet. 
            	else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) 
            	{
            		res = HW_CONN_TYPE_ETHERNET;
            	} 
            	// Unknow connection type.
            	else 
            	{
	            		res = HW_CONN_TYPE_UNKNOWN;
            	}
            }
    	}

    	return res;
    }

    /**
     * Returns difference (mills seconds) between UTC and default timezone.
     */
    public final long getTimeZoneOffset()
    {
        long nowMs = System.currentTimeMillis();
        // The offset at the current instant includes daylight saving, e.g. a zone at UTC+1
        // observing summer time returns 7,200,000.
        return TimeZone.getDefault().getOffset(nowMs);
    }
}
