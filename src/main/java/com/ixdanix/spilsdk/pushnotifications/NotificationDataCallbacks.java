/*
 * A callback that hands the game a received notification's data as a string.
 */
package com.ixdanix.spilsdk.pushnotifications;

public interface NotificationDataCallbacks {

    void notificationReceived(String notificationData);
}
