/*
 * Draws a texture region as a pie-shaped part that shrinks as progress grows, using a fixed layout
 * of triangles per 45-degree sector. setTextureRegion caches the region's centre and half-extents
 * in both pixel and uv space, and setProgress stores the percentage; both flag a recommit. When
 * commitTo is asked to recommit, it calls updateBuffer. updateBuffer fills the vertex and texcoord
 * arrays for the current sector, copies them into the byte buffers, and hands those buffers to the
 * snapshot as a triangle strip, together with the current matrix, texture and colour. The size,
 * angle and rotate setters only store values and flag a recommit.
 */
package com.brirenix.pool.sprite;

import android.opengl.GLES20;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Vertices are placed around (x, y) as the centre of the region. Each texcoord mirrors its
 * vertex's offset from the centre, so every corner or edge point samples the matching point of the
 * region.
 */
public class ProgressCircleSprite extends SpriteBase {
  /**
   * Null until a region or texture is set; while null, commitTo draws nothing.
   */
  protected TextureRegion    texture_region;

  // 纹理坐标
  protected ByteBuffer       texcoordBuffer = Util.createFloatBuffer(5 * 8);
  // 顶点坐标
  public ByteBuffer          vertexBuffer   = Util.createFloatBuffer(5 * 8);
  // 顶点坐标
  protected float[]          vertices       = new float[5 * 8];
  // 纹理坐标
  protected float[]          texcoords      = new float[5 * 8];
  /**
   * Stored, wrapped by rotate and returned by getAngle; updateBuffer does not read it.
   */
  protected float            angle          = 0;
  protected float            width;
  protected float            height;
  /**
   * Centre of the region in uv space, halfway between U/U2 and V/V2.
   */
  protected float            region_center_u;
  protected float            region_center_v;
  /**
   * Half of the region's uv span, so centre plus or minus this value reaches the region's uv
   * edges.
   */
  protected float            region_u_hwidth;
  protected float            region_v_hheight;
  /**
   * Half the region's source size in pixels, taken when the region is set. updateBuffer builds
   * geometry from these values, not from width and height, so setSize does not change the drawn
   * shape.
   */
  protected float            region_hwidth;
  protected float            region_hheight;
  /**
   * Progress in percent, where 0 gives the whole region and 100 gives nothing. The value is stored
   * as is; 0..100 maps to 0..360 in updateBuffer.
   */
  protected float            percent;

  /**
   * setTexture wraps the texture in a region, and that region already sets width and height. This
   * constructor then overwrites them with the texture's full image size. The cached half-extents
   * still come from the region.
   */
  public ProgressCircleSprite(Texture texture) {
    setTexture(texture);
    if (texture != null) {
      width = texture.getImageWidth();
      height = texture.getImageHeight();
    }
  }

  public ProgressCircleSprite(TextureRegion texture) {
    setTextureRegion(texture);
    if (texture != null) {
      width = texture.getRegionSrcWidth();
      height = texture.getRegionSrcHeight();
    }
  }

  /**
   * Does nothing when the same region is passed again, so no recommit is flagged. With a null
   * region, the cached centre and half-extent fields keep their old values.
   */
  public void setTextureRegion(TextureRegion texture_region) {
    if (this.texture_region != texture_region) {
      this.texture_region = texture_region;
      if (texture_region != null) {
        width = texture_region.getRegionSrcWidth();
        height = texture_region.getRegionSrcHeight();
        // Worked example: U=0.25 and U2=0.75 give a centre of 0.5 and a half-width of 0.25, so
        // centre minus or plus the half-width gives back 0.25 and 0.75.
        region_center_u = (texture_region.getU() + texture_region.getU2()) / 2;
        region_center_v = (texture_region.getV() + texture_region.getV2()) / 2;
        region_u_hwidth = (texture_region.getU2() - texture_region.getU()) / 2;
        region_v_hheight = (texture_region.getV2() - texture_region.getV()) / 2;
        region_hwidth = width / 2;
        region_hheight = height / 2;
      }
      setNeedRecommit();
    }
  }

  /**
   * Writes pair number index into both arrays, at slots 2*index and 2*index+1. Index 15, the
   * highest used, fills floats 30 and 31, well within the 40-float arrays.
   */
  private void setVertices(int index, float x, float y, float u, float v) {
    vertices[index * 2 + 0] = x;
    vertices[index * 2 + 1] = y;
    texcoords[index * 2 + 0] = u;
    texcoords[index * 2 + 1] = v;
  }

