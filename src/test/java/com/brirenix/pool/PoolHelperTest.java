/*
 * Checks under Robolectric that PoolHelper.loadTexture returns one shared Texture per resource id,
 * and that unLoadTexture evicts it so that a later load builds a new one.
 */
package com.brirenix.pool;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.privalor.basket.resources.Texture;
import com.privalor.basket.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PoolHelperTest {

	@Test
	public void textureIsCachedPerIdUntilUnloaded() {
		// The texture loaders read Util.context, so it is set to the test application before the
		// first load.
		Util.context = RuntimeEnvironment.getApplication();
		int id = R.drawable.bg_table_1;
		Texture first = PoolHelper.loadTexture(id);
		assertSame(first, PoolHelper.loadTexture(id));
		// setTables drops the cached table texture, so the next load makes a new one
		PoolHelper.unLoadTexture(id);
		assertNotSame(first, PoolHelper.loadTexture(id));
	}
}
