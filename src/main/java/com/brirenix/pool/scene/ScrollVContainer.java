/*
 * Vertical scrolling list shown through a WindowContainer window. Each child keeps the position it
 * had when added, and every tick places it there shifted by -relative_y, hiding children that fall
 * outside the window. Dragging with pointer 0 changes relative_y directly. A release starts a
 * fling that slows down in tick, and an overshoot past 0 or max_scrolly eases back. A press goes
 * first to a visible Motionable child and falls back to scrolling once it strays.
 */
package com.brirenix.pool.scene;

import com.brirenix.pool.engine.WindowContainer;
import com.privalor.basket.DrawableObject;
import com.privalor.basket.Layer;
import com.privalor.basket.interfaces.Motionable;

import java.util.HashMap;

public class ScrollVContainer extends WindowContainer implements Motionable {


    /**
     * running marks a fling in progress. double_running marks easing back into the range 0 to
     * max_scrolly.
     */
    private boolean running = false;
    private boolean double_running = false;
    private float down_x;
    private float down_y;
    private float base_y;
    private long lastTimeStamp;

    /**
     * Scroll offset. Its normal range is 0 to max_scrolly, with overscroll allowed down to
     * -windowh and up to windowh + max_scrolly.
     */
    private float relative_y = 0;
    /**
     * Velocity in units per ms. A positive value increases relative_y.
     */
    protected float last_vy;
    protected float last_ry;
    private Motionable last_motion_target;

    /**
     * Positions at add time, used as the base for every tick's placement.
     */
    private HashMap<DrawableObject, Float> childrenInitX = new HashMap<DrawableObject, Float>();
    private HashMap<DrawableObject, Float> childrenInitY = new HashMap<DrawableObject, Float>();


    /**
     * The last value passed to addChild wins and sets the visibility margin for every child.
     */
    private float item_height = 0;//每个item的大小,可以由每个子项决定
    /**
     * Largest offset any child needs, and never below 0, since it starts at 0 and only grows
     * through Math.max.
     */
    private float max_scrolly;

    public ScrollVContainer(int capacity, Layer layer) {
        super(capacity, layer);
    }


    public void clear() {
        super.clear();
        running = false;
        double_running = false;
        max_scrolly = 0;
        relative_y = 0;
        last_motion_target = null;
        childrenInitX.clear();
        childrenInitY.clear();
    }

    public void addChild(DrawableObject obj, float item_height) {
        if (obj == null) {
            return;
        }
        super.addChild(obj);
        this.item_height = item_height;

        childrenInitX.put(obj, obj.x);
        childrenInitY.put(obj, obj.y);

        // Offset that brings this child's far edge to the window edge. With windowh 800, a child
        // at y 1000 and height 100, it is 650.
        float y1 = obj.y - windowh / 2 + item_height / 2;
        max_scrolly = Math.max(max_scrolly, y1);
    }


    public void removeChild(DrawableObject obj) {
        if (obj == null) {
            return;
        }
        super.removeChild(obj);
        childrenInitX.remove(obj);
        childrenInitY.remove(obj);
    }

    protected void forceScrollBound() {
        // Hard limits one window height beyond each end.
        if (relative_y > windowh + max_scrolly) {
            relative_y = windowh + max_scrolly;
        }
        if (relative_y < -windowh) {
            relative_y = -windowh;
        }
        // Outside the normal range, a tiny velocity pointing back is set. For frames of 10 ms or
        // more, the next fling step cancels it and ends the fling, so the ease-back can start.
        if (relative_y > max_scrolly) {
            last_vy = -0.01f;
        } else if (relative_y < 0) {
            last_vy = 0.01f;
        }
    }


    public void scrollDown() {
        // Starts a fling at 0.5 units per ms. Friction brings it to rest after roughly 500 ms and
        // about 125 units.
        running = true;
        last_vy = 0.5f;
    }

    public void tick(long timeSpan) {
        if (running) {
            // Friction works against the current velocity at 0.001 units/ms per ms.
            float shifty = timeSpan * 0.001f;


            float dv = 0f;

            if (last_vy < 0) {
                dv = shifty;
            } else {
                dv = -shifty;
            }

            float new_vy = last_vy + dv;

            relative_y += timeSpan * new_vy;

            // The fling ends when the velocity would change sign or reach zero, so a release with
            // zero velocity stops on the first tick.
            if (last_vy * new_vy <= 0) {
                running = false;
                if (relative_y < 0 || relative_y > max_scrolly) {
                    double_running = true;
                }
            } else {
                last_vy = new_vy;
            }
        }

        if (double_running) {
            if (relative_y < 0) {
                // Each tick removes a fifth of the overshoot, so -100 becomes -80, then -64.
                relative_y = relative_y - relative_y / 5;
            } else if (relative_y > max_scrolly) {
                relative_y = relative_y - (relative_y - max_scrolly) / 5;
            } else {
                double_running = false;
            }
        }

        // Runs every tick, drags included, so relative_y never stays past the hard limits.
        forceScrollBound();

        for (int i = 0; i < arrUsed; i++) {

            float x = childrenInitX.get(children[i]);
            float y = childrenInitY.get(children[i]);
            children[i].setPosition(x, y - relative_y);

            // A child stays visible until it is a full item_height beyond either window edge.
            if (y - relative_y + item_height < -windowh / 2) {
                children[i].setVisible(false);
            } else if (y - relative_y - item_height > windowh / 2) {

                children[i].setVisible(false);
            } else {
                children[i].setVisible(true);
            }
        }
    }

