// Stand-in for the AdMob SDK's AdRequest: no ad server here, so a request carries nothing and
// every load it is passed to ends with ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

public class AdRequest {

    /**
     * The error code that every stand-in load reports to its failure callback.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
