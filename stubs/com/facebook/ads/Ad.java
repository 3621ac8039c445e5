// Stand-in for the Facebook Audience Network SDK's Ad: the type its listener callbacks name.
package com.facebook.ads;

public interface Ad {
}
