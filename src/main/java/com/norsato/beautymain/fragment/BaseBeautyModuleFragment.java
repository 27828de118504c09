package com.norsato.beautymain.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.makeupface.sweetcamera.sweetsnap.norsato.R;
import com.norsato.ad.RewardVideoAd;
import com.norsato.beautymain.BeautyMainActivity;
import com.norsato.beautymain.data.TrialManager;
import com.norsato.beautymain.nativecontroller.BaseNativeController;
import com.norsato.beautymain.nativecontroller.ImageStackModel;
import com.norsato.beautymain.opengl.MTGLSurfaceView;
import com.norsato.beautymain.widget.gesturewidget.DrawMaskImageView;
import com.norsato.widget.VideoPlayView;

import foundation.core.prefs.BeautyPrefs;

/**
 * A brush module over the photo: its title, a tip that fades out, the apply, cancel and clear-mask
 * buttons, a progress dialog for the engine's work, the help video and the reward-video trial.
 */
public abstract class BaseBeautyModuleFragment extends Fragment {
    /** refreshState: the drawn mask is cleared. */
    protected static final int STATE_CLEAR_MASK = 6;
    protected FragmentActivity mActivity;
    protected View mContentLayout;
    protected TextView mTitleView;
    protected View mTipView;
    protected View mTipLayout;
    protected ValueAnimator mTipAnimator;
    private ImageStackModel stackModel;
    private BaseNativeController controller;
    private ProgressDialog progressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
        stackModel = ((BeautyMainActivity) context).getStackModel();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContentLayout = view.findViewById(R.id.fl_content);
        mTitleView = view.findViewById(R.id.tv_title);
        mTipLayout = view.findViewById(R.id.ll_tip);
        mTipView = view.findViewById(R.id.tv_tip);
        view.findViewById(R.id.btn_apply).setOnClickListener(v -> onApplyState());
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> onCancelWrinkle());
        view.findViewById(R.id.btn_clear).setOnClickListener(v -> onClearMask());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onShown();
    }

    /** The screen is up: the engine starts on the photo and the tip fades out after a while. */
    public void onShown() {
        controller = createController();
        controller.setImage(stackModel.getCurrentImage());
        refreshUi();
        mTipLayout.setVisibility(View.VISIBLE);
        mTipAnimator = ValueAnimator.ofFloat(1, 0);
        mTipAnimator.setStartDelay(2000);
        mTipAnimator.setDuration(500);
        mTipAnimator.addUpdateListener(animation -> mTipLayout.setAlpha((float) animation.getAnimatedValue()));
        mTipAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onTipHidden();
            }
        });
        mTipAnimator.start();
    }

    protected void onTipHidden() {
        mTipLayout.setVisibility(View.GONE);
    }

    /** Shows the engine's picture; the module overrides it. */
    protected void refreshUi() {
    }

    protected void refreshState(int state) {
        if (state == STATE_CLEAR_MASK) {
            ((DrawMaskImageView) getView().findViewById(R.id.iv_beauty_remove_wrinkle_view)).clearMask();
        }
    }

    protected void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setMessage(getString(R.string.processing));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    protected void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /** The screen is done: it leaves, and the launcher shows the photo as it stands. */
    public void onHidden() {
        leave();
    }

    void leave() {
        ((MTGLSurfaceView) mActivity.findViewById(R.id.gl_surface_view)).setImage(stackModel.getCurrentImage());
        mActivity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    /** Keeps the engine's result in the photo's stack and hides the screen; safe from a worker thread. */
    protected void completeApply() {
        mActivity.runOnUiThread(() -> {
            stackModel.push(controller.getResult());
            onHidden();
        });
    }

    /** Plays a reward video: watched, it unlocks; closed early, the purchase; not available, the subscription. */
    protected void startTrial() {
        RewardVideoAd.show(mActivity, new RewardVideoAd.Callback() {
            @Override
            public void onLoadFailed() {
                onSubscribeRequested();
            }

            @Override
            public void onRewarded() {
                onRewardUnlocked();
            }

            @Override
            public void onCancelled() {
                onPurchaseRequested();
            }
        });
    }

    protected void onRewardUnlocked() {
        TrialManager.getInstance().setTrying(getClass().getSimpleName(), true);
        BeautyPrefs.setRewardUnlocked(mActivity, true);
    }

    protected void onPurchaseRequested() {
    }

    protected void onSubscribeRequested() {
    }

    /** Plays the module's help video (help_ + the module's name + .mp4), cached or downloaded first. */
    protected void showHelpVideo() {
        Dialog dialog = new Dialog(mActivity, R.style.fullScreenDialog);
        VideoPlayView video = new VideoPlayView(mActivity, null);
        dialog.setContentView(video);
        video.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        video.playCachedVideo("help_" + getClass().getSimpleName() + ".mp4", () -> { });
    }

    protected abstract BaseNativeController createController();

    protected abstract void onApplyState();

    protected abstract void onCancelWrinkle();

    protected abstract void onClearMask();

    protected abstract void onApplyStart();

    protected abstract void onApplySuccess();

    protected abstract void onApplyFailed();

    /** 0: the module's bar sits under the photo. */
    protected abstract int getLayoutStyle();
}
