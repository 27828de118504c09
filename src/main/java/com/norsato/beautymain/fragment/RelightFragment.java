/*
 * Runs the relight editing step: each entry builds a new RelightController, checks that the
 * downloadable relight material is present, and then lets the user set light strength with a seek
 * bar and light position by dragging a LightSourceView. Slider progress from 0 to 100 becomes a
 * strength of progress / 100. The drag position is converted between screen pixels and fractions
 * of the displayed image rect, and both paths write the shared lightX and lightY before calling
 * applyLight. Material download state arrives as EventBus events that update or close the download
 * dialog. On apply, a purchase status is recorded, then checkPurchase lets a VIP, purchased,
 * unlocked or trialing user through to the base onApply and otherwise offers a trial, a purchase
 * guide or a purchase dialog.
 */
package com.norsato.beautymain.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.norsato.beautymain.data.PurchaseState;
import com.norsato.beautymain.data.TrialManager;
import com.norsato.beautymain.nativecontroller.ImageStackModel;
import com.norsato.beautymain.opengl.MTGLSurfaceView;
import com.norsato.beautymain.utils.MaterialEvents;
import com.norsato.beautymain.utils.RelightMaterialManager;
import com.norsato.beautymain.utils.ViewAdaptUtils;
import com.norsato.beautymain.widget.LightSourceView;
import com.norsato.comic.widget.DownloadProgressDialog;
import com.norsato.util.ActivityUtils;
import com.norsato.util.DialogUtils;
import com.norsato.util.PurchaseGuide;
import com.norsato.widget.dialog.PurchaseDialog;
import com.commsource.camera.mvp.widget.ToastAnimationView;
import com.makeupface.sweetcamera.sweetsnap.norsato.util.NetworkUtils;

import app.common.config.PurchaseConfig;

import framework.common.config.BeautyConfig;
import framework.common.config.SubscribeConfig;
import framework.common.effect.control.RelightController;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Reads activity, glSurfaceView, stackModel, tipView and contrastButton from BaseOpenGLFragment
 * without assigning them here.
 */
public class RelightFragment extends BaseOpenGLFragment {

    private static final String GUIDE_VIDEO_URL = "https://media.example/relight/guide.mp4";
    /**
     * One id used for the purchased and unlocked checks and for the purchase dialog.
     */
    public static final String RELIGHT_SKU = "com.makeupface.sweetcamera.sweetsnap.norsato.relight";

    /**
     * Bound in onViewCreated, so any method that reads the slider needs the view to exist first.
     */
    SeekBar lightSeekBar;
    View userGuideView;
    View lightGuideView;

    private PurchaseDialog purchaseDialog;
    String title = "";
    LightSourceView lightSourceView = null;

    private RelightController relightController = null;
    /**
     * First read in onCreate. When it is false, setupRelight reads BeautyConfig again before
     * deciding whether to download.
     */
    private boolean materialReady = false;

    /**
     * Only user drags apply light. The setProgress(65) call in onViewCreated runs before this
     * listener is attached, and fromUser would be false for it anyway.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // With no face or an invalid face, the toast is shown and the light is left
                // unchanged.
                if (showNoFaceHint()) {
                    return;
                }
                // Reuses the last stored light position. Passing hint true lets updateLight show
                // the light source indicator.
                updateLight(progress, lightX, lightY, true);

            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Stays null until onViewCreated binds it. Until then showNoFaceHint shows nothing and returns
     * false.
     */
    private ToastAnimationView noFaceToast;

    /**
     * Created lazily once, then reused by every later download request.
     */
    DownloadProgressDialog downloadDialog = null;

