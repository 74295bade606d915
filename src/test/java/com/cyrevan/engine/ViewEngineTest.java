/*
 * Tests ViewEngine.open and view closing. TREE's main node has a text child, a load event that
 * sets a, a start event that starts a repeating tick timer, and a close event that closes main;
 * the second node, other, is never opened. The tests check what reaches the container, the
 * delegate calls recorded by SdkHost, that the progress dialog has been dismissed, and that a
 * saved tree is reused.
 */
package com.cyrevan.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrevan.SdkHost;
import com.cyrevan.view.SimpleView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewEngineTest {
	@Rule
	public SdkHost host = new SdkHost();

	/**
	 * Only the node named main is opened; the close test runs its start and close events by name.
	 */
	private static final String TREE = "[{'name':'main','type':'view','frame':['0','0','100%','100%'],"
			+ "'view':[{'name':'title','type':'text','frame':['0','0','100','20'],'content':'hi'}],"
			+ "'event':{'load':[['set','a','1']],'start':[['set','n','0'],['timer','true','t','5','5','tick']],'close':[['view','close','main']],"
			+ "'tick':[['add','n']]}},{'name':'other','type':'view'}]";

	@Test
	public void opensTheMainNodeIntoTheContainer() throws Exception {
		View view = host.open(TREE);
		// Success delivers didViewOpen only, and by that point the load event has already set a.
		assertEquals(Collections.singletonList("didViewOpen view"), host.calls);
		assertTrue(view instanceof SimpleView);
		assertEquals("hi", ((TextView) ((SimpleView) view).getChildAt(0)).getText().toString());
		assertEquals("1", SdkHost.variable(view, "a"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void reportsNullForUnknownViewOrTreeWithoutMain() throws Exception {
		// An id with no served file, a tree without main, and an empty body each still report
		// didViewOpen with null.
		assertEquals(null, host.open(999999999));
		assertEquals(Collections.singletonList("didViewOpen null"), host.calls);
		assertEquals(null, host.open("[{'name':'other','type':'view'}]"));
		assertEquals(Collections.singletonList("didViewOpen null"), host.calls);
		assertEquals(null, host.open(""));
		assertEquals(Collections.singletonList("didViewOpen null"), host.calls);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void refusesWithoutContainerDelegateOrNetwork() {
		RelativeLayout container = new RelativeLayout(host.activity);
		// A null container or null delegate ends open with no callback at all, while a missing
		// network still reports null.
		ViewEngine.open(1, null, host.activity, host, 0);
		ViewEngine.open(1, container, host.activity, null, 0);
		assertEquals(0, host.calls.size());
		ConnectivityManager cm = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		ViewEngine.open(1, container, host.activity, host, 0);
		assertEquals(Collections.singletonList("didViewOpen null"), host.calls);
	}

	@Test
	public void reopensFromTheSavedCopyWithinTheRefreshWindow() throws Exception {
		host.file("5.json", TREE);
		host.open(5);
		// The served file is deleted, so the second open can succeed only from the copy saved by
		// the first.
		assertTrue(new File(host.folder, "5.json").delete());
		// Drains the services started by the first open, so the later check sees only those of the
		// second open.
		while (shadowOf(host.activity).getNextStartedService() != null) {
		}
		View again = host.open(5);
		assertEquals(Collections.singletonList("didViewOpen view"), host.calls);
		assertTrue(again instanceof SimpleView);
		// the rest of the open ran too: the progress dialog and the host's ProcessService
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(host.activity.getPackageName() + ".ProcessService",
				shadowOf(host.activity).getNextStartedService().getAction());
	}

	@Test
	public void closeStopsTimersTellsDelegateAndRemovesTheView() throws Exception {
		View view = host.open(TREE);
		// Runs main's start event, which sets n to 0 and starts the ticking timer.
		SdkHost.run(view, "[['view','script','main','start']]");
		SdkHost.waitFor(() -> !"0".equals(SdkHost.variable(view, "n")));
		SdkHost.run(view, "[['view','script','main','close']]");
		assertEquals(Arrays.asList("didViewOpen view", "didViewClose"), host.calls);
		assertEquals(0, host.container.getChildCount());
		// A count that stays the same over 60 ms shows the timer stopped when the view closed.
		SdkHost.idle(0);
		Object ticks = SdkHost.variable(view, "n");
		SdkHost.idle(60);
		assertEquals(ticks, SdkHost.variable(view, "n"));
		// Closing again through the engine reports didViewClose once more, as the third entry.
		SdkHost.engine(view).closeView();
		assertEquals("didViewClose", host.calls.get(2));
	}
}
