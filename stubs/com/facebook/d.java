// Stand-in for the Facebook SDK's callback manager (short name d): no Facebook login activity is
// ever started here, so no activity result is ever ours to handle.
package com.facebook;

import android.content.Intent;

public class d {

    private d() {
    }

    /**
     * Handles an activity result. Returns false: none is ever ours.
     */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Factory. a() makes a callback manager.
     */
    public static class a_2 {

        private a_2() {
        }

        public static d a() {
            return new d();
        }
    }
}
