/*
 * Streams the relight material from its URL into the app's files directory on a worker thread,
 * reporting through one RelightMaterial object whose state and progress are set before each
 * EventBus post. Progress events come while bytes arrive, a done event after the file is written
 * and the ready flag set, and a failed event, with the partial file deleted, on any exception.
 * Each download call makes its own material object, and the manager keeps no state between calls.
 */
package com.norsato.beautymain.utils;

import android.content.Context;

import com.makeupface.sweetcamera.sweetsnap.norsato.R;
import com.norsato.util.ThreadUtils;

import framework.common.config.BeautyConfig;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the relight material from the download server (R.string.download_base_url + key),
 * posting a MaterialEvents.StateEvent as it goes and marking it ready (BeautyConfig) when it is saved.
 */
public class RelightMaterialManager {
    private static final RelightMaterialManager INSTANCE = new RelightMaterialManager();

    public static RelightMaterialManager getInstance() {
        return INSTANCE;
    }

    public static class RelightMaterial extends MaterialEvents.Material {
        /**
         * Percent written, 0 to 100; volatile like state, because the worker thread writes it
         * while subscribers may read it on other threads.
         */
        private volatile int progress;

        RelightMaterial(String key) {
            super(key);
        }

        public int getProgress() {
            return progress;
        }
    }

    public void download(Context context) {
        // Only the application context is captured by the worker task.
        Context app = context.getApplicationContext();
        RelightMaterial material = new RelightMaterial(app.getString(R.string.relight_online_materials));
        String url = app.getString(R.string.download_base_url) + material.getKey();
        File target = new File(app.getFilesDir(), material.getKey());
        ThreadUtils.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Any status other than 200 goes to the catch below, so it ends as a failed event
                // just like a network error.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new java.io.IOException("HTTP " + connection.getResponseCode());
                }
                // -1 when the server sends no length; then no progress events are posted and the
                // percent goes straight to 100 on success.
                long length = connection.getContentLengthLong();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (length > 0) {
                            // Example: 4096 of 16384 bytes gives 4096*100/16384 = 25; the long
                            // product keeps large files from overflowing int.
                            post(material, 1, (int) (done * 100 / length));
                        }
                    }
                }
                // Set before the done event, so a subscriber reacting to state 3 already finds the
                // material marked ready.
                BeautyConfig.setRelightMaterialReady(app, true);
                post(material, 3, 100);
            } catch (Exception e) {
                target.delete();
                // Keeps the last reported percent, so a failure shows where the download stopped.
                post(material, 2, material.progress);
            }
        });
    }

    /**
     * The fields are written before posting, so the event's material carries the new values to
     * every subscriber.
     */
    private static void post(RelightMaterial material, int state, int progress) {
        material.state = state;
        material.progress = progress;
        EventBus.getDefault().post(new MaterialEvents.StateEvent(material));
    }
}
