/*
 * Decodes the photo whose Uri the launching intent carries, and finishes with a toast when there
 * is none. The bitmap seeds both an ImageStackModel, which fragments reach through getStackModel,
 * and the GL surface view. Two buttons place the relight or wrinkle screen in the fragment
 * container, and activity results are passed on to every attached fragment.
 */
package com.norsato.beautymain;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.makeupface.sweetcamera.sweetsnap.norsato.R;
import com.norsato.beautymain.fragment.RelightFragment;
import com.norsato.beautymain.fragment.RemoveWrinkleFragment;
import com.norsato.beautymain.nativecontroller.ImageStackModel;
import com.norsato.beautymain.opengl.MTGLSurfaceView;
import com.norsato.util.PermissionUtils;

import foundation.core.prefs.BeautyPrefs;

import java.io.IOException;
import java.io.InputStream;

/**
 * The launcher: opens the photo the launching intent carries and the beauty screens over it.
 */
public class BeautyMainActivity extends FragmentActivity {
    private MTGLSurfaceView surfaceView;
    private ImageStackModel stackModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beauty_main);
        // The permission request is asynchronous, so the photo is decoded right after it in the
        // same onCreate, whatever the user answers.
        if (PermissionUtils.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }
        Uri photo = getIntent().getData();
        // A missing data Uri, a stream that fails with an IOException and an undecodable file all
        // give null here.
        Bitmap image = photo == null ? null : decode(photo);
        if (image == null) {
            Toast.makeText(this, R.string.no_photo, Toast.LENGTH_LONG).show();
            // The return stops onCreate; finish() alone would let the rest run with a null image.
            finish();
            return;
        }
        stackModel = new ImageStackModel(image);
        surfaceView = findViewById(R.id.gl_surface_view);
        surfaceView.setImage(image);
        findViewById(R.id.btn_relight).setOnClickListener(v -> show(RelightFragment.newInstance(surfaceView)));
        findViewById(R.id.btn_remove_wrinkle).setOnClickListener(v -> {
            // Started from the launcher icon, this screen is the app's home; opened on a photo from elsewhere, it is not.
            BeautyPrefs.setFromHome(this, Intent.ACTION_MAIN.equals(getIntent().getAction()));
            show(new RemoveWrinkleFragment());
        });
    }

    /** A file:// path or a content:// photo shared from a gallery app. */
    private Bitmap decode(Uri photo) {
        try (InputStream in = getContentResolver().openInputStream(photo)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    private void show(Fragment fragment) {
        // replace removes any fragment already in the container, so only one module shows at a
        // time.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_container, fragment).commit();
    }

    public ImageStackModel getStackModel() {
        return stackModel;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result by hand to each fragment the manager holds, whatever the request
        // code.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