  /**
   * length counts floats, so it is twice the vertex count; only the first length floats are
   * copied, and stale entries beyond them are ignored. Both buffers are sized for 40 floats, while
   * updateBuffer uses at most 32.
   */
  private void setVerticeTexCoord(int length) {
    ((Buffer) vertexBuffer).clear();
    // The float view starts at the byte buffer's position, which clear just reset to 0, so the
    // data lands at the start. Afterwards the limit is set to the float count, and commitTo halves
    // it to get the vertex count.
    vertexBuffer.asFloatBuffer().put(vertices, 0, length);
    ((Buffer) vertexBuffer).position(0);
    ((Buffer) vertexBuffer).limit(length);

    ((Buffer) texcoordBuffer).clear();
    texcoordBuffer.asFloatBuffer().put(texcoords, 0, length);
    ((Buffer) texcoordBuffer).position(0);
    ((Buffer) texcoordBuffer).limit(length);
  }

  /**
   * Only flags a recommit; the geometry is rebuilt the next time commitTo runs with needRecommit
   * true.
   */
  public void setProgress(float percent) {
    this.percent = percent;
    setNeedRecommit();
  }

  /**
   * Splits the circle into eight 45-degree sectors. Each branch fills, with explicit indices, the
   * fixed pieces for its sector plus one wedge whose moving corner lies on the region's edge.
   * Groups of four vertices are drawn as one strip; several groups begin and end at the centre, so
   * joining them adds only zero-area triangles.
   */
  void updateBuffer() {
    // The cast truncates: 50% gives 180, and 99.9% gives 359.
    int rotation = (int) (percent / 100 * 360);
    // Last sector: only one triangle is left, between the centre, the middle of the
    // y-minus-half-height edge, and a point xx to its left. At 100%, tan(0) makes xx zero, so
    // nothing is visible. Four vertices means 8 floats.
    if (rotation >= 315) {
      float tandeg = MathUtil.tan(360 - rotation);
      float xx = tandeg * region_hheight;
      // For a region taller than it is wide, the tangent can push the point past the corner, so it
      // is held at the corner. pp is then the fraction of the half-edge used, and it scales the uv
      // offset the same way.
      if (xx > region_hwidth) {
        xx = region_hwidth;
      }
      float pp = xx / region_hwidth;
      setVertices(0, this.x, this.y, region_center_u, region_center_v);
      setVertices(1, this.x - xx, this.y - region_hheight, region_center_u
          - region_u_hwidth * pp, region_center_v - region_v_hheight);
      setVertices(2, this.x, this.y - region_hheight, region_center_u, region_center_v
          - region_v_hheight);
      setVertices(3, this.x, this.y, region_center_u, region_center_v);
      setVerticeTexCoord(8);
    } else
      if (rotation > 270) {
        setVertices(0, this.x, this.y, region_center_u, region_center_v);
        setVertices(2, this.x, this.y - region_hheight, region_center_u, region_center_v
            - region_v_hheight);
        setVertices(1, this.x - region_hwidth, this.y - region_hheight, region_center_u
            - region_u_hwidth, region_center_v - region_v_hheight);
        setVertices(3, this.x, this.y, region_center_u, region_center_v);
        // Reduces the angle to its offset inside the sector, 1..44, before taking the tangent.
        rotation -= 270;
        float tandeg = MathUtil.sin(rotation) / MathUtil.cos(rotation);
        float yy = tandeg * region_hwidth;
        if (yy > region_hheight) {
          yy = region_hheight;
        }
        float pp = yy / region_hheight;
        setVertices(4, this.x, this.y, region_center_u, region_center_v);
        setVertices(6, this.x - region_hwidth, this.y - region_hheight, region_center_u
            - region_u_hwidth, region_center_v - region_v_hheight);
        setVertices(5, this.x - region_hwidth, this.y - yy, region_center_u - region_u_hwidth,
            region_center_v - region_v_hheight * pp);
        setVertices(7, this.x, this.y, region_center_u, region_center_v);
        setVerticeTexCoord(16);
      } else if (rotation > 225) {
        setVertices(0, this.x, this.y, region_center_u, region_center_v);
        setVertices(3, this.x, this.y - region_hheight, region_center_u, region_center_v
            - region_v_hheight);
        setVertices(2, this.x - region_hwidth, this.y - region_hheight, region_center_u
            - region_u_hwidth, region_center_v - region_v_hheight);
        setVertices(1, this.x - region_hwidth, this.y, region_center_u - region_u_hwidth,
            region_center_v);
        // The sector is measured back from 270, so at 226 the offset is 44 and yy is close to the
        // half-width, capped at the half-height.
        rotation = 270 - rotation;
        float tandeg = MathUtil.sin(rotation) / MathUtil.cos(rotation);
        float yy = tandeg * region_hwidth;
        if (yy > region_hheight) {
          yy = region_hheight;
        }
        float pp = yy / region_hheight;
        setVertices(4, this.x, this.y, region_center_u, region_center_v);
        setVertices(6, this.x - region_hwidth, this.y, region_center_u - region_u_hwidth,
            region_center_v);
        setVertices(5, this.x - region_hwidth, this.y + yy, region_center_u - region_u_hwidth,
            region_center_v + region_v_hheight * pp);
        setVertices(7, this.x, this.y, region_center_u, region_center_v);
        setVerticeTexCoord(16);
      }
      else if (rotation > 180) {
        setVertices(0, this.x, this.y, region_center_u, region_center_v);
        setVertices(3, this.x, this.y - region_hheight, region_center_u, region_center_v
            - region_v_hheight);
        setVertices(2, this.x - region_hwidth, this.y - region_hheight, region_center_u
            - region_u_hwidth, region_center_v - region_v_hheight);
        setVertices(1, this.x - region_hwidth, this.y, region_center_u - region_u_hwidth,
            region_center_v);

        setVertices(4, this.x, this.y, region_center_u, region_center_v);
        setVertices(6, this.x - region_hwidth, this.y, region_center_u - region_u_hwidth,
            region_center_v);
        setVertices(5, this.x - region_hwidth, this.y + region_hheight, region_center_u
            - region_u_hwidth, region_center_v + region_v_hheight);
        setVertices(7, this.x, this.y, region_center_u, region_center_v);
        rotation -= 180;
        float tandeg = MathUtil.sin(rotation) / MathUtil.cos(rotation);
        float yy = tandeg * region_hheight;
        if (yy > region_hwidth) {
          yy = region_hwidth;
        }
        float pp = yy / region_hwidth;
        setVertices(8, this.x, this.y, region_center_u, region_center_v);
        setVertices(10, this.x - region_hwidth, this.y + region_hheight, region_center_u
            - region_u_hwidth, region_center_v + region_v_hheight);
        setVertices(9, this.x - yy, this.y + region_hheight, region_center_u - region_u_hwidth
            * pp, region_center_v + region_v_hheight);
        setVertices(11, this.x, this.y, region_center_u, region_center_v);
        setVerticeTexCoord(24);
      } else if (rotation > 135) {
        setVertices(2, this.x, this.y + region_hheight, region_center_u, region_center_v
            + region_v_hheight);
        setVertices(3, this.x, this.y - region_hheight, region_center_u, region_center_v
            - region_v_hheight);
        setVertices(1, this.x - region_hwidth, this.y - region_hheight, region_center_u
            - region_u_hwidth, region_center_v - region_v_hheight);
        setVertices(0, this.x - region_hwidth, this.y + region_hheight, region_center_u
            - region_u_hwidth, region_center_v + region_v_hheight);
        rotation = 180 - rotation;
        float tandeg = MathUtil.sin(rotation) / MathUtil.cos(rotation);
        float yy = tandeg * region_hheight;
        if (yy > region_hwidth) {
          yy = region_hwidth;
        }
        float pp = yy / region_hwidth;
        setVertices(5, this.x, this.y, region_center_u, region_center_v);
        setVertices(4, this.x, this.y + region_hheight, region_center_u, region_center_v
            + region_v_hheight);
        setVertices(6, this.x + yy, this.y + region_hheight, region_center_u + region_u_hwidth
            * pp, region_center_v + region_v_hheight);
        setVertices(7, this.x, this.y, region_center_u, region_center_v);
        setVerticeTexCoord(16);
      } else if (rotation > 90) {
        setVertices(2, this.x, this.y + region_hheight, region_center_u, region_center_v
            + region_v_hheight);
        setVertices(3, this.x, this.y - region_hheight, region_center_u, region_center_v
            - region_v_hheight);
        setVertices(1, this.x - region_hwidth, this.y - region_hheight, region_center_u
            - region_u_hwidth, region_center_v - region_v_hheight);
        setVertices(0, this.x - region_hwidth, this.y + region_hheight, region_center_u
            - region_u_hwidth, region_center_v + region_v_hheight);
        setVertices(5, this.x, this.y, region_center_u, region_center_v);
        setVertices(4, this.x, this.y + region_hheight, region_center_u, region_center_v
            + region_v_hheight);
        setVertices(6, this.x + region_hwidth, this.y + region_hheight, region_center_u
            + region_u_hwidth, region_center_v + region_v_hheight);
        setVertices(7, this.x, this.y, region_center_u, region_center_v);
        rotation -= 90;
        float tandeg = MathUtil.sin(rotation) / MathUtil.cos(rotation);
        float yy = tandeg * region_hwidth;
        if (yy > region_hheight) {
          yy = region_hheight;
        }
        float pp = yy / region_hheight;
        setVertices(9, this.x, this.y, region_center_u, region_center_v);
        setVertices(8, this.x + region_hwidth, this.y + region_hheight, region_center_u
            + region_u_hwidth, region_center_v + region_v_hheight);
        setVertices(10, this.x + region_hwidth, this.y + yy, region_center_u
            + region_u_hwidth, region_center_v + region_v_hheight * pp);
        setVertices(11, this.x, this.y, region_center_u, region_center_v);
        setVerticeTexCoord(24);
      } else if (rotation > 45) {
        setVertices(2, this.x, this.y + region_hheight, region_center_u, region_center_v
            + region_v_hheight);
        setVertices(3, this.x, this.y - region_hheight, region_center_u, region_center_v
            - region_v_hheight);
        setVertices(1, this.x - region_hwidth, this.y - region_hheight, region_center_u
            - region_u_hwidth, region_center_v - region_v_hheight);
        setVertices(0, this.x - region_hwidth, this.y + region_hheight, region_center_u
            - region_u_hwidth, region_center_v + region_v_hheight);
        setVertices(5, this.x, this.y, region_center_u, region_center_v);
        setVertices(4, this.x, this.y + region_hheight, region_center_u, region_center_v
            + region_v_hheight);
        setVertices(6, this.x + region_hwidth, this.y + region_hheight, region_center_u
            + region_u_hwidth, region_center_v + region_v_hheight);
        setVertices(7, this.x + region_hwidth, this.y, region_center_u + region_u_hwidth,
            region_center_v);
        float tandeg = MathUtil.tan(90 - rotation);
        float yy = tandeg * region_hwidth;
        if (yy > region_hheight) {
          yy = region_hheight;
        }
        float pp = yy / region_hheight;
        setVertices(9, this.x, this.y, region_center_u, region_center_v);
        setVertices(8, this.x + region_hwidth, this.y, region_center_u + region_u_hwidth,
            region_center_v);
        setVertices(10, this.x + region_hwidth, this.y - yy, region_center_u
            + region_u_hwidth, region_center_v - region_v_hheight * pp);
        setVertices(11, this.x, this.y, region_center_u, region_center_v);
        setVerticeTexCoord(24);
      } else {
        setVertices(2, this.x, this.y + region_hheight, region_center_u, region_center_v
            + region_v_hheight);
        setVertices(3, this.x, this.y - region_hheight, region_center_u, region_center_v
            - region_v_hheight);
        setVertices(1, this.x - region_hwidth, this.y - region_hheight, region_center_u
            - region_u_hwidth, region_center_v - region_v_hheight);
        setVertices(0, this.x - region_hwidth, this.y + region_hheight, region_center_u
            - region_u_hwidth, region_center_v + region_v_hheight);
        setVertices(5, this.x, this.y, region_center_u, region_center_v);
        setVertices(4, this.x, this.y + region_hheight, region_center_u, region_center_v
            + region_v_hheight);
        setVertices(6, this.x + region_hwidth, this.y + region_hheight, region_center_u
            + region_u_hwidth, region_center_v + region_v_hheight);
        setVertices(7, this.x + region_hwidth, this.y, region_center_u + region_u_hwidth,
            region_center_v);
        setVertices(9, this.x, this.y, region_center_u, region_center_v);
        setVertices(8, this.x + region_hwidth, this.y, region_center_u + region_u_hwidth,
            region_center_v);
        setVertices(10, this.x + region_hwidth, this.y - region_hheight, region_center_u
            + region_u_hwidth, region_center_v - region_v_hheight);
        setVertices(11, this.x, this.y, region_center_u, region_center_v);
        float tandeg = MathUtil.sin(rotation) / MathUtil.cos(rotation);
        float yy = tandeg * region_hheight;
        if (yy > region_hwidth) {
          yy = region_hwidth;
        }
        float pp = yy / region_hwidth;
        setVertices(12, this.x, this.y, region_center_u, region_center_v);
        setVertices(14, this.x + region_hwidth, this.y - region_hheight, region_center_u
            + region_u_hwidth, region_center_v - region_v_hheight);
        setVertices(13, this.x + yy, this.y - region_hheight, region_center_u + region_u_hwidth
            * pp, region_center_v - region_v_hheight);
        setVertices(15, this.x, this.y, region_center_u, region_center_v);
        setVerticeTexCoord(32);
      }
  }

