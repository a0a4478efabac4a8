package com.brirenix.pool;

import android.content.Context;

/**
 * Looks resources up by name, e.g. ("drawable", "bg_table_2") for the table backgrounds.
 */
public class ResourceFileManager {
	/**
	 * A null context means the running activity (Main.app). Gives 0 when no such resource exists.
	 */
	public static int getResourceId(Context ctx, String type, String name) {
		if (ctx == null) ctx = Main.app;
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}
}
