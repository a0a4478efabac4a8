/*
 * Plays a sprite-sheet animation: the texture is cut into a grid of equal tiles, each with a
 * prebuilt texture-coordinate buffer, and frames advance by per-frame durations. Callers create
 * one State per sprite with createState, feed elapsed time to tickState, and then call commitWith
 * to fill a SpriteBase.SpriteSnapshot with the current tile, the shared ImageSprite quad and a
 * copy of the engine's top matrix. Since the playback position lives in State, one instance can
 * drive many sprites. frameIntervals sets the frame count, and frameIndices, when given, maps each
 * frame to a tile.
 */
package com.privalor.basket.resources;

import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Animation;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.Matrix;
import com.privalor.basket.opengl.GLCommon;
import com.privalor.basket.sprites.ImageSprite;
import com.privalor.basket.util.MatrixStack;
import com.privalor.basket.util.Util;

import java.nio.ByteBuffer;

/**
 * 将texture划分为若干个tile, 并依次显示
 * 
 */
public class TileAnimation implements Animation {
	/**
	 * One duration per frame, in the same units as the timeSpan passed to tickState; its length is
	 * the number of frames.
	 */
	private long[] frameIntervals;
	
	/**
	 * When null, frame n shows tile n.
	 */
	private int[] frameIndices;

	/**
	 * Row-major tile buffers, with tile (r, c) at index r*columns+c.
	 */
	private ByteBuffer[] buffers;

	private Texture texture;

	public TileAnimation(Texture texture, int tilewidth, int tileheight, int tilerows, int tilecolumns, long[] frameInterval) {
		setTexture(texture, tilewidth, tileheight, tilerows, tilecolumns, frameInterval, null);
	}
	
	/**
	 * @param frameIndices
	 *            每帧的动画图像索引，如果为null表示按顺序播放所有图片
	 */
	public TileAnimation(Texture texture, int tilewidth, int tileheight, int tilerows, int tilecolumns, long[] frameInterval, int[] frameIndices) {
		setTexture(texture, tilewidth, tileheight, tilerows, tilecolumns, frameInterval, frameIndices);
	}
	
	public void setTexture(Texture texture, int tilewidth, int tileheight, int tilerows, int tilecolumns, long[] frameInterval, int[] frameIndices){
		this.texture = texture;
		this.frameIntervals = frameInterval;
		this.frameIndices = frameIndices;
		initBuffer(tilewidth, tileheight, tilerows, tilecolumns);
	}
	
	private void initBuffer(int width, int height, int rows, int columns){
		buffers = new ByteBuffer[rows*columns];
		float starty = 0.0f;
		for (int r = 0; r < rows; ++r)
		{
			// Row edges are fractions of the texture height; with tiles 32 high in a texture 128
			// high, row 1 spans 0.25 to 0.5.
			float endy = (float)((r+1)*height)/texture.height;
			float startx = 0.0f;
			for (int c = 0; c < columns; ++c)
			{
				float endx = (float)((c+1)*width)/texture.width;
				// Corner order matches ImageSprite.vertexBuffer, so each texture coordinate lands
				// on the right quad corner in the strip.
				buffers[r*columns+c] = Util.createFloatBuffer(new float[]
		            {
		                    startx, starty, 
		                    startx, endy,
		                    endx, starty,
		                    endx, endy
		            });
				// Each tile starts where the previous one ended, so tiles are packed from the
				// texture origin with no spacing.
				startx = endx;
			}
			starty = endy;
		}
	}
	
	protected ByteBuffer getBuffer(int tile){
		return buffers[tile];
	}

	private static class State {
		int curFrame;
		long curFrameTime;
		boolean repeat;
		
		/**
		 * A new state starts at frame 0 and repeats by default.
		 */
		State(){
			curFrame = 0;
			curFrameTime = 0;
			repeat = true;
		}
	}
	
	@Override
	public Object createState() {
		return new State();
	}

	@Override
	public void setRepeat(Object state, boolean repeat) {
		State st = (State)state;
		st.repeat = repeat;
	}

	@Override
	public boolean tickState(Object state, long timeSpan) {
		State st = (State)state;
		// An ended non-repeating animation stays ended until restart.
		if (st.curFrame >= frameIntervals.length) return false;
		st.curFrameTime += timeSpan;
		// A long timeSpan can pass several frames, and leftover time carries over. With intervals
		// {100, 100} and 250 added, frame 0 ends (150 left), frame 1 ends (50 left), then the
		// animation wraps to frame 0 with 50, or returns false if not repeating.
		while (st.curFrameTime >= frameIntervals[st.curFrame]){
			st.curFrameTime -= frameIntervals[st.curFrame];
			if (++st.curFrame >= frameIntervals.length) {
				if (!st.repeat) {
					return false;
				}
				st.curFrame = 0;
			}
		}
		
		return true;
	}

	@Override
	public void restart(Object state) {
		State st = (State)state;
		st.curFrameTime = 0;
		st.curFrame = 0;
	}

	@Override
	public boolean commitWith(Engine engine, Object state, Object target) {
		State st = (State)state;
		// Commits whatever frame the state currently points at.
		return commitWith(engine, st.curFrame, target);
	}

	@Override
	public boolean commitWith(Engine engine, int frame, Object target) {
		// A finished non-repeating state points past the last frame and commits nothing.
		if (frame >= frameIntervals.length) return false;
		SpriteBase.SpriteSnapshot snapshot = ((SpriteBase.SpriteSnapshot)target);
		
		if (snapshot.vertexMatrix == null)
			snapshot.vertexMatrix = new Matrix();
		MatrixStack ms = engine.getMatrixStack();
		// Copies the matrix, so later changes to the stack do not affect the snapshot.
		ms.top().copyTo(snapshot.vertexMatrix);
		snapshot.vertexBuffer = ImageSprite.vertexBuffer;
		if (frameIndices == null) {
			snapshot.texcoordBuffer = buffers[frame];
		} else {
			snapshot.texcoordBuffer = buffers[frameIndices[frame]];
		}
		snapshot.mode = GLCommon.GL_TRIANGLE_STRIP;
		snapshot.texture = texture;
		snapshot.start = 0;
		// Four vertices drawn as a triangle strip form one quad.
		snapshot.count = 4;
    
		return true;
	}
}
