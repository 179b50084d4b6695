/*
 * Callbacks for an image load that succeeded with a local path, or failed with an error.
 */
package com.ixdanix.spilsdk.utils.images;

public interface ImageLoadCallbacks {

    void imageLoadSuccess(String localPath, int state);

    void imageLoadFailed(String error, int state);
}
