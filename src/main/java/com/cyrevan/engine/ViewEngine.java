/*
 * Opens a server-described view inside a caller's RelativeLayout. open checks its inputs, stores
 * screen size and scale in the global Config, builds a signed request URL and hands a configured
 * engine to loadView. loadView shows a progress dialog and starts the fetch, with this engine as
 * the ResponseCallback. On a 200 response that parses, storeResponse registers each top-level node
 * by name, showView builds the node named "main" into the container and tells the delegate, and a
 * service named after the package is started. Failures after the request starts dismiss the dialog
 * and call didViewOpen(null) on the delegate.
 */
package com.cyrevan.engine;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyrevan.action.ActionContext;
import com.cyrevan.callback.HttpRequest;
import com.cyrevan.callback.ResponseCallback;
import com.cyrevan.config.Config;
import com.cyrevan.download.DownloadNotification;
import com.cyrevan.sdk.DRSdkInterface;
import com.cyrevan.util.Bounds;
import com.cyrevan.util.DRUtil;
import com.cyrevan.util.SignatureUtil;
import com.cyrevan.view.DrViewElement;
import com.cyrevan.view.assist.ViewBuilder;
import com.cyrevan.view.assist.ViewNode;
import com.cyrevan.view.assist.ViewTreeParser;

import java.util.ArrayList;

public final class ViewEngine extends SdkContext implements  ResponseCallback{
	private static final String logTag = "DREngine";

    /**
     * Parses the response into ViewNode trees; one parser instance lives for the engine's
     * lifetime.
     */
    private ViewTreeParser responseParser = null;
    private ViewBuilder viewBuilder = null; 
    private RelativeLayout container = null;
    /**
     * Both stay -1 until open calls the setters, and viewTag is later put on the built view so the
     * caller can tell views apart.
     */
    private int viewId = -1;
    private int viewTag = -1;
    private View view = null;
    private Context context = null;
    private ProgressDialog progressDialog;
    
    public ViewEngine(){
    	super();
    	this.responseParser = new ViewTreeParser();
    	this.viewBuilder = new ViewBuilder(this);
    }
    
    /**
     * A null container or delegate only logs and returns, so the delegate gets no didViewOpen call
     * in those cases.
     */
    public static void open(int viewID, RelativeLayout container, Context context, DRSdkInterface delegate, int viewTag){
    	
    	if(container == null){
    		DownloadNotification.logDebug("" , " 传进来的view is not RelativeLayout 类型");
    		return;
    	}
    	if(delegate == null){
    		DownloadNotification.logDebug("", "delegate没有实现DRSdkInterface接口");
    		return;
    	}
    	
    	//屏幕适配
    	Bounds bounds = DRUtil.getScreenRect(context);
    	// Config fields are static, so each call overwrites the screen size and scale used by
    	// every engine.
    	Config.screenWidth = bounds.width;
    	Config.screenHeight = bounds.height;
    	
    	//请求地址
    	String base = Config.serverUrl;
		// The checksum is computed over the query including viewid, so the signature covers the
		// requested view.
		String query = HttpRequest.getFullQuery(context) + "&viewid=" + viewID;
		String checkStr = SignatureUtil.sign(query);
		// The result is Config.serverUrl + "/deep/space.do?" + query + "&checksum=" + signature.
		String url = base + "/deep/space.do?" + query + "&checksum=" + checkStr;
		
 		ViewEngine engine = new ViewEngine();
 		
 		DisplayMetrics metrics = DRUtil.getDisplayMetrics(context);
 		// Scale is the longer screen side divided by 480, capped at 3: a 1280x720 screen gives
 		// 1280/480 ≈ 2.67, and a 1920x1080 screen gives 4, which is clamped to 3.
 		float scale = metrics.widthPixels  > metrics.heightPixels ? metrics.widthPixels:metrics.heightPixels;
 		
 		scale = scale / 480f;
 		Config.offsetX = scale;
    	Config.scale = scale;
 		
 		if(Config.scale > 3f){
 			Config.offsetX = 3f;
 			Config.scale = 3f;
 		}
 		
 		// These must be set before the network check, because its failure branch reads the
 		// delegate through getSdkInterface.
 		engine.setViewId(viewID);
    	engine.setContainer(container);
    	engine.setSdkInterface(delegate);
    	engine.setContext(context);
    	engine.setViewTag(viewTag);	
 		
    	ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
         // getActiveNetworkInfo returns null when there is no active network, and the null check
         // covers that case. This early exit reports didViewOpen(null) before any dialog exists.
         NetworkInfo info = cm.getActiveNetworkInfo();
         boolean isHttp = (info != null && info.isAvailable());
         if(!isHttp){
         	engine.getSdkInterface().didViewOpen(null);
     		DownloadNotification.logDebug("","当前网络不可用");
 			return;
         }
 		
    	// The result only tells whether the request could be started; the view itself arrives
    	// later through onSuccess or onFailure.
    	if(!engine.loadView(url)){
    		DownloadNotification.logDebug("" , " DREngine load view error ");
    	}
    }
    
    /**
     * Repeats the longer-side / 480 computation with the cap at 3 that open performs inline.
     */
    private static void applyScreenScale(Context context){
    	DisplayMetrics metrics = DRUtil.getDisplayMetrics(context);
    	float scale = metrics.widthPixels  > metrics.heightPixels ? metrics.widthPixels:metrics.heightPixels;
 		
 		scale = scale / 480f;
 		Config.offsetX = scale;
    	Config.scale = scale;
 		
 		if(Config.scale > 3f){
 			Config.offsetX = 3f;
 			Config.scale = 3f;
 		}
    }
  
