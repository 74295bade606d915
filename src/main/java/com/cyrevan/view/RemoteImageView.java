/*
 * An image view that loads its picture through the engine's store and accepts the result only if
 * it still matches its current data. setData picks a URL, either from a map by screen orientation
 * or from the data's string form, and passes itself to the store as the callback. onSuccess then
 * sets the bitmap, and refresh repeats the load.
 */
package com.cyrevan.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.cyrevan.action.ActionContext;
import com.cyrevan.callback.ResponseCallback;
import com.cyrevan.download.DownloadNotification;
import com.cyrevan.engine.SdkContext;
import com.cyrevan.engine.ViewEngine;
import com.cyrevan.util.Bounds;
import com.cyrevan.util.DRUtil;
import com.cyrevan.view.assist.ViewNode;

import java.util.Map;

public class RemoteImageView extends ImageView
          implements ResponseCallback,DrViewElement{
	
		private final static String TAG = RemoteImageView.class.getCanonicalName();
	    private Bounds frame = new Bounds();
	    private Map attributes = null;
	    private SdkContext loader = null;
	    private Object data = null;
	    private ViewNode  style = null;
		private String bindKey = null;
		private int loadWidth;
		private int loadHeight;
	    
		public RemoteImageView(Context context) {
	        super(context);
	    }
		
		@Override
		public final void runLoadScript(){
			if(attributes!=null){
				ActionContext loadScriptContext=(ActionContext)attributes.get("loadscript");
				if(loadScriptContext!=null) loadScriptContext.restart();
			}
		}
		
		@Override
		public final void setData(Object data){
			
			this.data = data;
			// The old picture is cleared at once, so it does not remain on screen during the new
			// load.
			this.setImageBitmap(null);
			if(this.data instanceof Map){
				try{
					Map ds=(Map) data;
					 int orientation=DRUtil.getOrientation(((ViewEngine)loader).getContext());
					 // Portrait prefers himage and falls back to image; orientation 0, the
					 // undefined configuration value, prefers vimage; any other value, such as
					 // landscape, returns without loading.
					 if(orientation==Configuration.ORIENTATION_PORTRAIT){
						String loadImageUrl = (String) ds.get("himage");
						if(DRUtil.isEmpty(loadImageUrl)) loadImageUrl = (String) ds.get("image");
						// A missing URL logs an error and leaves the view empty.
						if(DRUtil.isEmpty(loadImageUrl)) {
							DownloadNotification.logError(TAG,"DRImageView set image failure : image url is null");
							return;
						}
						loader.getStore().loadImage(loadImageUrl,this);
					}else if(orientation==0){
						String loadImageUrl =(String) ds.get("vimage");
						if(DRUtil.isEmpty(loadImageUrl)) loadImageUrl = (String) ds.get("image");
						if(DRUtil.isEmpty(loadImageUrl)) {
							DownloadNotification.logError(TAG,"DRImageView set image failure : image url is null");
							return;
						}
						loader.getStore().loadImage(loadImageUrl,this);
					}
					return;
				}catch(Exception e){
					DownloadNotification.logError(TAG,"DRImageView set image failure:"+e);
					return;
				}
			}
			
			// Non-map data is used as the URL through toString; null data throws here and the
			// error is logged.
			try{
				loader.getStore().loadImage(data.toString(),this);
			}catch(Exception e){
				DownloadNotification.logError(TAG,"DRImageView set image failure:"+e);
			}
		}
		
		@Override
	    public final Object getData(){
			
			return data;
		}
		
		@Override
		public void onFailure(int code ,Throwable throwable){
			DownloadNotification.logError(TAG,"DRImageView set image failure:"+throwable);
	    }
		
		@Override
	    public void onSuccess(int code, String url, Object data){
		    // Only a 200 response with a bitmap for the current URL is shown, meaning a URL equal
		    // to string data or one of the map's values, so a late reply for earlier data is
		    // dropped.
		    if(code==200&&data!=null&&((this.data instanceof String&&this.data.equals(url))||(this.data instanceof Map&&((Map) this.data).containsValue(url)))){
		    	 this.setImageBitmap((Bitmap) data);
		    }
		}
		
		@Override
	    public final void setStyle(ViewNode node) {
			if(this.style==null||node==null||!this.style.equals(node)){
				this.style=node;
				DRUtil.applyViewStyle(this,node);
			}
		}
		
		@Override
		public final void refresh(){
			DRUtil.dispatchOrientation(this);
			// Reloads after orientation changes, so the orientation-specific URL is chosen again.
			this.setData(this.data);
		}
		
		@Override
	    public final ViewNode getStyle() {
			return this.style;
		}
		
		@Override
	    public final void setBindKey(String key) {
			this.bindKey=key;
		}
		
		@Override
	    public final String getBindKey() {
			return this.bindKey;
		}
		
		@Override
	    public final void setLoader(SdkContext loader) {
			this.loader=loader;
		}
		
		@Override
	    public final SdkContext getLoader() {
			return this.loader;
		}
		
		@Override
	    public final void setAttributes(Map attributes) {
			this.attributes=attributes;
		}
		
		@Override
	    public final Map getAttributes() {
			return this.attributes;
		}
				
		@Override
	    public final void setFrame(Bounds rect) {
			this.frame=rect;
			DRUtil.setLayoutRect(this,rect);
		}
	   
		@Override
	    public final Bounds getFrame() {
			return this.frame;
		}
	    
	}