    /**
     * Called from onEnter on each entry, so each entry replaces any earlier controller with a new
     * one. The controller is built with controllerListener, which receives light and face results.
     */
    private void setupRelight() {
        relightController = new RelightController(activity, glSurfaceView, stackModel, controllerListener);

        setEffectController(relightController);

        // Material already known to be ready: a valid face gets light at the current slider value,
        // otherwise the no-face hint is shown.
        if (materialReady) {
            if (relightController != null && relightController.isFaceValid()) {

                updateLight(lightSeekBar.getProgress(), lightX, lightY, true);

            } else {
                showNoFaceHint();
                // The guide flag is cleared before the guide plays, so the guide runs at most once
                // across this and the other callers that check the same flag.
                if (BeautyConfig.needShowRelightGuide(activity)) {
                    BeautyConfig.setNeedShowRelightGuide(activity, false);
                    playGuideAnimation();
                }
            }
        } else {
            // If config now reports the material ready, this call only updates the field and
            // applies no light. If it is still missing, Wi-Fi downloads at once, mobile data asks
            // first, and no network shows a dialog that leads out of the fragment.
            materialReady = BeautyConfig.isRelightMaterialReady(activity);
            if (!materialReady) {
                if (NetworkUtils.isWifiConnected(activity)) {
                    showDownloadDialog();
                    RelightMaterialManager.getInstance().download(activity);
                } else if (NetworkUtils.isMobileConnected(activity)) {
                    showMobileNetworkDialog();
                } else {
                    showOfflineDialog();
                }
            }
        }
    }

    /**
     * The gate passes when any one of these holds: VIP, purchased, unlocked, or currently trialing
     * under getTrialKey().
     */
    private void checkPurchase() {
        if (!SubscribeConfig.isVip() && !PurchaseConfig.isPurchased(RELIGHT_SKU) && !PurchaseConfig.isUnlocked(RELIGHT_SKU)
                && !TrialManager.getInstance().isTrying(getTrialKey())) {
            // A locked user with trial available, trial enabled and a trial chance left starts a
            // trial. With trial available but no chance, or trial disabled, the purchase guide is
            // shown. With no trial available, the purchase dialog is shown.
            if (SubscribeConfig.isTrialAvailable(activity)) {
                if (BeautyConfig.isTrialEnabled()) {
                    if (TrialManager.getInstance().hasTrialChance()) {
                        startTrial();
                    } else {
                        PurchaseGuide.show(activity, "打光");
                    }
                } else {
                    PurchaseGuide.show(activity, "打光");
                }
            } else {
                // Built once and kept. A successful purchase calls the base onApply directly,
                // which skips this class's onApply, so the stat is not reported again and the gate
                // does not run again.
                if(purchaseDialog==null){
                    purchaseDialog = new PurchaseDialog.Builder().setSkuId(RELIGHT_SKU)
                            .setMessage(com.makeupface.sweetcamera.sweetsnap.norsato.R.string.relight_unlock_tip)
                            .setGoogleVideoUrl("relight.mp4").setLocalVideoPlaceHolder(com.makeupface.sweetcamera.sweetsnap.norsato.R.drawable.beauty_relight_model).setProductName(getString(com.makeupface.sweetcamera.sweetsnap.norsato.R.string.relight_product_name)).setOnPurchaseListener(isPurchased -> {
                        if (isPurchased) {
                            RelightFragment.super.onApply();
                        }
                    }).create();
                }
                // The isAdded check prevents showing the same dialog fragment twice, which the
                // fragment manager would reject.
                if (!purchaseDialog.isAdded())
                    purchaseDialog.show(getActivity().getSupportFragmentManager(), "relight");
            }
        } else {
            // On the passing path the trying flag for this trial key is cleared before the base
            // apply.
            TrialManager.getInstance().setTrying(getTrialKey(), false);
            super.onApply();
        }
    }

    @Override
    protected ArrayList<Float> getProgressValues() {
        return new ArrayList<>();
    }

    @Override
    public void onEnter() {
        super.onEnter();
        setupRelight();
    }

