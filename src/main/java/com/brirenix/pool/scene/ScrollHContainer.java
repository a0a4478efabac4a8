/*
 * Horizontally paged container: a drag moves the container's x, and on release a page is picked
 * from ideal_pos and x eases toward that page's negated offset each tick. A press is first offered
 * to the first Motionable child that contains it. The gesture becomes a scroll once the pointer
 * leaves that child or jumps more than 4 units in one event. Page changes from init, the goto
 * methods, snapping and listener registration are all reported through PageIndexChangeListener.
 * setIdealPos must come before init, paging or a release, since each of them indexes ideal_pos.
 */
package com.brirenix.pool.scene;

import com.privalor.basket.SimpleContainer;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.sprites.ImageSprite;

public class ScrollHContainer extends SimpleContainer implements Motionable {
    /**
     * Pointer id of the gesture in progress, or -1 when there is none. onMotionMove and
     * onMotionOver ignore any other id.
     */
    private int current_motion_id = -1;
    /**
     * True while tick eases x toward target_pos.
     */
    private boolean double_running = false;
    private float target_pos;
    /**
     * These bounds are read only by isInside.
     */
    private float bound_x1;
    private float bound_x2;
    private float bound_y1;
    private float bound_y2;

    private int page_index = 0;
    /**
     * When not -1, max_page limits the usable pages to fewer than ideal_pos.length.
     */
    private int max_page = -1;
    /**
     * Page i is shown at x = -ideal_pos[i].
     */
    private float[] ideal_pos;

    private PageIndexChangeListener page_index_change_listener;

    public ScrollHContainer(int capacity) {
        super(capacity);
    }

    public int getMaxPage() {
        return max_page;
    }

    public void setMaxPage(int mPage) {
        this.max_page = mPage;
    }

    public void setIdealPos(float[] pos) {
        ideal_pos = pos;
    }

    public void setBound(float x1, float y1, float x2, float y2) {
        bound_x1 = x1;
        bound_x2 = x2;
        bound_y1 = y1;
        bound_y2 = y2;
    }


    public void tick(long timeSpan) {
        super.tick(timeSpan);
        if (double_running) {
            // Each tick moves a tenth of the remaining gap, whatever timeSpan is. Easing from 0
            // toward -100 gives -10, -19, -27.1, and it stops within 1 unit without snapping
            // exactly.
            x = x - (x - target_pos) / 10;
            if (Math.abs(x - target_pos) < 1) {
                double_running = false;
            }
            setNeedRecommit();
        }
    }

    public void init() {
        init(0);
    }

    public void init(int page_index) {
        this.page_index = page_index;
        // Jumps straight to the page with no easing. ideal_pos must already be set and longer than
        // page_index.
        x = -ideal_pos[page_index];
        target_pos = -ideal_pos[page_index];
        double_running = false;
        setNeedRecommit();

        if (page_index_change_listener != null) {
            page_index_change_listener.pageIndexChange(this, page_index);
        }
    }


