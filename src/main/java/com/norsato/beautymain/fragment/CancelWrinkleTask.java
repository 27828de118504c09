/*
 * Cancels the native controller's work and refreshes the picture, then posts onHidden to the UI
 * thread because hiding changes views and fragments.
 */
package com.norsato.beautymain.fragment;

/** Drops every change and hides the screen. */
class CancelWrinkleTask extends WrinkleTask {
    CancelWrinkleTask(RemoveWrinkleFragment fragment, String name) {
        super(fragment, name);
    }

    @Override
    protected void execute() {
        fragment.nativeController.cancel();
        fragment.refreshUi();
        fragment.mActivity.runOnUiThread(fragment::onHidden);
    }
}