  /**
   * A null texture clears the region without flagging a recommit; any other texture becomes a
   * region built from the whole texture.
   */
  public void setTexture(Texture texture) {
    if (texture == null) {
      texture_region = null;
    } else {
      setTextureRegion(new TextureRegion(texture));
    }
  }

  /**
   * Returns false, drawing nothing, when no region is set or the sprite is off screen. When the
   * base class reports that no recommit is needed, the snapshot keeps what it held before and true
   * is returned.
   */
  @Override
  protected boolean commitTo(Engine engine, Object data) {
    if (texture_region == null) {
      return false;
    }

    if (!isOnScreen()) {
      return false;
    }

    SpriteSnapshot snapshot = (SpriteSnapshot) data;

    if (needRecommit(snapshot)) {
      // The geometry must be rebuilt before the buffers and count are handed over, because count
      // is read from the limit that updateBuffer sets.
      updateBuffer();
      MatrixStack ms = engine.getMatrixStack();
      if (snapshot.vertexMatrix == null) {
        snapshot.vertexMatrix = new Matrix();
      }
      // Push, copy and pop copy the matrix stack's current top into the snapshot without changing
      // the stack.
      ms.push();
      ms.top().copyTo(snapshot.vertexMatrix);
      ms.pop();

      // The snapshot gets references to this sprite's own buffers, so a later updateBuffer
      // rewrites the data the snapshot points at.
      snapshot.vertexBuffer = vertexBuffer;
      snapshot.texcoordBuffer = texcoordBuffer;
      snapshot.mode = GLES20.GL_TRIANGLE_STRIP;
      snapshot.texture = texture_region.getTexture();
      snapshot.start = 0;
      // Two floats per vertex: a limit of 32 gives 16 vertices, and a limit of 8 gives 4.
      snapshot.count = vertexBuffer.limit() / 2;
      snapshot.red = this.red;
      snapshot.green = this.green;
      snapshot.blue = this.blue;
      snapshot.alpha = this.alpha;
    }
    return true;
  }

  /**
   * Changes what getWidth, getHeight, getTop and getLeft report; the drawn geometry still uses the
   * half-extents cached from the region.
   */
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

  public void setAngle(float angle) {
    this.angle = angle;
    setNeedRecommit();
  }

  /**
   * Wraps only once the angle leaves -360..720, and then maps it into 0..360. For example, 730
   * becomes 730 - 2*360 = 10, and -370 becomes -370 + 720 = 350, because floor(-1.03) is -2.
   */
  public void rotate(float w) {
    this.angle += w;
    if (this.angle > 720 | this.angle < -360) {
      this.angle = (float) (this.angle - Math.floor(this.angle / 360) * 360);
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
   * Treats y as the centre, matching updateBuffer, which places vertices half a height on either
   * side of y.
   */
  public float getTop() {
    return y - (height / 2);
  }

  public float getLeft() {
    return x - (width / 2);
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
