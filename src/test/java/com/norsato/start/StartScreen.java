/*
 * Launches BeautyMainActivity under Robolectric with the photo file as its intent data. It grants
 * the permissions the activity asked for while starting, clicks one of its views by resource name
 * and drains the main looper. It then prints the visible view trees of the window and of any
 * dialog still showing.
 */
package com.norsato.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsato.beautymain.BeautyMainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Opens the photo given as -Dphoto, taps the screen button given as -Dscreen and prints what shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {
    @Test
    public void start() {
        // With no photo property, getProperty gives null and the File constructor throws
        // NullPointerException before the activity starts.
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), BeautyMainActivity.class)
                .setData(Uri.fromFile(new File(System.getProperty("photo"))));
        BeautyMainActivity activity = Robolectric.buildActivity(BeautyMainActivity.class, intent).setup().visible().get();
        // Relies on the activity having requested permissions during setup(); with no request
        // there is no last request to read.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(activity.getApplication()).grantPermissions(asked);
        System.out.println("asked for and allowed: " + String.join(", ", asked));
        String button = System.getProperty("screen", "btn_relight");
        activity.findViewById(activity.getResources().getIdentifier(button, "id", activity.getPackageName())).performClick();
        // Runs the tasks queued on the main looper, such as the billing and ad stubs' posted
        // answers, so their effects are in the printout.
        shadowOf(Looper.getMainLooper()).idle();
        print(activity.getWindow().getDecorView(), 0);
        // The latest dialog may already be dismissed, hence the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            print(dialog.getWindow().getDecorView(), 1);
        }
    }

    /**
     * Prints depth-first with two spaces per level. A view that is not VISIBLE is skipped together
     * with its whole subtree.
     */
    private static void print(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder("  ".repeat(depth)).append(v.getClass().getSimpleName());
        // Ids of 0 or below, such as View.NO_ID (-1), have no resource entry name to print.
        if (v.getId() > 0) line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) line.append(" \"").append(((TextView) v).getText()).append('"');
        System.out.println(line);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), depth + 1);
        }
    }
}
