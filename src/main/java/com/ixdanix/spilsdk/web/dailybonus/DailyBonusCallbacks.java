/*
 * Game-side hooks for the daily bonus page opening, being unavailable, or closing.
 */
package com.ixdanix.spilsdk.web.dailybonus;

public interface DailyBonusCallbacks {

    void dailyBonusOpen();

    void dailyBonusNotAvailable();

    void dailyBonusClosed();
}
