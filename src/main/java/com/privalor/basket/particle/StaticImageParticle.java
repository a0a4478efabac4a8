/*
 * Keeps a fixed-capacity pool of textured quads that share one image, moves and fades them each
 * tick, and draws them in batches of 64. alloc hands out the next free slot and deleteAt swaps a
 * dead sprite with the last live one, so live sprites always fill slots 0 to spriteCount-1.
 * commitTo copies positions and colours into a SpriteSnapshot together with the transform for
 * centerx, centery, scalex and scaley. Either render method then draws from that snapshot, using
 * the shared texture coordinates and index bytes, which are the same for every batch. Subclasses
 * can override create to supply their own sprite objects.
 */
package com.privalor.basket.particle;

import com.privalor.basket.DrawableObject;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.resources.Location;
import com.privalor.basket.resources.ShaderProgram;
import com.privalor.basket.resources.StringCodeLocation;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.GLHelper;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 仅使用一张图片做粒子支持。可以实现大量粒子效果。
 * <p>
 * 可以通过继承的方式实现轨迹，大小缩放与消失逻辑。
 */
public class StaticImageParticle extends DrawableObject {
    /**
     * Quads per draw call: with unsigned byte indices a call can address 256 vertices, which is 64
     * quads of 4 corners.
     */
    public static final int MAX_SINGLE_DRAW_COUNT = 64;
    /**
     * When false, tick leaves every sprite unchanged.
     */
    public boolean update = false;
    /**
     * commitTo applies these on top of the matrix stack, pushing the translation first and the
     * scale second.
     */
    public float centerx = 0, centery = 0;
    public float scalex = 1, scaley = 1;
    /**
     * Slots at and past spriteCount keep their old objects so that alloc can reuse them.
     */
    protected ParticleSprite[] sprites;
    protected int spriteCount = 0;
    protected final int cap;
    protected Texture texture;
    ByteBuffer texcoordBuffer;
    /**
     * 64 quads of 6 one-byte indices, 384 bytes in all, built once and shared by every instance.
     */
    static ByteBuffer indexBuffer = ByteBuffer
            .allocateDirect(MAX_SINGLE_DRAW_COUNT * 6 * Byte.SIZE / 8);

    static {
        indexBuffer.order(ByteOrder.nativeOrder());
        nativeWriteIndexBuffer(indexBuffer, MAX_SINGLE_DRAW_COUNT);
    }

    @Override
    protected Object createSnapshotData() {
        return new SpriteSnapshot();
    }

    /**
     * texture must be non-null, since setTexture reads its proportions; sprites are created lazily
     * by alloc.
     */
    public StaticImageParticle(int cap, Texture t) {
        setTexture(t);
        this.cap = cap;
        sprites = new ParticleSprite[cap];
    }

    /**
     * Rebuilds the texture coordinates only when a different texture object is passed. Each of the
     * 64 quads maps to the rectangle from (0,0) to the image's width and height proportions, so
     * one buffer serves every batch.
     */
    protected void setTexture(Texture texture) {
        if (this.texture != texture) {
            this.texture = texture;
            texcoordBuffer = Util
                    .createFloatBuffer(MAX_SINGLE_DRAW_COUNT * 4 * 2);
            nativeWriteTexcoordBuffer(texcoordBuffer, MAX_SINGLE_DRAW_COUNT,
                    texture.getImageWidthProportion(),
                    texture.getImageHeightProportion());
        }
    }

    /**
     * Returns null once spriteCount reaches cap. A reused slot keeps the fields of whatever sprite
     * last died there, such as a zero radius or negative alpha, so callers must set every field
     * they rely on.
     */
    public ParticleSprite alloc() {
        ParticleSprite ret = null;
        if (spriteCount < cap) {
            int index = spriteCount++;
            if (sprites[index] == null) {
                sprites[index] = create();
                sprites[index].id = index;
            }
            ret = sprites[index];
        }
        return ret;
    }

