// Stand-in for the Facebook SDK's graph response (short name j): no Facebook service here, so it
// carries nothing.
package com.facebook;

public class j {

    j() {
    }
}
