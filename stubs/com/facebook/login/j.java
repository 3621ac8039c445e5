// Stand-in for the Facebook SDK's login manager (short name j): no Facebook service here, so each
// login attempt ends, posted to the main looper, in the registered callback's onError, and logout
// has nothing to clear.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.d;
import com.facebook.e;

import java.util.Collection;

public class j {
    private static final String TAG = "j";

    private static j sInstance;

    private e<l> mCallback;

    private j() {
    }

    public static j a() {
        if (sInstance == null) {
            sInstance = new j();
        }
        return sInstance;
    }

    /**
     * Registers the callback for login results. A later registration replaces it.
     */
    public void a(d callbackManager, e<l> callback) {
        mCallback = callback;
    }

    /**
     * Logs in with read permissions: fails at once, since there is no Facebook service here.
     */
    public void a(Activity activity, Collection<String> permissions) {
        Log.i(TAG, "no Facebook service here");
        final e<l> callback = mCallback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(new FacebookException("no Facebook service here"));
                }
            }
        });
    }

    /**
     * Logs out. No one is ever logged in here.
     */
    public void b() {
    }
}