    public void setNeedRecommit() {
        // Only ImageSprite children are marked. Null slots fail the instanceof test and are
        // skipped.
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof ImageSprite) {
                children[i].setNeedRecommit();
            }
        }
    }

    public boolean isInside(float xx, float yy) {

        // Bounds are inclusive and compared with the raw coordinates, not shifted by the scroll
        // offset x.
        if (xx < bound_x1 || xx > bound_x2 || yy < bound_y1 || yy > bound_y2) {
            return false;
        }
        return true;
    }

    /**
     * Returns false when clamped at the last page below max_page or at the array end. Easing
     * still starts and the listener still fires.
     */
    public boolean gotoNextPage() {
        boolean ok = true;
        double_running = true;
        page_index++;

        // With max_page 2 and page 1 showing, page_index becomes 2, is clamped back to 1, and
        // false is returned.
        if (max_page != -1) {
            if (page_index >= max_page) {
                page_index = max_page - 1;
                ok = false;
            }
        }
        if (page_index >= ideal_pos.length) {
            page_index = ideal_pos.length - 1;
            ok = false;
        }
        target_pos = -ideal_pos[page_index];
        if (page_index_change_listener != null) {
            page_index_change_listener.pageIndexChange(this, page_index);
        }
        return ok;
    }

    public int getPageIndex() {
        return page_index;
    }

    public boolean gotoPrePage() {
        boolean ok = true;
        double_running = true;
        page_index--;
        if (page_index < 0) {
            page_index = 0;
            ok = false;
        }
        target_pos = -ideal_pos[page_index];
        if (page_index_change_listener != null) {
            page_index_change_listener.pageIndexChange(this, page_index);
        }
        return ok;
    }


    public void setPageIndexChangeListener(PageIndexChangeListener l) {
        page_index_change_listener = l;
        // A new listener hears the current page at once.
        if (page_index_change_listener != null) {
            page_index_change_listener.pageIndexChange(this, page_index);
        }
    }

    private void getNearestTarget() {
        // tempmin starts above 1000000, so if it is still that high after the loop, no page lay in
        // the fling direction.
        float tempmin = 10000000;
        float tempdistance = 1000000;
        float temptarget = 0;
        int tempi = 0;


        // Only pages below min(max_page, ideal_pos.length) are candidates.
        int l_end = 0;

        if (max_page != -1) {
            if (max_page < ideal_pos.length) {
                l_end = max_page;
            } else {
                l_end = ideal_pos.length;
            }
        } else {
            l_end = ideal_pos.length;
        }

        for (int i = 0; i < l_end; i++) {
            // Tracks the page nearest x in either direction, as the fallback.
            float distance = Math.abs(ideal_pos[i] + x);
            if (distance < tempdistance) {
                tempdistance = distance;
                tempi = i;
                temptarget = -ideal_pos[i];
            }
            // A leftward fling (last_vx < 0) takes the closest page further left than x, and a
            // rightward one the closest further right. With ideal_pos {0, 500, 1000}, x = -600 and
            // last_vx < 0, page 2 wins. With last_vx = 0 the fallback picks page 1, which is 100
            // away.
            if (last_vx < 0) {
                if (-ideal_pos[i] < x) {
                    distance = x + ideal_pos[i];
                    if (distance < tempmin) {
                        tempmin = distance;
                        page_index = i;
                        target_pos = -ideal_pos[i];
                    }
                }
            } else if (last_vx > 0) {
                if (-ideal_pos[i] > x) {
                    distance = -ideal_pos[i] - x;
                    if (distance < tempmin) {
                        tempmin = distance;
                        page_index = i;
                        target_pos = -ideal_pos[i];
                    }
                }
            }

        }

        if (tempmin > 1000000) {
            target_pos = temptarget;
            page_index = tempi;
        }

        // Fires even when the page has not changed.
        if (page_index_change_listener != null) {
            page_index_change_listener.pageIndexChange(this, page_index);
        }
    }

    private float base_x;
    private float down_x;
    private float down_y;
    private Motionable last_motion_target;

    public void onMotionBegin(int motionid, float x, float y) {
        // A second pointer is ignored while a gesture is active.
        if (current_motion_id == -1) {
            current_motion_id = motionid;
            // A child still holding an earlier press is cancelled before the new press starts.
            if (last_motion_target != null) {
                last_motion_target.onMotionCancel(motionid);
                last_motion_target = null;
            }

            // Stops easing so the drag starts from wherever x is now.
            double_running = false;

            base_x = x;
            down_x = x;
            down_y = y;

            last_vx = 0;
            last_rx = this.x;

            // Converts to local coordinates, and the first Motionable child that contains the
            // point takes the press alone.
            float fx = x - this.x;
            float fy = y - this.y;

            for (int i = 0; i < children.length; i++) {
                if (!(children[i] instanceof Motionable)) {
                    continue;
                }
                Motionable child = (Motionable) children[i];
                if (child.isInside(fx, fy)) {
                    child.onMotionBegin(motionid, fx, fy);
                    last_motion_target = child;
                    break;
                }
            }
        }
    }

    private float last_rx;
    private float last_vx;
    private long lastTimeStamp;

    public void onMotionMove(int motionid, float x, float y) {

        if (motionid != current_motion_id) {
            return;
        }

        // xx and yy are the change since the previous event, because down_x and down_y are updated
        // on every move.
        float xx = x - down_x;
        float yy = y - down_y;
        down_x = x;
        down_y = y;

        float fx = x - this.x;
        float fy = y - this.y;


        if (last_motion_target != null) {
            // Leaving the child or moving more than 4 units in one event ends the child's press
            // and turns the gesture into a scroll.
            if (!last_motion_target.isInside(fx, fy) || Math.abs(yy) > 4 || Math.abs(xx) > 4) {
                last_motion_target.onMotionCancel(motionid);
                last_motion_target = null;
            }
        }

        if (last_motion_target == null) {
            // x follows the pointer one to one.
            this.x = this.x + (x - base_x);
            base_x = x;

            long timeSpan = System.currentTimeMillis() - lastTimeStamp;
            if (timeSpan != 0) {
                // Velocity in units per ms, smoothed as 0.6 of the old value plus 0.4 of the
                // newest sample. getNearestTarget uses only its sign.
                last_vx = last_vx * 0.6f + ((this.x - last_rx) / timeSpan) * 0.4f;
            }
            last_rx = this.x;
            // This has the same effect as storing the current time.
            lastTimeStamp += timeSpan;

            setNeedRecommit();
        } else {
            last_motion_target.onMotionMove(motionid, fx, fy);
        }
    }


    public void onMotionOver(int motionid, float x, float y) {
        if (motionid != current_motion_id) {
            return;
        }
        current_motion_id = -1;

        // Snapping runs before the child hears the release, and the child gets local coordinates.
        double_running = true;
        getNearestTarget();


        if (last_motion_target != null) {
            last_motion_target.onMotionOver(motionid, x - this.x, y - this.y);
            last_motion_target = null;
        }
    }


    public void onMotionCancel(int motionid) {
        // Acts for any motion id and snaps just as a release does.
        current_motion_id = -1;
        double_running = true;
        getNearestTarget();

        if (last_motion_target != null) {
            last_motion_target.onMotionCancel(motionid);
            last_motion_target = null;
        }
    }


    //change page
    public static interface PageIndexChangeListener {
        /**
         * Called with the page index, possibly the same one again, after every snap, init, page
         * step or listener change.
         */
        void pageIndexChange(ScrollHContainer slideContainer, int pageIndex);
    }
}
