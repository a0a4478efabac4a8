/*
 * Buffers touch input from the UI thread into ten pointer slots and replays it on the logic
 * thread. processMotionEvent records position, velocity, pressure and down/up counts under lock.
 * onLogicFrame, under the same lock, fires downs, target moves and ups, then clears the counts.
 * startMotion binds a slot to a Motionable, which receives positions relative to a base point
 * until release or cancel. At class load, reflection picks a multi-touch reader or a
 * single-pointer reader.
 */
package com.privalor.basket;

import android.view.MotionEvent;

import com.privalor.basket.interfaces.Motionable;

import java.lang.reflect.Method;

public class MotionService {
	/**
	 * x and y are already scaled. vx and vy are pixels per ms. The counts accumulate between logic
	 * frames, so a tap shorter than a frame is not lost.
	 */
	public static class MotionPoint {
		public float x;
		public float y;
		public float vx;
		public float vy;
		public float pressure;

		public int downcount = 0;
		public int upcount = 0;

		public long lastEventTime;

		public float basex;
		public float basey;

		public Motionable target = null;
		public boolean pressing = false;
	}

	public static interface Handler {
		public void onTouchDown(int index);

		public void onTouchUp(int index);
	}

	/**
	 * Pointer ids outside 0..9 are ignored.
	 */
	public static final int MAX_MOTION_POINT_COUNT = 10;

	private static MotionPoint[] points = new MotionPoint[MAX_MOTION_POINT_COUNT];

	static {
		for (int i = 0; i < MAX_MOTION_POINT_COUNT; ++i) {
			points[i] = new MotionPoint();
		}
	}

	/**
	 * An out-of-range index returns slot 0 instead of throwing.
	 */
	public static MotionPoint getPoint(int index) {
		if (index >= 0 && index < MAX_MOTION_POINT_COUNT) {
			return points[index];
		}
		return points[0];
	}

	private static Object lock = new Object();

	/**
	 * Raw event coordinates are multiplied by these, e.g. xScale 0.5 maps x=1080 to 540.
	 */
	public static float xScale = 1.0f;
	public static float yScale = 1.0f;

	private static int motionVersion = 0;

	private static interface wrapperInterface {
		public void processMotionEvent(MotionEvent evt);
	}

	private static wrapperInterface wrapper = null;

