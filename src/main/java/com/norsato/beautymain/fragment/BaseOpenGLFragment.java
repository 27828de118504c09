package com.norsato.beautymain.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.makeupface.sweetcamera.sweetsnap.norsato.R;
import com.norsato.ad.RewardVideoAd;
import com.norsato.beautymain.BeautyMainActivity;
import com.norsato.beautymain.data.TrialManager;
import com.norsato.beautymain.nativecontroller.ImageStackModel;
import com.norsato.beautymain.opengl.MTGLSurfaceView;

import framework.common.effect.control.RelightController;

import java.util.ArrayList;

/**
 * An effect screen over the photo's MTGLSurfaceView: its apply and cancel buttons, the tip, the
 * contrast button that shows the photo before the effect while pressed, and the reward-video trial.
 */
public abstract class BaseOpenGLFragment extends Fragment {
    protected FragmentActivity activity;
    protected MTGLSurfaceView glSurfaceView;
    protected ImageStackModel stackModel;
    protected TextView tipView;
    protected View contrastButton;
    private View applyButton;

    public void setSurfaceView(MTGLSurfaceView surfaceView) {
        glSurfaceView = surfaceView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (FragmentActivity) context;
        stackModel = ((BeautyMainActivity) context).getStackModel();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tipView = view.findViewById(R.id.tv_tip);
        contrastButton = view.findViewById(R.id.btn_contrast);
        contrastButton.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                glSurfaceView.setImageBitmap(stackModel.getCurrentImage());
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                glSurfaceView.setImageBitmap(glSurfaceView.getImage());
            }
            return true;
        });
        applyButton = view.findViewById(R.id.btn_apply);
        applyButton.setOnClickListener(v -> onApply());
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> exitFragment());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onEnter();
    }

    /** The screen opens on the photo as it stands. */
    public void onEnter() {
        glSurfaceView.setImage(stackModel.getCurrentImage());
    }

    /** Once a controller renders the effect, the user may apply it. */
    protected void setEffectController(RelightController controller) {
        setOperateEnabled(controller != null);
    }

    protected void setOperateEnabled(boolean enabled) {
        applyButton.setEnabled(enabled);
        contrastButton.setEnabled(enabled);
    }

    protected void onApply() {
        applyToStack(stackModel);
        exitFragment();
    }

    public void applyToStack(ImageStackModel stackModel) {
        stackModel.push(glSurfaceView.getImage());
    }

    /** Leaves the screen, showing the photo as it stands in the stack. */
    protected void exitFragment() {
        glSurfaceView.setImage(stackModel.getCurrentImage());
        activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    protected String getTrialKey() {
        return getClass().getSimpleName();
    }

    /** Plays a reward video; watched to the end, it starts a trial and retries the apply. */
    protected void startTrial() {
        RewardVideoAd.show(activity, new RewardVideoAd.Callback() {
            @Override
            public void onLoadFailed() {
                BaseOpenGLFragment.this.onLoadFailed();
            }

            @Override
            public void onRewarded() {
                TrialManager.getInstance().setTrying(getTrialKey(), true);
                onRetry();
            }

            @Override
            public void onCancelled() {
                BaseOpenGLFragment.this.onCancelled();
            }
        });
    }

    /** The reward video could not be loaded. */
    protected void onLoadFailed() {
    }

    /** The reward video was closed before its end. */
    protected void onCancelled() {
    }

    /** The reward video was watched: the trial has started. */
    protected void onRetry() {
    }

    protected abstract ArrayList<Float> getProgressValues();

    protected abstract String getLayerName();
}
