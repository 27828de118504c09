/*
 * Runs the wrinkle-removal screen: the user paints a mask over the photo, and the native
 * controller applies, confirms, undoes or cancels it on background tasks while a progress dialog
 * is shown. Applying is gated in checkAndApply by VIP status, a stored paid flag or a reward
 * unlock; otherwise it leads to a purchase dialog, a trial or the store. The purchase dialog is
 * built once and reused, plays a cached or downloaded help video, and is filled in later with a
 * price by the billing callbacks. Login and restore flows pass through EventBus and
 * applyEntitlements, which writes unlock flags for many paid features and not just this one.
 */
package com.norsato.beautymain.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norsato.beautymain.data.SkuDataManager;
import com.norsato.beautymain.data.PurchaseControl;
import com.norsato.beautymain.data.TrialManager;
import com.norsato.beautymain.nativecontroller.BaseNativeController;
import com.norsato.beautymain.nativecontroller.RemoveWrinkleController;
import com.norsato.beautymain.widget.gesturewidget.DrawMaskImageView;
import com.norsato.billing.IabManager;
import com.norsato.billing.entitlement.EntitlementChecker;
import com.norsato.billing.util.PurchaseHistory;
import com.norsato.materialmanager.ArMaterialManager;
import com.norsato.materialmanager.FilterGroupManager;
import com.norsato.util.AppUtils;
import com.norsato.util.LocaleUtils;
import com.norsato.util.PermissionUtils;
import com.norsato.util.ResourceUtils;
import com.norsato.util.StoreRouter;
import com.norsato.util.TipDialogUtils;
import com.norsato.util.UiHandler;
import com.norsato.util.WorkExecutor;
import com.norsato.util.common.ToastUtils;
import com.norsato.widget.ChooseThumbView;
import com.norsato.widget.LoadingView;
import com.norsato.widget.PressTextView;
import com.norsato.widget.VideoPlayView;
import com.commsource.camera.beauty.VideoCacheManager;
import com.commsource.camera.montage.MontageManager;
import com.makeupface.sweetcamera.sweetsnap.norsato.R;
import com.makeupface.sweetcamera.sweetsnap.norsato.setting.account.AccountLoginActivity;
import com.meitu.library.application.BaseApplication;
import com.meitu.library.util.display.DisplayUtils;
import com.meitu.library.util.net.NetworkUtils;
import com.meitu.template.bean.ArMaterialPaidInfo;
import com.meitu.template.bean.FilterGroup;
import com.meitu.template.widget.ToastHelper;

import foundation.core.prefs.BeautyPrefs;
import foundation.core.prefs.FeatureConfig;
import app.common.config.UnlockConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own mask listener and cursor drawer, so strokes on drawMaskView call back into
 * onMaskDrawStart, onConfirmMask and drawPaintAppearance.
 */
public class RemoveWrinkleFragment extends BaseBeautyModuleFragment implements DrawMaskImageView.OnDrawMaskListener, DrawMaskImageView.CustomPaintAppearanceDrawer {
    static final String TAG = "RemoveWrinkleFragment";
    private static final int REQUEST_CODE_LOGIN = 1;
    public static final String EMPTY = "";
    /**
     * 模块名
     */
    private String title = EMPTY;
    /**
     * 是不是从首页进的消除皱纹
     */
    private boolean fromHome = false;

    private ImageView gifImage;

    /**
     * Turns true on the first stroke and is never reset in this class.
     */
    protected boolean hasDrawn = false;
    private ChooseThumbView sizeChooser;
    private ImageButton undoButton;
    DrawMaskImageView drawMaskView;
    private Button homeButton;
    RemoveWrinkleController nativeController;

    /**
     * Created lazily by showPurchaseDialog and kept for the fragment's lifetime; a null value
     * means the dialog was never opened.
     */
    Dialog purchaseDialog;
    private Button purchaseButton;
    private ProgressBar purchaseLoading;
    View dialogView;
    //true点击看视频
    boolean videoAdClicked;
    //true 表示已解锁解锁
    boolean rewardUnlocked;
    private static final int REQUEST_CODE_PAY = 0x1001;
    boolean fromPurchase;

