// Stand-in for Facebook's com.facebook.ads.AdError: handed to onError when an ad does not load.
package com.facebook.ads;

public class AdError {
}
