/*
 * Receives the backend's answer to a sent event, parsed into a ResponseEvent.
 */
package com.ixdanix.spilsdk.events;

import com.ixdanix.spilsdk.events.response.ResponseEvent;

public interface EventActionListener {

    void onResponse(ResponseEvent responseEvent);
}