    /**
     * 在子类中定制相关属性。<br>
     * 此处仅使用默认的粒子结构。
     */
    protected ParticleSprite create() {
        return new ParticleSprite();
    }

    /**
     * Removes in O(1) by swapping slot i with the last live slot and shrinking the count, which
     * changes the order of live sprites. E.g. with 3 live, deleteAt(0) moves sprite 2 into slot 0
     * and parks the old sprite 0 in slot 2 for reuse, fixing both ids. i must be below
     * spriteCount.
     */
    public void deleteAt(int i) {
        ParticleSprite tmp = sprites[i];
        sprites[i] = sprites[--spriteCount];
        sprites[spriteCount] = tmp;
        sprites[i].id = i;
        sprites[spriteCount].id = spriteCount;
    }

    /**
     * Sprite objects stay in the array and are reused by later alloc calls.
     */
    public void clearAll() {
        spriteCount = 0;
    }

    @Override
    public void tick(long tick_span) {
        if (update) {
            // Movement scales with tick_span: 16 gives 1.6, so vx 2 moves x by 3.2. Alpha and
            // radius change by fixed steps per tick, so a sprite starting at alpha 1 is removed
            // after about 100 ticks whatever the span.
            float time_span = tick_span * 0.1f;
            for (int i = 0; i < spriteCount; i++) {
                ParticleSprite particle_sprite = sprites[i];
                particle_sprite.x += particle_sprite.vx * time_span;
                particle_sprite.y += particle_sprite.vy * time_span;
                particle_sprite.alpha -= 0.01f;
                particle_sprite.radiusx -= particle_sprite.dismiss;
                particle_sprite.radiusy -= particle_sprite.dismiss;
                if (particle_sprite.radiusx <= 0
                        || particle_sprite.radiusy <= 0
                        || particle_sprite.alpha < 0) {
                    deleteAt(i);
                    // The slot now holds the sprite swapped in from the end, so it is checked in
                    // this same pass.
                    i--;
                }
            }
        }
    }

    /**
     * id tracks the sprite's current slot, and alloc and deleteAt keep it in step.
     */
    public static class ParticleSprite {
        public float x, y, vx, vy, radiusx, radiusy, angle;
        /**
         * 半径的递减速度。负数为递增。
         */
        public float dismiss;
        public float red = 1.0f;
        public float green = 1.0f;
        public float blue = 1.0f;
        public float alpha = 1f;
        public int id;
    }

    protected static class SpriteShaderProgram extends ShaderProgram {
        public SpriteShaderProgram(Location vShaderSrc,
                                   Location fShaderSrc, String[] attributes, boolean withTexture) {
            super(vShaderSrc, fShaderSrc, attributes);
            this.withTexture = withTexture;
        }

        boolean withTexture;
        private int uniform_texture;
        private int uniform_vmatrix;

        /**
         * Loads at most once, when no program exists yet and the context meets the version check.
         * Uniform locations are looked up only after super.load has built the program.
         */
        @Override
        public void load(GLCommon gl) {
            // 131072 == GL version 2.0
            if (shaderId == 0 && gl.glVersion() >= 131072) {
                GL20 gl20 = (GL20) gl;
                super.load(gl);
                if (withTexture) {
                    uniform_texture = gl20.glGetUniformLocation(shaderId,
                            "u_texture");
                }
                uniform_vmatrix = gl20
                        .glGetUniformLocation(shaderId, "u_vmatrix");
            }
        }

        /**
         * Binds the texture on unit 0 and points the sampler at unit 0; without the texture flag
         * it does nothing.
         */
        public void setUniformTexture(Texture texture) {
            if (withTexture) {
                GLHelper.gl20.glActiveTexture(GL10.GL_TEXTURE0);
                texture.bind();
                GLHelper.gl20.glUniform1i(uniform_texture, 0);
            }
        }

