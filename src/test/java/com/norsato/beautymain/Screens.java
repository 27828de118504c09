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
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Opens the launcher on a photo and sets the network, as on a device. */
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

    /** Opens the launcher from its icon (the app's home) or on a shared photo. */
    public static BeautyMainActivity open(boolean face, boolean fromHome) throws Exception {
        BillingClient.reset();
        RewardVideoAd.setFill(null);
        File file = photo(face);
        Uri shared = Uri.parse("content://media/1"); // as a gallery app shares it
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(shared, new FileInputStream(file));
        Intent intent = new Intent(fromHome ? Intent.ACTION_MAIN : Intent.ACTION_VIEW)
                .setClass(RuntimeEnvironment.getApplication(), BeautyMainActivity.class).setData(fromHome ? Uri.fromFile(file) : shared);
        return Robolectric.buildActivity(BeautyMainActivity.class, intent).setup().visible().get();
    }

    /** type is ConnectivityManager.TYPE_WIFI or TYPE_MOBILE; -1 is offline. */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static HttpServer server;
    /** The download server's files: path to body. */
    public static final Map<String, byte[]> SERVED = new ConcurrentHashMap<>();

    /** Media players made; any video plays, as on a device. */
    private static final List<ShadowMediaPlayer> PLAYERS = new ArrayList<>();

    /** Whether a video plays; only a served one can. */
    public static boolean playing() {
        return PLAYERS.stream().anyMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED);
    }

    public static void serve() throws Exception {
        SERVED.clear();
        PLAYERS.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> PLAYERS.add(shadow));
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
            server.createContext("/", exchange -> {
                byte[] body = SERVED.get(exchange.getRequestURI().getPath());
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            });
            server.start();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
