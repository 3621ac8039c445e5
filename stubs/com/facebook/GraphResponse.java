// Stand-in for the Facebook SDK's GraphResponse: no Facebook service here, so it
// carries nothing.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
