/*
 * Shows video from a path on a TextureView through one MediaPlayer at a time. playVideo releases
 * any earlier player, prepares a new one asynchronously and starts it once it is prepared. The
 * surface is attached either at that point or later, when the texture becomes available, and is
 * detached when the texture is destroyed. playCachedVideo first resolves a name through
 * VideoCacheManager. restart replays the current player or rebuilds one from the remembered path
 * and listener. The player is released when the view leaves its window.
 */
package com.norsato.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.commsource.camera.beauty.VideoCacheManager;
import com.meitu.library.util.Debug.Debug;
import com.norsato.util.UiHandler;

/**
 * Plays a video file on a texture.
 */
public class VideoPlayView extends TextureView implements TextureView.SurfaceTextureListener {
    /** setMode: play once, or loop. */
    public static final int MODE_ONCE = 1;
    public static final int MODE_LOOP = 2;

    public interface OnTextureAvailableListener {
        void onTextureAvailable(VideoPlayView view);
    }

    public interface OnPlayStartListener {
        void onStart();
    }

    /**
     * Read only when a player is built, so a setMode call affects later playVideo calls, not the
     * current one.
     */
    private int mode = MODE_ONCE;
    private OnTextureAvailableListener textureListener;
    private MediaPlayer player;
    /**
     * True only between the prepared callback and release; restart checks it before seeking.
     */
    private boolean prepared;
    /**
     * Null until the texture is available and again after it is destroyed. A player built while
     * this is null gets its surface in onSurfaceTextureAvailable.
     */
    private Surface surface;
    /** The last video asked for, played again by restart() once its player was released. */
    private String path;
    private OnPlayStartListener playListener;

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view listens to its own texture lifecycle so the player's surface stays in step with
        // it.
        setSurfaceTextureListener(this);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnTextureAvailableListener(OnTextureAvailableListener listener) {
        textureListener = listener;
    }

    /** Plays a help video from the cache, downloading it from the download server first when it isn't there. */
    public void playCachedVideo(String name, OnPlayStartListener listener) {
        // A non-null cached path is played at once.
        String cached = VideoCacheManager.getInstance().getCachedPath(name);
        if (cached != null) {
            playVideo(cached, listener);
        } else {
            // Playback is posted to the main thread, whatever thread the download callback runs
            // on.
            VideoCacheManager.getInstance().download(name, path -> UiHandler.get().post(() -> playVideo(path, listener)));
        }
    }

    public void playVideo(String path, OnPlayStartListener listener) {
        // Releases the current player first, so this view holds at most one player.
        release();
        this.path = path;
        playListener = listener;
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setLooping(mode == MODE_LOOP);
            // Can be null here when the texture isn't ready yet; onSurfaceTextureAvailable sets it
            // later.
            player.setSurface(surface);
            player.setOnPreparedListener(mp -> {
                prepared = true;
                mp.start();
                // listener must be non-null because it is called without a check; PurchaseDialog
                // passes an empty lambda.
                listener.onStart();
            });
            player.prepareAsync();
        } catch (Exception e) {
            Debug.logException(e);
            release();
        }
    }

    /** Plays the video again from its start, or the last one anew once its player was released. */
    public void restart() {
        // A prepared player is rewound and played again. A player that is still preparing is left
        // alone, because its prepared callback will start it.
        if (prepared) {
            player.seekTo(0);
            player.start();
        } else if (player == null && path != null) {
            playVideo(path, playListener);
        }
    }

    /**
     * Resets prepared so that restart never seeks a released player; path is kept for restart.
     */
    private void release() {
        if (player != null) {
            player.release();
            player = null;
            prepared = false;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // Each new texture gets its own Surface wrapper.
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
        // Called after the surface is set, so a listener that starts playback gets a player with a
        // surface.
        if (textureListener != null) {
            textureListener.onTextureAvailable(this);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Cleared so that a player built before the next texture gets no stale surface; the
        // current player is detached below.
        surface = null;
        if (player != null) {
            player.setSurface(null);
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the player when the view leaves its window; path stays so that restart can replay
        // it.
        release();
    }
}
