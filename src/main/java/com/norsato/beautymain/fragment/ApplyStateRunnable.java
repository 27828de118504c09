package com.norsato.beautymain.fragment;

/** Shows or ends the progress dialog while an apply runs. */
class ApplyStateRunnable implements Runnable {
    private final RemoveWrinkleFragment fragment;
    private final boolean show;

    ApplyStateRunnable(RemoveWrinkleFragment fragment, boolean show) {
        this.fragment = fragment;
        this.show = show;
    }

    @Override
    public void run() {
        if (show) {
            fragment.showProgressDialog();
        } else {
            fragment.hideProgressDialog();
        }
    }
}
