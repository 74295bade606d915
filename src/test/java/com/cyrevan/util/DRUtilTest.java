/*
 * Unit tests for DRUtil helpers and DesCrypto: rectangle resolution against a parent under
 * Config.scale, JSON parsing into Java maps and lists, checksum removal from URLs, DES decryption
 * keyed by Config.appKey, and texture drawing into a bitmap. The tests set the static Config
 * fields scale and appKey; scale is put back to 1 after it is changed.
 */
package com.cyrevan.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.cyrevan.config.Config;
import com.cyrevan.view.assist.BackgroundStyle;
import com.cyrevan.view.assist.BackgroundTexture;
import com.cyrevan.view.assist.TextureType;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class DRUtilTest {

	/**
	 * Compares left, top, width and height within 0.01.
	 */
	private static void assertRect(Bounds r, float left, float top, float width, float height) {
		assertArrayEquals(new float[] { left, top, width, height }, new float[] { r.left, r.top, r.width, r.height }, 0.01f);
	}

	@Test
	public void resolveRectScalesLengthsTakesFractionsAndCountsNegativesFromTheFarEdge() {
		Config.scale = 2;
		Bounds parent = new Bounds(5, 5, 200, 100);
		// With scale 2, absolute lengths double, so 10, 20, 30, 40 become 20, 40, 60, 80; the
		// parent's origin of 5, 5 is not added.
		assertRect(DRUtil.resolveRect(parent, new Bounds(10, 20, 30, 40), false), 20, 40, 60, 80);
		// Values below 1 are fractions of the parent: 0.5 of 200 is 100 and 0.25 of 100 is 25, and
		// 0.999999 still counts as a fraction, giving 200.
		assertRect(DRUtil.resolveRect(parent, new Bounds(0.5f, 0.25f, 0.999999f, 0.5f), false), 100, 25, 200, 50);
		// Negative values count back from the far edge: -10 scales to -20, giving 200-20=180; -0.5
		// gives 100-50=50; -20 gives 200-40=160; -0.25 gives 100-25=75.
		assertRect(DRUtil.resolveRect(parent, new Bounds(-10, -0.5f, -20, -0.25f), false), 180, 50, 160, 75);
		// With true the scaled size is centered and the given left and top are ignored:
		// (200-100)/2=50 and (100-40)/2=30.
		assertRect(DRUtil.resolveRect(parent, new Bounds(10, 10, 50, 20), true), 50, 30, 100, 40);
		// Config.scale is static, so it is restored for the tests that assume 1.
		Config.scale = 1;
	}

	@Test
	public void parseJsonGivesMapsListsAndScalars() throws Exception {
		// Keys keep document order, objects become LinkedHashMap, integers stay Integer, decimals
		// become Double, and JSON null becomes null.
		Map tree = (Map) DRUtil.parseJson("{\"b\":[1,2.5,[\"x\"],null],\"a\":{\"t\":true}}");
		assertEquals(Arrays.asList("b", "a"), new ArrayList(tree.keySet()));
		assertEquals(LinkedHashMap.class, tree.get("a").getClass());
		assertEquals(Arrays.asList(1, 2.5, Collections.singletonList("x"), null), tree.get("b"));
		assertEquals(true, ((Map) tree.get("a")).get("t"));
		// Malformed JSON returns null instead of throwing.
		assertNull(DRUtil.parseJson("{broken"));
		// jsonArrayToList turns nested arrays into ArrayList and nested objects into maps.
		List list = DRUtil.jsonArrayToList(new JSONArray("[[\"set\",\"a\",{\"k\":\"v\"}]]"));
		assertEquals(ArrayList.class, list.get(0).getClass());
		assertEquals(Collections.singletonMap("k", "v"), ((List) list.get(0)).get(2));
	}

	@Test
	public void filterUrlParamsDropsTheChecksumOnly() {
		// The checksum parameter is removed together with its separator, whether it sits in the
		// middle or first; a URL with no query is unchanged.
		assertEquals("http://h/deep/space.do?appid=1&viewid=3",
				DRUtil.filterUrlParams("http://h/deep/space.do?appid=1&checksum=ab12&viewid=3"));
		assertEquals("http://h/deep/space.do?appid=1", DRUtil.filterUrlParams("http://h/deep/space.do?checksum=ff&appid=1"));
		assertEquals("http://h/a.png", DRUtil.filterUrlParams("http://h/a.png"));
	}

	@Test
	public void desCryptoDecryptsWithTheAppKeyAndGivesEmptyOnFailure() throws Exception {
		Config.appKey = "0123456789abcdef";
		byte[] key = { 0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xab, (byte) 0xcd, (byte) 0xef };
		// Encrypts a known plaintext with DES/ECB/PKCS5Padding and Base64, so decrypt can be
		// checked against it.
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
		String text = Base64.getEncoder().encodeToString(cipher.doFinal("1234".getBytes(StandardCharsets.UTF_8)));
		assertEquals("1234", DesCrypto.decrypt(text));
		// A different app key, or input that is not Base64, gives an empty string rather than an
		// exception.
		Config.appKey = "fedcba9876543210";
		assertEquals("", DesCrypto.decrypt(text));
		assertEquals("", DesCrypto.decrypt("not base64 !"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void drawTextureBitmapStretchesRepeatsOrInsetsByType() {
		Config.scale = 1;
		Bitmap image = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		image.setPixel(0, 0, Color.RED);
		image.setPixel(1, 0, Color.BLUE);
		int r = Color.RED, b = Color.BLUE, n = Color.TRANSPARENT;
		// A 2x1 red-blue image drawn into 4x1: Simple stretches each pixel to two, Horizontal
		// repeats the image, and Loop leaves one transparent pixel at each end and draws the image
		// unscaled between them.
		assertArrayEquals(new int[] { r, r, b, b }, draw(image, TextureType.DRTextureSimple));
		assertArrayEquals(new int[] { r, b, r, b }, draw(image, TextureType.DRTextureHorizontal));
		assertArrayEquals(new int[] { n, r, b, n }, draw(image, TextureType.DRTextureLoop));
	}

	private static int[] draw(Bitmap image, TextureType type) {
		BackgroundStyle background = new BackgroundStyle();
		BackgroundTexture texture = new BackgroundTexture();
		texture.type = type;
		// Insets of one pixel at the left and right at scale 1; going by the results, Simple and
		// Horizontal do not apply them.
		texture.x1 = 1;
		texture.x2 = 1;
		background.setTexture(texture);
		Bitmap target = Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888);
		DRUtil.drawTextureBitmap(background, new Canvas(target), new Bounds(0, 0, 4, 1), image);
		int[] pixels = new int[4];
		target.getPixels(pixels, 0, 4, 0, 0, 4, 1);
		return pixels;
	}
}