    private boolean loadView(String url) {
    	
    	try{
    		// The dialog uses the context passed to open, so setContext must already have run.
    		progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage("数据加载中，请稍后...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
    		// Passing this as the callback routes the response to onSuccess or onFailure. An
    		// exception thrown here or while showing the dialog falls into the catch.
    		getStore().load(url, this);
    		return true;
    	}
    	catch(Exception ex){
    		DownloadNotification.logError(logTag, " DREngine load view error:" + ex);
    		if (progressDialog != null) {
    			progressDialog.dismiss();
    		}
    		getSdkInterface().didViewOpen(null);
    		return false;
    	}
	}
    
    @Override
    public final void onFailure(int statusCode, Throwable error) {
		DownloadNotification.logError(logTag, "DREngine request failure:" + error);
		progressDialog.dismiss();
		getSdkInterface().didViewOpen(null);
	}
    
    @Override
	public final void onSuccess(int responseCode, final String url, final Object content) {
		// Only status 200 is handled. Any other code, or a response that stores no nodes, falls
		// through to the failure tail below.
		if(responseCode == 200){
			boolean hasDataSet = storeResponse(content);
			if (hasDataSet) {
				// showView dismisses the dialog and notifies the delegate itself, which is why
				// this branch returns before the tail.
				showView();

				
				// The action is the package name plus ".ProcessService", for example
				// "com.example.app.ProcessService". setPackage limits resolution to this app's own
				// package.
				Intent intent = new Intent();
				String packageName = context.getPackageName();
				String processService = packageName+ ".ProcessService";
				intent.setPackage(packageName);
				intent.setAction(processService);
				context.startService(intent);
				return;
			}
		}
		progressDialog.dismiss();
		getSdkInterface().didViewOpen(null);
	}
	
	/**
	 * Builds and starts the same package-scoped service intent as the success branch of onSuccess.
	 */
	private void startProcessService(){
		Intent intent = new Intent();
		String packageName = context.getPackageName();
		String processService = packageName+ ".ProcessService";
		intent.setPackage(packageName);
		intent.setAction(processService);
		context.startService(intent);
	}
	
	private void showView() {
       
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) container
				.getLayoutParams();
		// The root view's initial frame is taken from the container's left and top margins and its
		// layout width and height.
		Bounds initialFrame = new Bounds(lp.leftMargin, lp.topMargin, lp.width, lp.height);
		// Requires storeResponse to have registered a node named "main". A null result is reported
		// as a failed open.
		View firstSubview = viewBuilder.createNamedView("main", initialFrame);
		if(firstSubview == null){
			progressDialog.dismiss();
			getSdkInterface().didViewOpen(null);
			return;
		}
		view = firstSubview;
		view.setTag(viewTag);

		if (container != null) {
			container.addView(firstSubview);

			// Runs only after the view is attached. If the root's attributes hold an ActionContext
			// under "load", it is restarted.
			if (((DrViewElement) firstSubview).getAttributes() != null) {
				ActionContext loadAction = (ActionContext) ((DrViewElement) firstSubview)
						.getAttributes().get("load");
				if (loadAction != null) {
					loadAction.restart();
				}
			}
			if (getSdkInterface() != null) {
				getSdkInterface().didViewOpen(firstSubview);
			}
		}
		
		// The dialog is dismissed on this path even when container is null.
		progressDialog.dismiss();
	}
    

	/**
	 * Returns false for an empty response or one the parser cannot turn into a root node.
	 * Otherwise each direct child of the root goes into the shared views map keyed by name, and a
	 * later node with the same name replaces an earlier one.
	 */
	private boolean storeResponse(Object response) {
        if(DRUtil.isEmpty(response))
        {
            return false;
        }
        ViewNode rootNode = this.responseParser.parse(response);
        if (rootNode == null)
        {
            return false;
        }
        ArrayList<ViewNode> views = (ArrayList<ViewNode>) rootNode.getSubviews();        
        for (ViewNode viewNode : views)
        {
            getViews().put(viewNode.getName() , viewNode);
        }
        return true;
    }
    
    //从父容器中移除视图
    public final void removeView()
    {
      	((ViewGroup)view.getParent()).removeView(view);
    }
    
	//关闭pop
	public final void closeView(){
		// Only notifies the delegate with the current view; detaching it is left to removeView.
		getSdkInterface().didViewClose(view);
	}

	private void setContainer(RelativeLayout container) {
		this.container = container;
	}

	private RelativeLayout getContainer() {
		return container;
	}
	
	private int getViewId() {
		return viewId;
	}

	private void setViewId(int viewId) {
		this.viewId = viewId;
	}

	public final ViewBuilder getViewBuilder() {
		return viewBuilder;
	}

	private void setViewBuilder(ViewBuilder viewBuilder) {
		this.viewBuilder = viewBuilder;
	}

	public final View getView() {
		return view;
	}

	private void setView(View view) {
		this.view = view;
	}

	public final Context getContext() {
		return context;
	}

	private void setContext(Context context) {
		this.context = context;
	}

	private int getViewTag() {
		return viewTag;
	}

	private void setViewTag(int viewTag) {
		this.viewTag = viewTag;
	}
}