    public float getRelativeY() {
        return relative_y;
    }

    public void setRelativeY(float yy) {
        // The value stays unclamped until the next tick.
        relative_y = yy;
    }

    public void onMotionBegin(int motionid, float x, float y) {

        // Only pointer 0 is handled, and every motion method ignores the others.
        if (motionid != 0) {
            return;
        }

        if (last_motion_target != null) {
            last_motion_target.onMotionCancel(motionid);
            last_motion_target = null;
        }


        down_x = x;
        down_y = y;

        float fx = x - this.x;
        float fy = y - this.y;

        // Only visible Motionable children may claim the press, and the first one claims it alone.
        for (int i = 0; i < arrUsed; i++) {
            if (children[i] == null || !children[i].isVisible()) {
                continue;
            }
            if (!(children[i] instanceof Motionable)) {
                continue;
            }
            Motionable child = (Motionable) children[i];
            if (child.isInside(fx, fy)) {
                child.onMotionBegin(motionid, fx, fy);
                last_motion_target = child;
                break;//exclusive
            }
        }


        // When no child took the press, a drag starts, stopping any fling or ease-back.
        if (last_motion_target == null) {
            lastTimeStamp = System.currentTimeMillis();
            base_y = y;
            last_vy = 0;
            last_ry = relative_y;

            running = false;
            double_running = false;
        }
    }

    public void onMotionMove(int motionid, float x, float y) {

        if (motionid != 0) {
            return;
        }

        // Displacement from the press point, since down_x and down_y are not updated while moving.
        float xx = x - down_x;
        float yy = y - down_y;

        float fx = x - this.x;
        float fy = y - this.y;

        if (last_motion_target != null) {
            // A child keeps the press only within 8 units horizontally and 6 vertically. Past that
            // it is cancelled, and the drag state is reset here so scrolling starts from this
            // point without a jump.
            if (!last_motion_target.isInside(fx, fy) || Math.abs(xx) > 8 || Math.abs(yy) > 6) {
                last_motion_target.onMotionCancel(motionid);
                last_motion_target = null;

                // Re-Enter motionBegin
                lastTimeStamp = System.currentTimeMillis();
                base_y = y;
                last_vy = 0;
                last_ry = relative_y;
                running = false;
                double_running = false;

            }
        }
        if (last_motion_target == null) {
            updateDrag(y, System.currentTimeMillis());
        } else {
            last_motion_target.onMotionMove(motionid, fx, fy);
        }
    }


    public void onMotionOver(int motionid, float x, float y) {

        if (motionid != 0) {
            return;
        }
        if (last_motion_target != null) {
            last_motion_target.onMotionOver(motionid, x - this.x, y - this.y);
            last_motion_target = null;
        } else {
            // Takes a final sample, after which tick flings with the smoothed velocity.
            updateDrag(y, System.currentTimeMillis());
            running = true;
        }
    }


    public void onMotionCancel(int motionid) {
        if (motionid != 0) {
            return;
        }
        if (last_motion_target != null) {
            last_motion_target.onMotionCancel(motionid);
            last_motion_target = null;
        } else {
            // Flings with the velocity gathered so far, without a final sample.
            running = true;
        }
    }


    public void updateDrag(float y, long eventTime) {
        // Moving the pointer 10 units toward larger y lowers relative_y by 10. No clamping happens
        // here, because tick does it.
        relative_y = relative_y - (y - base_y);
        base_y = y;

        long timeSpan = (eventTime - lastTimeStamp);
        if (timeSpan != 0) {
            // Velocity in units per ms, smoothed as 0.6 of the old value plus 0.4 of the newest
            // sample.
            last_vy = last_vy * 0.6f + ((relative_y - last_ry) / timeSpan) * 0.4f;
        }
        last_ry = relative_y;
        // This has the same effect as storing eventTime.
        lastTimeStamp += timeSpan;
    }

}
