package com.norsato.beautymain;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.norsato.ad.RewardVideoAd;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Opens the launcher on a photo and sets the network, as a user's device would be. */
public class Screens {
    /** A photo with a skin-coloured face covering half its width, or a plain grey one. */
    public static File photo(boolean face) throws Exception {
        BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 60; x++) {
                image.setRGB(x, y, face && x >= 15 && x < 45 && y >= 20 && y < 60 ? 0xC89678 : 0x3C3C3C);
            }
        }
        File file = File.createTempFile("photo", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    public static BeautyMainActivity open(boolean face) throws Exception {
        BillingClient.reset();
        RewardVideoAd.setFill(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeautyMainActivity.class)
                .setData(Uri.fromFile(photo(face)));
        return Robolectric.buildActivity(BeautyMainActivity.class, intent).setup().visible().get();
    }

    /** type is ConnectivityManager.TYPE_WIFI or TYPE_MOBILE; -1 is offline. */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
