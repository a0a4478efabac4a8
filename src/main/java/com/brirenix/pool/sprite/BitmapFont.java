package com.brirenix.pool.sprite;

import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * A font read from an AngelCode BMFont text file (.fnt) in the assets. Its single glyph page is
 * the atlas region passed in, so a glyph's x and y are offsets inside that region.
 * setText lays a line out and gives 8 floats per glyph quad: [x, y, w, h, u, v, du, dv], the
 * arguments of Util.writeRect2D for the vertex and the texcoord rectangle, (u, v) being the texel
 * at corner (x, y). The layout is y-down: the line's top is y = 0 and a glyph's top is at its
 * yoffset. Only flip true is laid out; every caller passes it.
 */
public class BitmapFont {

	public static class TextBounds {
		public float width, height;
	}

	static class Glyph {
		int x, y, width, height, xoffset, yoffset, xadvance;
	}

	private final TextureRegion region;
	private final HashMap<Integer, Glyph> glyphs = new HashMap<Integer, Glyph>();
	private int lineHeight;

	private float[] vertices = new float[8 * 16];
	private int verticesCount = 0;
	private final TextBounds bounds = new TextBounds();

	public BitmapFont(String fntFile, TextureRegion pageRegion, boolean flip) {
		region = pageRegion;
		try {
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(Util.context.getAssets().open(fntFile), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				parseLine(line.trim());
			}
			reader.close();
		} catch (IOException e) {
			throw new RuntimeException("cannot read font " + fntFile, e);
		}
	}

	/**
	 * Reads the "common" and "char" lines; the others ("info", "page", "chars") hold nothing the
	 * layout needs.
	 */
	private void parseLine(String line) {
		int space = line.indexOf(' ');
		if (space < 0) return;
		String tag = line.substring(0, space);
		if (!tag.equals("common") && !tag.equals("char")) return;
		HashMap<String, String> values = new HashMap<String, String>();
		for (String pair : line.substring(space + 1).trim().split("\\s+")) {
			int eq = pair.indexOf('=');
			if (eq > 0) values.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		if (tag.equals("common")) {
			lineHeight = number(values, "lineHeight");
		} else {
			Glyph g = new Glyph();
			g.x = number(values, "x");
			g.y = number(values, "y");
			g.width = number(values, "width");
			g.height = number(values, "height");
			g.xoffset = number(values, "xoffset");
			g.yoffset = number(values, "yoffset");
			g.xadvance = number(values, "xadvance");
			glyphs.put(number(values, "id"), g);
		}
	}

	private static int number(HashMap<String, String> values, String key) {
		String v = values.get(key);
		return v == null ? 0 : Integer.parseInt(v);
	}

	public Texture getTexture() {
		return region.getTexture();
	}

	/**
	 * Lays s out on one line from x = 0. Characters the font lacks are left out; glyphs with no
	 * pixels (a space) only advance. The array is reused by the next call; getVerticesCount tells
	 * how many quads it holds, getTextBound the line's advance width and height.
	 */
	public float[] setText(CharSequence s) {
		int length = s.length();
		if (vertices.length < length * 8) vertices = new float[length * 8];
		// texels of the region per pixel, so glyph offsets map into the region's own uv range
		float uScale = (region.getU2() - region.getU()) / region.getRegionSrcWidth();
		float vScale = (region.getV2() - region.getV()) / region.getRegionSrcHeight();
		int count = 0;
		float pen = 0;
		for (int i = 0; i < length; ++i) {
			int c = s.charAt(i);
			Glyph g = glyphs.get(c);
			if (g == null) continue;
			if (g.width > 0 && g.height > 0) {
				int o = count * 8;
				vertices[o] = pen + g.xoffset;
				vertices[o + 1] = g.yoffset;
				vertices[o + 2] = g.width;
				vertices[o + 3] = g.height;
				vertices[o + 4] = region.getU() + g.x * uScale;
				vertices[o + 5] = region.getV() + g.y * vScale;
				vertices[o + 6] = g.width * uScale;
				vertices[o + 7] = g.height * vScale;
				++count;
			}
			pen += g.xadvance;
		}
		verticesCount = count;
		bounds.width = pen;
		bounds.height = lineHeight;
		return vertices;
	}

	public int getVerticesCount() {
		return verticesCount;
	}

	public TextBounds getTextBound() {
		return bounds;
	}
}
