package com.brirenix.pool;

import com.brirenix.pool.sprite.BitmapFont;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureAtlas;
import com.privalor.basket.resources.TextureRegion;

import java.util.HashMap;

/**
 * Loads the game's textures (by drawable id), atlases (by .pack asset name) and bitmap fonts (by
 * .fnt asset name) once and hands the same object to every later caller.
 */
public class PoolHelper {
	private static final HashMap<Integer, Texture> textures = new HashMap<Integer, Texture>();
	private static final HashMap<String, TextureAtlas> atlases = new HashMap<String, TextureAtlas>();
	private static final HashMap<String, BitmapFont> fonts = new HashMap<String, BitmapFont>();

	public static synchronized Texture loadTexture(int resId) {
		Texture texture = textures.get(resId);
		if (texture == null) {
			texture = new Texture(resId);
			textures.put(resId, texture);
		}
		return texture;
	}

	/**
	 * Only drops the texture from the cache; the caller frees it on the GL side
	 * (engine.unLoadTexture).
	 */
	public static synchronized void unLoadTexture(int resId) {
		textures.remove(resId);
	}

	public static synchronized TextureAtlas loadTextureAtlas(String packFile) {
		TextureAtlas atlas = atlases.get(packFile);
		if (atlas == null) {
			atlas = new TextureAtlas(packFile);
			atlases.put(packFile, atlas);
		}
		return atlas;
	}

	/**
	 * Cached by file name: a font's page is always the same atlas region.
	 */
	public static synchronized BitmapFont loadBitmapFont(String fntFile, TextureRegion pageRegion) {
		BitmapFont font = fonts.get(fntFile);
		if (font == null) {
			font = new BitmapFont(fntFile, pageRegion, true);
			fonts.put(fntFile, font);
		}
		return font;
	}
}
