package com.brirenix.pool.sprite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BitmapFontTest {

	/** mistral22.fnt's 256x134 glyph page at (512, 64) of a 1024x256 texture. */
	private static TextureRegion page() {
		return new TextureRegion() {
			{
				src_x = 512;
				src_y = 64;
				src_width = 256;
				src_height = 134;
				u = 0.5f;
				v = 0.25f;
				u2 = 0.75f;
				v2 = 198 / 256f;
			}
		};
	}

	@Test
	public void laysGlyphQuadsInsideThePageRegionWithBounds() {
		Util.context = RuntimeEnvironment.getApplication();
		// lineHeight=27; A: x=201 y=22 18x17 xoffset=-2 yoffset=4 xadvance=16;
		// B: x=220 y=22 17x17 xoffset=-1 yoffset=4 xadvance=16; space: xadvance=7
		BitmapFont font = new BitmapFont("mistral22.fnt", page(), true);
		float[] v = font.setText("A BA\u00e9");
		// the space only advances; the accented e is not in the font
		assertEquals(3, font.getVerticesCount());
		float[] quads = Arrays.copyOf(v, 24);
		assertArrayEquals(new float[]{
				// A at pen 0
				-2, 4, 18, 17, 0.5f + 201 / 1024f, 0.25f + 22 / 256f, 18 / 1024f, 17 / 256f,
				// B at pen 16 + 7
				22, 4, 17, 17, 0.5f + 220 / 1024f, 0.25f + 22 / 256f, 17 / 1024f, 17 / 256f,
				// A at pen 39
				37, 4, 18, 17, 0.5f + 201 / 1024f, 0.25f + 22 / 256f, 18 / 1024f, 17 / 256f,
		}, quads, 1e-6f);
		assertEquals(55, font.getTextBound().width, 1e-6f);
		assertEquals(27, font.getTextBound().height, 1e-6f);
	}
}
