package com.privalor.basket.resources;

import com.privalor.basket.opengl.GLCommon;

/**
 * A resource held by the GL context (shader program, texture). HWResourceManager loads the active
 * ones and forgets the loaded handles when the context is lost.
 */
public interface HWResource {
	/** The GL handle is valid. */
	boolean isLoaded();

	/** Forgets the handle without any GL call (the context is gone). */
	void setUnloaded();

	/** Creates the GL objects, then registers with HWResourceManager.registerResource. */
	void load(GLCommon gl);

	/** Deletes the GL objects; the caller also calls setUnloaded(). */
	void unload(GLCommon gl);

	boolean isActived();

	/** Adds this resource to the manager's active set (the resources to (re)load), once. */
	void active();

	/** Called by HWResourceManager.clearActive(). */
	void onDeactive();
}
