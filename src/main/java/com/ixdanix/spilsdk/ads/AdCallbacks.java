/*
 * Callbacks that report whether an ad is available, naming its provider when one is.
 */
package com.ixdanix.spilsdk.ads;

public interface AdCallbacks {

    void adAvailable(String provider);

    void adNotAvailable();
}
