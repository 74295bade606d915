/*
 * A JUnit rule that sets up the Android host for each test. before() mounts external storage,
 * builds an activity, reports a connected Wi-Fi network, and creates a temporary folder that
 * AdServerStub serves; Config.serverUrl then points at that server, and after() stops it. The
 * class also acts as the SDK delegate and records each callback as a string in calls, so tests can
 * compare exact sequences. open() serves a tree, opens it through ViewEngine, and pumps the main
 * looper until didViewOpen arrives. run() executes a JSON script on a view through ActionContext.
 */
package com.cyrevan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyrevan.action.ActionContext;
import com.cyrevan.callback.HttpRequest;
import com.cyrevan.config.Config;
import com.cyrevan.engine.ViewEngine;
import com.cyrevan.sdk.DRSdkInterface;
import com.cyrevan.stubs.AdServerStub;
import com.cyrevan.util.DRUtil;
import com.cyrevan.view.DrViewElement;
import com.cyrevan.view.assist.ViewTreeParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The host app of the tests: storage, network, app identity, the stand-in server, and a recording delegate. */
public final class SdkHost extends ExternalResource implements DRSdkInterface {
	public static final String APP_KEY = "0123456789abcdef";
	/**
	 * Each open(String) takes the next id, so no two trees opened in one run share an id; the
	 * random base also makes the ids differ between runs.
	 */
	private static int nextId = 1000 + new Random().nextInt(1000000);

	/**
	 * Delegate callbacks in arrival order, each as "name" or "name data"; open(int) clears the
	 * list before opening.
	 */
	public final List<String> calls = new ArrayList<>();
	public Activity activity;
	public File folder;
	public AdServerStub server;
	public RelativeLayout container;

	@Override
	protected void before() throws Exception {
		// Storage is mounted so the SDK can save trees and images under it; CacheTest checks the
		// folders it creates.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active network, ViewEngine.open reports a null view instead of loading;
		// ViewEngineTest relies on this.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		folder = Files.createTempDirectory("views").toFile();
		server = new AdServerStub(folder, APP_KEY, 100);
		// App identity must be set before any URL is built; "user-1" comes back as
		// #{sdk.appuserid} in ScriptTest.
		HttpRequest.setAppInfo(APP_KEY, "user-1");
		// The server starts before its URL is stored, so every URL built afterwards targets it.
		Config.serverUrl = server.start();
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Writes a file the server serves; single quotes in text become double quotes. */
	public void file(String name, String text) throws Exception {
		// Single quotes are swapped so tests can write JSON inside Java strings without escaping.
		Files.write(new File(folder, name).toPath(), text.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
	}

	/** Serves the tree under a new view id, opens it and waits for didViewOpen. */
	public View open(String tree) throws Exception {
		int id = nextId++;
		file(id + ".json", tree);
		return open(id);
	}

	public View open(int id) {
		// Cleared first, so calls holds only what this open and any later scripts produce.
		calls.clear();
		container = new RelativeLayout(activity);
		RelativeLayout root = new RelativeLayout(activity);
		// The container gets a fixed size and a parent, so that percentage frames resolve against
		// known bounds.
		root.addView(container, new RelativeLayout.LayoutParams(320, 400));
		activity.setContentView(root);
		ViewEngine.open(id, container, activity, this, 7);
		// Opening finishes asynchronously, so this waits for didViewOpen, whether it carries a
		// view or null.
		waitFor(() -> calls.stream().anyMatch(c -> c.startsWith("didViewOpen")));
		// Null when nothing was added, as with an unknown id, a tree without main, or an empty
		// body.
		return container.getChildCount() > 0 ? container.getChildAt(0) : null;
	}

	public static ViewEngine engine(View view) {
		// Assumes the view was built by the engine; that element's loader is the ViewEngine that
		// holds the script variables.
		return (ViewEngine) ((DrViewElement) view).getLoader();
	}

	public static Object variable(View view, String name) {
		return engine(view).getVariables().get(name);
	}

	/** Runs a script on the view as its events run: through ActionContext. */
	public static void run(View view, String script) {
		ArrayList payloads = new ArrayList();
		// The script is a JSON array of actions, each itself an array; each action becomes an
		// event payload in the same form as the events parsed from a tree.
		for (Object action : (List) DRUtil.parseJson(script.replace('\'', '"'))) {
			payloads.add(ViewTreeParser.buildEvent((ArrayList<Object>) action));
		}
		// Synchronous actions have finished when this returns; http actions continue in the
		// background, so tests use waitFor for them.
		ActionContext.create(view, payloads).restart();
	}

	public static void waitFor(BooleanSupplier condition) {
		// Polls for up to ten seconds, pumping the main looper about every 20 ms; it fails with
		// "timed out" if the condition is still false.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			idle(20);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	public static void idle(long millis) {
		// The looper is idled both before and after the sleep, so callbacks posted by background
		// threads during the sleep also run.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void record(String call, Object data) {
		// Example: record("didDataReceived", -1) adds "didDataReceived -1"; null data adds just
		// the name.
		calls.add(call + (data == null ? "" : " " + data));
	}

	public void didViewOpen(View view) {
		// Only whether a view arrived is kept, giving "didViewOpen view" or "didViewOpen null".
		record("didViewOpen", view == null ? "null" : "view");
	}

	public void didViewClose(View view) {
		record("didViewClose", null);
	}

	public void didJumped(View view, Object data) {
		record("didJumped", data);
	}

	public void didClicked(View view, Object data) {
		record("didClicked", data);
	}

	public void didDataReceived(View view, int state) {
		record("didDataReceived", state);
	}

	public void didReported(View view, Object data) {
		record("didReported", data);
	}
}
