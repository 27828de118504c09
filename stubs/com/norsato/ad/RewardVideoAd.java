/*
 * Stand-in for the reward-video ad service behind trials, which cannot run here. It has no fill
 * unless a test's own call sets one (setFill); the answer arrives on the main looper.
 */
package com.norsato.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class RewardVideoAd {
    public interface Callback {
        void onLoadFailed();

        void onRewarded();

        void onCancelled();
    }

    /** null: no fill; true: the video is watched to the end; false: it is closed early. */
    private static Boolean fill;

    /** A test's own call. */
    public static void setFill(Boolean watchedToEnd) {
        fill = watchedToEnd;
    }

    public static void show(Activity activity, Callback callback) {
        Boolean answer = fill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (answer == null) {
                callback.onLoadFailed();
            } else if (answer) {
                callback.onRewarded();
            } else {
                callback.onCancelled();
            }
        });
    }
}
