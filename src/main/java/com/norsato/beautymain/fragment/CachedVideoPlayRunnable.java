/*
 * Holds the fragment, the video view and a file path. When run, it shows the view and plays that
 * file, and 800 ms after the play callback fires it hides the still start picture in the
 * fragment's dialog.
 */
package com.norsato.beautymain.fragment;

import android.view.View;

import com.makeupface.sweetcamera.sweetsnap.norsato.R;
import com.norsato.widget.VideoPlayView;

/** Plays the help video just downloaded; its first picture goes once it runs. */
class CachedVideoPlayRunnable implements Runnable {
    private final RemoveWrinkleFragment fragment;
    private final VideoPlayView videoPlayView;
    private final String path;

    CachedVideoPlayRunnable(RemoveWrinkleFragment fragment, VideoPlayView videoPlayView, String path) {
        this.fragment = fragment;
        this.videoPlayView = videoPlayView;
        this.path = path;
    }

    @Override
    public void run() {
        videoPlayView.setVisibility(View.VISIBLE);
        videoPlayView.playVideo(path, () -> videoPlayView.postDelayed(() ->
                fragment.dialogView.findViewById(R.id.iv_help_gif_start_pic).setVisibility(View.INVISIBLE), 800L));
    }
}
