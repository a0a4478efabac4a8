/*
 * Animates a vertical reel of ten icon sprites that spins, slows and settles on a chosen icon.
 * start arms the spin and tick advances a state machine from STATE_PRE through STATE_RUNNING and
 * STATE_REVERSE to STATE_DONE, moving current_pos and counting roll_length down towards the stop.
 * When roll_length gets close, the result icon is written into the slot that will come to rest.
 * commit turns current_pos into a top slot and a sub-card offset and places four consecutive slots
 * on screen.
 */
package com.brirenix.pool.sprite;

import com.brirenix.pool.engine.WindowContainer;
import com.privalor.basket.Layer;
import com.privalor.basket.RenderQueueManager;
import com.privalor.basket.interfaces.Engine;
import com.privalor.basket.resources.TextureRegion;
import com.privalor.basket.sprites.ImageSprite;
import com.zentelio.utils.LogUtils;
import com.zentelio.utils.Var;

import java.util.Random;

public class Wheel extends WindowContainer {
	public static final int STATE_NONE = 0;
	public static final int STATE_PRE = 1; // 过度之前的动画
	public static final int STATE_RUNNING = 2;
	public static final int STATE_REVERSE = 3; // 往回退的动画
	public static final int STATE_DONE = 4;

	public float offset_x, offset_y;
	public float relative_y;

	private int slot_result;

	public float roll_length;
	public float pre_speed;
	public float speed;

	public float current_pos = 0; // 0 - Var.WHEEL_LENGTH

	public float ACCAL = 3;

	public int arr[] = new int[10];

	private TextureRegion[] region_arr = null;
	private ImageSprite[] sprite_arr = null;

	/**
	 * -1 matches no STATE_* constant, so tick moves nothing until init or start sets a state.
	 */
	int state = -1;
	int r_count = 0;

	private Random random = new Random();

	private int MAX_REGION_COUNT = 0;

	public Wheel(int maxCount, Layer parentLayer, TextureRegion[] regions) {
		super(maxCount, parentLayer);
		region_arr = regions;
		MAX_REGION_COUNT = regions.length;
		sprite_arr = new ImageSprite[10];
	}

	public void init() {
		state = STATE_NONE;
		current_pos = 0;
		clear();
		for (int i = 0; i < 10; i++) {
			// Throws IllegalArgumentException if the region array is empty, because nextInt needs
			// a positive bound.
			arr[i] = random.nextInt(MAX_REGION_COUNT);
			sprite_arr[i] = allocSprite(arr[i]);
			addChild(sprite_arr[i]);
		}

	}

	public void setCurrentShowIcon(int result_index) {
		current_pos = 0;
		removeChild(sprite_arr[1]);
		sprite_arr[1] = allocSprite(result_index);
		addChild(sprite_arr[1]);
	}

	public int getState() {
		return state;
	}

	private ImageSprite allocSprite(int index) {
		ImageSprite v = new ImageSprite(region_arr[index]);
		// New sprites start far off-screen and only show once commit positions them.
		v.setPosition(-10000, -1000);
		return v;
	}

	public void start(float stop_pos, int result_index, int state_init) {
		slot_result = result_index;
		state = state_init;

		roll_length = stop_pos;
		// Negative speed measured in units per second, since tick converts milliseconds to
		// seconds.
		speed = -Var.CARD_LENGTH * 9;

		// pre_speed lies between 3/8 and 5/8 of speed; a random 0.5 gives speed / 2.
		pre_speed = (random.nextFloat() * 2.0f + 3.0f) * speed / 8.0f;
		r_count = 0;
	}

	public void setResult(int result) {
		slot_result = result;
		// Sets the remaining roll to current_pos wrapped into one wheel length plus one more full
		// turn.
		roll_length = current_pos % Var.WHEEL_LENGTH + Var.WHEEL_LENGTH;
	}

	@Override
	public void tick(long timeSpan) {
		super.tick(timeSpan);
		float delta_time = timeSpan * 0.001f;
		if (state == STATE_PRE) { // 过渡动画

			// Wind-up: pre_speed is negative, so the reel first moves opposite to the main spin,
			// and roll_length grows by the same amount.
			if (pre_speed < 0) {
				float delta_y = pre_speed * delta_time;
				changePos(-delta_y);
				roll_length -= delta_y;
				// pre_speed rises towards zero by |speed| per second; with pre_speed = speed / 2
				// the wind-up lasts half a second.
				pre_speed -= (speed * delta_time);
			} else {
				state = STATE_RUNNING;
			}

		} else if (state == STATE_RUNNING) { // running
			float delta_y = speed * delta_time;
			changePos(delta_y);
			roll_length += delta_y;
			// Once no more than three cards of roll remain, the result icon is placed and
			// deceleration begins.
			if (roll_length <= Var.CARD_LENGTH * 3) {
				state = STATE_REVERSE;
				r_count = 0;
				int stop_index = (int) ((current_pos - roll_length + Var.WHEEL_LENGTH + 2)) / Var.CARD_LENGTH;
				// Adding 10 before the second modulo maps negative values into 0..9, e.g. -1
				// becomes 9.
				stop_index = ((stop_index + 1) % 10 + 10) % 10;
				LogUtils.out("==== "+stop_index);
				arr[stop_index] = slot_result;
				removeChild(sprite_arr[stop_index]);
				sprite_arr[stop_index] = allocSprite(slot_result);
				addChild(sprite_arr[stop_index]);
			}
		} else if (state == STATE_REVERSE) {
			// Speed falls linearly per tick, not per second: full at r_count 0, zero at 42 and
			// reversed beyond it, reaching +8/42 of |speed| at the cap of 50.
			float temp_speed = speed - (speed * r_count / 42.0f);
			float delta_y = delta_time * temp_speed;
			changePos(delta_y);
			roll_length += delta_y;
			// after slowing down past zero speed, roll back until roll_length is non-negative again
			if (!(roll_length < 0) && r_count >= 42) {
				changePos(-delta_y);
				roll_length -= delta_y;

				// The last step is undone and the position snapped down to a whole number of
				// cards; the +2 absorbs float error just below a boundary.
				current_pos = (int) ((current_pos - roll_length + 2) / Var.CARD_LENGTH) * Var.CARD_LENGTH;
				state = STATE_DONE;
			} else {
				r_count++;
				if (r_count > 50) {
					r_count = 50;
				}
			}
		}
	}

	private void changePos(float delta_y) {
		current_pos += delta_y;

		// Keeps current_pos within 0..WHEEL_LENGTH, assuming each step is smaller than one wheel
		// length.
		if (current_pos < 0) {
			current_pos += Var.WHEEL_LENGTH;
		}
		if (current_pos > Var.WHEEL_LENGTH) {
			current_pos -= Var.WHEEL_LENGTH;
		}
	}

	@Override
	// 绘制坐标转换
	public void commit(Engine engine, RenderQueueManager rqm) {
		super.commit(engine, rqm);
		changePos(0);
		// c is the slot at the top of the view and offset_y how far it has scrolled past its card.
		int c = (int)(current_pos / Var.CARD_LENGTH);
		offset_y = (current_pos - Var.CARD_LENGTH * c);

		for (int i = 0; i < 4; i++) {
			// The four visible slots wrap around the ten, e.g. c = 8 shows slots 8, 9, 0 and 1,
			// each one card lower than the last.
			int index = ((i + c) % 10 + 10) % 10;
			if (sprite_arr[index] != null) {
				sprite_arr[index].setPosition(0, (y + offset_y) - (Var.CARD_LENGTH * i) + relative_y);
			}
		}
	}
}
