/*
 * Robolectric tests that open BeautyMainActivity through Screens and enter the relight screen.
 * They check its material download, the relighting, the no-face case and the pay gate. setUp
 * starts serving files, adds a 20000-byte material zip and gets a new IabManager from
 * IabManagerTest. Helpers open the screen with a chosen face and material state, read the fragment
 * in the container and the GL view's image, press apply and click the latest dialog's buttons,
 * calling idle() before anything is checked. BillingClient.setFlowResult and setOwnedPurchases
 * script the paid paths.
 */
package com.norsato.beautymain;

import static com.norsato.beautymain.Screens.idle;
import static com.norsato.billing.IabManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.makeupface.sweetcamera.sweetsnap.norsato.R;
import com.norsato.ad.RewardVideoAd;
import com.norsato.beautymain.fragment.RelightFragment;
import com.norsato.beautymain.opengl.MTGLSurfaceView;
import com.norsato.beautymain.utils.RelightMaterialManager;
import com.norsato.billing.IabManager;
import com.norsato.billing.IabManagerTest;
import com.norsato.comic.widget.DownloadProgressDialog;

import app.common.config.PurchaseConfig;
import framework.common.config.BeautyConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RelightFragmentTest {
    private BeautyMainActivity activity;
    /**
     * The image on the stack when relight opened; applied() and the lit-or-not checks compare
     * against this exact object.
     */
    private Bitmap original;

    @Before
    public void setUp() throws Exception {
        Screens.serve();
        // Served under the material path so that a download can succeed; one test clears SERVED to
        // make it fail.
        Screens.SERVED.put("/relight_material_v1.zip", new byte[20000]);
        IabManagerTest.freshManager();
    }

    private void openRelight(boolean face, boolean materialReady) throws Exception {
        // Set before the activity opens, so the relight screen finds the material ready or not.
        BeautyConfig.setRelightMaterialReady(RuntimeEnvironment.getApplication(), materialReady);
        activity = Screens.open(face, true);
        // Captured before relight, so later checks can tell by identity whether the image changed.
        original = activity.getStackModel().getCurrentImage();
        // The relight screen is entered through its button, as a user would enter it.
        activity.findViewById(R.id.btn_relight).performClick();
        idle();
    }

    /**
     * The fragment in the container; null means the relight screen has left.
     */
    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
    }

    private Bitmap shown() {
        return ((MTGLSurfaceView) activity.findViewById(R.id.gl_surface_view)).getImage();
    }

    private void apply() {
        activity.findViewById(R.id.btn_apply).performClick();
        idle();
    }

    private boolean applied() {
        // Applied means the screen closed and the stack holds a different image object. Closing
        // without a change, as after a cancel, does not count.
        return screen() == null && activity.getStackModel().getCurrentImage() != original;
    }

    /**
     * The latest dialog must be an AlertDialog; which is BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    private void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    @Test
    public void onWifiTheMaterialDownloadsThenTheLightAndGuideShow() throws Exception {
        // On Wi-Fi the download starts with no confirm dialog, unlike on the mobile data the next
        // test uses.
        Screens.network(ConnectivityManager.TYPE_WIFI);
        openRelight(true, false);
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download instanceof DownloadProgressDialog);
        // Waits for the download dialog to close before the light and the guide are checked.
        waitFor(() -> !download.isShowing());
        assertNotSame(original, shown());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_user_guide).getVisibility());
        // The guide flag is cleared once the guide shows, so the guide appears only once.
        assertFalse(BeautyConfig.needShowRelightGuide(activity));
    }

    @Test
    public void mobileDataAsksOfflineAndFailedDownloadLeave() throws Exception {
        // Declining the confirm leaves the relight screen without downloading.
        openRelight(true, false); // mobile data: confirm
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertNull(screen());
        // A download started while no relight screen is open still marks the material ready.
        RelightMaterialManager.getInstance().download(activity); // no screen open: still kept
        waitFor(() -> BeautyConfig.isRelightMaterialReady(activity));
        // With network -1 the screen lights nothing.
        Screens.network(-1);
        openRelight(true, false);
        assertSame(original, shown()); // no material: nothing lit
        // The positive button of that screen's dialog closes the screen.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertNull(screen());
        Screens.network(ConnectivityManager.TYPE_MOBILE);
        // With nothing served, the material request fails.
        Screens.SERVED.clear();
        openRelight(true, false);
        clickDialog(AlertDialog.BUTTON_POSITIVE); // download over mobile data: it fails
        // After the failed download the screen closes by itself, and the ready flag stays false.
        waitFor(() -> screen() == null);
        assertFalse(BeautyConfig.isRelightMaterialReady(activity));
    }

    @Test
    public void screenBackFromTheBackStackStillHearsItsDownload() throws Exception {
        openRelight(true, false); // mobile data: confirm
        // Replacing and then popping back rebuilds the relight fragment's view while keeping the
        // same fragment instance.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_fragment_container, new Fragment()).addToBackStack(null).commit();
        idle();
        activity.getSupportFragmentManager().popBackStack();
        idle(); // the view is made again, but not the screen
        // The confirm after the rebuild must still reach this fragment's download and light the
        // photo.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        Dialog download = ShadowDialog.getLatestDialog();
        waitFor(() -> !download.isShowing());
        assertNotSame(original, shown());
    }

    @Test
    public void sliderAndHandleRelightThePhoto() throws Exception {
        openRelight(true, true);
        SeekBar slider = activity.findViewById(R.id.sb_beauty);
        View contrast = activity.findViewById(R.id.btn_contrast);
        assertNotSame(original, shown());
        // Calling the listener directly acts like a user drag. At 0 the contrast button hides and
        // the sample pixel matches the original.
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 0, true);
        assertEquals(View.GONE, contrast.getVisibility());
        assertEquals(original.getPixel(30, 40), shown().getPixel(30, 40));
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 100, true);
        assertEquals(View.VISIBLE, contrast.getVisibility());
        int near = shown().getPixel(16, 21);
        // The guide is dismissed before the handle is dragged.
        activity.findViewById(R.id.rl_user_guide).performClick(); // the guide closes on the handle
        View handle = activity.findViewById(R.id.lsv_light);
        long t = SystemClock.uptimeMillis();
        // A move to the handle's far corner drags the light, so the sample pixel must change.
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, handle.getWidth() - 1, handle.getHeight() - 1, 0));
        assertTrue(shown().getPixel(16, 21) != near);
    }

    @Test
    public void noFaceShowsTheToast() throws Exception {
        openRelight(false, true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tav_no_face_relight).getVisibility());
        assertSame(original, shown());
    }

    @Test
    public void unpaidApplyOpensTheGuideWhoseSubscriptionMakesVip() throws Exception {
        openRelight(true, true);
        // With used set to 3, apply opens the VIP guide instead of a reward video, unlike in the
        // trial test below.
        activity.getSharedPreferences("trial", Context.MODE_PRIVATE).edit().putInt("used", 3).commit();
        apply();
        assertFalse(applied());
        // Scripted before the click, so the subscription flow the click starts returns an OK
        // monthly purchase.
        BillingClient.setFlowResult(BillingClient.BillingResponseCode.OK, IabManagerTest.purchase(IabManagerTest.MONTH, 1, false, 1, "vip", true));
        clickDialog(AlertDialog.BUTTON_POSITIVE); // the guide's subscribe button
        // This toast comes from PurchaseGuide's listener after an isBought code.
        assertEquals("Welcome to VIP", ShadowToast.getTextOfLatestToast());
        apply();
        assertTrue(applied());
    }

    @Test
    public void trialChanceWatchesTheVideoThenApplies() throws Exception {
        openRelight(true, true);
        // With no fill, the ad ends early and apply falls back to the VIP guide.
        RewardVideoAd.setFill(false); // closed early: the guide
        apply();
        assertEquals(activity.getString(R.string.vip_title), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
        RewardVideoAd.setFill(true);
        // With a filled ad the trial runs through and apply completes.
        apply();
        assertTrue(applied());
    }

    @Test
    public void purchaseDialogBuysTheRelightSku() throws Exception {
        openRelight(true, true);
        // trial_available false switches the offer to single purchases, so apply opens
        // PurchaseDialog instead of the guide.
        activity.getSharedPreferences("subscribe_config", Context.MODE_PRIVATE).edit().putBoolean("trial_available", false).commit();
        // Serves the product video so that the dialog's VideoPlayView can play it.
        Screens.SERVED.put("/relight.mp4", new byte[1000]);
        apply(); // unpaid store answers cancelled
        waitFor(Screens::playing);
        // The price is set by onSkuMap for the relight SKU.
        assertEquals("$2.99", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_price)).getText().toString());
        // No flow result is scripted yet, so this first buy doesn't complete and the dialog stays
        // open.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_buy).performClick();
        idle();
        assertFalse(applied());
        // With OK now scripted, the second buy dismisses the dialog and apply finishes.
        BillingClient.setFlowResult(BillingClient.BillingResponseCode.OK,
                IabManagerTest.purchase(RelightFragment.RELIGHT_SKU, 1, false, 1, "r", true));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_buy).performClick();
        idle();
        assertTrue(applied());
        // PurchaseConfig records the SKU, so the gate stays open afterwards.
        assertTrue(PurchaseConfig.isPurchased(RelightFragment.RELIGHT_SKU));
    }

    @Test
    public void restoredRelightOpensTheGate() throws Exception {
        // An owned in-app purchase is scripted before the restore, so restorePurchases finds the
        // relight SKU.
        BillingClient.setOwnedPurchases(BillingClient.SkuType.INAPP, BillingClient.BillingResponseCode.OK,
                IabManagerTest.purchase(RelightFragment.RELIGHT_SKU, 1, true, 1, "r", true));
        IabManager.getInstance().restorePurchases(RuntimeEnvironment.getApplication());
        idle();
        openRelight(true, true);
        apply();
        // A restored purchase lets apply through with no dialog.
        assertTrue(applied());
    }
}
