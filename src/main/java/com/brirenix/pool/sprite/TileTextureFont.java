package com.brirenix.pool.sprite;

import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;

/**
 * A font of equal tiles laid in rows from the texture's top-left corner: character i of chars is
 * the tile at row i / cols, column i % cols.
 */
public class TileTextureFont {
	private final Texture texture;
	private final int tileWidth, tileHeight;
	private final String chars;
	private final ByteBuffer[] buffers;

	public TileTextureFont(Texture tex, int tileW, int tileH, int rows, int cols, String chars) {
		texture = tex;
		tileWidth = tileW;
		tileHeight = tileH;
		this.chars = chars;
		int length = chars.length();
		buffers = new ByteBuffer[length];
		for (int i = 0; i < length; ++i) {
			TextureRegion r = new TextureRegion(tex, (i % cols) * tileW, (i / cols) * tileH, tileW, tileH);
			// the quad's strip order, as TextSprite copies it: u,v / u,v2 / u2,v / u2,v2
			buffers[i] = Util.createFloatBuffer(new float[]{r.getU(), r.getV(), r.getU(), r.getV2(),
					r.getU2(), r.getV(), r.getU2(), r.getV2()});
		}
	}

	public Texture getTexture() {
		return texture;
	}

	/**
	 * -1 when the font has no tile for c.
	 */
	public int getIndexOf(char c) {
		return chars.indexOf(c);
	}

	public float getWidth(int index) {
		return tileWidth;
	}

	public float getHeight(int index) {
		return tileHeight;
	}

	public ByteBuffer getBuffer(int index) {
		return buffers[index];
	}
}
