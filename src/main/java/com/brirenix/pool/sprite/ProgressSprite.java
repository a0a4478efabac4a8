/*
 * Draws a texture region as one quad whose width and right-hand U coordinate both shrink with a
 * progress fraction, so only the left part of the image shows. The setters for progress, size,
 * angle and texture only store values and call setNeedRecommit. commitTo later rebuilds the vertex
 * and texcoord buffers through updateBuffer. It then fills the snapshot with a matrix that turns
 * the quad about (x, y), plus the two buffers, the texture and the colour. The buffers are fields
 * reused on every rebuild and handed to the snapshot by reference, so each rebuild overwrites what
 * the earlier snapshot points at.
 */
package com.brirenix.pool.sprite;

import android.opengl.GLES20;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ProgressSprite extends SpriteBase {

    protected float percent;
    /**
     * region_u_width is the region's horizontal span in texture space (U2 minus U), which
     * updateBuffer scales by percent; u, v and v2 are copied from the region so the quad can be
     * rebuilt without asking it again.
     */
    protected float region_u_width, u, v, v2;
    protected float region_width, region_height;
    protected TextureRegion texture_region;
    /**
     * Each buffer holds 8 floats: four corners, each as an x, y pair or a u, v pair.
     */
    protected ByteBuffer texcoordBuffer = Util.createFloatBuffer(8);
    public ByteBuffer vertexBuffer = Util.createFloatBuffer(8);
    protected float[] vertices = new float[8];
    protected float[] texcoords = new float[8];
    protected float width, height, angle = 0.0f;

    /**
     * setTexture wraps the texture in a region, which already sets width and height from it; a
     * null texture leaves both at 0.
     */
    public ProgressSprite(Texture texture) {
        setTexture(texture);
        if (texture != null) {
            width = texture.getImageWidth();
            height = texture.getImageHeight();
        }
    }

    public ProgressSprite(TextureRegion texture) {
        setTextureRegion(texture);
        if (texture != null) {
            width = texture.getRegionSrcWidth();
            height = texture.getRegionSrcHeight();
        }
    }

    public void setTextureRegion(TextureRegion texture_region) {
        // Passing the region already held is a no-op and requests no recommit.
        if (this.texture_region == texture_region) {
            return;
        }

        this.texture_region = texture_region;
        // A null region keeps the old size and coordinates, but commitTo then draws nothing
        // because texture_region is null.
        if (texture_region != null) {
            width = texture_region.getRegionSrcWidth();
            height = texture_region.getRegionSrcHeight();
            u = texture_region.getU();
            v = texture_region.getV();
            region_u_width = texture_region.getU2() - texture_region.getU();
            v2 = texture_region.getV2();
        }
        setNeedRecommit();
    }

    /**
     * index is the corner 0 to 3, so its pair lands at index*2; corner 3 fills slots 6 and 7.
     */
    private void setVertices(int index, float x, float y, float u, float v) {
        vertices[index * 2 + 0] = x;
        vertices[index * 2 + 1] = y;
        texcoords[index * 2 + 0] = u;
        texcoords[index * 2 + 1] = v;
    }

    /**
     * length counts floats, 8 for one quad; the buffers' limits are in bytes, 4 a float. Both
     * buffers are rewound to position 0 so they are read from the start.
     */
    private void setVerticeTexCoord(int length) {
        ((Buffer) vertexBuffer).clear();
        vertexBuffer.asFloatBuffer().put(this.vertices, 0, length);
        ((Buffer) vertexBuffer).position(0);
        ((Buffer) vertexBuffer).limit(length * 4);

        ((Buffer) texcoordBuffer).clear();
        texcoordBuffer.asFloatBuffer().put(texcoords, 0, length);
        ((Buffer) texcoordBuffer).position(0);
        ((Buffer) texcoordBuffer).limit(length * 4);
    }

    /**
     * p is not clamped: 0 gives a zero-width quad, 1 the full region, and values above 1 push both
     * the quad and U past the region's edge.
     */
    public void setProgress(float p) {
        percent = p;
        setNeedRecommit();
    }

    void updateBuffer() {
        // Width is truncated but u2 is not; with width 200, percent 0.37, u 0.25 and span 0.5,
        // xwidth is 74 and u2 is 0.435.
        int xwidth = (int) (width * percent);
        float u2 = u + region_u_width * percent; // 根据百分比修改u2
        // The corner order (left-top, left-bottom, right-top, right-bottom) is what
        // GL_TRIANGLE_STRIP with count 4 in commitTo needs to form two triangles.
        setVertices(0, x, y, u, v);
        setVertices(1, x, y + height, u, v2);
        setVertices(2, x + xwidth, y, u2, v);
        setVertices(3, x + xwidth, y + height, u2, v2);
        setVerticeTexCoord(8);
    }

    public void setTexture(Texture texture) {
        if (texture == null) {
            texture_region = null;
        } else {
            setTextureRegion(new TextureRegion(texture));
        }
    }

    @Override
    protected boolean commitTo(Engine engine, Object o) {
        // Returning false leaves the snapshot untouched, so nothing is drawn for this sprite.
        if (null == texture_region || !isOnScreen()) {
            return false;
        }
        SpriteSnapshot snapshot = (SpriteSnapshot) o;
        // Buffers and snapshot fields are rewritten only when a recommit is pending; otherwise the
        // snapshot keeps its earlier contents and true is still returned.
        if (needRecommit(snapshot)) {
            updateBuffer();

            // push and pop keep the engine's top matrix unchanged for the sprites committed after
            // this one.
            MatrixStack ms = engine.getMatrixStack();
            if (null == snapshot.vertexMatrix) {
                snapshot.vertexMatrix = new Matrix();
            }
            // updateBuffer already places the vertices at x, y, so the matrix only turns them by
            // angle about that corner.
            ms.push();
            ms.top().pushTranslate2D(x, y);
            ms.top().pushRotation2D(angle);
            ms.top().pushTranslate2D(-x, -y);
            ms.top().copyTo(snapshot.vertexMatrix);
            ms.pop();

            snapshot.vertexBuffer = vertexBuffer;
            snapshot.texcoordBuffer = texcoordBuffer;

            //具体渲染的顶点和纹理
            snapshot.mode = GLES20.GL_TRIANGLE_STRIP;
            snapshot.texture = texture_region.getTexture();
            snapshot.start = 0;
            snapshot.count = 4;
            snapshot.red = red;
            snapshot.green = green;
            snapshot.blue = blue;
            snapshot.alpha = alpha;

        }
        return true;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
        setNeedRecommit();
    }

    public void setWidth(float width) {
        this.width = width;
        setNeedRecommit();
    }

    public void setHeight(float height) {
        this.height = height;
        setNeedRecommit();
    }

    /**
     * 设置图片的角度
     *
     * @param angle
     */
    public void setAngle(float angle) {
        this.angle = angle;
        setNeedRecommit();
    }

    /**
     * Wraps only outside -360 to 720: 730 becomes 730 - 2*360 = 10, and -370 becomes -370 + 2*360
     * = 350.
     */
    public void rotate(float deg) {
        this.angle += deg;
        if ((this.angle > 720) | (this.angle < -360)) {
            this.angle -= Math.floor(this.angle / 360) * 360;
        }
        setNeedRecommit();
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Same as getY; the top edge is the y position the quad starts from.
     */
    public float getTop() {
        return y;
    }

    public float getLeft() {
        return x;
    }

    public Texture getTexture() {
        return texture_region == null ? null : texture_region.getTexture();
    }

    public float getAlpha() {
        return alpha;
    }

    public float getAngle() {
        return angle;
    }
}
