package com.norsato.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.meitu.library.util.Debug.Debug;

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

    private int mode = MODE_ONCE;
    private OnTextureAvailableListener textureListener;
    private MediaPlayer player;
    private boolean prepared;
    private Surface surface;

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnTextureAvailableListener(OnTextureAvailableListener listener) {
        textureListener = listener;
    }

    public void playVideo(String path, OnPlayStartListener listener) {
        release();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setLooping(mode == MODE_LOOP);
            player.setSurface(surface);
            player.setOnPreparedListener(mp -> {
                prepared = true;
                mp.start();
                listener.onStart();
            });
            player.prepareAsync();
        } catch (Exception e) {
            Debug.logException(e);
            release();
        }
    }

    /** Plays the prepared video again from its start. */
    public void restart() {
        if (prepared) {
            player.seekTo(0);
            player.start();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
            prepared = false;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
        if (textureListener != null) {
            textureListener.onTextureAvailable(this);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        surface = null;
        if (player != null) {
            player.setSurface(null);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }
}
