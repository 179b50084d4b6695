/*
 * An Event subtype with no fields or behaviour of its own, so it serializes like any Event.
 */
package com.ixdanix.spilsdk.events;

public class HeartbeatEvent extends Event {
}
