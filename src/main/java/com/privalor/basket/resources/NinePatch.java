package com.privalor.basket.resources;

/**
 * A region cut into up to 9 parts by its split sizes: the corners keep their size, the edges and
 * the centre stretch. setPosition lays the parts out in y-up space (bottom row at y); getVertices
 * gives, per part, [x, y, w, h, u, v, du, dv] where (u, v) is the texcoord of corner (x, y), the
 * part's bottom, so dv is negative.
 */
public class NinePatch {
	private final TextureRegion region;
	private final int left;
	private final int right;
	private final int top;
	private final int bottom;

	private float[] vertices = new float[0];

	public NinePatch(TextureRegion region, int left, int right, int top, int bottom) {
		this.region = region;
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	public Texture getTexture() {
		return region.getTexture();
	}

	public void setPosition(float x, float y, float w, float h) {
		Texture t = region.getTexture();
		float tw = t.getTextureWidth();
		float th = t.getTextureHeight();
		int srcX = region.getRegionSrcX();
		int srcY = region.getRegionSrcY();
		int srcW = region.getRegionSrcWidth();
		int srcH = region.getRegionSrcHeight();

		// columns left to right; rows bottom to top (y-up), whose image rows run bottom to top
		int[] colSrc = {srcX, srcX + left, srcX + srcW - right};
		int[] colSrcW = {left, srcW - left - right, right};
		float[] colX = {x, x + left, x + w - right};
		float[] colW = {left, w - left - right, right};
		// image y (down) of each row's bottom edge
		int[] rowSrcBottom = {srcY + srcH, srcY + srcH - bottom, srcY + top};
		int[] rowSrcH = {bottom, srcH - top - bottom, top};
		float[] rowY = {y, y + bottom, y + h - top};
		float[] rowH = {bottom, h - top - bottom, top};

		float[] out = new float[9 * 8];
		int n = 0;
		for (int r = 0; r < 3; r++) {
			if (rowSrcH[r] <= 0) continue;
			for (int c = 0; c < 3; c++) {
				if (colSrcW[c] <= 0) continue;
				out[n++] = colX[c];
				out[n++] = rowY[r];
				out[n++] = colW[c];
				out[n++] = rowH[r];
				out[n++] = colSrc[c] / tw;
				out[n++] = rowSrcBottom[r] / th;
				out[n++] = colSrcW[c] / tw;
				out[n++] = -rowSrcH[r] / th;
			}
		}
		vertices = java.util.Arrays.copyOf(out, n);
	}

	public float[] getVertices() {
		return vertices;
	}
}
