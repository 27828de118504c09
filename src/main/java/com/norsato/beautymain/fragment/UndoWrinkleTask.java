/*
 * Runs as a named task; the engine undoes first, then the screen refreshes from it.
 */
package com.norsato.beautymain.fragment;

/** Takes back the last confirmed mask. */
class UndoWrinkleTask extends WrinkleTask {
    UndoWrinkleTask(RemoveWrinkleFragment fragment, String name) {
        super(fragment, name);
    }

    @Override
    protected void execute() {
        // Undo comes before the refresh, so the refresh reads the picture and undo state after the
        // step.
        fragment.nativeController.undo();
        fragment.refreshUi();
    }
}
