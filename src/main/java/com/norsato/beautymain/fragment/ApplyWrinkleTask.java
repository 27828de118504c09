/*
 * Tells the fragment an apply has begun, then reports success when the native controller holds a
 * result and failure when it holds none.
 */
package com.norsato.beautymain.fragment;

/** Applies the engine's result to the photo. */
class ApplyWrinkleTask extends WrinkleTask {
    ApplyWrinkleTask(RemoveWrinkleFragment fragment, String name) {
        super(fragment, name);
    }

    @Override
    protected void execute() {
        fragment.onApplyStart();
        if (fragment.nativeController.getResult() != null) {
            fragment.onApplySuccess();
        } else {
            fragment.onApplyFailed();
        }
    }
}
