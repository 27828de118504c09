package com.norsato.beautymain.fragment;

/** Shows the engine's picture and whether it can undo, ending the progress dialog. */
class RefreshUiRunnable implements Runnable {
    private final RemoveWrinkleFragment fragment;

    RefreshUiRunnable(RemoveWrinkleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.hideProgressDialog();
        fragment.drawMaskView.setImageBitmap(fragment.nativeController.getResult());
        fragment.setUndoEnabled(fragment.nativeController.canUndo());
    }
}