        public void setUniformVertexMatrix(Matrix mat) {
            GLHelper.gl20.glUniformMatrix4fv(uniform_vmatrix, 1, false,
                    mat.getBuffer());
        }

    }

    /**
     * Passes each corner's colour and texture coordinate through and transforms its position by
     * u_vmatrix.
     */
    private static final String vShaderSrcWithTexture = "precision mediump float;"
            + "uniform mat4 u_vmatrix;"
            + "attribute vec4 a_Position;"
            + "attribute vec4 a_color;"
            + "attribute vec2 a_texcoord;"
            + "varying vec4 v_color;"
            + "varying vec2 v_texcoord;"
            + "void main()"
            + "{"
            + "\tgl_Position = u_vmatrix * a_Position;"
            + "\tv_texcoord = a_texcoord;"
            + "\tv_color = a_color;"
            + "}";
    /**
     * Tints the sampled texel by the vertex colour; blending with GL_ONE and
     * GL_ONE_MINUS_SRC_ALPHA treats the result as premultiplied.
     */
    private static final String fShaderSrcWithTexture = "precision mediump float;"
            + "uniform sampler2D u_texture;"
            + "varying vec2 v_texcoord;"
            + "varying vec4 v_color;"
            + "void main()"
            + "{"
            + "\tgl_FragColor = v_color * texture2D(u_texture, v_texcoord);"
            + "}";

    /**
     * Frame data that commitTo builds and render reads, so rendering never touches the live
     * sprites. The buffers are created on the first commit and sized for cap sprites.
     */
    public static class SpriteSnapshot {
        public Matrix vertexMatrix = new Matrix();
        public ByteBuffer vertexBuffer;
        public ByteBuffer colorBuffer;
        public int count;

        public SpriteSnapshot() {
        }
    }

    /**
     * 所有粒子系统共用的着色器程序。
     */
    protected static SpriteShaderProgram spriteShaderProgramWithTexture = new SpriteShaderProgram(
            new StringCodeLocation(vShaderSrcWithTexture), new StringCodeLocation(fShaderSrcWithTexture),
            new String[]{"a_Position", "a_color", "a_texcoord"}, true);

    static {
        nativeClassInit();
    }

    /**
     * Returns false with no live sprites and writes nothing. The push and pop keep the centre and
     * scale transform off the shared stack, leaving only its copy in the snapshot. Vertex data
     * takes 8 floats per sprite and colour 16, matching the cap-sized buffers.
     */
    @Override
    protected boolean commitTo(Engine engine, Object data) {
        if (spriteCount == 0)
            return false;

        MatrixStack ms = engine.getMatrixStack();
        SpriteSnapshot snap = (SpriteSnapshot) data;
        if (snap.vertexBuffer == null) {
            snap.vertexBuffer = Util.createFloatBuffer(cap * 4 * 2);
        }
        if (snap.colorBuffer == null) {
            snap.colorBuffer = Util.createFloatBuffer(cap * 4 * 4);
        }

        ms.push();
        ms.top().pushTranslate2D(centerx, centery);
        ms.top().pushScale2D(scalex, scaley);
        ms.top().copyTo(snap.vertexMatrix);
        ms.pop();

        for (int i = 0; i < spriteCount && i < cap; i++) {
            ParticleSprite sprite = sprites[i];
            nativeWriteVertexBuffer(snap.vertexBuffer, i, sprite.x, sprite.y,
                    sprite.radiusx, sprite.radiusy, sprite.angle);
            nativeWriteColorBuffer(snap.colorBuffer, i, sprite.red, sprite.green, sprite.blue, sprite.alpha);
        }

        snap.count = spriteCount;

        return true;
    }