    /**
     * Treats a null or finishing activity as gone, so work is not started that would later touch a
     * dead window.
     */
    private boolean isActivityGone() {
        return mActivity == null || mActivity.isFinishing();
    }

    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread whatever thread
     * posts it.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created once and shared, so the dialog and its buttons keep one listener each even if their
     * views are rebuilt.
     */
    private DialogInterface.OnShowListener showListener = new PurchaseDialogShowListener(this);
    private View.OnClickListener clickListener = new PurchaseDialogClickListener(this);

    /**
     * Restores purchases after login.
     */
    final void restoreAfterLogin() {
        // The progress dialog goes up before the restore call; RestorePurchaseCallback gets this
        // fragment back to close it and handle the outcome.
        showProgressDialog();
        PurchaseHistory.restore(EMPTY, new RestorePurchaseCallback(this));
    }

    /**
     * Queries the in-app SKU details.
     */
    final void querySkuDetails() {
        // The listener is set before the query starts, so the SKU result, and with it the price
        // shown by setPurchasePrice, reaches InAppSkuListener.
        IabManager.getInstance().setListener(new InAppSkuListener(this));
        IabManager.getInstance().queryInAppSku(EMPTY);
    }

    /**
     * Starts login and listens for its result.
     */
    final void startLoginForPurchase() {
        // Registers for LoginEvent before starting login; onLoginResult unregisters after the
        // first event from source 3, and onDestroyView unregisters as well.
        EventBus.getDefault().register(this);
        // The 3 passed here is the source code that onLoginResult filters on; the callback only
        // finishes the login activity.
        AccountLoginActivity.startLogin(mActivity, 3, (activity, success) -> activity.finish());
    }

    final void reportChannel() {
        String channelId = AppUtils.getChannel(mActivity);
        new Bundle().putString("channel", channelId);
    }

    final void checkAndApply() {
        // Decision order: any unlock applies at once; with ads disabled the purchase dialog
        // appears; with reward video enabled and a trial left a trial starts; every other case
        // opens the store.
        if (FeatureConfig.isVip() || BeautyPrefs.isWrinklePaid(mActivity) || rewardUnlocked) {
            // When unlocked but the activity or controller is missing, nothing is applied, and the
            // early return still stops the purchase paths.
            if (mActivity != null && nativeController != null && !isActivityGone()) {
                showProgressDialog();
                WorkExecutor.execute(new ApplyWrinkleTask(this, "Wrinkle Apply"));
            }
            return;
        }
        if (!(FeatureConfig.isAdEnabled(mActivity))) {
            showPurchaseDialog();
            return;
        }
        if ((BeautyPrefs.isRewardVideoEnabled())) {
            if (TrialManager.getInstance().hasTrialChance()) {
                startTrial();
                return;
            }
        }
        StoreRouter.open(mActivity, EMPTY);
    }

    final void purchaseProduct() {
        IabManager.getInstance().launchInAppPurchase(getActivity(), EMPTY, 0);
    }

    final void queryInAppPurchases() {
        // Without a network a toast is shown and no billing call is made.
        if (!(NetworkUtils.isNetworkAvailable(BaseApplication.getApplication()))) {
            ToastHelper.show(R.string.web_net_error);
        } else {
            // runWhenConnected holds the history query until the billing connection is ready; the
            // result goes to PurchaseHistoryListener.
            IabManager.getInstance().runWhenConnected(
                    () -> IabManager.getInstance().getBillingClient().queryPurchaseHistoryAsync(
                            "inapp", new PurchaseHistoryListener(RemoveWrinkleFragment.this)));
        }
    }

    void restorePurchaseFlow() {
        showProgressDialog();
        PurchaseHistory.query(new PurchaseQueryCallback(this));
    }

    final void showTutorial() {
        mContentLayout.setVisibility(View.VISIBLE);
        // The help video appears only on the first show tracked by that preference key; later
        // visits only reveal the content layout.
        if (BeautyPrefs.isFirstShow(BaseApplication.getApplication(), "SP_KEY_SHOW_WRINKLE_VIDEO")) {
            showHelpVideo();
        }
    }

