/*
 * Loads gameendbutton.pack with the Robolectric application as context. It checks the texture
 * coordinates of a plain region, the null findRegion gives for an unknown name, and the nine
 * rectangles of a patch built from a region with split values. Each patch rectangle takes 8
 * floats: x, y, width, height, then u, v, du, dv.
 */
package com.privalor.basket.resources;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.privalor.basket.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextureAtlasTest {

	@Before
	public void setUp() {
		// Runs before each test, so every atlas is built with the Robolectric application as
		// Util.context.
		Util.context = RuntimeEnvironment.getApplication();
	}

	/** gameendbutton.pack: one 2048x512 page. */
	private TextureAtlas atlas() {
		return new TextureAtlas("gameendbutton.pack");
	}

	@Test
	public void packRegionsGetTexcoordsOnTheirPage() {
		TextureAtlas atlas = atlas();
		// stick0: xy 566, 420, size 280, 12
		TextureAtlas.AtlasRegion stick = atlas.findRegion("stick0");
		assertEquals(2048, stick.getTexture().getTextureWidth());
		assertEquals(512, stick.getTexture().getTextureHeight());
		assertEquals(280, stick.getRegionSrcWidth());
		assertEquals(12, stick.getRegionSrcHeight());
		assertEquals(566 / 2048f, stick.getU(), 1e-6);
		// u2 is (x + width) / page width, here (566 + 280) / 2048; v2 likewise is (420 + 12) /
		// 512.
		assertEquals(846 / 2048f, stick.getU2(), 1e-6);
		assertEquals(420 / 512f, stick.getV(), 1e-6);
		assertEquals(432 / 512f, stick.getV2(), 1e-6);
		// Names must match in full: stick, a prefix of stick0, finds nothing.
		assertNull(atlas.findRegion("stick"));
	}

	@Test
	public void patchFromSplitLaysOutNineRectsBottomUp() {
		// bgchat: xy 2014, 358, size 32, 32, split 10, 10, 10, 10
		NinePatch patch = atlas().createPatch("bgchat");
		patch.setPosition(0, 0, 100, 50);
		// Source cells step 10, 12 and 10 pixels from each edge. The bottom row's v is (358 + 32)
		// / 512, and the centre starts at u = (2014 + 10) / 2048, v = (390 - 10) / 512.
		float[] v = patch.getVertices();
		assertEquals(9 * 8, v.length);
		// bottom-left corner: 10 by 10; v at the region's bottom edge, dv up
		assertArrayEquals(new float[] {0, 0, 10, 10, 2014 / 2048f, 390 / 512f, 10 / 2048f, -10 / 512f},
				java.util.Arrays.copyOfRange(v, 0, 8), 1e-6f);
		// centre stretches: x 10..90, y 10..40, source 12 x 12 pixels
		assertArrayEquals(new float[] {10, 10, 80, 30, 2024 / 2048f, 380 / 512f, 12 / 2048f, -12 / 512f},
				java.util.Arrays.copyOfRange(v, 4 * 8, 5 * 8), 1e-6f);
		// top-right corner
		assertArrayEquals(new float[] {90, 40, 10, 10, 2036 / 2048f, 368 / 512f, 10 / 2048f, -10 / 512f},
				java.util.Arrays.copyOfRange(v, 8 * 8, 9 * 8), 1e-6f);
	}
}
