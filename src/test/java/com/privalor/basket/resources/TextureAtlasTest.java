package com.privalor.basket.resources;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class TextureAtlasTest {

	private static final String PACK = "\n"
			+ "ui.png\n"
			+ "size: 100,60\n"
			+ "format: RGBA8888\n"
			+ "filter: Linear,Linear\n"
			+ "repeat: none\n"
			+ "stick1\n"
			+ "  rotate: false\n"
			+ "  xy: 32, 16\n"
			+ "  size: 64, 8\n"
			+ "  orig: 64, 8\n"
			+ "  offset: 0, 0\n"
			+ "  index: -1\n"
			+ "bgchat\n"
			+ "  rotate: false\n"
			+ "  xy: 10, 20\n"
			+ "  size: 30, 30\n"
			+ "  split: 5, 6, 7, 8\n"
			+ "  orig: 30, 30\n"
			+ "  offset: 0, 0\n"
			+ "  index: -1\n"
			+ "frame\n"
			+ "  bounds: 0, 0, 4, 4\n"
			+ "  index: 2\n";

	/** A 100x60 image (texture 128x64) from memory instead of the assets. */
	static class MemTexture extends Texture {
		MemTexture() {
			super("ui.png");
		}

		@Override
		protected InputStream openStream() {
			Bitmap b = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			return new ByteArrayInputStream(out.toByteArray());
		}
	}

	private TextureAtlas atlas() {
		return new TextureAtlas("atlas/ui.pack") {
			@Override
			protected InputStream open(String path) {
				assertEquals("atlas/ui.pack", path);
				return new ByteArrayInputStream(PACK.getBytes());
			}

			@Override
			protected Texture newPage(String path) {
				assertEquals("atlas/ui.png", path);
				return new MemTexture();
			}
		};
	}

	@Test
	public void packRegionsGetTexcoordsOverThePowerOfTwoPage() {
		TextureAtlas atlas = atlas();
		TextureAtlas.AtlasRegion stick = atlas.findRegion("stick1");
		assertEquals(100, stick.getTexture().getImageWidth());
		assertEquals(128, stick.getTexture().getTextureWidth());
		assertEquals(64, stick.getTexture().getTextureHeight());
		assertEquals(64, stick.getRegionSrcWidth());
		assertEquals(32 / 128f, stick.getU(), 1e-6);
		assertEquals(96 / 128f, stick.getU2(), 1e-6);
		assertEquals(16 / 64f, stick.getV(), 1e-6);
		assertEquals(24 / 64f, stick.getV2(), 1e-6);
		// an indexed region is found by name + index
		assertEquals(4, atlas.findRegion("frame2").getRegionSrcWidth());
		assertNull(atlas.findRegion("stick"));
	}

	@Test
	public void patchFromSplitLaysOutNineRectsBottomUp() {
		NinePatch patch = atlas().createPatch("bgchat");
		patch.setPosition(0, 0, 100, 50);
		float[] v = patch.getVertices();
		assertEquals(9 * 8, v.length);
		// bottom-left corner: left 5 wide, bottom 8 high; v at the image's bottom edge, dv up
		assertArrayEquals(new float[] {0, 0, 5, 8, 10 / 128f, 50 / 64f, 5 / 128f, -8 / 64f},
				java.util.Arrays.copyOfRange(v, 0, 8), 1e-6f);
		// centre stretches: x 5..94, y 8..43, source 19 x 15 pixels
		assertArrayEquals(new float[] {5, 8, 89, 35, 15 / 128f, 42 / 64f, 19 / 128f, -15 / 64f},
				java.util.Arrays.copyOfRange(v, 4 * 8, 5 * 8), 1e-6f);
		// top-right corner
		assertArrayEquals(new float[] {94, 43, 6, 7, 34 / 128f, 27 / 64f, 6 / 128f, -7 / 64f},
				java.util.Arrays.copyOfRange(v, 8 * 8, 9 * 8), 1e-6f);
	}
}
