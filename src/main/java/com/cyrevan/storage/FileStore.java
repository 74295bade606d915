/*
 * Reads and writes cached files under fixed subdirectories of external storage: bitmaps as PNG in
 * images/, text as UTF-8 in des/, plus times/ and /Download/ directories handed out to other
 * classes. Each directory getter returns "" when external storage is not mounted, and otherwise
 * creates the directory if needed and returns its absolute path. File names are
 * OpenUdid.encodeFileName of a key. saveFile, loadBitmap and readText first pass keys containing
 * "/space" through DRUtil.filterUrlParams, so the same URL maps to the same file on save and load.
 */
package com.cyrevan.storage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.cyrevan.download.DownloadNotification;
import com.cyrevan.util.DRUtil;
import com.cyrevan.util.OpenUdid;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public final class FileStore {
	private static final String logTag = "DRFileSystem";
	/**
	 * Paths are relative to the external storage root; with rootDir "/" the image directory
	 * becomes <root>/images/.
	 */
	private static String rootDir = "/";
	private static String imageDir = rootDir + "images/";
	private static String dataDir = rootDir + "des/";
	private static String timeDir = rootDir + "times/";
	private static String downloadDirName = "/Download/";
	
	/**
	 * The empty string is the "not mounted" signal that every directory getter checks before
	 * building a path.
	 */
	private static String getExternalRoot() {
		boolean isSdcardOk = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);

		if (isSdcardOk) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			return "";
		}
	}
	
	private static String getRootDir() {
		if (DRUtil.isEmpty(getExternalRoot())) {
			return "";
		}

		String rootPath = getExternalRoot() + rootDir;
		File rootFile = new File(rootPath);

		if (!rootFile.exists()) {
			rootFile.mkdirs();
		}

		return rootPath;
	}
	
	/**
	 * Used by PropertyStore for its per-URL property files and expiry scan.
	 */
	public final static String getTimeDir() {
		if (DRUtil.isEmpty(getExternalRoot())) {
			return "";
		}

		String rootPath = getExternalRoot() + timeDir;
		File rootFile = new File(rootPath);

		if (!rootFile.exists()) {
			rootFile.mkdirs();
		}

		return rootPath;
	}
	
    private static String getImageDir(){
        if (DRUtil.isEmpty(getExternalRoot())) {
            return "";
        }

        String rootPath = getExternalRoot() + imageDir;
        File rootFile = new File(rootPath);

        if (!rootFile.exists()) {
        	rootFile.mkdirs();
        }

        return rootPath;
    }
    
    //download
    public final static String getDownloadDir(){
    	if (DRUtil.isEmpty(getExternalRoot())) {
            return "";
        }

        String rootPath = getExternalRoot() + downloadDirName;
        File rootFile = new File(rootPath);

        if (!rootFile.exists()) {
        	rootFile.mkdirs();
        }

        return rootPath;
    }
	
	public final static String getDataDir(){
        if (DRUtil.isEmpty(getExternalRoot())) {
            return "";
        }

        String rootPath = getExternalRoot() + dataDir;
        File rootFile = new File(rootPath);

        if (!rootFile.exists()) {
            rootFile.mkdirs();
        }

        return rootPath;
    }
    
    public final static boolean exists(String path)
    {
    	File f = new File(path);
    	if(f.exists()) return true;
    	else return false;
    }
	
	/**
	 * A Bitmap always goes to the image directory. Other data is written to the data directory
	 * only when the name contains "/space", and is otherwise dropped without any log.
	 */
	public final static void saveFile(Object data, String name){
		if (data == null) {
			return;
		}
		if(data instanceof Bitmap){
			if (name.contains("/space")) {
				name = DRUtil.filterUrlParams(name);
			}
			String file = getImageDir() + OpenUdid.encodeFileName(name);
			saveBitmap((Bitmap)data, file);
		}else if (name.contains("/space")) {
			name = DRUtil.filterUrlParams(name);
			
			writeStream(data, getDataDir() + OpenUdid.encodeFileName(name));
		}
	}
	
	/**
	 * Unlike readText, the key is not passed through filterUrlParams, so a "/space" key saved here
	 * and read there can map to different files.
	 */
	public final static void saveText(String text , String key)
	{
		writeStream(text, getDataDir() + OpenUdid.encodeFileName(key));
	}
	
	public final static void appendText(String content, String key)
	{
		String file = getDataDir() + OpenUdid.encodeFileName(key);
        // The true flag opens in append mode, creating the file if absent. Errors are only
        // printed.
        try (FileWriter fileWriter = new FileWriter(file,true)) {
            fileWriter.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
	
	private static void saveBitmap(Bitmap bitmap, String file){
		try {
			File imageFile = new File(file);

			if (!imageFile.exists()) {
				imageFile.createNewFile();
			}

			try (FileOutputStream fOut = new FileOutputStream(imageFile)) {
				// PNG is lossless, so Android ignores the quality value 90.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
				fOut.flush();
			}
		} catch (FileNotFoundException e) {
			DownloadNotification.logError(logTag, e + "");
		} catch (IOException e) {
			DownloadNotification.logError(logTag, e + "");
		}
	}
	
	/**
	 * Overwrites the file with data.toString() encoded as UTF-8. I/O errors are logged, not
	 * thrown.
	 */
	private static void writeStream(Object data, String file){

		try {
			File f = new File(file);

			if (!f.exists()) {
				f.createNewFile();
			}
			FileOutputStream fOut = new FileOutputStream(f);
			
			OutputStreamWriter outWriter = new OutputStreamWriter(fOut, "UTF-8");
			outWriter.write(data.toString());

			fOut.flush();
			outWriter.flush();
			fOut.close();
			outWriter.close();
		} catch (FileNotFoundException e) {
			DownloadNotification.logError(logTag, e + "");
		} catch (IOException e) {
			DownloadNotification.logError(logTag, e + "");
		}
	}
	
	/**
	 * Returns null, after logging, when the encoded image file cannot be opened.
	 */
	private static InputStream openImageStream(String filepath){
		String file = getImageDir() + OpenUdid.encodeFileName(filepath);
		InputStream fstream = null;
		try {
			fstream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			DownloadNotification.logError(logTag, e + "");
		}

		return fstream;
	}
	
	/**
	 * Returns null when no cached file exists. BitmapFactory.decodeFile also returns null for a
	 * file it cannot decode.
	 */
	public final static Bitmap loadBitmap(String filePath){
        if (filePath.contains("/space"))
        {
            filePath = DRUtil.filterUrlParams(filePath);
        }
        
        String file = OpenUdid.encodeFileName(filePath);
        String currentpath = getImageDir() + file;

        File f = new File(currentpath);
        if (!f.exists())
        {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(currentpath); 
		
		return bitmap;
	}
	
    /**
     * Returns "" when the file is missing or a read fails partway, so callers cannot tell an empty
     * file from a missing one.
     */
    public final static String readText(String key)
    {
    	if (key.contains("/space"))
        {
            key = DRUtil.filterUrlParams(key);
        }
    	String file = getDataDir() + OpenUdid.encodeFileName(key);
    	File f = new File(file);
    	if(!f.exists())
    		return "";
        
    	StringBuffer stringBuffer = new StringBuffer();
    	try (InputStreamReader reader = new InputStreamReader(new FileInputStream(f), "UTF-8")) {
			int ch = 0;
			// Reads one char at a time until read() returns -1 at end of stream.
			while((ch = reader.read())!=-1){
			stringBuffer.append((char) ch); 
			}
		} catch (FileNotFoundException e) {
			DownloadNotification.logError(logTag, e + "");
		} catch (IOException e) {
			DownloadNotification.logError(logTag, e + "");
			// 读取失败时不返回不完整的内容
			return "";
		}
    	return stringBuffer.toString();
    }
}
