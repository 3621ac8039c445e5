// Stand-in for the Facebook SDK's CallbackManager: no Facebook login activity is
// ever started here, so no activity result is ever ours to handle.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    private CallbackManager() {
    }

    /**
     * Handles an activity result. Returns false: none is ever ours.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * create() makes a callback manager.
     */
    public static class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
