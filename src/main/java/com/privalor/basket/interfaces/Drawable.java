/*
 * Methods an object exposes to be ticked by a time span, committed to a render queue, rendered
 * through GL10 or GL20 with per-frame data that releaseData frees, and fed touch and key input.
 */
package com.privalor.basket.interfaces;

import android.view.KeyEvent;

import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.opengl.GL10;
import com.privalor.basket.opengl.GL20;

/**
 * 对“绘制”事件的抽象接口
 */
public interface Drawable {

    void tick(long tick_span);

    void commit(Engine engine, RenderQueueManager renderManager);

    void render(GL10 gl, Object data);

    void render(GL20 gl, Object data);

    void releaseData(Object data);

    boolean onTouchDown(int pos);

    boolean onTouchUp(int pos);

    boolean onKeyEvent(int keycode, KeyEvent event);

}
