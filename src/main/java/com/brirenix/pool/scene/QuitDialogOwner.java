package com.brirenix.pool.scene;

/**
 * The owner of the quit dialog's YES/NO listeners (DismissClickListener, LeaveClickListener). They
 * only keep it; no member is called on it.
 */
interface QuitDialogOwner {
}
