/*
 * Drives the wrinkle-removal screen of BeautyMainActivity under Robolectric. Each test opens the
 * activity on a generated face photo through Screens and taps the remove-wrinkle button,
 * dismissing any first help dialog. It then brushes, undoes, clears, cancels or applies, and
 * checks the shown bitmap, the stack model's image, and the dialogs and toasts that appear. setUp
 * clears the served files and recorded players, installs a fresh IabManager on an unpaid store and
 * marks no account available. Work behind a progress dialog or off the main thread is awaited with
 * settle and waitFor, which idle the main looper until a condition holds.
 */
package com.norsato.beautymain;

import static com.norsato.beautymain.Screens.idle;
import static com.norsato.billing.IabManagerTest.purchase;
import static com.norsato.billing.IabManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.makeupface.sweetcamera.sweetsnap.norsato.R;
import com.makeupface.sweetcamera.sweetsnap.norsato.setting.account.AccountLoginActivity;
import com.norsato.ad.RewardVideoAd;
import com.norsato.beautymain.fragment.RemoveWrinkleFragment;
import com.norsato.beautymain.widget.gesturewidget.DrawMaskImageView;
import com.norsato.billing.IabManagerTest;
import com.norsato.widget.VideoPlayView;

import app.common.config.UnlockConfig;
import foundation.core.prefs.BeautyPrefs;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RemoveWrinkleFragmentTest {
    /**
     * SKU that the restore tests seed as an owned purchase, then expect UnlockConfig to report as
     * unlocked.
     */
    static final String REMOVER = "com.makeupface.sweetcamera.sweetsnap.norsato.unlock_remover";
    private BeautyMainActivity activity;
    /**
     * Reset by every openWrinkle call to the stack model's image from before the button tap, so
     * undo, cancel and applied can compare against it by reference.
     */
    private Bitmap original;
    /**
     * The newest dialog after the wrinkle button is tapped, or null when none exists; the help
     * test reads it after openWrinkle returns.
     */
    private Dialog help;

    @Before
    public void setUp() throws Exception {
        // Clears served files and recorded media players, so a help video plays only where a test
        // serves one.
        Screens.serve();
        // Rebuilds the billing singleton on a reset store with this run's public key, so no
        // entitlement carries over between tests.
        IabManagerTest.freshManager();
        AccountLoginActivity.setAccountAvailable(false);
    }

    /**
     * Opens the launcher with a face photo, from its icon when fromHome is true or as a shared
     * gallery photo otherwise, and returns the brush view.
     */
    private DrawMaskImageView openWrinkle(boolean fromHome) throws Exception {
        activity = Screens.open(true, fromHome);
        // Captured before the tap so later checks can tell whether anything replaced the image.
        original = activity.getStackModel().getCurrentImage();
        activity.findViewById(R.id.btn_remove_wrinkle).performClick();
        // Lets the fragment transaction and any help dialog run before the latest dialog is read.
        idle();
        help = ShadowDialog.getLatestDialog();
        if (help != null) {
            help.dismiss(); // the first-time help video
        }
        return activity.findViewById(R.id.iv_beauty_remove_wrinkle_view);
    }

    /**
     * The fragment in the activity's container, or null once the wrinkle screen has closed.
     */
    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
    }

    /** Waits while the engine works behind its progress dialog. */
    private static void settle() throws Exception {
        // Keeps idling while the newest dialog is a visible ProgressDialog; waitFor gives up after
        // 500 rounds of 10 ms, about five seconds, and then fails the test.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
    }

    /**
     * Taps a view, then waits for any progress dialog the tap raised to close.
     */
    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Brushes a stroke across the photo's centre row. */
    private void brush(View view) throws Exception {
        long t = SystemClock.uptimeMillis();
        int y = view.getHeight() / 2;
        // All three events share one timestamp; the stroke runs from the left edge to the right
        // edge at half the view's height.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, view.getWidth(), y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, view.getWidth(), y, 0));
        settle();
    }

    private Bitmap shown(DrawMaskImageView view) {
        // Assumes the view holds a BitmapDrawable; any other drawable type makes the cast throw
        // ClassCastException.
        return ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private boolean applied() {
        // Apply counts as done when the fragment is gone and the stack model holds another image
        // object than before opening, compared by reference.
        return screen() == null && activity.getStackModel().getCurrentImage() != original;
    }

    @Test
    public void opensWithHelpVideoOnceAndGoHomeOnlyFromHome() throws Exception {
        openWrinkle(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_content).getVisibility());
        assertTrue(((android.view.ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0) instanceof VideoPlayView);
        View home = activity.findViewById(R.id.btn_beauty_go_home);
        assertEquals(View.VISIBLE, home.getVisibility());
        home.performClick();
        idle();
        assertNull(screen());
        // Forgets earlier dialogs, so help is null unless the second opening raises a new dialog.
        ShadowDialog.reset();
        openWrinkle(false);
        assertNull(help);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_beauty_go_home).getVisibility());
    }

    @Test
    public void brushConfirmUndoClearAndCancel() throws Exception {
        // Brushing blurs only along the stroke; undo brings back the same bitmap and hides itself
        // again, a stroke cleared mid-touch changes nothing, and cancel closes without touching
        // the stack model.
        DrawMaskImageView view = openWrinkle(false);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Grants whatever permissions the screen just asked for.
        shadowOf(activity.getApplication()).grantPermissions(asked); // Allow
        View undo = activity.findViewById(R.id.ibtn_beauty_undo);
        assertEquals(View.GONE, undo.getVisibility());
        brush(view);
        Bitmap smoothed = shown(view);
        // the stroke blurs the face's edge, not the far corner
        int w = original.getWidth(), h = original.getHeight();
        // In Screens.photo the face starts at column 15 and spans rows 20 to 59, so (15, h/2) lies
        // on the face's left edge while (0, 0) is grey background.
        assertNotEquals(original.getPixel(15, h / 2), smoothed.getPixel(15, h / 2));
        assertEquals(original.getPixel(0, 0), smoothed.getPixel(0, 0));
        assertEquals(View.VISIBLE, undo.getVisibility());
        click(R.id.ibtn_beauty_undo);
        // Undo restores the very same bitmap object, not a copy.
        assertSame(original, shown(view));
        assertEquals(View.GONE, undo.getVisibility());
        long t = SystemClock.uptimeMillis();
        // The touch begins at the bottom-right corner, Clear is tapped before it ends, so the mask
        // is emptied between down and up.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w, h, 0));
        activity.findViewById(R.id.btn_clear).performClick();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, w, h, 0));
        settle();
        assertSame(original, shown(view)); // a cleared mask removes nothing
        brush(view);
        // A fresh stroke is made first, so cancel is shown to discard real work.
        click(R.id.btn_cancel);
        waitFor(() -> screen() == null);
        assertSame(original, activity.getStackModel().getCurrentImage());
    }

    @Test
    public void gateAppliesForPaidVipOrRewardAndElseAsks() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BeautyPrefs.setWrinklePaid(app, true);
        brush(openWrinkle(false));
        click(R.id.btn_apply);
        waitFor(this::applied);
        BeautyPrefs.setWrinklePaid(app, false);
        // Writes the trial counter that the comment below reads as no trial left at 3 used.
        app.getSharedPreferences("trial", 0).edit().putInt("used", 3).commit();
        brush(openWrinkle(false));
        click(R.id.btn_apply); // no trial left: the store page
        assertEquals(activity.getString(R.string.vip_title), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        app.getSharedPreferences("trial", 0).edit().putInt("used", 0).commit();
        // Screens.open resets the ad fill to null, so it is set only after the screen is opened.
        RewardVideoAd.setFill(true);
        click(R.id.btn_apply); // a trial: the video unlocks and applies
        waitFor(this::applied);
        assertTrue(BeautyPrefs.isRewardUnlocked(app));
    }

    /**
     * Switches ads off in the feature config, opens the screen, taps Apply with nothing paid, and
     * returns the newest dialog, which the tests below drive as the purchase dialog.
     */
    private Dialog purchaseDialog() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("feature_config", 0).edit().putBoolean("ad_enabled", false).commit();
        openWrinkle(false);
        activity.findViewById(R.id.btn_apply).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The sign-in screen that startLogin opened runs, as the system would start it. */
    private void signIn(boolean account) {
        AccountLoginActivity.setAccountAvailable(account);
        // getNextStartedActivity takes the oldest intent off the shadow's queue, so each signIn
        // consumes one launch.
        Robolectric.buildActivity(AccountLoginActivity.class, shadowOf(activity).getNextStartedActivity()).create();
        idle();
    }

    @Test
    public void restoreSignsInThenAppliesEntitlements() throws Exception {
        // Restoring without an account still queries the store, unlocks the owned remover and
        // toasts the nothing-restored tip; buying while signed in restores first and so raises a
        // second toast.
        Dialog dialog = purchaseDialog();
        BillingClient.setOwnedPurchases(BillingClient.SkuType.INAPP, BillingClient.BillingResponseCode.OK,
                purchase(REMOVER, 1, true, 1, "w", true));
        dialog.findViewById(R.id.btn_restore).performClick();
        signIn(false); // restore queries the store either way
        assertTrue(UnlockConfig.isSkuUnlocked(REMOVER));
        assertEquals(activity.getString(R.string.restore_purchases_null_tip), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.btn_purchase).performClick();
        signIn(true); // signed in, buy restores first
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void failedRestoreOffersHelpAndBuyWithoutAccountBuys() throws Exception {
        // A store error on restore raises an alert whose positive button reads solve now and opens
        // the VIP dialog. Buying with no flow result leaves the wrinkle unpaid. A flow result
        // carrying a signed, unacknowledged EMPTY purchase lets apply close the screen.
        Dialog dialog = purchaseDialog();
        BillingClient.setOwnedPurchases(BillingClient.SkuType.INAPP, BillingClient.BillingResponseCode.ERROR);
        dialog.findViewById(R.id.btn_restore).performClick();
        signIn(true);
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.solve_now), failed.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(activity.getString(R.string.vip_title), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        dialog.findViewById(R.id.btn_purchase).performClick();
        signIn(false); // unpaid: nothing is bought
        assertFalse(BeautyPrefs.isWrinklePaid(activity));
        BillingClient.setFlowResult(BillingClient.BillingResponseCode.OK, purchase(RemoveWrinkleFragment.EMPTY, 1, false, 1, "w", true));
        dialog.findViewById(R.id.btn_purchase).performClick();
        signIn(false);
        click(R.id.btn_apply);
        waitFor(() -> screen() == null);
    }

    @Test
    public void dialogPlaysItsHelpVideoEachTimeItOpens() throws Exception {
        // Screens.playing only turns true for a video the local server can hand out.
        Screens.SERVED.put("/remove_wrinkle_us.mp4", new byte[1000]);
        Dialog dialog = purchaseDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.fl_look_video).getVisibility());
        assertEquals(activity.getString(R.string.remove_wrinkle_purchase), ((Button) dialog.findViewById(R.id.btn_purchase)).getText().toString());
        waitFor(Screens::playing);
        dialog.findViewById(R.id.iv_cancel).performClick();
        idle();
        assertFalse(dialog.isShowing() || Screens.playing());
        click(R.id.btn_apply); // shown again: its texture is back
        ((VideoPlayView) dialog.findViewById(R.id.video_play_view)).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);
        waitFor(Screens::playing);
    }
}