    /**
     * The status is 0 for VIP or purchased. For other users it is 1 when trial is available,
     * enabled and a chance is left, and 2 in every other case. For example, a non-VIP, unpurchased
     * user with an unused trial chance reports 1. This check ignores isUnlocked, while
     * checkPurchase below still lets unlocked users through.
     */
    @Override
    protected void onApply() {
        if (!SubscribeConfig.isVip() && !PurchaseConfig.isPurchased(RELIGHT_SKU)) {
            if (SubscribeConfig.isTrialAvailable(activity)) {
                if (BeautyConfig.isTrialEnabled()) {

                    if (TrialManager.getInstance().hasTrialChance()) {
                        reportRelightStat(1, lightSeekBar.getProgress());
                    } else {
                        reportRelightStat(2, lightSeekBar.getProgress());
                    }
                } else {
                    reportRelightStat(2, lightSeekBar.getProgress());
                }
            } else {
                reportRelightStat(2, lightSeekBar.getProgress());
            }
        } else {
            reportRelightStat(0, lightSeekBar.getProgress());
        }
        checkPurchase();
    }

    final void showDownloadDialog() {
        if (null == downloadDialog) {
            downloadDialog = new DownloadProgressDialog(activity, com.makeupface.sweetcamera.sweetsnap.norsato.R.style.updateDialog);
            // Closing only dismisses the dialog; nothing here stops the download. Later progress
            // events are then skipped because they check isShowing.
            downloadDialog.setOnCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != downloadDialog && downloadDialog.isShowing()) {
                        downloadDialog.dismiss();
                    }
                }
            });
            downloadDialog.setMessage(activity.getString(com.makeupface.sweetcamera.sweetsnap.norsato.R.string.relight_downloading));
        }

        // The isShowing guard keeps the dialog from being shown again when it is already on
        // screen.
        if (!downloadDialog.isShowing()) {
            downloadDialog.show();
        }
    }

    /**
     * Passes every activity result to the purchase dialog, once it exists, so it can handle the
     * requests it started.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (purchaseDialog != null) {
            purchaseDialog.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so the first setupRelight call from onEnter already knows whether a download
        // is needed.
        materialReady = BeautyConfig.isRelightMaterialReady(activity);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(com.makeupface.sweetcamera.sweetsnap.norsato.R.layout.fragment_relight, container, false);
    }

    /**
     * Returns true only when it shows the toast: with no face it keeps the toast's current text,
     * and with a face that is not valid it switches to the invalid-face text. It never hides the
     * toast. It returns false when the toast is unbound or the controller is null, so callers go
     * on.
     */
    private boolean showNoFaceHint() {
        if (noFaceToast != null) {
            if (relightController != null && !relightController.hasFace()) {
                noFaceToast.setVisibility(View.VISIBLE);
                return true;
            } else if (relightController != null && !relightController.isFaceValid()) {
                noFaceToast.setText(com.makeupface.sweetcamera.sweetsnap.norsato.R.string.relight_face_invalid);
                noFaceToast.setVisibility(View.VISIBLE);
                return true;
            }
        }
        return false;
    }

    /**
     * The only button exits the fragment. The cancel listener is empty, so cancelling leaves the
     * fragment open.
     */
    final void showOfflineDialog() {
        // Does nothing once the activity is finished, so no dialog is shown on it.
        if (ActivityUtils.isFinished(activity)) return;
        DialogUtils.showDialog(activity, null, activity.getString(com.makeupface.sweetcamera.sweetsnap.norsato.R.string.relight_offline_message), activity.getString(com.makeupface.sweetcamera.sweetsnap.norsato.R.string.relight_offline_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitFragment();
            }
        }, null, null, null, false).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    /**
     * Confirming starts the download behind a progress dialog. Leaving, or cancelling the dialog,
     * exits the fragment.
     */
    private void showMobileNetworkDialog() {
        if (ActivityUtils.isFinished(activity)) return;
        DialogUtils.showDialog(activity, null, activity.getString(com.makeupface.sweetcamera.sweetsnap.norsato.R.string.relight_mobile_data_message),
                getString(com.makeupface.sweetcamera.sweetsnap.norsato.R.string.relight_mobile_data_download), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDownloadDialog();
                        RelightMaterialManager.getInstance().download(activity);
                    }
                }, getString(com.makeupface.sweetcamera.sweetsnap.norsato.R.string.relight_mobile_data_leave), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitFragment();
                    }
                }, null, false).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                exitFragment();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dismissed here so the dialog does not outlive the fragment's view.
        if (null != downloadDialog && downloadDialog.isShowing()) {
            downloadDialog.dismiss();
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView, so a view made again from the back stack
        // registers again. EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
        // tipView comes from the base class and must already be bound by super.onViewCreated.
        tipView.setText(com.makeupface.sweetcamera.sweetsnap.norsato.R.string.relight_tip);
        title = getString(com.makeupface.sweetcamera.sweetsnap.norsato.R.string.relight_title);

        lightSeekBar = view.findViewById(com.makeupface.sweetcamera.sweetsnap.norsato.R.id.sb_beauty);
        // The default of 65 becomes a strength of 0.65 once light is applied.
        lightSeekBar.setProgress(65);
        lightSeekBar.setOnSeekBarChangeListener(seekBarListener);

        noFaceToast = view.findViewById(com.makeupface.sweetcamera.sweetsnap.norsato.R.id.tav_no_face_relight);

        userGuideView = view.findViewById(com.makeupface.sweetcamera.sweetsnap.norsato.R.id.rl_user_guide);
        lightGuideView = view.findViewById(com.makeupface.sweetcamera.sweetsnap.norsato.R.id.tv_light_guide);

        lightSourceView = view.findViewById(com.makeupface.sweetcamera.sweetsnap.norsato.R.id.lsv_light);

        setOperateEnabled(false);

        View container = view.findViewById(com.makeupface.sweetcamera.sweetsnap.norsato.R.id.ll_beauty_operator_container);
        ViewAdaptUtils.adaptOperatorContainer(activity, container);

        if (!SubscribeConfig.isVipActive() && !PurchaseConfig.isPurchased(RELIGHT_SKU)
                && !PurchaseConfig.isUnlocked(RELIGHT_SKU)) {
            getString(com.makeupface.sweetcamera.sweetsnap.norsato.R.string.relight_unlock_tip);
        }
    }

    @Override
    protected void onLoadFailed() {
        super.onLoadFailed();
        PurchaseGuide.show(activity, "打光");
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        PurchaseGuide.show(activity, "打光");
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        checkPurchase();
    }

    /**
     * Stores the raw slider value (0 to 100), not the divided strength, after the base class has
     * written its own state.
     */
    @Override
    public void applyToStack(ImageStackModel stackModel) {
        super.applyToStack(stackModel);
        stackModel.setProgress(lightSeekBar.getProgress());
    }

    /**
     * The label is chosen by status: 0, 1, or any other value. Progress is stored as text.
     */
    private void reportRelightStat(@PurchaseState.State int status, int progress) {
        HashMap<String, String> map = new HashMap<>(4);
        map.put("是否购买", status == 0 ? "已购买" : status == 1 ? "未购买可试用" : "未购买不可试用");
        map.put("打光滑竿值", String.valueOf(progress));
    }

    /**
     * Written by onLightSourceUpdated and by the drag listener, which stores fractions of the
     * image rect. The slider, face result and material events all reuse them.
     */
    float lightX = 0;
    float lightY = 0;
    /**
     * Given to the controller in setupRelight. It reports light changes and whether face
     * positioning succeeded.
     */
    private RelightController.Callback controllerListener = new RelightController.Callback() {
        @Override
        public void onLightSourceUpdated(float x, float y, float radius) {
            lightX = x;
            lightY = y;
        }

        @Override
        public void onFacePositionResult(boolean success) {
            // A missing or invalid face shows the hint and, on first use, the guide. Light is
            // applied only when positioning succeeded and the face passed the hint check.
            if (showNoFaceHint()) {
                if (BeautyConfig.needShowRelightGuide(activity)) {
                    BeautyConfig.setNeedShowRelightGuide(activity, false);
                    playGuideAnimation();
                }
            } else if (success) {
                int progress = lightSeekBar.getProgress();
                updateLight(progress, lightX, lightY, true);
            }
        }
    };

    /**
     * Maps the controller's fractional light position into screen pixels within the image rect.
     * For example, with rect left 100, right 900, top 200, bottom 1400 and position (0.5, 0.25), x
     * = 100 + 800 × 0.5 = 500 and y = 200 + 1200 × 0.25 = 500. A radius of 0.1 gives size 80, and
     * the view radius is 80 / 2 × 1.5 = 60.
     */
    private void showLightSource(boolean show, boolean resetAlpha) {
        if (relightController != null && relightController.isFaceValid()) {
            RectF rect = glSurfaceView.getMTGLRenderer().getImageRect();
            float[] position = relightController.getLightPosition();
            float makeupLightX = rect.left + (rect.right - rect.left) * position[0];
            float makeupLightY = rect.top + (rect.bottom - rect.top) * position[1];
            float size = relightController.getLightRadius() * (rect.right - rect.left);
            // The guide animation fades the paint alpha to 0, so callers that follow it pass
            // resetAlpha to make the light visible again.
            if (resetAlpha) {
                lightSourceView.setPaintAlpha(1);
            }
            lightSourceView.setLightPosition(makeupLightX, makeupLightY);
            lightSourceView.setLightRadius(size / 2 * 1.5f);
            lightSourceView.setOnLightSourceChangedListener(lightSourceListener);
            lightSourceView.setVisibility(View.VISIBLE);
            // Without show, the view appears at once with no animation.
            if (show) {
                lightSourceView.startShowAnimation();
            }
        }
    }

    /**
     * Plays four 400 ms steps in order: fade the guide in, fade the light hint text out, fade the
     * light paint in, then fade it out, 1600 ms in all. A tap, or the 3000 ms timer, cancels the
     * set, hides the guide and shows the light at full alpha.
     */
    private void playGuideAnimation() {
        final AnimatorSet animSet = new AnimatorSet();
        userGuideView.setVisibility(View.VISIBLE);
        userGuideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delayed runnable is not removed here, so after a tap the timer still fires
                // and repeats the same cancel, hide and show.
                animSet.cancel();
                userGuideView.setVisibility(View.GONE);
                showLightSource(false, true);
            }
        });
        ValueAnimator guideAlphaAnim = ValueAnimator.ofFloat(0, 1);
        guideAlphaAnim.setDuration(400);
        guideAlphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                userGuideView.setAlpha(alpha);
            }
        });
        ValueAnimator lightInputAlphaAnim = ValueAnimator.ofFloat(1, 0);
        lightInputAlphaAnim.setDuration(400);
        lightInputAlphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                lightGuideView.setAlpha(alpha);
            }
        });
        ValueAnimator lightSourceAlphaAnim = ValueAnimator.ofFloat(0, 1);
        lightSourceAlphaAnim.setDuration(400);
        lightSourceAlphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                lightSourceView.setPaintAlpha(alpha);
            }
        });
        ValueAnimator lightSourceAlphaAnim2 = ValueAnimator.ofFloat(1, 0);
        lightSourceAlphaAnim2.setDuration(400);
        lightSourceAlphaAnim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                lightSourceView.setPaintAlpha(alpha);
            }
        });

        // Each after() links one step to the end of the previous step, which makes the four alpha
        // changes strictly sequential.
        animSet.play(guideAlphaAnim);
        animSet.play(lightInputAlphaAnim).after(guideAlphaAnim);
        animSet.play(lightSourceAlphaAnim).after(lightInputAlphaAnim);
        animSet.play(lightSourceAlphaAnim2).after(lightSourceAlphaAnim);
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Makes the light source visible when the set starts, so the paint alpha steps can
                // be seen.
                lightSourceView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animSet.start();
        // the guide hides itself after three seconds if the user has not tapped it
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animSet.cancel();
                userGuideView.setVisibility(View.GONE);
                showLightSource(false, true);
            }
        }, 3000);
    }

    /**
     * Does nothing without a valid face. Otherwise it applies strength progress / 100, so 65 gives
     * 0.65.
     */
    final void updateLight(int progress, float x, float y, boolean hint) {
        if (relightController == null || !relightController.isFaceValid()) {
            return;
        }
        relightController.applyLight(x, y,
                ((float) progress) / 100);
        // The comparison button is hidden when progress is 0.
        contrastButton.setVisibility(progress == 0 || !relightController.isFaceValid() ? View.GONE : View.VISIBLE);
        contrastButton.setBackgroundResource(com.makeupface.sweetcamera.sweetsnap.norsato.R.drawable.beauty_contrast_btn_new_ic_normal);
        // On first use the guide takes the place of the light indicator. Later, the indicator is
        // shown with its animation only when hint is set and the guide is not on screen.
        if (BeautyConfig.needShowRelightGuide(activity)) {
            BeautyConfig.setNeedShowRelightGuide(activity, false);
            playGuideAnimation();
        } else {
            if (hint && userGuideView.getVisibility() != View.VISIBLE) {
                showLightSource(true, false);
            }
        }
    }

    /**
     * Reverses the mapping in showLightSource. With the same rect, a drag to screen (500, 500)
     * gives x = (500 − 100) / 800 = 0.5 and y = (500 − 200) / 1200 = 0.25. The size argument is
     * not read. The light is applied at once with the current slider strength.
     */
    private LightSourceView.OnLightSourceChangedListener lightSourceListener = new LightSourceView.OnLightSourceChangedListener() {
        @Override
        public void onLightSourceChanged(float makeupLightX, float makeupLightY, float size) {
            RectF rect = glSurfaceView.getMTGLRenderer().getImageRect();
            float x = (makeupLightX - rect.left) / (rect.right - rect.left);
            float y = (makeupLightY - rect.top) / (rect.bottom - rect.top);
            lightX = x;
            lightY = y;
            if (relightController != null && relightController.isFaceValid()) {
                relightController.applyLight(x, y,
                        ((float) lightSeekBar.getProgress()) / 100);
            }
        }
    };

    /**
     * Runs on the main thread, so it can touch dialogs and views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMaterialEvent(MaterialEvents.StateEvent event) {
        // Events after the activity is gone or finishing are dropped.
        if (activity == null || activity.isFinishing()) return;
        if (!(event.getMaterial() instanceof RelightMaterialManager.RelightMaterial)) return;
        String key = event.getMaterial().getKey();
        // Only the material whose key matches the relight_online_materials string is handled.
        if (!key.equals(activity.getString(com.makeupface.sweetcamera.sweetsnap.norsato.R.string.relight_online_materials))) return;
        // State 3 is finished, 1 downloading and 2 failed.
        // Events for other materials or other keys are ignored.
        if (event.getMaterial().getState() == 3) {
            // download finished
            BeautyConfig.setRelightMaterialReady(activity, true);
            // After a finished download the ready flag is saved, the dialog closes, and if a
            // controller exists it either shows the hint and first-use guide or applies light at
            // the current slider value.
            if (null != downloadDialog && downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
            if (relightController != null) {
                if (showNoFaceHint()) {
                    if (BeautyConfig.needShowRelightGuide(activity)) {
                        BeautyConfig.setNeedShowRelightGuide(activity, false);
                        playGuideAnimation();
                    }
                } else {
                    updateLight(lightSeekBar.getProgress(), lightX, lightY, true);
                }
            }
        } else if (event.getMaterial().getState() == 1) {
            // downloading
            if (null != downloadDialog && downloadDialog.isShowing()) {
                // Progress is passed on only while the dialog is showing, so a closed dialog stays
                // closed.
                downloadDialog.setProgress(((RelightMaterialManager.RelightMaterial) event.getMaterial()).getProgress());
            }
        } else if (event.getMaterial().getState() == 2) {
            // download failed
            if (null != downloadDialog && downloadDialog.isShowing()) {
                downloadDialog.dismiss();
            }
            // A failed download leaves the fragment.
            exitFragment();
        }
    }

    @Override
    protected String getLayerName() {
        return null;
    }

    /**
     * Hands the surface view to the base class through setSurfaceView before the fragment is
     * returned.
     */
    public static RelightFragment newInstance(MTGLSurfaceView surfaceView) {
        RelightFragment fragment = new RelightFragment();
        fragment.setSurfaceView(surfaceView);
        return fragment;
    }
}
