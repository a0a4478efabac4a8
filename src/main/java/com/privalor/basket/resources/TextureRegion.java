/*
 * Holds a pixel rectangle of a texture's image together with the matching normalized texture
 * coordinates. Every setRegion form ends in the four-int setRegion, which stores the rectangle and
 * divides its edges by the full texture width and height. A region made from another region adds
 * its offsets to the parent's source origin, so the coordinates always stay relative to the whole
 * texture.
 */
package com.privalor.basket.resources;

public class TextureRegion 
{
    protected Texture _texture;
    protected float u;
    protected float v;
    protected float u2;
    protected float v2;
    protected int src_x;
    protected int src_y;
    protected int src_width;
    protected int src_height;

    /**
     * Leaves _texture null, so the four-int setRegion would fail until setRegion(TextureRegion)
     * supplies a texture.
     */
    public TextureRegion() {
    	
    }
    
    public TextureRegion(Texture texture)
    {
        if (texture == null)
        {
            throw new IllegalArgumentException();
        }

        _texture = texture;

        // Covers the image size, which can be smaller than the texture; an image 100 wide in a
        // texture 128 wide gives u2 = 100/128 = 0.78125.
        setRegion(0, 0, texture.getImageWidth(), texture.getImageHeight());
    }

    /**
     * Unlike the one-argument constructor, there is no null check, so a null texture fails inside
     * setRegion.
     */
    public TextureRegion(Texture texture, int x, int y, int width, int height)
    {
        this._texture = texture;
        setRegion(x, y, width, height);
    }

    public TextureRegion(TextureRegion textureRegion, int x, int y, int width, int height)
    {
        setRegion(textureRegion, x, y, width, height);
    }
    
    public void setRegion(TextureRegion textureRegion, int x, int y, int width, int height)
    {
        _texture = textureRegion._texture;
        // Offsets are relative to the parent; a parent at src_x 32 with x 8 gives src_x 40. Width
        // and height are not clipped to the parent.
        setRegion(textureRegion.getRegionSrcX() + x, textureRegion.getRegionSrcY() + y, width, height);
    }

    public float getU() {
		return u;
	}

	public float getU2() {
		return u2;
	}

	public float getV() {
		return v;
	}

	public float getV2() {
		return v2;
	}

	public Texture getTexture() {
        return _texture;
    }

    public int getRegionSrcX() {
        return src_x;
    }

    public int getRegionSrcY() {
        return src_y;
    }

    public int getRegionSrcWidth() {
        return src_width;
    }

    public int getRegionSrcHeight() {
        return src_height;
    }

    /**
     * Sets the texture region from another texture region.
     * The other texture region isn't modified.
     */
    public void setRegion(TextureRegion textureRegion) {
        this._texture = textureRegion._texture;
        setRegion(textureRegion.src_x, textureRegion.src_y, textureRegion.src_width, textureRegion.src_height);
    }

    /**
     * Sets the texture region from a rectangle.
     */
    public void setRegion(int x, int y, int width, int height)
    {
        src_x = x;
        src_y = y;
        src_width = width;
        src_height = height;

        // For example, src_x 32 and width 64 in a texture 256 wide give u 0.125 and u2 0.375.
        u = src_x * 1.0f / _texture.getTextureWidth();
        u2 = (src_x + src_width) * 1.0f / _texture.getTextureWidth();

        v = src_y * 1.0f / _texture.getTextureHeight();
        v2 = (src_y + src_height) * 1.0f / _texture.getTextureHeight();
    }
}
