/*
 * Static helpers report device facts to the Unity host: locale codes, free and total RAM, the CPU
 * maximum frequency and core count, running services and task activities, and a hash of the app's
 * signing certificate. Methods that need a Context get it from UnityPlayer.currentActivity, so
 * that activity must be set before they are called. No method keeps state between calls. The CPU
 * readers print any failure and return a fallback value: 0 for the frequency and 1 for the core
 * count.
 */
package com.privelix.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class DevicesInfo {
	/**
	 * These caps are passed to getRunningTasks and getRunningServices in getProcess and bound how
	 * many entries each list can hold.
	 */
	static final int MAX_TASKS_COUNT = 999;
	static final int MAX_SERVER_COUNT = 999;
	
	
	/**
	 * Returns the default locale's country code, such as "US". No currency lookup takes place.
	 */
	public static String localeCurrencyCode() {
		return Locale.getDefault().getCountry();
	}
	
	public static String localeLanguageCode() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * The value is availMem from ActivityManager.MemoryInfo, in bytes.
	 */
	public static long getFreeMemory(){
		
		ActivityManager activityMgr = (ActivityManager)UnityPlayer.currentActivity
				.getSystemService(Context.ACTIVITY_SERVICE);
		
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		activityMgr.getMemoryInfo(memInfo);
		return memInfo.availMem;
		
	}
	
    /**
     * Reads only the first line of /proc/meminfo, which on Linux is the MemTotal line, for example
     * "MemTotal:        3882412 kB".
     */
    public static long getTotalMemory() {
        String memInfoPath = "/proc/meminfo";
        String line=null;
        BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(memInfoPath), 8);
	    	try {
				line=reader.readLine();
	    		
	    	} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
	    		try {
	    			if(reader!=null)
	    				reader.close();;
	    		} catch (IOException e) {
					e.printStackTrace();
				} 
	    	}
    	} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}finally{
    		try {
    			if(reader!=null)
    				reader.close();;
    		} catch (IOException e) {
				e.printStackTrace();
			} 
    	}
        
        // Trace for "MemTotal: 3882412 kB": the ':' sits at index 8, and the first 'k' is the one
        // in "kB" because "MemTotal" has none. The trimmed text between them is "3882412", and
        // multiplying by 1024L gives 3975589888 bytes. The L makes the product a long, so totals
        // above 2 GB don't wrap.
        int begin = line.indexOf(':');
        int end = line.indexOf('k');
        line = line.substring(begin + 1, end).trim();
        return Integer.parseInt(line)*1024L;
    }
    
    //获取CPU最大频率（单位MHZ）  
    //"/system/bin/cat" 命令行  
    //"/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" 存储最大频率的文件的路径  
    public static int getCPUFreq() {       
        // Runs cat on cpu0's cpuinfo_max_freq, which holds kHz, and divides by 1000 to get MHz.
        // For example, 1804800 becomes 1804. Only cpu0 is read. Any exception from the process,
        // the read or the parse returns 0.
        int iResult=0;
    	String strTemp= "";
    	try {    
            String[] args={"/system/bin/cat","/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};    
            ProcessBuilder cpuInfoBuilder = new ProcessBuilder(args);   
 
          
            Process process=cpuInfoBuilder.start();    
            InputStream stdout=process.getInputStream();    
            byte[] buffer = new byte[24];   

            // Output is gathered in 24-byte chunks, then trimmed before parsing so the trailing
            // newline doesn't break parseInt.
            while (-1 != stdout.read(buffer)) {
            	strTemp+=new String(buffer);
            }
            stdout.close();
            iResult = Integer.parseInt(strTemp.trim());
            iResult/=1000;
            return iResult;
        } catch (Exception ex) {
        	ex.printStackTrace();

        } 
    	return 0;
    }
    
    //获取CPU核心数
    public static int getCPUCount(){
    	
    	// Stays 1 when listing fails: listFiles returns null, and the exception on files.length is
    	// caught.
    	int iCount = 1;
    	
    	try{
    		File dir = new File("/sys/devices/system/cpu/");
    		File[] files = dir.listFiles(new FileFilter(){

                @Override
                public boolean accept(File pathname) {
                  //Check if filename is "cpu", followed by a single digit number
                	
                    if(Pattern.matches("cpu[0-9]", pathname.getName())) {
                		return true;
                	}
                    return false;
                }
            });
    		iCount = files.length;
    		
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return iCount;
    	
    }

    /**
     * Appends the class names of running services first, then the base activity class names of
     * running tasks. Each name is followed by "|", so the result ends with a trailing separator,
     * for example "a.Svc|b.Main|". If both lists are empty the result is "".
     */
    public static String getProcess(){
    	//多个si之间使用|分隔
    	StringBuilder sb=new StringBuilder();

		ActivityManager mActivityManager = (ActivityManager)UnityPlayer.currentActivity
				.getSystemService(Context.ACTIVITY_SERVICE);
		
		List<RunningServiceInfo> mServiceList = mActivityManager.getRunningServices(MAX_SERVER_COUNT);
		int i=0;
		for (i = 0; i < mServiceList.size(); i++)
		{
			RunningServiceInfo mService = mServiceList.get(i); 
			sb.append(mService.service.getClassName()).append("|");
		}
		
		List<RunningTaskInfo> mTaskList = mActivityManager.getRunningTasks(MAX_TASKS_COUNT);
		for (i = 0; i < mTaskList.size(); i++)
		{
			RunningTaskInfo mTask = mTaskList.get(i);
			sb.append(mTask.baseActivity.getClassName()).append("|");
		}
		
		return sb.toString();
    }
    
    public static int getSigns() {
    	PackageInfo packageInfo = null;
    	try {
			packageInfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(),  
			                         PackageManager.GET_SIGNATURES); 
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
    	int hashCode = 0;
    	if (packageInfo != null) { 
    	// Only the first entry of the signatures array is hashed. If the package lookup fails,
    	// packageInfo stays null and 0 is returned.
    	Signature signature = packageInfo.signatures[0];
    	hashCode = signature.hashCode();
    	}
		return hashCode;  
    	
    }
}
