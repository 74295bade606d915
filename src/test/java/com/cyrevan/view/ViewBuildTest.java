/*
 * Robolectric tests for building views from JSON-like layouts opened through SdkHost. The first
 * test lays out one view of each type. It checks the class of each child, frames derived from
 * plain, negative and percent values times Config.scale, background and text styling, format
 * substitution, and the web view's URL. It also checks image and animation loading, including a
 * late image that arrives after a rebind. The second test checks that map content reaches children
 * by name, including through a child named '*', and that the loadscript event runs.
 */
package com.cyrevan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrevan.SdkHost;
import com.cyrevan.callback.HttpRequest;
import com.cyrevan.config.Config;
import com.cyrevan.storage.FileStore;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewBuildTest {
	@Rule
	public SdkHost host = new SdkHost();

	@Test
	public void buildsEachViewTypeWithItsFrameStyleAndContent() throws Exception {
		// The three names for one picture give the image and animation views separate URLs to
		// fetch.
		Files.copy(Paths.get("example/views/logo.png"), new File(host.folder, "logo.png").toPath());
		Files.copy(Paths.get("example/views/logo.png"), new File(host.folder, "logo2.png").toPath());
		Files.copy(Paths.get("example/views/logo.png"), new File(host.folder, "logo3.png").toPath());
		String url = Config.serverUrl;
		// A frame is left, top, width, height. A negative width means the parent's width minus
		// that amount, a negative left is measured from the right edge, and 'center' centres the
		// view in its parent.
		ViewGroup main = (ViewGroup) host.open("[{'name':'main','type':'view','frame':['0','0','100%','100%'],'view':["
				+ "{'name':'v','type':'view','frame':['10','20','-20','50%'],'background':{'color':'#FF0000'},'border':'2,#00FF00','radius':'4'},"
				+ "{'name':'t','type':'text','frame':['-100','0','90','30'],'content':'hello','align':'right','font-size':'14',"
				+ "'color':'#0000FF','font-style':{'style':'1'},'padding':['1','2','3','4']},"
				+ "{'name':'i','type':'image','frame':['0','0','16','16'],'content':'" + url + "/logo.png'},"
				+ "{'name':'an','type':'animation','frame':['0','0','16','16'],'duration':'0.01','content':['" + url
				+ "/logo.png','" + url + "/logo2.png']},"
				+ "{'name':'m','type':'media','frame':['0','0','16','16']},"
				+ "{'name':'h','type':'html','frame':['0','0','16','16'],'content':'" + url + "/page.html'},"
				+ "{'name':'tb','type':'table','frame':['0','0','16','16']},"
				+ "{'name':'in','type':'inter','frame':['0','0','16','16']},"
				+ "{'name':'tf','type':'textfield','frame':['0','0','16','16'],'hint':'name'},"
				+ "{'name':'c','type':'view','frame':['0','0','50','50'],'center':'true'},"
				+ "{'name':'f','type':'text','frame':['0','0','0','0'],'content':'x','format':'[#{sdk.appid}]'}]}]");
		// Eleven expected classes in layout order. Both 'c' and 'f' reuse classes from earlier
		// entries.
		Class[] types = { SimpleView.class, TextView2.class, RemoteImageView.class, AnimationView.class, VideoView2.class,
				WebPageView.class, PullRefreshListView.class, AutoPlayLayout.class, TextInputView.class, SimpleView.class,
				TextView2.class };
		assertEquals(types.length, main.getChildCount());
		for (int i = 0; i < types.length; i++) {
			assertEquals(types[i], main.getChildAt(i).getClass());
		}
		float s = Config.scale;
		float w = ((DrViewElement) main).getFrame().width;
		float h = ((DrViewElement) main).getFrame().height;
		assertEquals(320, w, 0.01);
		// With w=320, view v gets left 10s, top 20s, width 320-20s and height h/2.
		assertFrame(main.getChildAt(0), 10 * s, 20 * s, w - 20 * s, h / 2);
		assertFrame(main.getChildAt(1), w - 100 * s, 0, 90 * s, 30 * s);
		// The centred 50x50 view's left is (320-50s)/2.
		assertFrame(main.getChildAt(9), (w - 50 * s) / 2, (h - 50 * s) / 2, 50 * s, 50 * s);
		// The margin is the scaled left value truncated to an int.
		assertEquals((int) (10 * s), ((RelativeLayout.LayoutParams) main.getChildAt(0).getLayoutParams()).leftMargin);

		GradientDrawable background = (GradientDrawable) main.getChildAt(0).getBackground();
		assertEquals(Color.RED, background.getColor().getDefaultColor());
		// Radius '4' is multiplied by the scale.
		assertEquals(4 * s, background.getCornerRadius(), 0.01);

		TextView t = (TextView) main.getChildAt(1);
		assertEquals("hello", t.getText().toString());
		assertEquals(Gravity.RIGHT, t.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		// Font-size 14 is expected back unscaled.
		assertEquals(14, t.getTextSize(), 0.01);
		assertEquals(Color.BLUE, t.getCurrentTextColor());
		// Font-style {'style':'1'} gives underlined text.
		assertTrue(t.getPaint().isUnderlineText());
		// Padding is given as ['1','2','3','4'], and the left padding is expected to be the second
		// value, 2, times the scale.
		assertEquals((int) (2 * s), t.getPaddingLeft());
		// The format '[#{sdk.appid}]' replaces content 'x' with the low id in brackets. Without a
		// color key, the text stays black.
		assertEquals("[" + HttpRequest.getLowId() + "]", ((TextView) main.getChildAt(10)).getText().toString());
		assertEquals(Color.BLACK, ((TextView) main.getChildAt(10)).getCurrentTextColor());
		assertEquals("name", ((TextView) main.getChildAt(8)).getHint().toString());
		assertEquals(url + "/page.html", shadowOf((WebPageView) main.getChildAt(5)).getLastLoadedUrl());

		RemoteImageView image = (RemoteImageView) main.getChildAt(2);
		SdkHost.waitFor(() -> image.getDrawable() != null);
		// rebound while the first item's image is on its way: the late image is not shown
		image.setData(Collections.singletonMap("image", url + "/logo3.png"));
		image.setData(Collections.singletonMap("image", url + "/missing.png"));
		// After logo3 has been stored, the view still shows an empty bitmap, because the later
		// missing.png binding replaced the request.
		SdkHost.waitFor(() -> FileStore.loadBitmap(url + "/logo3.png") != null);
		assertEquals(null, ((BitmapDrawable) image.getDrawable()).getBitmap());
		AnimationView animation = (AnimationView) main.getChildAt(3);
		SdkHost.waitFor(() -> animation.getDrawable() != null);
		java.util.Set<Bitmap> shown = new java.util.HashSet<>();
		// Four 10 ms steps at a 0.01 s duration are enough for both frames to be shown.
		for (int k = 0; k < 4; k++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			shown.add(((BitmapDrawable) animation.getDrawable()).getBitmap());
		}
		assertEquals(2, shown.size());
	}

	/**
	 * Compares the view's frame bounds with the expected values, allowing 0.01 of drift for float
	 * scaling.
	 */
	private static void assertFrame(View view, float left, float top, float width, float height) {
		com.cyrevan.util.Bounds frame = ((DrViewElement) view).getFrame();
		assertEquals(left, frame.left, 0.01);
		assertEquals(top, frame.top, 0.01);
		assertEquals(width, frame.width, 0.01);
		assertEquals(height, frame.height, 0.01);
	}

	@Test
	public void mapDataReachesChildrenByNameAndRunsLoadscript() throws Exception {
		// The content map binds 'name' to the child text named name. The child named '*' passes
		// the same map on, so its inner 'title' shows "Dr".
		ViewGroup main = (ViewGroup) host.open("[{'name':'main','type':'view','frame':['0','0','100','100'],"
				+ "'content':{'name':'Ann','title':'Dr'},'event':{'loadscript':[['set','bound','yes']]},'view':["
				+ "{'name':'name','type':'text','frame':['0','0','50','20']},"
				+ "{'name':'*','type':'view','frame':['0','20','50','20'],'view':[{'name':'title','type':'text','frame':['0','0','50','20']}]}]}]");
		assertEquals("Ann", ((TextView) main.getChildAt(0)).getText().toString());
		assertEquals("Dr", ((TextView) ((ViewGroup) main.getChildAt(1)).getChildAt(0)).getText().toString());
		// The loadscript event has run once the content has been bound.
		assertEquals("yes", SdkHost.variable(main, "bound"));
	}
}
