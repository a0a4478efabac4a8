package com.brirenix.pool.sprite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.privalor.basket.resources.TextureRegion;

import org.junit.Test;

import java.io.StringReader;
import java.util.Arrays;

public class BitmapFontTest {
	private static final String FNT =
			"info face=\"Test\" size=22 bold=0 italic=0 charset=\"\" unicode=1 stretchH=100 smooth=1 aa=1 padding=0,0,0,0 spacing=1,1\n"
			+ "common lineHeight=20 base=16 scaleW=64 scaleH=32 pages=1 packed=0\n"
			+ "page id=0 file=\"test.png\"\n"
			+ "chars count=3\n"
			+ "char id=65   x=0    y=0    width=10   height=12   xoffset=1    yoffset=4    xadvance=11   page=0  chnl=15\n"
			+ "char id=66   x=16   y=8    width=8    height=12   xoffset=0    yoffset=4    xadvance=9    page=0  chnl=15\n"
			+ "char id=32   x=0    y=0    width=0    height=0    xoffset=0    yoffset=0    xadvance=5    page=0  chnl=15\n"
			+ "kernings count=1\n"
			+ "kerning first=65  second=66  amount=-2\n";

	/** A 64x32 glyph page at (128, 64) of a 256x128 texture. */
	private static TextureRegion page() {
		return new TextureRegion() {
			{
				src_x = 128;
				src_y = 64;
				src_width = 64;
				src_height = 32;
				u = 0.5f;
				v = 0.5f;
				u2 = 0.75f;
				v2 = 0.75f;
			}
		};
	}

	@Test
	public void laysGlyphQuadsInsideThePageRegionWithKerningAndBounds() {
		BitmapFont font = new BitmapFont(new StringReader(FNT), page(), true);
		float[] v = font.setText("A BAx");
		// the space only advances; 'x' is not in the font
		assertEquals(3, font.getVerticesCount());
		float[] quads = Arrays.copyOf(v, 24);
		assertArrayEquals(new float[]{
				// A at pen 0
				1, 4, 10, 12, 0.5f, 0.5f, 10 / 256f, 12 / 128f,
				// B at pen 11 + 5 (no kerning across the space)
				16, 4, 8, 12, 0.5f + 16 / 256f, 0.5f + 8 / 128f, 8 / 256f, 12 / 128f,
				// A at pen 25
				26, 4, 10, 12, 0.5f, 0.5f, 10 / 256f, 12 / 128f,
		}, quads, 1e-6f);
		assertEquals(36, font.getTextBound().width, 1e-6f);
		assertEquals(20, font.getTextBound().height, 1e-6f);

		// the A-B kerning pulls B 2 to the left
		assertEquals(11 - 2, font.setText("AB")[8], 1e-6f);
		assertEquals(11 - 2 + 9, font.getTextBound().width, 1e-6f);
	}
}