    final void showRestoreFailedDialog() {
        // Skipped when the fragment is detached or hidden, since mActivity may no longer host a
        // usable window.
        if (!isAdded() || !this.isVisible()) {
            return;
        }
        AppUtils.showDialog(mActivity, null, ResourceUtils.getString(R.string.purchase_restore_failed),
                this.getString(R.string.solve_now), (dialog, which) ->
                        StoreRouter.open(mActivity, EMPTY)
                , null, true);
    }

    final void onPurchaseSuccess() {
        // The paid flag is saved first, so checkAndApply's paid check passes even if the dialog
        // was never created.
        BeautyPrefs.setWrinklePaid(mActivity, true);
        // The tutorial is shown only if a purchase dialog exists to close.
        if (purchaseDialog != null) {
            purchaseDialog.dismiss();
            showTutorial();
        }

    }

    /**
     * Shows the purchase dialog with its help video.
     */
    public void showPurchaseDialog() {
        // The whole dialog, its listeners and its video are set up once; later calls only reset
        // the start picture and show the dialog again.
        if (purchaseDialog == null) {
            purchaseDialog = new Dialog(mActivity, R.style.fullScreenDialog);
            dialogView = LayoutInflater.from(mActivity).inflate(R.layout.view_remove_wrinkle_purchase_dialog, null);
            purchaseDialog.setContentView(dialogView);
            purchaseDialog.setCancelable(false);
            purchaseDialog.setCanceledOnTouchOutside(false);
            purchaseDialog.setOnShowListener(showListener);
            purchaseButton = dialogView.findViewById(R.id.btn_purchase);
            // The label stays empty, with the loading spinner, until setPurchasePrice gets a
            // price.
            purchaseButton.setText(null);
            purchaseLoading = dialogView.findViewById(R.id.iv_purchase_price_loading);
            dialogView.findViewById(R.id.btn_restore).setOnClickListener(clickListener);
            dialogView.findViewById(R.id.iv_cancel).setOnClickListener(clickListener);
            setupRewardVideo(dialogView);
            VideoPlayView videoPlayView = dialogView.findViewById(R.id.video_play_view);

            // The video view stays invisible and the start picture covers it until a playable file
            // is found.
            videoPlayView.setVisibility(View.INVISIBLE);
            // English locales get one image and video pair, all others get the second pair.
            boolean english = LocaleUtils.isEnglish(mActivity);
            ImageView helpStartPic = dialogView.findViewById(R.id.iv_help_gif_start_pic);
            int imageFile = english ? R.drawable.beauty_help_antiwrinkle : R.drawable.beauty_help_remove_wrinkle;
            helpStartPic.setImageResource(imageFile);
            String videoName = english ? "remove_wrinkle_us.mp4" : "remold_wrinkle_other.mp4";
            videoPlayView.setMode(VideoPlayView.MODE_LOOP);
            videoPlayView.setOnTextureAvailableListener(new VideoTextureListener(this));
            //判断是否已有缓存的文件
            if (VideoCacheManager.getInstance().getCachedPath(videoName) != null) {
                videoPlayView.setVisibility(View.VISIBLE);
                videoPlayView.playVideo(VideoCacheManager.getInstance().getCachedPath(videoName),
                        () -> videoPlayView.postDelayed(() -> dialogView.findViewById(R.id.iv_help_gif_start_pic).setVisibility(View.INVISIBLE), 800L));
            } else {
                // With no cache, the file is downloaded and its path posted to the UI handler,
                // because playback must start on the main thread.
                VideoCacheManager.getInstance().download(videoName,
                        path -> UiHandler.get().post(new CachedVideoPlayRunnable(this, videoPlayView, path)));
            }

        }
        // Runs on every call, so a reopened dialog shows the start picture again while the video
        // resumes.
        dialogView.findViewById(R.id.iv_help_gif_start_pic).setVisibility(View.VISIBLE);
        if (purchaseDialog != null && !purchaseDialog.isShowing()) {
            purchaseDialog.show();
        }
        String channelId = AppUtils.getChannel(mActivity);
        new Bundle().putString("channel", channelId);
    }

    protected void submitUndo() {
        // Undo needs the controller and a live activity; otherwise the tap does nothing and no
        // progress dialog is left open.
        if (mActivity != null && nativeController != null && !isActivityGone()) {
            showProgressDialog();
            WorkExecutor.execute(new UndoWrinkleTask(this, "Wrinkle Undo"));
        }
    }

