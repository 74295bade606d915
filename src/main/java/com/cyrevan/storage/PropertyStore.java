/*
 * Stores per-URL key/value properties in FileStore's times directory, one Properties file per
 * filtered and encoded URL, and clearExpired deletes files older than Config.cacheExpireMs.
 * readProperty is static and reloads the file on every call. writeProperty runs on the lazily
 * created singleton, whose in-memory map keeps the keys written for each file, and rewrites the
 * whole file from that map. Private helpers merge and store Properties files in the data
 * directory.
 */
package com.cyrevan.storage;

import com.cyrevan.config.Config;
import com.cyrevan.download.DownloadNotification;
import com.cyrevan.util.DRUtil;
import com.cyrevan.util.OpenUdid;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class PropertyStore {
	private static PropertyStore instance = null;
	private static final String logTag = "DRCacheProperty";
	/**
	 * Maps a file path to the map of keys and values written to that file through this instance.
	 */
	private Map cache = new HashMap();
	
	public static PropertyStore getInstance(){
		
		if(instance == null){
			instance = new PropertyStore();
		}
		return instance;
	}
	
	private void setCache(Map cacheValue) {
		this.cache = cacheValue;
	}

	private Map getCache() {
		return cache;
	}
	
	/**
	 * Returns null when no file exists for the URL. If loading fails, the empty Properties also
	 * yields null.
	 */
	public final static String readProperty(String urlKey , String key){
		if(urlKey.contains("/space")){
			urlKey = DRUtil.filterUrlParams(urlKey);
		}
		
		String encodeFileName = OpenUdid.encodeFileName(urlKey);
		String file = FileStore.getTimeDir() + encodeFileName;
		
        if(!FileStore.exists(file))
        {
            return null;
        }
		Properties prop = new Properties();
		try (InputStream inputStream = new FileInputStream(file)) {
			prop.load(inputStream);
		} catch (IOException e) {
			DownloadNotification.logError(logTag, "读取文件失败：" + e);
		}
		return prop.getProperty(key);
	}
	
	public final void writeProperty(String urlKey , String key , String value){
		if(urlKey.contains("/space")){
			urlKey = DRUtil.filterUrlParams(urlKey);
		}
		
		String encodeFileName = OpenUdid.encodeFileName(urlKey);
		String file = FileStore.getTimeDir() + encodeFileName;
		
		Properties prop = new Properties();
		// 每个文件各自缓存自己的属性
		Map fileCache = (Map) cache.get(file);
		if (fileCache == null) {
			fileCache = new HashMap();
			cache.put(file, fileCache);
		}
		// Opening the stream truncates the file, so the stored result holds only keys in
		// fileCache. Writing a=1 then b=2 stores both, but after a restart writing c=3 stores only
		// c=3.
		try (OutputStream fos = new FileOutputStream(file)) {
			prop.setProperty(key, value);
			
			// prop holds only the new key here, so this loop copies just that pair into fileCache.
			Set set = prop.keySet();
			Iterator it = set.iterator();
			
			while(it.hasNext()){
				Object okey = it.next(); 
				Object ovalue = prop.get(okey);
				fileCache.put(okey.toString(), ovalue.toString());
			}
			fileCache.put(key, value);
			// Merges every cached key for this file into prop before storing.
			prop.putAll(fileCache);
			
			prop.store(fos, "author: examplesoft");
		} catch (IOException e) {
			DownloadNotification.logError(logTag, "写入文件失败" + e);
		}
	}
	
	/**
	 * Deletes each file in the times directory whose last modification is more than
	 * Config.cacheExpireMs milliseconds before now. Returns quietly when storage is unavailable or
	 * the path is not a directory.
	 */
	public static void clearExpired(){
		String timeDirpath = FileStore.getTimeDir();
		if(DRUtil.isEmpty(timeDirpath)){
			return;
		}
		
		File timedir = new File(timeDirpath);
		if(timedir.isDirectory()){
		      File[] files = timedir.listFiles();
		      for (File f : files) {
		    	  long lastmodified = f.lastModified();
		    	  long time = System.currentTimeMillis();
		    	  if(time - lastmodified > Config.cacheExpireMs){
		    		  //过期
		    		  f.delete();
		    	  }
		      }
		}else{
			return;
		}
		
	}
	
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static Properties loadProperties(String fromFile){
        
        String file = FileStore.getDataDir() + fromFile;
        
        File f = new File(file);
        if (!f.exists()) {
            return null;
        }
        
        Properties prop = new Properties();
        try {
            prop.load(new FileInputStream(f));
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return prop;
    }
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void saveProperties(String toFile, Properties prop){
		
		HashMap result = new HashMap();
        String file = FileStore.getDataDir() + toFile;
        
        Properties existProp = loadProperties(toFile);
        if (existProp != null) {
            for (Object name : existProp.keySet()) {
                String key = (String) name;
                String value = (String) existProp.get(key);
                result.put(key, value);
            }      
        }
        
        for (Object name : prop.keySet()) {
            String key = (String) name;
            String value = (String) prop.get(key);
            result.put(key, value);
        }
        
        try {
            FileOutputStream fos = new FileOutputStream(file, false);
            Properties pproperty = new Properties();
            pproperty.putAll(result);
            pproperty.store(fos, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
