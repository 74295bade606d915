/*
 * Robolectric test that plays the host app against a local AdServerStub serving the views
 * directory. It fakes mounted external storage and a connected Wi-Fi network, and points
 * Config.serverUrl at the started server. It then opens one view into a 320x400 container, waits
 * for didViewOpen, runs extra looper rounds for images, prints the view tree and finally asks for
 * the score. The volatile heard flag is the only state the callbacks share with the test thread:
 * callbacks set it, waitUntilHeard polls it, and it is cleared between the two waits. The server
 * is stopped in finally even when a step throws.
 */
package com.cyrevan.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrevan.callback.HttpRequest;
import com.cyrevan.callback.HttpUtil;
import com.cyrevan.config.Config;
import com.cyrevan.engine.ViewEngine;
import com.cyrevan.sdk.DRScoreInterface;
import com.cyrevan.sdk.DRSdkInterface;
import com.cyrevan.stubs.AdServerStub;
import com.cyrevan.util.Bounds;
import com.cyrevan.view.DrViewElement;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host app's part: starts the stand-in server, opens a view, prints its tree, then asks for the score.
 * mvn -q test -Dtest=OpenViewExample [-Dviews=example/views] [-DviewId=1]
 */
@RunWith(RobolectricTestRunner.class)
public class OpenViewExample {
	private static final String APP_KEY = "0123456789abcdef";

	/**
	 * Volatile so a write from whichever thread runs a callback is seen by the polling loop in
	 * waitUntilHeard.
	 */
	private volatile boolean heard = false;

	@Test
	public void openView() throws Exception {
		// The views directory comes from the views system property, defaulting to example/views
		// relative to the working directory.
		AdServerStub server = new AdServerStub(new File(System.getProperty("views", "example/views")), APP_KEY, 100);
		// A non-numeric viewId property throws NumberFormatException before anything starts.
		int viewId = Integer.parseInt(System.getProperty("viewId", "1"));

		// a host with external storage and a connected network
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// setup drives the activity through create, start and resume so it can host content views.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the connectivity service report an active, connected Wi-Fi network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		HttpRequest.setAppInfo(APP_KEY, "user-1");
		// start returns the server's base url; it is assigned before ViewEngine.open, as
		// Config.serverUrl expects the host to do.
		Config.serverUrl = server.start();
		try {
			RelativeLayout root = new RelativeLayout(activity);
			RelativeLayout container = new RelativeLayout(activity);
			// The inner 320 by 400 pixel container is what the view opens into; root only holds
			// it.
			root.addView(container, new RelativeLayout.LayoutParams(320, 400));
			activity.setContentView(root);

			ViewEngine.open(viewId, container, activity, new DRSdkInterface() {
				public void didViewOpen(View view) {
					System.out.println("didViewOpen: " + (view == null ? "null" : view.getClass().getSimpleName()));
					heard = true;
				}

				public void didViewClose(View view) {
					System.out.println("didViewClose");
				}

				public void didJumped(View view, Object data) {
					System.out.println("didJumped: " + data);
				}

				public void didClicked(View view, Object data) {
					System.out.println("didClicked: " + data);
				}

				public void didDataReceived(View view, int state) {
					System.out.println("didDataReceived: " + state);
				}

				public void didReported(View view, Object data) {
					System.out.println("didReported: " + data);
				}
			}, 7);
			// Only didViewOpen sets heard here; the other callbacks just print.
			waitUntilHeard();
			// Twenty rounds of idle, each at least 20 ms, give posted image work about 400 ms more
			// to land before printing.
			for (int i = 0; i < 20; i++) {
				idle(); // lets the images arrive
			}
			print(container, "");

			// Cleared so the second wait ends on the score callback rather than on the earlier
			// didViewOpen.
			heard = false;
			HttpUtil.requestScore(HttpRequest.buildGetScoreUrl(activity), new DRScoreInterface() {
				public void scoreResultCallback(int score) {
					System.out.println("scoreResultCallback: " + score);
					heard = true;
				}
			});
			waitUntilHeard();
		} finally {
			server.stop();
		}
	}

	/**
	 * Keeps running the main looper until a callback sets heard or 20000 ms pass; a timeout ends
	 * silently, so the test goes on without failing.
	 */
	private void waitUntilHeard() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (!heard && System.currentTimeMillis() < deadline) {
			idle();
		}
	}

	/**
	 * Runs every task queued on the main looper, then sleeps 20 ms so other threads can progress
	 * and post more work.
	 */
	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(20);
	}

	/**
	 * Prints the tree depth-first, indenting each level by two more spaces. A DrViewElement line
	 * adds its bind key, its frame as [left, top, width, height] and its data; TextView subclasses
	 * show their current text instead of getData, and ImageViews also show whether a drawable is
	 * set.
	 */
	private static void print(View view, String indent) {
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view instanceof DrViewElement) {
			DrViewElement element = (DrViewElement) view;
			Bounds frame = element.getFrame();
			line.append(" key=").append(element.getBindKey()).append(" frame=[").append(frame.left).append(", ")
					.append(frame.top).append(", ").append(frame.width).append(", ").append(frame.height).append("]");
			Object data = view instanceof TextView ? ((TextView) view).getText() : element.getData();
			line.append(" data=").append(data);
			if (view instanceof android.widget.ImageView) {
				line.append(" image=").append(((android.widget.ImageView) view).getDrawable() != null);
			}
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
