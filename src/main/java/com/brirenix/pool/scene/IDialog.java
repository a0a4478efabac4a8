/*
 * Shows a modal panel that animates in after show() and out after dismiss(), driven entirely by
 * tick. The fields visible, is_dismissing and time_line form a small state machine, and show() and
 * dismiss() reset time_line so each animation starts from zero. When the exit animation finishes,
 * the dialog hides itself and posts a call to the dismiss listener with its id. While it is shown,
 * it claims every touch point and forwards pointer 0 to the topmost visible Motionable child under
 * it. It keeps sending later events for that gesture to the same child.
 */
package com.brirenix.pool.scene;

import android.view.KeyEvent;

import com.brirenix.pool.Main;
import com.brirenix.pool.PoolHelper;
import com.brirenix.pool.R;
import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.SimpleContainer;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.interfaces.Motionable;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.actions.interpolator.DecelerateInterpolator;

public class IDialog extends SimpleContainer implements Motionable {
    /**
     * When false, motion events are ignored, and key events are consumed without acting.
     */
    public boolean touchable = true;
    protected float width;
    protected float height;
    protected float background_alpha;
    protected float panel_alpha;
    /**
     * Time accumulated from the ts values passed to tick since the last show() or dismiss(); it
     * drives both animations.
     */
    protected float time_line;
    protected boolean is_cancelable = true;
    /**
     * Ceiling of the background fade-in and starting level of the background fade-out.
     */
    private float target_alpha = 1.0f;
    private int unique_id;
    protected boolean is_dismissing = false;
    private IDialogDismissListener dialog_dismiss_listener;
    private DecelerateInterpolator scale_decelerate_interpolator = DecelerateInterpolator.$(2.5f);
    private DecelerateInterpolator alpha_decelerate_interpolator = DecelerateInterpolator.$(1.5f);
    /**
     * Ensures children are forced to alpha 1 and init() runs once per stretch in which the panel
     * alpha stays exactly 1.
     */
    private boolean is_alpha_one_setted = false;
    /**
     * Child that received the current pointer-0 gesture; the later move, over and cancel events go
     * only to it.
     */
    private Motionable last_motion_target;
    protected ImageSprite background_sprite = new ImageSprite(PoolHelper.loadTexture(R.drawable.heidi));

    public IDialog(int capacity) {
        super(capacity);
    }

    public void setSize(float w, float h) {
        width = w;
        height = h;
        if (background_sprite != null) {
            background_sprite.setSize(w, h);
        }
    }

    public void setDialogId(int id) {
        unique_id = id;
    }

    public int getDialogId() {
        return unique_id;
    }

    public void setIDialogDismissListener(IDialogDismissListener listener) {
        dialog_dismiss_listener = listener;
    }

    /**
     * Restarts only when hidden or mid-dismiss, so calling show() on an already appearing dialog
     * does not restart its animation. The zero scale set here is replaced on the next tick, which
     * starts scaling from 0.9.
     */
    public void show() {
        if (!visible || is_dismissing) {
            background_alpha = 0;
            if (background_sprite != null) {
                background_sprite.setAlpha(0);
            }
            is_dismissing = false;
            time_line = 0;
            visible = true;
            scalex = scaley = 0;
        }
    }

    /**
     * Hook called from tick each time the panel alpha first reaches exactly 1.
     */
    public void init() {
    }

    public void dismiss() {
        // Repeated dismiss calls are ignored, so the exit animation is not restarted.
        if (!is_dismissing) {
            is_dismissing = true;
            time_line = 0;
        }
    }

    public boolean isDismissing() {
        return is_dismissing;
    }

    public boolean isCancelable() {
        return is_cancelable;
    }

    public void setCancelable(boolean cancelable) {
        is_cancelable = cancelable;
    }

