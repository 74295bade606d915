package com.cyrevan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cyrevan.SdkHost;
import com.cyrevan.config.Config;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListHtmlTest {
	@Rule
	public SdkHost host = new SdkHost();

	@Test
	public void htmlBridgeRunsActionsAndCallsBackWithData() throws Exception {
		ViewGroup main = (ViewGroup) host.open("[{'name':'main','type':'view','frame':['0','0','100%','100%'],'view':["
				+ "{'name':'web','type':'html','frame':['0','0','100%','100%'],'content':'" + Config.serverUrl + "/page.html'}]}]");
		WebPageView web = (WebPageView) main.getChildAt(0);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The action list is a JSON array of commands, URL-encoded so it can sit in the URL path.
		// The apostrophe makes the test cover encoding.
		String actions = URLEncoder.encode("[[\"set\",\"v\",\"it's here\"]]", "UTF-8");
		// A true result means the client took the drsdk URL itself rather than letting the WebView
		// load it.
		assertTrue(client.shouldOverrideUrlLoading(web, "drsdk://action/" + actions));
		assertEquals("it's here", SdkHost.variable(main, "v"));
		// Asks for the value of variable v to be passed to the page function show, as the
		// assertion after the idle call shows.
		assertTrue(client.shouldOverrideUrlLoading(web, "drsdk://data.data.v/show"));
		SdkHost.idle(0);
		// the page gets the URL-encoded value once loadUrl has decoded the javascript: URL
		assertEquals("javascript:show('it%27s+here')", Uri.decode(shadowOf(web).getLastLoadedUrl()));
		web.setData(null);
	}

	@Test
	public void tableShowsGroupedCellsAndRefreshesOnPull() throws Exception {
		ViewGroup main = (ViewGroup) host.open("[{'name':'main','type':'view','frame':['0','0','100%','100%'],'view':["
				+ "{'name':'list','type':'table','frame':['0','0','100%','100%'],'content':{'g1':[{'t':'a'},{'t':'b'}]},"
				+ "'event':{'hasitem':[['notify','hasitem']],'update':[['add','updates']]},"
				+ "'view':[{'name':'g1','type':'text','frame':['0','0','100%','20'],'content':'Group 1'}]},"
				+ "{'name':'none','type':'table','frame':['0','0','10','10'],'content':{},'event':{'noitem':[['notify','noitem']]}}]},"
				+ "{'name':'g1','type':'view','frame':['0','0','100%','40'],'view':[{'name':'t','type':'text','frame':['0','0','100','20']}]}]");
		// The layout has one table with items and one empty table. The host records two
		// didDataReceived reports, 0 and -1, before the view-open callback.
		assertEquals(Arrays.asList("didDataReceived 0", "didDataReceived -1", "didViewOpen view"), host.calls);
		PullRefreshListView list = (PullRefreshListView) main.getChildAt(0);
		ListAdapter adapter = list.getAdapter();
		// The single header row, plus the 'Group 1' row built from the g1 template, plus one row
		// each for cells a and b.
		assertEquals(1 + 3, adapter.getCount());
		// Position 0 is the header and 1 is the group row, so position 2 is cell a.
		View cell = adapter.getView(2, null, list);
		assertEquals("a", ((TextView) ((ViewGroup) cell).getChildAt(0)).getText().toString());

		// Resetting updates to 0 makes each later update event visible as a +1.
		SdkHost.run(main, "[['set','updates','0']]");
		pull(list);
		assertEquals("1", SdkHost.variable(main, "updates"));
		// A second pull before the ani command leaves updates at 1. After ['ani','main.list','4'],
		// a pull fires the event again.
		pull(list);
		assertEquals("1", SdkHost.variable(main, "updates"));
		SdkHost.run(main, "[['ani','main.list','4']]");
		pull(list);
		assertEquals("2", SdkHost.variable(main, "updates"));

		// A one-element array lets the anonymous observer record the callback.
		boolean[] changed = { false };
		((HeaderViewListAdapter) adapter).getWrappedAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changed[0] = true;
			}
		});
		// Changing the list's frame must notify the wrapped adapter's observers.
		SdkHost.run(list, "[['view','frame','0','0','50%','100%']]");
		assertTrue(changed[0]);
	}

	/**
	 * Simulates a downward drag at x=5: down at y=10, moves to 20 and 400, then up at 400, each
	 * event stamped with the current uptime.
	 */
	private static void pull(View list) {
		float[] ys = { 10, 20, 400, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			long now = SystemClock.uptimeMillis();
			list.onTouchEvent(MotionEvent.obtain(now, now, actions[i], 5, ys[i], 0));
		}
	}

	@Test
	public void carouselBuildsOneChildPerItemAndPlays() throws Exception {
		// Both items use the 'slide' template defined later; a duration of 0.01 makes playback
		// fast enough to wait for.
		ViewGroup main = (ViewGroup) host.open("[{'name':'main','type':'view','frame':['0','0','100%','100%'],'view':["
				+ "{'name':'car','type':'inter','frame':['0','0','100','50'],'duration':'0.01',"
				+ "'content':[{'type':'slide','n':'1'},{'type':'slide','n':'2'}],'event':{'hasitem':[['notify','hasitem']]}},"
				+ "{'name':'empty','type':'inter','frame':['0','0','100','50'],'content':[],'event':{'noitem':[['notify','noitem']]}}]},"
				+ "{'name':'slide','type':'view','frame':['0','0','100%','100%'],'view':[{'name':'n','type':'text','frame':['0','0','50','20']}]}]");
		assertEquals(Arrays.asList("didDataReceived 0", "didDataReceived -1", "didViewOpen view"), host.calls);
		AutoPlayLayout car = (AutoPlayLayout) main.getChildAt(0);
		assertEquals(2, car.getChildCount());
		// The second child's text view shows that item's n value, "2".
		assertEquals("2", ((TextView) ((ViewGroup) car.getChildAt(1)).getChildAt(0)).getText().toString());
		// Records which child is visible now, so the wait below can watch for the other one to
		// appear.
		int shown = car.getChildAt(0).getVisibility() == View.VISIBLE ? 0 : 1;
		SdkHost.run(main, "[['ani','main.car','8']]");
		SdkHost.waitFor(() -> car.getChildAt(1 - shown).getVisibility() == View.VISIBLE);

		// closing the view stops the carousel's timer
		SdkHost.run(main, "[['view','close','main']]");
		SdkHost.idle(0);
		Thread.sleep(60);
		// 60 ms covers six 10 ms periods, so a still-running timer would leave work on the main
		// looper.
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());

		// new items replace the old children
		car.setData(new ArrayList(Collections.singletonList(Collections.singletonMap("type", "slide"))));
		// The carousel drops from two children to the one new item.
		assertEquals(1, car.getChildCount());
	}
}
