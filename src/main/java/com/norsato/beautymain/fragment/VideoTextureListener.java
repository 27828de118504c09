package com.norsato.beautymain.fragment;

import com.norsato.widget.VideoPlayView;

/** When the help video's texture comes back (the dialog shown again), the video plays from its start. */
class VideoTextureListener implements VideoPlayView.OnTextureAvailableListener {
    private final RemoveWrinkleFragment fragment;

    VideoTextureListener(RemoveWrinkleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextureAvailable(VideoPlayView view) {
        if (fragment.purchaseDialog != null && fragment.purchaseDialog.isShowing()) {
            view.restart();
        }
    }
}
