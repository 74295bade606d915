/*
 * Extends ListView with a hidden header row that the user drags down to start a refresh. setStyle
 * builds the header once; setData then installs a GroupedAdapter over a Map, restarts the hasitem
 * or noitem action, and enables pulling when an update action exists. onScroll records the first
 * visible position, and a pull only starts while that position is the header. Dragging moves
 * nowstate among DONE, PULL_TO_REFRESH and RELEASE_TO_REFRESH; releasing in RELEASE_TO_REFRESH
 * enters REFRESHING and restarts the update action until markRefreshed returns to DONE. setStyle
 * must run before setData, which writes to the header's time text.
 */
package com.cyrevan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrevan.action.ActionContext;
import com.cyrevan.callback.ResponseCallback;
import com.cyrevan.download.DensityUtils;
import com.cyrevan.download.DownloadNotification;
import com.cyrevan.engine.SdkContext;
import com.cyrevan.util.Bounds;
import com.cyrevan.util.DRUtil;
import com.cyrevan.view.assist.ViewNode;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 下拉刷新扩展
 */
public final class PullRefreshListView extends ListView implements
		OnScrollListener, ResponseCallback,DrViewElement {

	/**
	 * 顶部线性布局
	 */
	private LinearLayout mheadOutLL;
	/**
	 * 刷新显示的文字
	 */
	private TextView mRefreshText;
	/**
	 * 刷新顶部布局上面显示的时间
	 */
	private TextView mRefreshTime;

	/**
	 * 当前状态是否可以下拉
	 */
	private boolean moverScroll;
	/**
	 * 开始时的点击点
	 */
	private int mStartY;
	/**
	 * 松开 的状态标记
	 */
	private static final int RELEASE_TO_REFRESH = 0;
	/**
	 * 下拉刷新的状态标记
	 */
	private static final int PULL_TO_REFRESH = 1;
	/**
	 * 正在刷新的状态标记
	 */
	private final static int REFRESHING = 2;
	/**
	 * 完成的状态标记
	 */
	private final static int DONE = 3;
	/**
	 * 暂不操作的状态标志
	 */
	private final static int HOLD = 4;
	/**
	 * 当前状态
	 */
	private int nowstate;
	/**
	 * 加载由箭头到刷新的动画
	 */
	private RotateAnimation anim;
	/**
	 * 加载由刷新到箭头的动画
	 */
	private RotateAnimation animationDown;
	/**
	 * 下拉刷新图标
	 */
	private ImageView downloadImageView;
	/**
	 * 刷新的progressbar
	 */
	private ProgressBar progressBar;
	/**
	 * 标记动画
	 */
	private boolean isfunc;
	/**
	 * Measured pixel height of the header; its negative is the top padding that hides the header
	 * completely.
	 */
	private int mHeadHeight;
	/**
	 * 当前顶部显示的item的位置
	 */
	private int firstLocation;
	private final static String TAG = "DRListView";

	private Context context;

	/**
	 * 是否支持下啦 默认不支持 支持后变量为true
	 */
	private boolean isenabledpulltorefresh;

	/**
	 * 是否在顶部
	 */
	public boolean atTop = false;

	private Bounds frame = new Bounds();

	/**
	 * Maps the action names looked up here (loadscript, hasitem, noitem, update) to ActionContext
	 * values; while null, those actions are skipped.
	 */
	private Map attributes = null;

	private SdkContext loader = null;

	private Object data = null;

	private ViewNode style = null;

	private String bindKey = null;

	/**
	 * 添加的所有视图
	 */
	private Map viewsByKey = null;

	/**
	 * Created by setData when the attributes hold an update action, and restarted through
	 * fireRefresh on release.
	 */
	private RefreshCallback refreshCallback;

	/**
	 * The header is not built here; setStyle builds it on its first call, and touch handling and
	 * header updates rely on it.
	 */
	public PullRefreshListView(Context context) {
		super(context);
		this.context = context;
		viewsByKey = new HashMap();

	}

	/**
	 * 初始化
	 * 
	 * @param cont
	 */
	private void initHeader(Context cont) {
		// A transparent cache color hint keeps the list's scroll cache from painting an opaque
		// background behind the rows.
		setCacheColorHint(cont.getResources().getColor(
				android.R.color.transparent));
		mheadOutLL = new LinearLayout(cont);
		RelativeLayout rl = new RelativeLayout(cont);
		LinearLayout line1 = new LinearLayout(cont);
		// Id 10 is the anchor that the arrow icon and the progress bar are placed LEFT_OF, so the
		// text block stays centered with the icons beside it.
		line1.setId(10);
		{
            line1.setOrientation(LinearLayout.VERTICAL);
		    mRefreshText= new TextView(cont);
		    mRefreshText.setText("下拉刷新");
            mRefreshText.setTextSize(12);
            mRefreshText.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mRefreshTime= new TextView(cont);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params2.setMargins(0, DensityUtils.dip2px(context, 3), 0, 0);
            mRefreshTime.setTextSize(12);
            mRefreshTime.setLayoutParams(params2);
            line1.addView(mRefreshText);
            line1.addView(mRefreshTime);
		}
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		line1.setLayoutParams(params);
		line1.setGravity(Gravity.CENTER);

		downloadImageView = new ImageView(cont);
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params4.addRule(RelativeLayout.CENTER_VERTICAL);
		params4.addRule(RelativeLayout.LEFT_OF, 10);
		// setMargins gives a -35dp left margin; the next line then replaces only the right margin
		// with 10dp.
		params4.setMargins(DensityUtils.dip2px(context, -35), 0, 0, 0);
		params4.rightMargin=DensityUtils.dip2px(cont, 10);
		downloadImageView.setMinimumWidth(70);
		downloadImageView.setMinimumHeight(50);
        downloadImageView.setMaxHeight(DensityUtils.dip2px(cont, 36));
		downloadImageView.setLayoutParams(params4);

		progressBar = new ProgressBar(cont);
		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params5.width=DensityUtils.dip2px(context, 30);
		params5.height=DensityUtils.dip2px(context, 30);
		// Placed like the arrow but with a -40dp left margin, so the 30dp bar takes the arrow's
		// spot when REFRESHING swaps them.
		params5.setMargins(DensityUtils.dip2px(context, -40), 0, 0, 0);
		params5.addRule(RelativeLayout.CENTER_VERTICAL);
		params5.addRule(RelativeLayout.LEFT_OF, 10);
		params5.rightMargin=DensityUtils.dip2px(cont, 10);
		// INVISIBLE still reserves the bar's space; updateHeaderState later switches it to GONE or
		// VISIBLE.
		progressBar.setVisibility(View.INVISIBLE);
		progressBar.setLayoutParams(params5);

		rl.addView(line1);
		rl.addView(downloadImageView);
		rl.addView(progressBar);

		// The header's height comes from this fixed 60dp row, so mHeadHeight below is that height
		// in pixels.
		rl.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,DensityUtils.dip2px(context, 60)));
		mheadOutLL.addView(rl);
		mheadOutLL.setGravity(Gravity.BOTTOM);
		// Flips the arrow 180 degrees about its center in 250ms; fillAfter holds it flipped until
		// animationDown turns it back in 200ms.
		anim = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
	    anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(250);
		anim.setFillAfter(true);
		animationDown = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animationDown.setInterpolator(new LinearInterpolator());
		animationDown.setDuration(200);
		animationDown.setFillAfter(true);
		// 测量顶部布局
		ViewGroup.LayoutParams lp = mheadOutLL.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 is UNSPECIFIED with size 0, so the header is measured at its natural
		// size before it has a parent.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
		int lpHeight = lp.height;
		int childHeightSpec;
		// The default WRAP_CONTENT height is negative, so the UNSPECIFIED branch is taken here.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec
					.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		mheadOutLL.measure(childWidthSpec, childHeightSpec);
		// 得到顶部布局的高度
		mHeadHeight = mheadOutLL.getMeasuredHeight();
		// 把他偏移顶部一个偏移量 完全隐藏
		mheadOutLL.setPadding(0, -1*mHeadHeight, 0, 0);
        mheadOutLL.invalidate();
        //添加顶部
        addHeaderView(mheadOutLL,null,false);
		// The header becomes list position 0, so onScroll reporting first visible item 0 means the
		// header row is at the top, the condition for starting a pull.
		setOnScrollListener(this);
		{
		    // Pulling stays off until setData finds an update action, so a list without one
		    // scrolls normally.
		    nowstate=DONE;
	        isenabledpulltorefresh=false;
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(isenabledpulltorefresh){
			atTop = firstLocation == 0;
			switch (event.getAction()) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// 当当前不是正在刷新和 暂不操作状态
				if (nowstate != REFRESHING && nowstate != HOLD) {
					// PULL_TO_REFRESH is checked first and becomes DONE, so the RELEASE_TO_REFRESH
					// branch below cannot also fire for the same release.
					if (nowstate == PULL_TO_REFRESH) {
						// 下拉距离不足时松开，回到完毕状态
						nowstate = DONE;
						updateHeaderState();
						DownloadNotification.logVerbose(TAG, "由下拉刷新状态，到done状态");
					}
					if (nowstate == RELEASE_TO_REFRESH) {
						// 非结束状态的时候处于松开状态为正在刷新状态
						nowstate = REFRESHING;
						updateHeaderState();
						// The header shows the spinner before the update action restarts; the list
						// stays REFRESHING until markRefreshed.
						fireRefresh();
						DownloadNotification.logVerbose(TAG, "由松开刷新状态，到done状态");
					}
				}

				// Clearing moverScroll makes the next gesture record a new mStartY.
				isfunc = false;
				moverScroll = false;// 当前状态无任何操作
				break;
			case MotionEvent.ACTION_DOWN:
				// 点击时且当前在headoutll 头部 且没有开始的标志
				if (firstLocation == 0 && !moverScroll) {
					moverScroll = true;
					mStartY = (int) event.getY();
					DownloadNotification.logVerbose(TAG, "在down时候记录当前位置");
				}
				break;
	
			case MotionEvent.ACTION_MOVE:
				int tmpY = (int) event.getY();
				// If the list reaches the header during a drag, the start point is taken from this
				// move, so the pull distance counts from where the top was reached.
				if (!moverScroll && firstLocation == 0) {
					DownloadNotification.logVerbose(TAG, "在move时候记录下位置");
					moverScroll = true;
					mStartY = tmpY;
				}
				// 如果不是正在刷新状态、当前处于点击下拉状态、和非暂时的操作状态
				if (nowstate != REFRESHING && moverScroll && nowstate != HOLD) {
					// 当前处于松开刷新状态
					if (nowstate == RELEASE_TO_REFRESH) {
						// Keeps the header row pinned at the top while the user drags.
						setSelection(0);
						// Distance is divided by 3 with integer division as drag resistance. With
						// mHeadHeight 120, a 300px drag gives 100, below 120, so the state drops
						// back to PULL_TO_REFRESH; moving back to or above the start point gives
						// DONE.
						if (((tmpY - mStartY) / 3 < mHeadHeight)
								&& (tmpY - mStartY) > 0) {
							// 下拉距离未达到头部高度时转为下拉刷新
							nowstate = PULL_TO_REFRESH;
							updateHeaderState();
							DownloadNotification.logVerbose(TAG,
									"由松开刷新状态转变到下拉刷新状态");
						} else if (tmpY - mStartY <= 0) {
							nowstate = DONE;
							updateHeaderState();
							DownloadNotification.logVerbose(TAG,
									"由松开刷新状态转变到done状态");
						}
					}
					// 当前处于下拉刷新状态
					if (nowstate == PULL_TO_REFRESH) {
						setSelection(0);
						// With mHeadHeight 120, a 360px drag gives 360/3 = 120, which reaches the
						// threshold and switches to RELEASE_TO_REFRESH; 357px gives 119 and stays
						// pulling.
						if (((tmpY - mStartY) / 3) >= mHeadHeight) {
							// 滑动距离达到mhandheight时进入松开刷新的状态
							nowstate = RELEASE_TO_REFRESH;
							// Marks that the arrow has been flipped, so a later return to
							// PULL_TO_REFRESH plays animationDown to turn it back.
							isfunc = true;
							updateHeaderState();
							DownloadNotification.logVerbose(TAG,
									"由done或者下拉刷新状态转变到松开刷新");
						} else if (tmpY - mStartY <= 0) {
							// 由下拉刷新转变到完毕状态 headoutll 隐藏起来
							nowstate = DONE;
							updateHeaderState();
							DownloadNotification.logVerbose(TAG,
									"由DOne或者下拉刷新状态转变到done状态");
						}
					}
	
					// A DONE gesture that moves down becomes PULL_TO_REFRESH here, and the padding
					// update below runs in the same event.
					if (nowstate == DONE) {
						if (tmpY - mStartY > 0) {
							// 点击向下拉当前处于done状态的时候设置为下拉状态
							nowstate = PULL_TO_REFRESH;
							updateHeaderState();
						}
					}
	
					// With mHeadHeight 120 and a 150px drag, top padding is -120 + 50 = -70, so
					// 50px of the header show.
					if (nowstate == PULL_TO_REFRESH) {
						// 头部随下拉距离露出
						mheadOutLL.setPadding(0, -1 * mHeadHeight
								+ (tmpY - mStartY) / 3, 0, 0);
					}
					// Same formula as above; once the drag passes three times the header height
					// the padding turns positive and pushes the header further down.
					if (nowstate == RELEASE_TO_REFRESH) {
		
						mheadOutLL.setPadding(0, (tmpY - mStartY) / 3
								- mHeadHeight, 0, 0);
					}
				}
			  break;
			}
		}
		// Touches always reach ListView as well, so normal scrolling and clicks keep working
		// during a pull.
		return super.onTouchEvent(event);
	}

	/**
	 * 修改顶部的状态显示
	 * 
	 */
	private void updateHeaderState() {
		// Only updates visuals and header padding for the current nowstate; callers assign
		// nowstate first.
		switch (nowstate) {
		case RELEASE_TO_REFRESH:
			downloadImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			mRefreshText.setVisibility(View.VISIBLE);
			mRefreshTime.setVisibility(View.VISIBLE);
			downloadImageView.clearAnimation();
			// Clearing first restarts the flip from 0 degrees even if an earlier animation still
			// holds its end pose.
			downloadImageView.startAnimation(anim);

			mRefreshText.setText("松开刷新");
			mRefreshText.setTextColor(Color.parseColor("#74797F"));

			DownloadNotification.logVerbose(TAG, "当前状态，松开刷新");
			break;
		case HOLD:
			// HOLD changes nothing here, and onTouchEvent also skips release and move handling
			// while in it.
			break;
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			mRefreshText.setVisibility(View.VISIBLE);
			mRefreshTime.setVisibility(View.VISIBLE);
			downloadImageView.clearAnimation();
			downloadImageView.setVisibility(View.VISIBLE);
			// 是由RELEASE_To_REFRESH状态转变来的
			if (isfunc) {
				isfunc = false;
				downloadImageView.clearAnimation();
				downloadImageView.startAnimation(animationDown);
			}
			mRefreshText.setText("下拉刷新");
            mRefreshText.setTextColor(Color.parseColor("#74797F"));
			DownloadNotification.logVerbose(TAG, "当前状态，下拉刷新");
			break;
		case REFRESHING:
			// Zero padding shows the whole header while the spinner runs.
			mheadOutLL.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			downloadImageView.clearAnimation();
			downloadImageView.setVisibility(View.GONE);

			mRefreshText.setText("正在刷新...");
            mRefreshText.setTextColor(Color.parseColor("#74797F"));
			mRefreshTime.setVisibility(View.VISIBLE);
			DownloadNotification.logVerbose(TAG, "当前状态,正在刷新...");
			break;
		case DONE:
			// Restores the negative padding that hides the header again.
			mheadOutLL.setPadding(0, -1 * mHeadHeight, 0, 0);

			progressBar.setVisibility(View.GONE);

			downloadImageView.clearAnimation();
			mRefreshText.setText("下拉刷新");
			mRefreshText.setTextColor(Color.parseColor("#74797F"));
			mRefreshTime.setVisibility(View.VISIBLE);
			DownloadNotification.logVerbose(TAG, "当前状态，done");
			break;
		}
	}
	/**
	 * 当刷新完成后调用该方法
	 * 
	 */
	public void markRefreshed() {
		// Until this runs, onTouchEvent ignores pulls because nowstate stays REFRESHING.
		nowstate = DONE;
		mRefreshTime.setText("最近更新:" + new Date().toLocaleString());
        mRefreshTime.setTextColor(Color.parseColor("#74797F"));
		updateHeaderState();
		setSelection(0);
	}

	private void fireRefresh() {
		if (refreshCallback != null) {
			refreshCallback.trigger();
		}
	}

	/**
	 * Measures a view at its natural size with the same specs that the header measurement in
	 * initHeader uses.
	 */
	private static void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec
					.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Keeps firstLocation current; position 0 is the header row, which onTouchEvent checks before
	 * starting a pull.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 记录当前第一个可见item的位置
		this.firstLocation = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * 网络下载图片的回调
	 * 
	 */
	@Override
	public void onSuccess(int status, String url, Object response) {
		// 请求成功的状态码
		if (status == 200) {
			// Only a 200 status with a body updates the arrow icon; the body is cast to Bitmap, so
			// any other type throws ClassCastException.
			if (response != null) {
				downloadImageView.setImageBitmap((Bitmap) response);
			}
		}
	}

	/**
	 * 下载失败后回调
	 * 
	 */
	@Override
	public void onFailure(int error, Throwable e) {
		DownloadNotification.logError(TAG, "DRListView head image request failure:"
				+ e);
	}

	@Override
	public void refresh() {
		DRUtil.dispatchOrientation(this);
	}

	@Override
	public void runLoadScript() {
		// Without attributes there is no loadscript action to restart.
		if (attributes == null) {
			return;
		}
		ActionContext q = null;
		if ((q = (ActionContext) attributes.get("loadscript")) != null) {
			q.restart();
		}
	}

	@Override
	public void setData(Object data) {
		// Data equal to the current value returns early, so hasitem or noitem and the adapter are
		// not redone; null data is stored and then ignored.
		if (this.data != null && data != null && this.data.equals(data)) {
			return;
		}
		this.data = data;
		// Only a Map is shown; other data is kept for getData but changes nothing else.
		if (data instanceof Map) {
			Map map = (Map) data;
			if (attributes != null) {
				ActionContext q = null;
				// An empty map restarts noitem, a non-empty one hasitem.
				if (map.size() > 0) {
					if ((q = (ActionContext) attributes.get("hasitem")) != null) {
						q.restart();
					}
				} else {
					if ((q = (ActionContext) attributes.get("noitem")) != null) {
						q.restart();
					}
				}

				// Once enabled, pulling stays on; each later setData with an update action
				// replaces the callback.
				if ((q = (ActionContext) attributes.get("update")) != null) {
					refreshCallback = new RefreshCallback(this, q);
					isenabledpulltorefresh = true;
				}
			}
			// A new adapter is built for each accepted data value.
			GroupedAdapter adapter = new GroupedAdapter(this, map);
	        applyAdapter(adapter);
			try {
				// Fetches the header icon with this view as the callback; any exception, including
				// one from a null loader or style, is only logged.
				loader.getStore().loadImage(style.getRefreshUrl(), this);
			} catch (Exception e) {
				DownloadNotification.logError(TAG, e + "");
			}
		}
	}

	private void applyAdapter(BaseAdapter adapter){
	    // Stamps the header's time text, so initHeader must already have run through setStyle.
	    mRefreshTime.setText("最近更新:" + new Date().toLocaleString());
        mRefreshTime.setTextColor(Color.parseColor("#74797F"));
        // Because a header was added, ListView wraps this adapter in a HeaderViewListAdapter,
        // which setFrame unwraps.
        super.setAdapter(adapter);
	}

	@Override
	public Object getData() {
		return data;
	}

	@Override
	public void setStyle(ViewNode style) {
		// An equal style skips restyling; the header is created only on the first call that passes
		// this check.
		if (this.style != null && this.style.equals(style)) {
			return;
		}
		this.style = style;
		DRUtil.applyViewStyle(this, style);
		if (mheadOutLL == null) {
			initHeader(context);
		}
	}

	@Override
	public ViewNode getStyle() {
		return style;
	}

	@Override
	public void addView(View child) {
		// Children are stored in viewsByKey by bind key instead of being attached, so each must be
		// a DrViewElement; a repeated key replaces the earlier view.
		if (child != null) {
			viewsByKey.put(((DrViewElement) child).getBindKey(), child);
		}
	}

	@Override
	public void setBindKey(String bindKey) {
		this.bindKey = bindKey;
	}

	@Override
	public String getBindKey() {
		return bindKey;
	}

	@Override
	public void setLoader(SdkContext loader) {
		this.loader = loader;
	}

	@Override
	public SdkContext getLoader() {
		return loader;
	}

	@Override
	public void setAttributes(Map attrs) {
		this.attributes = attrs;
	}

	@Override
	public Map getAttributes() {
		return attributes;
	}

	@Override
	public void setFrame(Bounds frame) {
		// The GroupedAdapter is refreshed only after the new bounds are applied to this view.
		this.frame = frame;
		DRUtil.setLayoutRect(this, frame);
		if (getAdapter() != null) {
			// 有头部视图时getAdapter()返回的是HeaderViewListAdapter包装
			ListAdapter adapter = getAdapter() instanceof HeaderViewListAdapter
					? ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter() : getAdapter();
			if (adapter instanceof GroupedAdapter) {
				((GroupedAdapter) adapter).refresh();
			}
		}
	}

	/**
	 * Returns the live map that addView fills, not a copy.
	 */
	public Map getViewsByKey() {
		return viewsByKey;
	}

	@Override
	public Bounds getFrame() {
		return frame;
	}
}
