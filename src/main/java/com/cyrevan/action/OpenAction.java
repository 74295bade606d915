/*
 * Opens the target named by the first item. An http or https URL is handed to DownloadManager with
 * a title; any other value is treated as a package name, and its launch activity is started.
 */
package com.cyrevan.action;

import android.content.Context;
import android.content.Intent;

import com.cyrevan.download.DownloadManager;
import com.cyrevan.engine.ViewEngine;
import com.cyrevan.util.DRUtil;

import java.util.ArrayList;
import java.util.Map;

public final class OpenAction extends Action {
    @Override
	public final boolean execute(ArrayList item, ActionContext context, Map params) {
		
		if (item == null || item.size() <= 0)
			return false;
		
		String url = (String)item.get(0);
		
		if (DRUtil.isEmpty(url))
			return false;
		
		String title = "应用下载";
		
		// A second item supplies the title after interpolation; with one item, the fixed default
		// title stays.
		if (item.size() == 1) {
			title = "应用下载";
		} else {
			title = context.getManager().interpolate(item.get(1).toString(), context.getView());
		}
		
		// The URL is checked for emptiness both before and after interpolation, since variables
		// can resolve to empty text.
		url = context.getManager().interpolate(url, context.getView());
		
		if (DRUtil.isEmpty(url))
			return false;
		
		Context c = ((ViewEngine)context.getManager()).getContext();
		
		if (url.startsWith("http://") || url.startsWith("https://")) {
			DownloadManager manager = DownloadManager.getInstance(c);
			manager.startDownload(title, url);
		} else {
			Context appContext = c;
			String packageName = url;
			
			Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(packageName);  
			// No launch intent, for a package that is not installed or has no launcher activity,
			// returns false.
			if (intent == null)
				return false;
			intent.addCategory(Intent.CATEGORY_LAUNCHER);  
			// NEW_TASK lets the start succeed when the context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			appContext.startActivity(intent);
		}
		
		return true;
	}
}
