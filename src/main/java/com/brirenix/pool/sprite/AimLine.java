package com.brirenix.pool.sprite;

import com.brirenix.pool.ZGLogUtils;
import com.privalor.basket.SpriteBase;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.math.MathUtil;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;
import com.privalor.basket.resources.Texture;
import com.privalor.basket.sprites.LineSprite;
import com.privalor.basket.util.Util;

public class AimLine extends LineSprite {
	protected Texture texture;
	float t = 0;
	private AimLine shadowAimLine = null;
	private float lineWidth = 6;

	private boolean isDottedLine = false;
	
	public AimLine(Texture texture) {
		this.texture = texture;		
	}

	public AimLine(Texture texture, Texture shadowTexture) {
		this.texture = texture;		
		
		// The shadow is built with the one-texture constructor, so it has no shadow of its own and
		// the mirroring stops after one level.
		this.shadowAimLine = new AimLine(shadowTexture);
		this.shadowAimLine.red = 0;
		this.shadowAimLine.green = 0;
		this.shadowAimLine.blue = 0;
		this.shadowAimLine.setLineWidth(lineWidth + 4);
	}
	
	public void tick(long timeSpan) {
	}

	@Override
	protected boolean commitTo(Engine engine, Object data) {
		boolean ret = false;
		if (super.commitTo(engine, data)) {
			SpriteBase.SpriteSnapshot snapshot = (SpriteBase.SpriteSnapshot) data;
			snapshot.texture = this.texture;
			if (snapshot.texcoordBuffer == null) {
				snapshot.texcoordBuffer = Util.createFloatBuffer(4);
			}
			float dx = x1 - x0;
			float dy = y1 - y0;
			if(isDottedLine) {
				// The dotted pattern repeats once per 8 units of length; for an 80-long line u
				// runs from -t to 10 - t, at a fixed v of 0.5.
				Util.writeLine2D(snapshot.texcoordBuffer, 0, -t, 0.5f,
						MathUtil.sqrt(dx * dx + dy * dy) * 0.125f - t, 0.5f);
			} else {
				Util.writeLine2D(snapshot.texcoordBuffer, 0, 0, 0, 1, 1);
			}

			ret = true;
		}
		return ret;
	}

	@Override
	public void render(GL10 gl, Object data) {
		gl.glLineWidth(lineWidth);
		super.render(gl, data);
		// Restores the default width so later line draws are not widened.
		gl.glLineWidth(1);
	}
	
	@Override
	public void render(GL20 gl, Object data) {
		gl.glLineWidth(lineWidth);
		super.render(gl, data);
		gl.glLineWidth(1);
	}

	public float getLineWidth() {
		return lineWidth;
	}

	@Override
	public void setLinePosition(float x0, float y0, float x1, float y1) {
		super.setLinePosition(x0, y0, x1, y1);
		if(shadowAimLine != null) shadowAimLine.setLinePosition(x0, y0, x1, y1);
	}
	
	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
		// Keeps the shadow 4 wider than the line, as the constructor set it.
		if(shadowAimLine != null) shadowAimLine.setLineWidth(4 + lineWidth);
	}
	
	public AimLine getShadowAimLine() {
		return this.shadowAimLine;
	}
	
	public void setVisible(boolean isVisible) {
		super.setVisible(isVisible);
		if(shadowAimLine != null) shadowAimLine.setVisible(isVisible);
	}
	
	public void setDottedLine(boolean isDraw) {
		isDottedLine = isDraw;
		this.setNeedRecommit();
	}
	
	private static void log(String fun, String msg) {
		ZGLogUtils.log("AimLine", fun, msg);
	}
}
