/*
 * Drives HWResourceManager with Res, a resource that counts its load calls and registers itself
 * only when canLoad is true. loadAll starts a load and ticks until loadResourceTick returns false,
 * failing the test after 100 ticks. The tests check that a resource that never loads still lets
 * ticking end, that a new start tries only unloaded resources, and that device loss unloads active
 * resources, which the next load brings back.
 */
package com.privalor.basket.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privalor.basket.opengl.GLCommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HWResourceManagerTest {

	/** Loads only when allowed, like a shader on an ES 1 context. */
	static class Res implements HWResource {
		boolean canLoad = true;
		boolean loaded;
		boolean actived;
		int loads;

		public boolean isLoaded() { return loaded; }
		public void setUnloaded() { loaded = false; }
		public void load(GLCommon gl) {
			loads++;
			if (!canLoad) return;
			loaded = true;
			// Only a successful load registers with the manager; a refused load is counted and
			// does nothing else.
			HWResourceManager.registerResource(this);
		}
		public void unload(GLCommon gl) { }
		public boolean isActived() { return actived; }
		public void active() { HWResourceManager.activeResource(this); actived = true; }
		public void onDeactive() { actived = false; }
	}

	@Before
	public void clearManager() {
		// Each test starts with nothing loaded or active, since the manager's state is static and
		// outlives a single test.
		HWResourceManager.onDeviceLost();
		HWResourceManager.clearActive();
	}

	private static void loadAll() {
		HWResourceManager.startLoadResource(null, null);
		int ticks = 0;
		while (HWResourceManager.loadResourceTick(null, null)) {
			// Bounds the loop so that loading that never finishes fails the test instead of
			// hanging it.
			assertTrue("loading never ends", ++ticks < 100);
		}
	}

	@Test
	public void ticksEndOnceEachActiveResourceWasVisited() {
		Res a = new Res();
		Res never = new Res();
		never.canLoad = false;
		a.active();
		never.active();
		loadAll();
		assertTrue(a.isLoaded());
		// never was visited once and refused, yet ticking still ended.
		assertEquals(1, never.loads);
		// a new start queues only what is not loaded, and one tick finishes it
		HWResourceManager.startLoadResource(null, null);
		assertFalse(HWResourceManager.loadResourceTick(null, null));
		assertEquals(1, a.loads);
		assertEquals(2, never.loads);
	}

	@Test
	public void deviceLostUnloadsAndTheNextLoadRestoresActiveOnes() {
		Res a = new Res();
		a.active();
		loadAll();
		HWResourceManager.onDeviceLost();
		assertFalse(a.isLoaded());
		loadAll();
		assertTrue(a.isLoaded());
		// Two loads: one at the start and one after the device loss.
		assertEquals(2, a.loads);
		HWResourceManager.clearActive();
		assertFalse(a.isActived());
	}
}