    /**
     * Any key, not only back, dismisses a cancelable shown dialog. A shown, non-dismissing dialog
     * consumes the key even when it is not cancelable. When not touchable, every key is swallowed.
     */
    public boolean onKeyEvent(int key, KeyEvent ke) {
        if (touchable) {
            if (visible && !is_dismissing) {
                if (is_cancelable) {
                    dismiss();
                }
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Claiming every point makes the dialog modal, so touches never fall through to what lies
     * behind it.
     */
    @Override
    public boolean isInside(float x, float y) {
        return true;
    }

    public void setAlphaTarget(float at) {
        target_alpha = at;
    }

    /**
     * Appearing: the background alpha rises by 0.015 per tick, independent of ts, so reaching a
     * target of 1 takes about 67 ticks. The scale eases from 0.9 to 1 over 300 time units, and the
     * panel alpha rises over 204. Dismissing: the scale shrinks toward 0.9 over 220, and the panel
     * alpha falls over 150. With ts=16, time_line reaches 208 on the 13th tick, which passes 200,
     * so the dialog hides.
     */
    @Override
    public void tick(long ts) {
        if (visible) {
            if (is_dismissing) {
                // Uses time_line before ts is added, so the first dismissing frame keeps the full
                // target alpha; the fade reaches zero once time_line passes 150.
                background_alpha = target_alpha * (1f - time_line / 150f);
                if (background_alpha < 0f) {
                    background_alpha = 0f;
                }
                time_line += ts;
                float xx = time_line / 220f;
                float yy = time_line / 150f;
                if (xx > 1f) {
                    xx = 1f;
                }
                if (yy > 1f) {
                    yy = 1f;
                }
                scaley = scalex = 1f - 0.1f * scale_decelerate_interpolator.getInterpolation(xx);
                panel_alpha = 1f - alpha_decelerate_interpolator.getInterpolation(yy);
                // The listener must be set before this point, since it is invoked without a check.
                // The early return skips the alpha updates and super.tick on the final frame.
                if (time_line > 200) {
                    visible = false;
                    Main.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            dialog_dismiss_listener.dismiss(unique_id);
                        }
                    });
                    return;
                }
            } else {
                background_alpha += 0.015f;
                if (background_alpha > target_alpha) {
                    background_alpha = target_alpha;
                }
                time_line += ts;
                float xx = time_line / 300f;
                float yy = time_line / 204f;
                if (xx > 1f) {
                    xx = 1f;
                }
                if (yy > 1f) {
                    yy = 1f;
                }
                scaley = scalex = 0.9f + 0.1f * scale_decelerate_interpolator.getInterpolation(xx);
                panel_alpha = alpha_decelerate_interpolator.getInterpolation(yy);
            }
            // Only an exactly-1 value counts as fully shown; any other value is pushed to every
            // non-null child on every tick.
            if (panel_alpha != 1f) {
                is_alpha_one_setted = false;
                for (int i = 0; i < arrUsed; i++) {
                    if (children[i] != null) {
                        children[i].setAlpha(panel_alpha);
                    }
                }
            } else {
                if (!is_alpha_one_setted) {
                    is_alpha_one_setted = true;
                    for (int i = 0; i < arrUsed; i++) {
                        if (children[i] != null) {
                            children[i].setAlpha(1f);
                        }
                    }
                    init();
                }
            }
            if (background_sprite != null) {
                background_sprite.setAlpha(background_alpha);
            }
            // Children tick only while the dialog is visible.
            super.tick(ts);
        }
    }

    @Override
    public void commit(Engine engine, RenderQueueManager rqm) {
        if (!visible || alpha == 0)
            return;
        // The background is committed before precommit, so it is drawn behind the panel and its
        // children.
        if (background_sprite != null) {
            background_sprite.commit(engine, rqm);
        }
        precommit(engine, rqm);
        doCommit(engine, rqm);
        for (int i = 0; i < arrUsed; i++) {
            children[i].commit(engine, rqm);
        }
        postcommit(engine, rqm);
    }

    /**
     * Only pointer 0 is handled, and any earlier target is cancelled first. Children are searched
     * from the last index down, which is the reverse of commit order, so the child drawn on top
     * wins. The hit test uses coordinates relative to the dialog's position.
     */
    @Override
    public void onMotionBegin(int motionid, float x, float y) {
        if (touchable && motionid == 0) {
            if (last_motion_target != null) {
                last_motion_target.onMotionCancel(motionid);
                last_motion_target = null;
            }
            float xx = x - this.x;
            float yy = y - this.y;
            for (int i = arrUsed - 1; i >= 0; i--) {
                if (children[i] == null || !children[i].isVisible())
                    continue;
                if (!(children[i] instanceof Motionable))
                    continue;
                Motionable m = (Motionable) children[i];
                if (m.isInside(xx, yy)) {
                    m.onMotionBegin(motionid, x - this.x, y - this.y);
                    last_motion_target = m;
                    return;
                }
            }
        }
    }

    @Override
    public void onMotionMove(int motionid, float x, float y) {
        if (touchable && motionid == 0) {
            if (last_motion_target != null) {
                last_motion_target.onMotionMove(motionid, x - this.x, y - this.y);
            }
        }
    }

    @Override
    public void onMotionOver(int motionid, float x, float y) {
        // Ends the gesture: the target gets the release, then the target is cleared.
        if (touchable && motionid == 0) {
            if (last_motion_target != null) {
                last_motion_target.onMotionOver(motionid, x - this.x, y - this.y);
                last_motion_target = null;
            }
        }
    }

    @Override
    public void onMotionCancel(int motionid) {
        if (touchable && motionid == 0) {
            if (last_motion_target != null) {
                last_motion_target.onMotionCancel(motionid);
                last_motion_target = null;
            }
        }
    }

    /**
     * Receives the dialog's id after the exit animation ends, posted through Main.app rather than
     * called inside tick.
     */
    public interface IDialogDismissListener {
        public void dismiss(int id);
    }
}