	static {
		// check if the multi-touch API (version 5 and above) is available
		try {
			// getMethod throws NoSuchMethodException when a method is absent; the catch below then
			// leaves motionVersion at 0 and the single-pointer reader is used.
			Class<MotionEvent> c = MotionEvent.class;
			Method m;

			// for getPointerCount
			m = c.getMethod("getPointerCount");
			if (m == null) {
				throw new Exception();
			}

			// for getPointerId
			m = c.getMethod("getPointerId", Integer.TYPE);
			if (m == null) {
				throw new Exception();
			}

			// for getX
			m = c.getMethod("getX", Integer.TYPE);
			if (m == null) {
				throw new Exception();
			}

			// for getY
			m = c.getMethod("getY", Integer.TYPE);
			if (m == null) {
				throw new Exception();
			}

			motionVersion = 5;
		} catch (Exception e) {
			// nothing to do
		}

		// init the wrapper
		if (motionVersion >= 5) {
			wrapper = new wrapperInterface() {
				public void processMotionEvent(MotionEvent evt) {

					// this part is similar to simple case, just run it once
					{
						// Every pointer in the event is updated, not only the one that changed.
						// Example: x going from 100 to 130 over 15 ms gives vx=2.0. The
						// timedelay>0 guard skips velocity for events with the same timestamp.
						int n = evt.getPointerCount();
						for (int i = 0; i < n; ++i) {
							int ind = evt.getPointerId(i);
							if (ind >= 0 && ind < MAX_MOTION_POINT_COUNT) {

								float newx = evt.getX(i) * xScale;
								float newy = evt.getY(i) * yScale;
								long eventtime = evt.getEventTime();
								long timedelay = eventtime - points[ind].lastEventTime;
								if (timedelay > 0) {
									points[ind].vx = (newx - points[ind].x) / timedelay;
									points[ind].vy = (newy - points[ind].y) / timedelay;
								}

								points[ind].lastEventTime = eventtime;

								points[ind].x = newx;
								points[ind].y = newy;

								points[ind].pressure = evt.getPressure(i);
							}
						}
					}

					// this part is like simple case
					{
						// The acting pointer's index is held in the high bits of the action. It is
						// mapped to its id, and only that slot's counts change; for ACTION_DOWN
						// and ACTION_UP the index is 0.
						int base = evt.getAction();
						int ind = evt.getPointerId(base >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
						int action = base & MotionEvent.ACTION_MASK;

						if (ind >= 0 && ind < MAX_MOTION_POINT_COUNT) {
							switch (action) {
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_CANCEL:
							case MotionEvent.ACTION_OUTSIDE:
							case MotionEvent.ACTION_POINTER_UP:
								// A counter rather than a flag, so a down and an up in the same
								// frame are both delivered.
								++points[ind].upcount;
								points[ind].pressing = false;
								break;
							case MotionEvent.ACTION_DOWN:
							case MotionEvent.ACTION_POINTER_DOWN:
								++points[ind].downcount;
								points[ind].pressing = true;
								break;
							default:
							case MotionEvent.ACTION_MOVE:
								break;
							}
						}
					}
				}

			};
		} else {
			// The fallback tracks only slot 0.
			wrapper = new wrapperInterface() {
				public void processMotionEvent(MotionEvent evt) {
					long eventtime = evt.getEventTime();
					float newx = evt.getX() * xScale;
					float newy = evt.getY() * yScale;
					long timedelay = eventtime - points[0].lastEventTime;
					if (timedelay > 0) {
						points[0].vx = (newx - points[0].x) / timedelay;
						points[0].vy = (newy - points[0].y) / timedelay;
					}
					switch (evt.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						// processing some logic for pressing
						++points[0].upcount;
						points[0].pressing = false;
						break;
					case MotionEvent.ACTION_DOWN:
						++points[0].downcount;
						points[0].pressing = true;
						break;
					default:
					case MotionEvent.ACTION_MOVE:
						break;
					}

					points[0].x = newx;
					points[0].y = newy;
					points[0].pressure = evt.getPressure();
					points[0].lastEventTime = eventtime;

				}
			};
		}
	}

	/**
	 * Called on the UI thread; the lock serialises it with onLogicFrame and ignoreTouchEvent.
	 */
	public static void processMotionEvent(MotionEvent evt) {
		synchronized (lock) {
			wrapper.processMotionEvent(evt);
		}
	}

	/**
	 * Order is downs, moves, then ups. A tap pressed and released within one tick gets onTouchDown
	 * and then onTouchUp.
	 */
	public static void onLogicFrame(Handler handler) {
		synchronized (lock) {
			for (int i = 0; i < MAX_MOTION_POINT_COUNT; i++) {
				if (points[i].downcount > 0) {
					handler.onTouchDown(i);
				}
				points[i].downcount = 0;
			}

			for (int i = 0; i < MAX_MOTION_POINT_COUNT; i++) {
				// Moves go only to slots that are still pressed and bound, with coordinates
				// relative to the base.
				if (points[i].pressing && points[i].target != null) {
					points[i].target.onMotionMove(i, points[i].x - points[i].basex, points[i].y
							- points[i].basey);
				}
			}

			for (int i = 0; i < MAX_MOTION_POINT_COUNT; i++) {
				// If a pointer was released and pressed again within one frame, pressing is true
				// here, so no onTouchUp fires and its up count is dropped.
				if (points[i].upcount > 0 && !points[i].pressing) {
					handler.onTouchUp(i);
					if (points[i].target != null) {
						points[i].target.onMotionOver(i, points[i].x - points[i].basex,
								points[i].y - points[i].basey);
						points[i].target = null;
					}
				}
				points[i].upcount = 0;
			}
		}
	}

	/**
	 * Used while resources load, so input from that time does not arrive later. Targets stay
	 * bound.
	 */
	public static void ignoreTouchEvent() {
		synchronized (lock) {
			// just for ignore the down, mainly for load the resource
			for (int i = 0; i < MAX_MOTION_POINT_COUNT; i++) {
				points[i].downcount = 0;
			}

			for (int i = 0; i < MAX_MOTION_POINT_COUNT; i++) {
				points[i].pressing = false;
			}

			for (int i = 0; i < MAX_MOTION_POINT_COUNT; i++) {
				points[i].upcount = 0;
			}
		}
	}

	/**
	 * Any previous target is cancelled first. The base is zero, so the target sees raw scaled
	 * coordinates.
	 */
	public static void startMotion(int id, Motionable target) {
		if (id >= 0 && id < MAX_MOTION_POINT_COUNT) {
			if (points[id].target != null) {
				points[id].target.onMotionCancel(id);
			}
			points[id].target = target;
			points[id].basex = 0;
			points[id].basey = 0;
			target.onMotionBegin(id, points[id].x, points[id].y);
		}
	}

	public static void startMotion(int id, Motionable target, float basex, float basey) {
		if (id >= 0 && id < MAX_MOTION_POINT_COUNT) {
			if (points[id].target != null) {
				points[id].target.onMotionCancel(id);
			}
			points[id].target = target;
			points[id].basex = basex;
			points[id].basey = basey;
			// The target sees coordinates minus the base; Layer passes half its size, so (500,100)
			// on an 800×480 layer becomes (100,-140).
			target.onMotionBegin(id, points[id].x - points[id].basex, points[id].y - points[id].basey);
		}
	}

	/**
	 * Does nothing when no target is bound.
	 */
	public static void cancelMotion(int id) {
		if (id >= 0 && id < MAX_MOTION_POINT_COUNT) {
			if (points[id].target != null) {
				points[id].target.onMotionCancel(id);
				points[id].target = null;
			}
		}
	}
}
