/*
 * Checks StaticImageParticle's static index buffer, which repeats the last index of one sprite and
 * the first of the next to join the quads into one strip. It also checks the vertex writer, which
 * turns a sprite's four corners about its centre.
 */
package com.privalor.basket.particle;

import static org.junit.Assert.assertEquals;

import com.privalor.basket.util.Util;

import org.junit.Test;

import java.nio.ByteBuffer;

public class StaticImageParticleTest {

	@Test
	public void indicesJoinSpritesIntoOneStrip() {
		ByteBuffer b = StaticImageParticle.indexBuffer;
		byte[] expect = { 0, 0, 1, 2, 3, 3, 4, 4, 5, 6, 7, 7 };
		for (int i = 0; i < expect.length; i++) {
			assertEquals(expect[i], b.get(i));
		}
		assertEquals((byte) 255, b.get(383));
	}

	@Test
	public void spriteCornersAreTurnedAboutTheCentre() {
		ByteBuffer b = Util.createFloatBuffer(16);
		StaticImageParticle.nativeWriteVertexBuffer(b, 1, 10, 20, 2, 1, 90);
		// corners (-2,-1), (-2,1), (2,-1), (2,1) turned 90°: (1,-2), (-1,-2), (1,2), (-1,2)
		float[] expect = { 11, 18, 9, 18, 11, 22, 9, 22 };
		for (int i = 0; i < 8; i++) {
			// Sprite 1 starts 8 floats in, so byte offsets 32 to 60 are read; sprite 0's slot is
			// left untouched at 0.
			assertEquals(expect[i], b.getFloat((8 + i) * 4), 1e-4f);
		}
		assertEquals(0, b.getFloat(0), 0);
	}
}
