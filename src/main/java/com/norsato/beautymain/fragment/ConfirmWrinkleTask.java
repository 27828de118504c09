/*
 * Keeps the mask given when the task was created. When executed, it passes that mask to the native
 * controller's confirm, then refreshes the shown picture.
 */
package com.norsato.beautymain.fragment;

import android.graphics.Bitmap;

/** Removes the wrinkles under the confirmed mask. */
class ConfirmWrinkleTask extends WrinkleTask {
    private final Bitmap mask;

    ConfirmWrinkleTask(RemoveWrinkleFragment fragment, String name, Bitmap mask) {
        super(fragment, name);
        this.mask = mask;
    }

    @Override
    protected void execute() {
        fragment.nativeController.confirm(mask);
        fragment.refreshUi();
    }
}
