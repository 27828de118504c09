/*
 * Caches help videos by name in a "videos" folder under the app's cache directory. getCachedPath
 * reports a path only once the file exists there. download fetches the file through
 * ThreadUtils.execute and writes it to a ".part" file first, then renames it into place, so
 * getCachedPath never sees a half-written video. The listener hears only of success; on a failure
 * the exception is logged and the partial file is deleted.
 */
package com.commsource.camera.beauty;

import android.content.Context;

import com.makeupface.sweetcamera.sweetsnap.norsato.R;
import com.meitu.library.application.BaseApplication;
import com.meitu.library.util.Debug.Debug;
import com.norsato.util.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Help videos, downloaded once from the download server (R.string.download_base_url + name) and
 * then played from the cache.
 */
public class VideoCacheManager {
    private static final VideoCacheManager INSTANCE = new VideoCacheManager();

    public interface OnDownloadListener {
        /** Called on a worker thread with the cached file's path, only when the download succeeded. */
        void onDownloaded(String path);
    }

    public static VideoCacheManager getInstance() {
        return INSTANCE;
    }

    private static File file(String name) {
        // For example, name "a.mp4" gives cacheDir/videos/a.mp4.
        return new File(new File(BaseApplication.getApplication().getCacheDir(), "videos"), name);
    }

    public String getCachedPath(String name) {
        File file = file(name);
        return file.isFile() ? file.getPath() : null;
    }

    public void download(String name, OnDownloadListener listener) {
        Context app = BaseApplication.getApplication();
        // The name is appended to the base URL as is, with no encoding.
        String url = app.getString(R.string.download_base_url) + name;
        File target = file(name);
        ThreadUtils.execute(() -> {
            File part = new File(target.getPath() + ".part");
            try {
                // Creates the videos folder on first use. The result is ignored; if the folder
                // can't be made, opening the .part file throws and the catch cleans up.
                target.getParentFile().mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Any status but 200 becomes an IOException and goes to the catch below.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new java.io.IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                // The target appears only after a complete write. If the rename fails, the
                // listener is not called.
                if (part.renameTo(target)) {
                    listener.onDownloaded(target.getPath());
                }
            } catch (Exception e) {
                part.delete();
                Debug.logException(e);
            }
        });
    }
}
