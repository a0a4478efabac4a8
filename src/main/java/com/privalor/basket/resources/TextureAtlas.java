package com.privalor.basket.resources;

import com.privalor.basket.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Regions of one or more page textures, read from a libGDX TexturePacker text atlas (.pack) in
 * the assets. Pages are separated by blank lines; each starts with its image file (relative to the
 * .pack file) and its own "key: value" lines, then the regions: a name line followed by
 * "key: value" lines. Used are xy, size and split; regions are taken as packed without rotation,
 * whitespace stripping or index (every .pack in the assets gives index: -1).
 */
public class TextureAtlas {

	public static class AtlasRegion extends TextureRegion {
		public String name;
		/** left, right, top, bottom; null when the region has no split. */
		public int[] splits;

		public AtlasRegion(Texture texture, int x, int y, int width, int height) {
			super(texture, x, y, width, height);
		}
	}

	private final ArrayList<Texture> textures = new ArrayList<Texture>();
	private final HashMap<String, AtlasRegion> regions = new HashMap<String, AtlasRegion>();

	/**
	 * @param packFile the .pack file's path in the assets of Util.context
	 */
	public TextureAtlas(String packFile) {
		int slash = packFile.lastIndexOf('/');
		String dir = slash >= 0 ? packFile.substring(0, slash + 1) : "";
		try (InputStream in = Util.context.getAssets().open(packFile)) {
			read(new BufferedReader(new InputStreamReader(in, "UTF-8")), dir);
		} catch (IOException e) {
			throw new RuntimeException("cannot read atlas " + packFile, e);
		}
	}

	private void read(BufferedReader reader, String dir) throws IOException {
		Texture page = null;
		String name = null;
		int[] xywh = new int[4];
		int[] splits = null;
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0) {
				addRegion(page, name, xywh, splits);
				name = null;
				page = null;
				continue;
			}
			if (page == null) {
				page = new Texture(dir + line);
				textures.add(page);
				continue;
			}
			int colon = line.indexOf(':');
			if (colon < 0) {
				addRegion(page, name, xywh, splits);
				name = line;
				xywh = new int[4];
				splits = null;
				continue;
			}
			if (name == null) {
				// a page entry (size, format, filter, repeat, pma): not used
				continue;
			}
			String key = line.substring(0, colon).trim();
			int[] v = ints(line.substring(colon + 1));
			if (key.equals("xy")) {
				xywh[0] = v[0];
				xywh[1] = v[1];
			} else if (key.equals("size")) {
				xywh[2] = v[0];
				xywh[3] = v[1];
			} else if (key.equals("split")) {
				splits = v;
			}
		}
		addRegion(page, name, xywh, splits);
	}

	private static int[] ints(String values) {
		String[] parts = values.split(",");
		int[] out = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			String p = parts[i].trim();
			try {
				out[i] = Integer.parseInt(p);
			} catch (NumberFormatException e) {
				// a non-numeric value (e.g. rotate: false) of an entry not used here
				out[i] = 0;
			}
		}
		return out;
	}

	private void addRegion(Texture page, String name, int[] xywh, int[] splits) {
		if (page == null || name == null) return;
		AtlasRegion r = new AtlasRegion(page, xywh[0], xywh[1], xywh[2], xywh[3]);
		r.name = name;
		r.splits = splits;
		regions.put(name, r);
	}

	/**
	 * The region of that name, or null.
	 */
	public AtlasRegion findRegion(String name) {
		return regions.get(name);
	}

	public NinePatch createPatch(String name) {
		AtlasRegion r = findRegion(name);
		return new NinePatch(r, r.splits[0], r.splits[1], r.splits[2], r.splits[3]);
	}
}
