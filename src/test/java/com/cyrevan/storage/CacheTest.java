/*
 * Tests the disk caches behind requests: trees and images saved under external storage, property
 * files per URL holding lastModified and time, RequestManager's handling of text and image URLs,
 * and removal of expired time files. Every RequestManager result lands in results in arrival
 * order, as a body on success or a Throwable on failure, and tests wait on the size of the list.
 */
package com.cyrevan.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.cyrevan.SdkHost;
import com.cyrevan.callback.HttpRequest;
import com.cyrevan.callback.RequestManager;
import com.cyrevan.callback.ResponseCallback;
import com.cyrevan.config.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
	@Rule
	public SdkHost host = new SdkHost();

	private final List<Object> results = new ArrayList<>();
	private final ResponseCallback callback = new ResponseCallback() {
		public void onSuccess(int code, String url, Object body) {
			results.add(body);
		}

		public void onFailure(int code, Throwable e) {
			results.add(e);
		}
	};

	@Test
	public void treesAreSavedToExternalStorage() throws Exception {
		String tree = "[{'name':'main','type':'view','frame':['0','0','10','10']}]";
		host.file("77.json", tree);
		host.open(77);
		// The saved text is looked up by the signed deep space URL and matches the served tree
		// after the quote swap.
		assertEquals(tree.replace('\'', '"'), FileStore.readText(HttpRequest.buildDeepSpaceUrl(77, host.activity)));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "des").list().length > 0);
	}

	@Test
	public void imagesAreSavedAndRevalidatedWithLastModified() throws Exception {
		File logo = new File(host.folder, "logo.png");
		// A real PNG is served, so decoding it yields a Bitmap.
		Files.copy(Paths.get("example/views/logo.png"), logo.toPath());
		String url = Config.serverUrl + "/logo.png";
		new RequestManager().load(url, callback);
		SdkHost.waitFor(() -> results.size() == 1);
		assertTrue(results.get(0) instanceof Bitmap);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "images").list().length > 0);
		assertNotNull(PropertyStore.readProperty(url, "lastModified"));
		// each URL's file keeps only its own properties
		PropertyStore.getInstance().writeProperty(url + "?other", "time", "1");
		assertNull(PropertyStore.readProperty(url + "?other", "lastModified"));

		long modified = logo.lastModified();
		// The file's bytes are replaced but its modification time is kept, and time is reset to 0
		// to force revalidation. Still getting a Bitmap shows the cached image is used when the
		// server reports the file unchanged.
		Files.write(logo.toPath(), "not an image".getBytes());
		assertTrue(logo.setLastModified(modified));
		PropertyStore.getInstance().writeProperty(url, "time", "0");
		new RequestManager().load(url, callback);
		SdkHost.waitFor(() -> results.size() == 2);
		assertTrue(results.get(1) instanceof Bitmap);
	}

	@Test
	public void textRequestsAreKeyedByTheirUrlAndReleasedWhenDone() throws Exception {
		host.file("a.txt", "A");
		host.file("b.txt", "B");
		RequestManager manager = new RequestManager();
		// Two concurrent loads on one manager can finish in either order, hence the set
		// comparison.
		manager.load(Config.serverUrl + "/a.txt", callback);
		manager.load(Config.serverUrl + "/b.txt", callback);
		SdkHost.waitFor(() -> results.size() == 2);
		assertEquals(new HashSet<>(Arrays.asList("A", "B")), new HashSet<>(results));

		// a /space URL that was answered, and one that was not, can be loaded again
		host.file("7.json", "[]");
		String space = HttpRequest.buildDeepSpaceUrl(7, host.activity);
		String missing = HttpRequest.buildDeepSpaceUrl(8, host.activity);
		// Each URL is loaded twice in turn, and the second load must still call back, so neither a
		// success nor a failure leaves the URL stuck.
		for (String url : new String[] { space, space, missing, missing }) {
			int count = results.size();
			manager.load(url, callback);
			SdkHost.waitFor(() -> results.size() == count + 1);
		}
		// Index 3 is the second load of space and index 5 the second load of missing; each repeats
		// its first result.
		assertEquals("[]", results.get(3));
		assertTrue(results.get(5) instanceof Throwable);
	}

	@Test
	public void imagesOfSpaceUrlsAreFoundInTheCacheAndManyLoadAtOnce() throws Exception {
		new File(host.folder, "space").mkdir();
		Files.copy(Paths.get("example/views/logo.png"), new File(host.folder, "space/logo.png").toPath());
		// An image under a space path whose query carries checksum and v.
		String url = Config.serverUrl + "/space/logo.png?checksum=1&v=2";
		RequestManager manager = new RequestManager();
		// Each of the 300 requests for the same URL must get its own callback.
		for (int i = 0; i < 300; i++) {
			manager.loadImage(url, callback);
		}
		SdkHost.waitFor(() -> results.size() == 300);
		// loadBitmap finds the cached file by that same URL, query included.
		assertNotNull(FileStore.loadBitmap(url));
	}

	@Test
	public void expiredTimeFilesAreCleared() throws Exception {
		PropertyStore.getInstance().writeProperty("http://h/old.png", "time", "1");
		PropertyStore.getInstance().writeProperty("http://h/new.png", "time", "1");
		// Two URLs give two time files; whichever file is listed first gets aged.
		File[] files = new File(FileStore.getTimeDir()).listFiles();
		assertEquals(2, files.length);
		// Back-dating it by the expiry time plus a second makes it expired, so clearExpired
		// deletes it and leaves the other.
		assertTrue(files[0].setLastModified(System.currentTimeMillis() - Config.cacheExpireMs - 1000));
		PropertyStore.clearExpired();
		assertFalse(files[0].exists());
		assertTrue(files[1].exists());
	}
}
