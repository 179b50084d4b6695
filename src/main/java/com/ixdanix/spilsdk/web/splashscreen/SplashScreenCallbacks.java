/*
 * Game-side hooks for the splash screen page opening, being unavailable, or closing.
 */
package com.ixdanix.spilsdk.web.splashscreen;

public interface SplashScreenCallbacks {

    void splashScreenOpen();

    void splashScreenNotAvailable();

    void splashScreenClosed();
}
