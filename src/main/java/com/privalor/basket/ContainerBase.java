/*
 * A drawable that holds an ordered, fixed-size array of children and an optional background, and
 * passes ticks, colour, alpha and recommit flags down to them. Only slots 0 to arrUsed - 1 are
 * live; everything past them is ignored. Commit draws in a set order: the background, then the
 * container itself, then each child in array order.
 */
package com.privalor.basket;

import android.util.Log;

import com.privalor.basket.interfaces.Engine;

public class ContainerBase extends DrawableObject {
    protected DrawableObject background;
    /**
     * The order of children is their drawing order; later children are committed after earlier
     * ones.
     */
    protected DrawableObject[] children;
    protected int arrUsed;


    /**
     * Capacity never grows: adding more than capacity children throws
     * ArrayIndexOutOfBoundsException.
     */
    public ContainerBase(int capacity) {
        this.children = new DrawableObject[capacity];
        this.arrUsed = 0;
    }

    public void clear() {
        // Nulls only the live slots so the removed children can be collected. The background is
        // kept.
        for (int i = 0; i < arrUsed; i++) {
            this.children[i] = null;
        }
        this.arrUsed = 0;
    }

    @Override
    public void setNeedRecommit() {
        super.setNeedRecommit();
        // The container is marked first, then each live child, so a whole subtree is marked for
        // re-upload.
        for (int i = 0; i < arrUsed; i++) {
            this.children[i].setNeedRecommit();
        }
    }

    public void setBackground(DrawableObject background) {
        this.background = background;
    }

    public void addChild(DrawableObject drawable) {
        // A null child is silently ignored. Nothing stops a child from being added twice, and it
        // is then ticked and committed twice.
        if (drawable != null) {
            this.children[this.arrUsed++] = drawable;
        }
    }

    public void removeChild(DrawableObject drawable) {
        if (drawable == null) return;

        int i = 0;
        // Matches by identity, not equals, and stops at the first match, so removing a duplicate
        // removes only its first copy.
        for (; i < arrUsed && children[i] != drawable; i++) {
        }

        // A missing child only logs an error and prints a stack trace; nothing is thrown and the
        // array is unchanged.
        if (i == arrUsed) {
            Log.e("Basket", "Try to remove child that not exist.");
            new Exception().printStackTrace();
            return;
        }
        // 后面的元素依次前移，保持次序
        this.arrUsed--;
        // Example: [A, B, C] minus B becomes [A, C] with arrUsed 2. Slot 2 still references C but
        // lies outside the live range.
        for (; i < arrUsed; i++) {
            children[i] = children[i + 1];
        }
    }

    public void tick(long timeSpan) {
        // A hidden container advances neither its own actions nor its children's, so their
        // animations pause while it is hidden.
        if (!visible) return;
        super.tick(timeSpan);
        for (int i = 0; i < arrUsed; i++) {
            this.children[i].tick(timeSpan);
        }
        if (background != null) {
            background.tick(timeSpan);
        }
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
        // Children get the colour outright; it is not multiplied with the container's.
        for (int i = 0; i < arrUsed; i++) {
            children[i].setColor(r, g, b, a);
        }
        if (background != null) {
            background.setColor(r, g, b, a);
        }
        this.red = r;
        this.green = g;
        this.blue = b;
        this.alpha = a;
        // This calls the overriding setNeedRecommit, which marks the children again as well.
        this.setNeedRecommit();
    }

    @Override
    public void setAlpha(float alpha) {
        for (int i = 0; i < arrUsed; i++) {
            children[i].setAlpha(alpha);
        }
        if (background != null) {
            background.setAlpha(alpha);
        }
        this.alpha = alpha;
        this.setNeedRecommit();
    }

    @Override
    public void commit(Engine engine, RenderQueueManager queueManager) {
        // Unlike DrawableObject.commit, a fully transparent container is skipped too, so nothing
        // in its subtree reaches the queue.
        if (!visible || alpha == 0) return;
        this.precommit(engine, queueManager);
        if (background != null) {
            background.commit(engine, queueManager);
        }
        this.doCommit(engine, queueManager);
        for (int i = 0; i < arrUsed; i++) {
            children[i].commit(engine, queueManager);
        }
        this.postcommit(engine, queueManager);
    }

    public int getCount() {
        return arrUsed;
    }

    public DrawableObject getChild(int index) {
        // Only checked against the array capacity: an index from arrUsed up to capacity - 1
        // returns null or a stale removed child.
        return children[index];
    }
}