    /**
     * Replaces the fixed-function matrix with the snapshot's and draws count sprites as full
     * batches of 64 plus a remainder.
     */
    @Override
    public void render(GL10 gl, Object data) {
        SpriteSnapshot snapshot = (SpriteSnapshot) data;
        gl.glLoadMatrixf(snapshot.vertexMatrix.getBuffer());
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        texture.bind();
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texcoordBuffer);

        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        // E.g. count 150 gives t 2 and r 22. The third draw starts colours at 2*64*4*4*4 = 8192
        // bytes and vertices at 2*64*4*2*4 = 4096 bytes, and uses 132 indices. Texture coordinates
        // and indices stay at offset 0 because every batch is alike.
        int t = snapshot.count / MAX_SINGLE_DRAW_COUNT;
        int r = snapshot.count % MAX_SINGLE_DRAW_COUNT;
        int i;
        for (i = 0; i < t; i++) {
            gl.glColorPointerV(4, GL10.GL_FLOAT, 0, snapshot.colorBuffer,
                    i * MAX_SINGLE_DRAW_COUNT * 4 * 4 * Float.SIZE / 8);
            gl.glVertexPointerV(2, GL10.GL_FLOAT, 0, snapshot.vertexBuffer,
                    i * MAX_SINGLE_DRAW_COUNT * 4 * 2 * Float.SIZE / 8);
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP,
                    MAX_SINGLE_DRAW_COUNT * 6,
                    GL10.GL_UNSIGNED_BYTE, indexBuffer);
        }
        // After the loop i equals t, so the remainder starts right after the last full batch.
        if (r > 0) {
            gl.glColorPointerV(4, GL10.GL_FLOAT, 0, snapshot.colorBuffer, i * MAX_SINGLE_DRAW_COUNT * 4 * 4 * Float.SIZE
                    / 8);
            gl.glVertexPointerV(2, GL10.GL_FLOAT, 0, snapshot.vertexBuffer, i * MAX_SINGLE_DRAW_COUNT * 4 * 2 * Float.SIZE
                    / 8);
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, r * 6,
                    GL10.GL_UNSIGNED_BYTE, indexBuffer);
        }
    }

    /**
     * Activates and loads the shared program the first time any instance renders with GL20.
     */
    protected void checkProgram(GL20 gl) {
        if (!spriteShaderProgramWithTexture.isActived()) {
            spriteShaderProgramWithTexture.active();
        }
        if (!spriteShaderProgramWithTexture.isLoaded()) {
            spriteShaderProgramWithTexture.load(gl);
        }
    }

    /**
     * Uses the same batching as the GL10 path, with attribute 0 fed from vertexBuffer, 1 from
     * colorBuffer and 2 from the shared texture coordinates, the order of the names given to the
     * shared program.
     */
    @Override
    public void render(GL20 gl, Object data) {
        SpriteSnapshot snapshot = (SpriteSnapshot) data;
        checkProgram(gl);

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        SpriteShaderProgram shader = spriteShaderProgramWithTexture;

        shader.use(gl);

        shader.setUniformTexture(texture);
        if (snapshot.vertexMatrix != null) {
            shader.setUniformVertexMatrix(snapshot.vertexMatrix);
        } else {
            shader.setUniformVertexMatrix(Matrix.IdentityMatrix);
        }

        gl.glEnableVertexAttribArray(shader.getAttribLocation(0));
        gl.glEnableVertexAttribArray(shader.getAttribLocation(1));
        gl.glEnableVertexAttribArray(shader.getAttribLocation(2));

        gl.glVertexAttribPointer(shader.getAttribLocation(2), 2,
                GL10.GL_FLOAT, false, 0, texcoordBuffer);

        int t = snapshot.count / MAX_SINGLE_DRAW_COUNT;
        int r = snapshot.count % MAX_SINGLE_DRAW_COUNT;
        int i;
        for (i = 0; i < t; i++) {
            gl.glVertexAttribPointerV(shader.getAttribLocation(1),
                    4, GL10.GL_FLOAT, false, 0, snapshot.colorBuffer,
                    i * MAX_SINGLE_DRAW_COUNT * 4 * 4
                            * Float.SIZE / 8);
            gl.glVertexAttribPointerV(shader.getAttribLocation(0),
                    2, GL10.GL_FLOAT, false, 0, snapshot.vertexBuffer,
                    i * MAX_SINGLE_DRAW_COUNT * 4 * 2
                            * Float.SIZE / 8);
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP,
                    MAX_SINGLE_DRAW_COUNT * 6,
                    GL10.GL_UNSIGNED_BYTE, indexBuffer);
        }
        if (r > 0) {
            gl.glVertexAttribPointerV(shader.getAttribLocation(1),
                    4, GL10.GL_FLOAT, false, 0, snapshot.colorBuffer,
                    i * MAX_SINGLE_DRAW_COUNT * 4 * 4
                            * Float.SIZE / 8);
            gl.glVertexAttribPointerV(shader.getAttribLocation(0),
                    2, GL10.GL_FLOAT, false, 0, snapshot.vertexBuffer,
                    i * MAX_SINGLE_DRAW_COUNT * 4 * 2
                            * Float.SIZE / 8);
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, r * 6,
                    GL10.GL_UNSIGNED_BYTE, indexBuffer);
        }
    }

    protected static void nativeWriteIndexBuffer(Buffer buffer, int count) {
        Util.writeRectsIndexBuffer((ByteBuffer) buffer, count);
    }

    /**
     * Writes the 4 corners of sprite index, a rectangle of half extents rx, ry turned by angle
     * degrees about its centre (x, y), in strip order (-rx,-ry), (-rx,ry), (rx,-ry), (rx,ry).
     */
    protected static void nativeWriteVertexBuffer(Buffer buffer, int index, float x, float y, float rx, float ry,
                                                  float angle) {
        ByteBuffer b = (ByteBuffer) buffer;
        float c = MathUtil.cos(angle);
        float s = MathUtil.sin(angle);
        // 8 floats, 32 bytes, per sprite, so sprite 3 starts at byte 96. Absolute puts leave the
        // buffer position unchanged.
        int p = index * 8 * 4;
        // Taking cos 1 and sin 0 at angle 0, centre (10, 5) with rx 2 and ry 1 gives (8, 4), (8,
        // 6), (12, 4), (12, 6).
        b.putFloat(p, x - c * rx + s * ry);
        b.putFloat(p + 4, y - s * rx - c * ry);
        b.putFloat(p + 8, x - c * rx - s * ry);
        b.putFloat(p + 12, y - s * rx + c * ry);
        b.putFloat(p + 16, x + c * rx + s * ry);
        b.putFloat(p + 20, y + s * rx - c * ry);
        b.putFloat(p + 24, x + c * rx - s * ry);
        b.putFloat(p + 28, y + s * rx + c * ry);
    }

    protected static void nativeWriteTexcoordBuffer(Buffer buffer, int count,
                                                    float widthProportion, float heightProportion) {
        for (int i = 0; i < count; i++) {
            Util.writeRect2D((ByteBuffer) buffer, i * 8, 0, 0, widthProportion, heightProportion);
        }
    }

    /**
     * The same colour for the 4 corners of sprite index, written as given: a caller that wants
     * premultiplied colour passes it so (CoinImageParticle does).
     */
    protected static void nativeWriteColorBuffer(Buffer buffer, int index,
                                                 float red, float green, float blue, float alpha) {
        ByteBuffer b = (ByteBuffer) buffer;
        // 16 floats, 64 bytes, per sprite and 16 bytes per corner, so sprite 2 starts at byte 128.
        int p = index * 16 * 4;
        for (int v = 0; v < 4; v++, p += 16) {
            b.putFloat(p, red);
            b.putFloat(p + 4, green);
            b.putFloat(p + 8, blue);
            b.putFloat(p + 12, alpha);
        }
    }

    private static void nativeClassInit() {
    }
}
