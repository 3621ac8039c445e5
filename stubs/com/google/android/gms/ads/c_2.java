// Stand-in for the AdMob SDK's ad request (short name c_2): no ad server here, so a request
// carries nothing and every load it is passed to ends with AdRequest.ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

public class c_2 {

    private c_2() {
    }

    /**
     * Builder. a() builds the request.
     */
    public static class a_2 {

        public a_2() {
        }

        public c_2 a() {
            return new c_2();
        }
    }
}
