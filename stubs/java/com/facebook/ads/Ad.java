// Stand-in for Facebook's com.facebook.ads.Ad: what an ad listener is told about.
package com.facebook.ads;

public interface Ad {
}
