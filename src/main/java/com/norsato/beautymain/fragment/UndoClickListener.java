/*
 * Forwards each tap on the view it is set on to the fragment's submitUndo, adding no logic of its
 * own.
 */
package com.norsato.beautymain.fragment;

import android.view.View;

class UndoClickListener implements View.OnClickListener {
    private final RemoveWrinkleFragment fragment;

    UndoClickListener(RemoveWrinkleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.submitUndo();
    }
}
