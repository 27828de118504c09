/*
 * Stand-in for account sign-in, which cannot run here. startLogin opens this screen; it signs in
 * only when a test's own call has set an account (setAccountAvailable), posts its LoginEvent for
 * the caller's "from" and hands itself to the callback with the outcome.
 */
package com.makeupface.sweetcamera.sweetsnap.norsato.setting.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

public class AccountLoginActivity extends Activity {
    public interface LoginCallback {
        void onLoginResult(Activity activity, boolean success);
    }

    public static class LoginEvent {
        private final int from;
        private final boolean success;

        public LoginEvent(int from, boolean success) {
            this.from = from;
            this.success = success;
        }

        public int getFrom() {
            return from;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    private static boolean accountAvailable;
    private static LoginCallback pendingCallback;

    /** A test's own call. */
    public static void setAccountAvailable(boolean available) {
        accountAvailable = available;
    }

    public static void startLogin(Activity activity, int from, LoginCallback callback) {
        pendingCallback = callback;
        activity.startActivity(new Intent(activity, AccountLoginActivity.class).putExtra("from", from));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean success = accountAvailable;
        EventBus.getDefault().post(new LoginEvent(getIntent().getIntExtra("from", 0), success));
        LoginCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.onLoginResult(this, success);
        }
    }
}