    protected void refreshUi() {
        if (mActivity == null || nativeController == null) {
            return;
        }
        // Posted to the UI thread because refreshUi may be called from the worker tasks.
        mActivity.runOnUiThread(new RefreshUiRunnable(this));
    }

    protected void setUndoEnabled(boolean enabled) {
        if (mActivity == null) {
            return;
        }
        if (undoButton != null) {
            undoButton.setEnabled(enabled);
            // The undo button is visible only when undo is enabled and storage read permission is
            // granted; in every other case it is GONE, not just disabled.
            if (PermissionUtils.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && enabled) {
                undoButton.setVisibility(View.VISIBLE);
            } else {
                undoButton.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onMaskDrawStart() {
        if (!hasDrawn) {
            hasDrawn = true;
        }
    }

    @Override
    public synchronized void onShown() {
        // Each time the module is shown the brush radius goes back to fraction 0.25, which is
        // (0.25 × 20 + 12) / 2 = 8.5 dp, with no resize animation.
        super.onShown();
        showTutorial();
        applyStrength(0.25f, false);
    }

    @Override
    protected BaseNativeController createController() {
        // One controller is created and then returned on every call, so the tasks and this
        // fragment share the same native state.
        if (nativeController == null) {
            nativeController = new RemoveWrinkleController();
        }
        return nativeController;
    }

    @Override
    public void onHidden() {
        // When entered from the home screen, the base hide handling is skipped.
        if (fromHome) {
            return;
        }
        super.onHidden();
    }

    @Override
    protected void onApplyState() {
        // Works out the unlock state in the same order as checkAndApply: unlocked is 0, ads on
        // with reward video and a trial left is 1, and every other case is 2. It then runs the
        // same gate.
        if (FeatureConfig.isVip() || BeautyPrefs.isWrinklePaid(mActivity)) {
            reportPurchaseState(0);
        } else if (FeatureConfig.isAdEnabled(mActivity)) {
            if (BeautyPrefs.isRewardVideoEnabled()) {
                if (TrialManager.getInstance().hasTrialChance()) {
                    reportPurchaseState(1);
                } else {
                    reportPurchaseState(2);
                }
            } else {
                reportPurchaseState(2);
            }
        } else {
            reportPurchaseState(2);
        }
        checkAndApply();
    }

    @Override
    protected void onCancelWrinkle() {
        // Same guard as the other native tasks: no controller or no live activity means no
        // progress dialog and no work.
        if ((mActivity == null) || (nativeController == null) || isActivityGone()) {
            return;
        }
        showProgressDialog();
        WorkExecutor.execute(new CancelWrinkleTask(this, "Wrinkle Cancel"));
    }

    // 0: 已解锁, 1: 未购买可试用, 其他: 未购买不可试用
    private void reportPurchaseState(@PurchaseControl.ControlType int state) {
        // The map is sized for a few entries but gets one key, mapped from the state code.
        HashMap<String, String> params = new HashMap<>(4);
        params.put(EMPTY, state == 0 ? EMPTY : state == 1 ? "未购买可试用" : "未购买不可试用");
    }

    @Override
    protected void onClearMask() {
        // When the tip is on screen it is dropped, its animation cancelled and its layout hidden
        // before the mask state is cleared, so onTipHidden runs before refreshState.
        if (mTipView != null && mTipView.isShown()) {
            mTipView = null;
            mTipAnimator.cancel();
            mTipLayout.setVisibility(View.GONE);
            onTipHidden();
        }
        refreshState(STATE_CLEAR_MASK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remove_wrinkle, container, false);
        sizeChooser = view.findViewById(R.id.ctv_beauty_aiming_size);
        // Position 1 is chosen before any listener event fires.
        sizeChooser.setOnCheckedPositionListener(new ThumbSizeListener());
        sizeChooser.setmPosition(1);
        drawMaskView = view.findViewById(R.id.iv_beauty_remove_wrinkle_view);
        drawMaskView.setOnDrawMaskListener(this);
        drawMaskView.setCustomPaintAppearanceDrawer(this);
        undoButton = view.findViewById(R.id.ibtn_beauty_undo);
        undoButton.setOnClickListener(new UndoClickListener(this));
        // Undo starts disabled and hidden until there is something to undo.
        setUndoEnabled(false);
        homeButton = view.findViewById(R.id.btn_beauty_go_home);

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The billing manager is a shared instance but is released here, when this fragment is
        // destroyed.
        IabManager.getInstance().release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (gifImage != null) {
            // Resource id 0 clears the image, so the view no longer holds the drawable after the
            // view is destroyed.
            gifImage.setImageResource(0);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        title = getString(R.string.remove_wrinkle_title); // 皱纹选中title
        mTitleView.setText(title);
        // The from-home flag is read and then cleared in preferences at once, so it applies only
        // to this one entry; the field keeps it for onHidden.
        fromHome = BeautyPrefs.isFromHome(mActivity);
        if (fromHome) {
            homeButton.setVisibility(View.VISIBLE);
            BeautyPrefs.setFromHome(mActivity, false);
            //进入首页
            homeButton.setOnClickListener(new GoHomeClickListener(this));
        } else {
            homeButton.setVisibility(View.GONE);
        }
        // Hides undo up front when storage read permission is missing, in line with
        // setUndoEnabled.
        if (PermissionUtils.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            undoButton.setVisibility(View.GONE);
        }
        if (!FeatureConfig.isTrialSupported()) {
            getString(R.string.remove_wrinkle_reward_tip);
        }
        // Read here and not at construction, so a reward earned in an earlier session still
        // unlocks this one.
        rewardUnlocked = BeautyPrefs.isRewardUnlocked(mActivity);
    }

    @Override
    protected void onApplyStart() {
        // The apply hooks show the busy state with true at start and clear it with false on
        // success or failure; only success also calls completeApply.
        runOnUi(true);
    }

    @Override
    protected void onApplySuccess() {
        runOnUi(false);
        completeApply();
    }

    @Override
    protected void onPurchaseRequested() {
        super.onPurchaseRequested();
        StoreRouter.open(mActivity, EMPTY);
    }

    @Override
    protected void onSubscribeRequested() {
        super.onSubscribeRequested();
        StoreRouter.open(mActivity, EMPTY);
    }

    @Override
    protected void onRewardUnlocked() {
        super.onRewardUnlocked();
        // The flag is set before checkAndApply so its first branch passes and the apply starts at
        // once.
        rewardUnlocked = true;
        checkAndApply();
    }

    @Override
    protected void onApplyFailed() {
        runOnUi(false);
    }

    private void runOnUi(boolean show) {
        // Uses a local copy so the null check and runOnUiThread act on the same activity even if
        // the field changes.
        Activity activity = mActivity;
        if (null == activity) {
            return;
        }
        activity.runOnUiThread(
                new ApplyStateRunnable(this, show));

    }

    @Override
    public void onConfirmMask(@Nullable Bitmap maskImage) {
        // maskImage may be null; it goes to ConfirmWrinkleTask unchanged.
        if (nativeController == null || isActivityGone()) {
            return;
        }
        showProgressDialog();
        WorkExecutor.execute(new ConfirmWrinkleTask(this, "Wrinkle Confirm", maskImage));
    }

    private void setupRewardVideo(View dialogView) {
        if (mActivity == null) {
            return;
        }
        PressTextView lookVideoView = dialogView.findViewById(R.id.tv_look_video);
        FrameLayout lookVideoLayout = dialogView.findViewById(R.id.fl_look_video);
        LoadingView loadingView = dialogView.findViewById(R.id.pb_video_loading);
        lookVideoView.setVisibility(View.VISIBLE);

        // If a reward is already unlocked or there is no network, the look-video row is hidden and
        // nothing else is set up.
        if (rewardUnlocked || (!NetworkUtils.isNetworkAvailable(mActivity))) {
            lookVideoLayout.setVisibility(View.GONE);
            Log.d(EMPTY, "initRewardVideoAd ---1:");
            return;
        }

        mActivity.getString(R.string.remove_wrinkle_reward_tip);
        boolean hasAD = false;
        if (hasAD) {
            mActivity.getString(R.string.remove_wrinkle_reward_tip);
            boolean rewardVideoOK = false;
            if (!rewardVideoOK) {
                // 奖励广告视频没有下
                if ((NetworkUtils.isNetworkAvailable(mActivity))) {
                    lookVideoLayout.setClickable(false);
                    lookVideoView.setVisibility(View.INVISIBLE);
                    loadingView.setVisibility(View.VISIBLE);
                }
                lookVideoView.setEnabled(false);
            } else {
                lookVideoLayout.setClickable(true);
                lookVideoView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }
            lookVideoLayout.setOnClickListener(v -> {
                boolean hasVideoOK = false;
                if (hasVideoOK) {
                    if (NetworkUtils.isNetworkAvailable(mActivity)) {
                        videoAdClicked = true;
                        lookVideoLayout.setClickable(false);
                        lookVideoView.setVisibility(View.INVISIBLE);
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        TipDialogUtils.showTip(mActivity, mActivity.getString(R.string.failed_to_load),
                                getString(R.string.ok), null);
                    }
                }
            });
        } else {
            lookVideoLayout.setVisibility(View.GONE);
            Log.d(EMPTY, "initRewardVideoAd ---1:");
        }
    }


    /**
     * 设置购买的价格
     *
     * @param price 价格
     */
    void setPurchasePrice(String price) {
        // An empty or null price gets a fixed label; otherwise the price is put into the unlock
        // label. Both paths attach the shared click listener and hide the price spinner.
        if (TextUtils.isEmpty(price)) {
            if (purchaseButton != null) {
                purchaseButton.setText(R.string.remove_wrinkle_purchase);
                purchaseButton.setOnClickListener(clickListener);
            }
        } else {
            if (purchaseButton != null) {
                // Without an activity the label is left as it was, but the click listener is still
                // attached.
                if (mActivity != null) {
                    purchaseButton.setText(String.format(mActivity.getString(R.string.remove_wrinkle_unlock_purchase), price));
                }
                purchaseButton.setOnClickListener(clickListener);
            }
        }

        if (purchaseLoading != null) {
            purchaseLoading.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean drawPaintAppearance(@NonNull Canvas canvas, @NonNull Paint paint, int cursorColor, float radius, float strokeWidth, float endX, float endY) {
        // Draws the brush cursor as an outlined circle of the given radius and stroke width,
        // centred at the end point of the stroke.
        paint.setColor(cursorColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawCircle(endX, endY, radius, paint);
        return true;
    }


    private void applyStrength(float fraction, boolean touched) {
        // Maps the fraction to a diameter of 12 to 32 dp and halves it for the radius: 0 gives 6
        // dp, 0.5 gives 11 dp, 1 gives 16 dp, then converts dp to pixels.
        float unit = DisplayUtils.dpToPx((fraction * 20.0f + 12.0f) / 2.0f);
        drawMaskView.setPaintRadius(unit, touched);
    }

    /**
     * Applies restored entitlements to the local unlock states.
     *
     * @param checker entitlements
     */
    void applyEntitlements(EntitlementChecker checker) {
        // Each list is walked only when present and not empty; every id the checker grants is
        // saved as unlocked, and nothing is set back to locked.
        List<String> ids = SkuDataManager.getInstance().getSkus();
        if (null != ids && ids.size() > 0) {
            for (String tid : ids) {
                if (checker.isEntitled(tid)) {
                    UnlockConfig.setSkuUnlocked(tid, true);
                }
            }
        }
        ids = MontageManager.getInstance().getPaidSkus();
        if (null != ids && ids.size() > 0) {
            for (String tid : ids) {
                if (checker.isEntitled(tid)) {
                    UnlockConfig.setSkuUnlocked(tid, true);
                }
            }
        }
        //AR道具
        ArMaterialManager arManager = ArMaterialManager.getInstance(mActivity.getApplication());
        List<ArMaterialPaidInfo> paidInfos = arManager.getPaidInfos();
        // Granted AR items are marked with paid value 2 and stored in one batch; an empty batch
        // skips the update.
        List<ArMaterialPaidInfo> needUpdate = new ArrayList<>();
        if (null != paidInfos) {
            for (ArMaterialPaidInfo paidInfo : paidInfos) {
                if (null != paidInfo && checker.isEntitled(paidInfo.getGoodsId())) {
                    paidInfo.setIsPaid(2);
                    needUpdate.add(paidInfo);
                }
            }
        }
        if (!needUpdate.isEmpty()) {
            arManager.updatePaidInfos(needUpdate);
        }
        //滤镜
        FilterGroupManager filterManager = FilterGroupManager.getInstance(mActivity.getApplication());
        List<FilterGroup> filterGroups = filterManager.getFilterGroups();
        if (null != filterGroups) {
            for (FilterGroup groupItem : filterGroups) {
                // Filter groups are updated one at a time, and only those with paid info that the
                // checker grants.
                if (null != groupItem.getPaidInfo() && checker.isEntitled(groupItem.getPaidInfo())) {
                    groupItem.setIsPaid(2);
                    filterManager.updateFilterGroup(groupItem);
                }
            }
        }
        //购买消除皱纹
        boolean isFinish = false;
        if (checker.isEntitled(EMPTY)) {
            BeautyPrefs.setWrinklePaid(BaseApplication.getApplication(), true);
            isFinish = true;
        }
        if (checker.isEntitled("com.makeupface.sweetcamera.sweetsnap.norsato.unlock_ai_portrait")) {
            UnlockConfig.setSkuUnlocked("com.makeupface.sweetcamera.sweetsnap.norsato.unlock_ai_portrait", true);

        }
        if (checker.isEntitled("com.makeupface.sweetcamera.sweetsnap.norsato.unlock_disperse")) {
            UnlockConfig.setSkuUnlocked("com.makeupface.sweetcamera.sweetsnap.norsato.unlock_disperse", true);

        }
        if (checker.isEntitled("com.makeupface.sweetcamera.sweetsnap.norsato.unlock_enhance")) {
            UnlockConfig.setSkuUnlocked("com.makeupface.sweetcamera.sweetsnap.norsato.unlock_enhance", true);

        }
        if (checker.isEntitled("com.makeupface.sweetcamera.sweetsnap.norsato.unlock_remover")) {
            UnlockConfig.setSkuUnlocked("com.makeupface.sweetcamera.sweetsnap.norsato.unlock_remover", true);

        }
        if (checker.isEntitled("com.makeupface.sweetcamera.sweetsnap.norsato.relight")) {
            UnlockConfig.setSkuUnlocked("com.makeupface.sweetcamera.sweetsnap.norsato.relight", true);

        }
        //动影
        if (checker.isEntitled("com.makeupface.sweetcamera.sweetsnap.norsato.moviemodelpackage7")) {
            UnlockConfig.setMovieTemplateUnlocked(BaseApplication.getApplication(), true);
        }
        if (isFinish) {
            ToastUtils.show(mActivity, R.string.purchases_restored);
            if (purchaseDialog != null) {
                purchaseDialog.dismiss();
            }
        } else {
            ToastUtils.show(mActivity, R.string.restore_purchases_null_tip);
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginResult(AccountLoginActivity.LoginEvent event) {
        // Events from other login sources are ignored, and this fragment stays registered for its
        // own.
        if (event.getFrom() != 3) {
            return;
        }
        EventBus.getDefault().unregister(this);
        // From purchase: a successful login restores purchases and a failed one goes straight to
        // buying. Otherwise the purchase history is queried.
        if (fromPurchase) {
            if (event.isSuccess()) {
                restoreAfterLogin();
            } else {
                purchaseProduct();
            }
        } else {
            queryInAppPurchases();
        }
    }

    private class ThumbSizeListener implements ChooseThumbView.OnCheckedPositionListener {

        /**
         * Continuous slider movement passes its scaled value directly as the brush fraction.
         */
        @Override
        public void onSizeChanged(float scaledValue) {
            applyStrength(scaledValue, true);
        }

        @Override
        public void onStop() {
            drawMaskView.setShowPaintChangeAnim(false);
        }

        @Override
        public void onPositionChanged(int position) {
            // Discrete positions are divided by 4, so position 1 gives 0.25 (8.5 dp) and position
            // 4 gives 1.0 (16 dp).
            applyStrength((float) position / 4, true);
        }
    }

    @Override
    public void onSelectionCleared() {

    }

    @Override
    protected int getLayoutStyle() {
        return 0;
    }
}
