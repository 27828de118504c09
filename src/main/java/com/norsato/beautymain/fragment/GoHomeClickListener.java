package com.norsato.beautymain.fragment;

import android.view.View;

/** Back to the home screen the module was entered from. */
class GoHomeClickListener implements View.OnClickListener {
    private final RemoveWrinkleFragment fragment;

    GoHomeClickListener(RemoveWrinkleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.leave();
    }
}
