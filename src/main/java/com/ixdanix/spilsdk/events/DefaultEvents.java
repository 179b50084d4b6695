/*
 * A class whose constructor accepts a Context and stores nothing from it.
 */
package com.ixdanix.spilsdk.events;

import android.content.Context;

public class DefaultEvents {

    public DefaultEvents(Context context) {
    }
}
