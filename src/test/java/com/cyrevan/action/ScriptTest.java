/*
 * End-to-end tests of the script actions. Before each test a tree is opened. Its main node holds a
 * container a, with a child c and click and custom events, and a text b. Main also has events for
 * HTTP failure, package checks and a timer tick. A separate node tpl has a viewload event. Each
 * test runs a script on main, a or b through SdkHost.run, then checks engine variables, view state
 * or Robolectric shadows. The cases cover expressions, variable arithmetic, conditional blocks,
 * view commands, HTTP, delegate notifications, dialogs, animations, timers, opening packages or
 * APKs, and package checks.
 */
package com.cyrevan.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrevan.SdkHost;
import com.cyrevan.callback.HttpRequest;
import com.cyrevan.config.Config;
import com.cyrevan.device.DeviceInfo;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScriptTest {
	@Rule
	public SdkHost host = new SdkHost();

	/**
	 * Set by openTree: the opened main element, then its first child a and its second child b.
	 */
	private View view;
	private ViewGroup a;
	private TextView b;

	@Before
	public void openTree() throws Exception {
		// Served at Config.serverUrl/data.json; tests fetch it with http actions and read
		// user.name as Ann.
		host.file("data.json", "{'user':{'name':'Ann'}}");
		view = host.open("[{'name':'main','type':'view','frame':['0','0','100%','100%'],'content':{'k':'v'},"
				+ "'view':[{'name':'a','type':'view','frame':['0','0','50','50'],"
				+ "'view':[{'name':'c','type':'text','frame':['0','0','10','10'],'content':'C'}],'event':{'custom':[['set','custom','ran']],'click':[['set','clicked','yes']]}},"
				+ "{'name':'b','type':'text','frame':['0','60','100','20'],'content':'B'}],"
				+ "'event':{'httpfail':[['set','failed','yes']],'pstrue':[['set','ps','true']],"
				+ "'psfalse':[['set','ps','false']],'tick':[['add','n']]}},"
				+ "{'name':'tpl','type':'text','frame':['0','0','40','20'],'content':'T','event':{'viewload':[['set','vl','yes']]}}]");
		// Child order follows the tree's view array: a is at index 0 and b at index 1.
		a = (ViewGroup) ((ViewGroup) view).getChildAt(0);
		b = (TextView) ((ViewGroup) view).getChildAt(1);
	}

	private Object var(String name) {
		return SdkHost.variable(view, name);
	}

	@Test
	public void expressionsResolveVariablesViewsDeviceAndSdk() {
		// One script fetches data.json into d, then resolves ${...} variables by dotted path,
		// @{...} view content by view name, and #{...} device and sdk values.
		SdkHost.run(view, "[['http',{'result':'d'},'" + Config.serverUrl + "/data.json'],['set','e1','${d.user.name}'],"
				+ "['set','e2','@{b}'],['set','e3','#{device.model}'],['set','e4','#{sdk.appid}'],"
				+ "['set','e5','#{sdk.appuserid}'],['set','e6','#{sdk}'],['set','e7','#{device}'],['set','e8','x${none}y']]");
		// The http fetch runs in the background, so the test waits for the last set, e8. The value
		// of e8 also shows that an unknown variable expands to nothing: x${none}y gives xy.
		SdkHost.waitFor(() -> var("e8") != null);
		assertEquals("Ann", var("e1"));
		assertEquals("B", var("e2"));
		assertEquals(Build.MODEL, var("e3"));
		assertEquals(HttpRequest.getLowId(), var("e4"));
		assertEquals("user-1", var("e5"));
		assertEquals(HttpRequest.getBaseQuery(), var("e6"));
		assertEquals(DeviceInfo.buildQueryString(host.activity), var("e7"));
		assertEquals("xy", var("e8"));
		// Run from a, the path a.c reaches a's child c by its name.
		SdkHost.run(a, "[['set','e9','@{a.c}']]");
		assertEquals("C", var("e9"));
	}

	@Test
	public void variablesSetDeleteAddMinus() {
		// Trace: n goes 5, 6, 7, 6 and is stored as the string "6"; delete removes the key d
		// rather than storing null.
		SdkHost.run(view, "[['set','n','5'],['add','n'],['add','n'],['minus','n'],['set','d','x'],['delete','d']]");
		assertEquals("6", var("n"));
		assertFalse(SdkHost.engine(view).getVariables().containsKey("d"));
	}

	@Test
	public void codeJumpsToTheBlockItsConditionNames() {
		// Each case holds the left operand, the operator, the right operand, and which block
		// should run; "true" as the operator with an empty right side takes the first block.
		String[][] cases = { { "3", "==", "3", "T" }, { "3", "==", "4", "F" }, { "3", "!=", "4", "T" },
				{ "3", "!=", "3", "F" }, { "2", "<", "3", "T" }, { "3", "<", "3", "F" }, { "3", "<=", "3", "T" },
				{ "4", ">", "3", "T" }, { "3", ">", "3", "F" }, { "3", ">=", "4", "F" }, { "x", "true", "", "T" } };
		for (String[] c : cases) {
			// code jumps to the block named by its fifth item when the comparison holds, otherwise
			// to the sixth. r ending as T also shows that the f block does not run after break t.
			SdkHost.run(view, "[['code','" + c[0] + "','" + c[1] + "','" + c[2] + "','t','f'],['block','t'],"
					+ "['set','r','T'],['break','t'],['block','f'],['set','r','F'],['break','f']]");
			assertEquals(Arrays.toString(c), c[3], var("r"));
		}
	}

	@Test
	public void viewCommandsActOnNamedViews() {
		// Targets are dotted paths from main. hide sets GONE, enable false makes a unclickable,
		// loadani true adds a ProgressBar with id 1111, bind writes v into b, script runs a's
		// custom event, and show adds a copy of tpl under a, which runs tpl's viewload.
		SdkHost.run(view, "[['view','hide','main.a','true'],['view','enable','main.a','false'],"
				+ "['view','loadani','main.a','true'],['set','v','bound'],['view','bind','main.b','v'],"
				+ "['view','script','main.a','custom'],['view','show','main.a','tpl','self']]");
		assertEquals(View.GONE, a.getVisibility());
		assertFalse(a.isClickable());
		assertTrue(a.findViewById(1111) instanceof ProgressBar);
		assertEquals("bound", b.getText().toString());
		assertEquals("ran", var("custom"));
		assertEquals(18, a.getChildAt(a.getChildCount() - 1).getTag());
		assertEquals("yes", var("vl"));
		// A script aimed at a missing view does not stop the script; the following set still runs.
		SdkHost.run(view, "[['view','script','main.none','custom'],['set','after','yes']]");
		assertEquals("yes", var("after"));
		SdkHost.run(view, "[['view','loadani','main.a','false']]");
		assertNull(a.findViewById(1111));
		// Without a target path, content and frame act on the view the script runs on. Frame
		// lengths scale as in DRUtil.resolveRect: 10 becomes 10 times Config.scale, and 50% is
		// half of main's width.
		SdkHost.run(b, "[['view','content','new ${v}'],['view','frame','10','5','50%','20']]");
		assertEquals("new bound", b.getText().toString());
		assertEquals(10 * Config.scale, ((com.cyrevan.view.DrViewElement) b).getFrame().left, 0.01);
		assertEquals(((com.cyrevan.view.DrViewElement) view).getFrame().width / 2,
				((com.cyrevan.view.DrViewElement) b).getFrame().width, 0.01);
		// close removes a, which leaves only b under main.
		SdkHost.run(view, "[['view','close','main.a']]");
		assertEquals(1, ((ViewGroup) view).getChildCount());
	}

	@Test
	public void httpActionSignsPausesAndRunsHttpfail() throws Exception {
		// A plain-text body, to show that non-JSON responses arrive as strings.
		host.file("hello.txt", "hello");
		String base = "['set','base','" + Config.serverUrl + "'],";
		// Three fetches of the same URL, with a fourth item of 1, 2 or 3, all yield parsed maps.
		// The last set reads r1, so the value of after shows the script waited for each http
		// result before going on.
		SdkHost.run(view, "[" + base + "['http',{'result':'r1'},'${base}/data.json?q=1','1'],"
				+ "['http',{'result':'r2'},'${base}/data.json?q=1','2'],['http',{'result':'r3'},'${base}/data.json?q=1','3'],"
				+ "['http',{'result':'t'},'${base}/hello.txt'],['set','after','${r1.user.name}']]");
		SdkHost.waitFor(() -> var("after") != null);
		assertEquals("Ann", var("after"));
		assertTrue(var("r2") instanceof java.util.Map);
		assertTrue(var("r3") instanceof java.util.Map);
		assertEquals("hello", var("t"));

		// A 404 runs main's httpfail event and leaves m unset; the script then continues after the
		// failed http.
		SdkHost.run(view, "[['http',{'result':'m'},'" + Config.serverUrl + "/missing.json'],['set','resumed','yes']]");
		SdkHost.waitFor(() -> var("resumed") != null);
		assertEquals("yes", var("failed"));
		assertNull(var("m"));

		// With async true the script does not wait: the following set has already run when run
		// returns, with no waitFor.
		SdkHost.run(view, "[['http',{'async':'true'},'" + Config.serverUrl + "/data.json'],['set','async','done']]");
		assertEquals("done", var("async"));

		// Two scripts started one after the other, on different views, both finish with their own
		// results.
		SdkHost.run(view, "[['http',{'result':'j'},'" + Config.serverUrl + "/data.json'],['set','jdone','${j.user.name}']]");
		SdkHost.run(b, "[['http',{'result':'k'},'" + Config.serverUrl + "/hello.txt'],['set','kdone','${k}']]");
		SdkHost.waitFor(() -> var("jdone") != null && var("kdone") != null);
		assertEquals("Ann", var("jdone"));
		assertEquals("hello", var("kdone"));
	}

	@Test
	public void clickRunsTheClickScript() {
		// performClick runs a's click event synchronously.
		a.performClick();
		assertEquals("yes", var("clicked"));
	}

	@Test
	public void notifyReachesTheDelegateAndExitRemovesTheView() {
		// exit adds no delegate call to the list below; it only empties the container. The jump
		// and click arguments are expanded before they are passed on, so j${x} arrives as j1.
		SdkHost.run(view, "[['set','x','1'],['notify','jump','j${x}'],['notify','click','c'],['notify','noitem'],"
				+ "['notify','hasitem'],['notify','report','r'],['notify','exit']]");
		assertEquals(Arrays.asList("didViewOpen view", "didJumped j1", "didClicked c", "didDataReceived -1",
				"didDataReceived 0", "didReported r"), host.calls);
		assertEquals(0, host.container.getChildCount());
	}

	@Test
	public void alertAndToast() {
		// A one-argument alert uses a default title; with two arguments the first one is the
		// title.
		SdkHost.run(view, "[['alert','M']]");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("M", shadowOf(dialog).getMessage().toString());
		assertEquals("温馨提示", shadowOf(dialog).getTitle().toString());
		SdkHost.run(view, "[['alert','T','M2']]");
		assertEquals("T", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Toast text is variable-expanded like other arguments.
		SdkHost.run(view, "[['set','x','1'],['toast','hi ${x}']]");
		assertEquals("hi 1", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void animationsStartOnTheNamedView() {
		// The items after ani are a view path, an animation type number, comma-separated values
		// and a duration; types 5, 6, 7 and 1 give alpha, scale, translate and rotate.
		SdkHost.run(view, "[['ani','main.a','5','0,1','100']]");
		assertTrue(a.getAnimation() instanceof AlphaAnimation);
		SdkHost.run(view, "[['ani','main.a','6','0,1,0,1,1,0.5,1,0.5','100']]");
		assertTrue(a.getAnimation() instanceof ScaleAnimation);
		SdkHost.run(view, "[['ani','main.a','7','0,10,0,10','100']]");
		assertTrue(a.getAnimation() instanceof TranslateAnimation);
		SdkHost.run(view, "[['ani','main.a','1']]");
		assertTrue(a.getAnimation() instanceof RotateAnimation);
		// Type 2 leaves no animation on a.
		SdkHost.run(view, "[['ani','main.a','2']]");
		assertNull(a.getAnimation());
	}

	@Test
	public void timerRunsItsScriptUntilDisabled() {
		// The timer is started twice under the same name t. After it is disabled by name, n stops
		// growing, so no second copy keeps ticking.
		SdkHost.run(view, "[['set','n','0'],['timer','true','t','5','5','tick'],['timer','true','t','5','5','tick']]");
		SdkHost.waitFor(() -> Integer.parseInt(var("n").toString()) >= 2);
		SdkHost.run(view, "[['timer','false','t']]");
		// Idling first lets any tick already posted run before the count is sampled; the next 60
		// ms must add nothing.
		SdkHost.idle(0);
		Object ticks = var("n");
		SdkHost.idle(60);
		assertEquals(ticks, var("n"));
	}

	@Test
	public void openDownloadsAnApkOrLaunchesAPackage() {
		// An .apk URL is handed to DownloadManager; the shadow only records the request, so port 1
		// is never contacted.
		SdkHost.run(view, "[['open','http://127.0.0.1:1/game.apk','Game']]");
		android.app.DownloadManager dm = (android.app.DownloadManager) host.activity
				.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		// The download id is not exposed, so ids 0 to 2 are all marked successful and broadcast as
		// complete.
		for (long id = 0; id < 3; id++) {
			if (shadowOf(dm).getRequest(id) != null) {
				shadowOf(shadowOf(dm).getRequest(id)).setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
			}
		}
		for (long id = 0; id < 3; id++) {
			host.activity.getApplicationContext().sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
					.putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
		}
		// After the completion broadcast the SDK starts an install intent with the APK MIME type
		// and a content URI.
		SdkHost.idle(0);
		Intent install = shadowOf(host.activity.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getData().getScheme());
		// Opening a package that is not installed starts nothing, and the script continues.
		SdkHost.run(view, "[['open','com.example.none'],['set','opened','no']]");
		assertEquals("no", var("opened"));

		// For the launch intent to resolve, the package needs a main activity with a MAIN/LAUNCHER
		// filter.
		install("com.example.game");
		ComponentName main = new ComponentName("com.example.game", "com.example.game.Main");
		shadowOf(host.activity.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(host.activity.getPackageManager()).addIntentFilterForActivity(main, filter);
		SdkHost.run(view, "[['open','com.example.game']]");
		assertEquals("com.example.game", shadowOf(host.activity.getApplication()).getNextStartedActivity().getPackage());
	}

	@Test
	public void checkpsRunsPstrueOrPsfalse() {
		install("com.example.game");
		// checkps runs main's pstrue event when the package is installed and psfalse otherwise.
		SdkHost.run(view, "[['checkps','com.example.game']]");
		assertEquals("true", var("ps"));
		SdkHost.run(view, "[['checkps','com.example.none']]");
		assertEquals("false", var("ps"));
	}

	private void install(String name) {
		// Registers a minimal package with the shadow PackageManager, with no activities.
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		shadowOf(host.activity.getPackageManager()).installPackage(info);
	}
}
