package com.privalor.basket.resources;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.util.GLHelper;
import com.privalor.basket.util.Util;

import java.io.IOException;
import java.io.InputStream;

/**
 * An image from a drawable resource or an asset, uploaded into a power-of-two texture with the
 * image at its top-left. The image size is read when the texture is made; the pixels are read and
 * uploaded on load (by HWResourceManager, or by bind() when not yet loaded).
 */
public class Texture implements HWResource {

	/** The power-of-two texture size (the texcoord divisor), the same as getTextureWidth/Height. */
	public int width;
	public int height;

	private int imageWidth;
	private int imageHeight;

	private final int resId;
	private final String assetPath;

	private int textureId = 0;
	private boolean isActived;

	/**
	 * @param resId a drawable resource id of Util.context
	 */
	public Texture(int resId) {
		this.resId = resId;
		this.assetPath = null;
		readSize();
		active();
	}

	/**
	 * @param assetPath a path in the assets of Util.context
	 */
	public Texture(String assetPath) {
		this.resId = 0;
		this.assetPath = assetPath;
		readSize();
		active();
	}

	/**
	 * The encoded image. A drawable resource is read raw, so no density scaling is applied.
	 */
	protected InputStream openStream() throws IOException {
		if (assetPath != null) {
			return Util.context.getAssets().open(assetPath);
		}
		return Util.context.getResources().openRawResource(resId);
	}

	private String source() {
		return assetPath != null ? assetPath : "resource 0x" + Integer.toHexString(resId);
	}

	private void readSize() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		try (InputStream in = openStream()) {
			BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			throw new RuntimeException("cannot read texture " + source(), e);
		}
		imageWidth = opts.outWidth;
		imageHeight = opts.outHeight;
		width = powerOfTwo(imageWidth);
		height = powerOfTwo(imageHeight);
	}

	private Bitmap decode() {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = false;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		try (InputStream in = openStream()) {
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			throw new RuntimeException("cannot read texture " + source(), e);
		}
	}

	static int powerOfTwo(int n) {
		int p = 1;
		while (p < n) {
			p <<= 1;
		}
		return p;
	}

	/**
	 * Binds this texture to GL_TEXTURE_2D of the current GL, loading it first if needed.
	 * Render thread only.
	 */
	public void bind() {
		GLCommon gl = GLHelper.gl;
		if (!isLoaded()) {
			load(gl);
		}
		gl.glBindTexture(GLCommon.GL_TEXTURE_2D, textureId);
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public int getTextureWidth() {
		return width;
	}

	public int getTextureHeight() {
		return height;
	}

	public float getImageWidthProportion() {
		return (float) imageWidth / width;
	}

	public float getImageHeightProportion() {
		return (float) imageHeight / height;
	}

	@Override
	public boolean isLoaded() {
		return textureId != 0;
	}

	@Override
	public void setUnloaded() {
		textureId = 0;
	}

	@Override
	public void load(GLCommon gl) {
		if (textureId != 0) return;
		Bitmap bitmap = decode();
		int[] ids = new int[1];
		gl.glGenTextures(1, ids, 0);
		textureId = ids[0];
		gl.glBindTexture(GLCommon.GL_TEXTURE_2D, textureId);
		gl.glTexParameterf(GLCommon.GL_TEXTURE_2D, GLCommon.GL_TEXTURE_MIN_FILTER, GLCommon.GL_LINEAR);
		gl.glTexParameterf(GLCommon.GL_TEXTURE_2D, GLCommon.GL_TEXTURE_MAG_FILTER, GLCommon.GL_LINEAR);
		gl.glTexParameterf(GLCommon.GL_TEXTURE_2D, GLCommon.GL_TEXTURE_WRAP_S, GLCommon.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GLCommon.GL_TEXTURE_2D, GLCommon.GL_TEXTURE_WRAP_T, GLCommon.GL_CLAMP_TO_EDGE);
		// A decoded bitmap holds premultiplied colours, as the blend mode needs.
		if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
			GLUtils.texImage2D(GLCommon.GL_TEXTURE_2D, 0, bitmap, 0);
		} else {
			gl.glTexImage2D(GLCommon.GL_TEXTURE_2D, 0, GLCommon.GL_RGBA, width, height, 0,
					GLCommon.GL_RGBA, GLCommon.GL_UNSIGNED_BYTE, null);
			GLUtils.texSubImage2D(GLCommon.GL_TEXTURE_2D, 0, 0, 0, bitmap);
		}
		bitmap.recycle();
		HWResourceManager.registerResource(this);
	}

	/**
	 * Deletes the GL texture and takes it out of the manager's sets, so a freed texture is not
	 * loaded again after a context loss.
	 */
	@Override
	public void unload(GLCommon gl) {
		if (textureId != 0) {
			gl.glDeleteTextures(1, new int[] {textureId}, 0);
		}
		HWResourceManager.deactiveResource(this);
		isActived = false;
	}

	@Override
	public boolean isActived() {
		return isActived;
	}

	@Override
	public void active() {
		if (isActived) return;
		HWResourceManager.activeResource(this);
		isActived = true;
	}

	@Override
	public void onDeactive() {
		isActived = false;
	}
}
