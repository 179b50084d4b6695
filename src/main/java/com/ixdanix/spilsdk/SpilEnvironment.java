/*
 * Lists the backend environments; only production is defined.
 */
package com.ixdanix.spilsdk;

public enum SpilEnvironment {
    PRODUCTION
}
