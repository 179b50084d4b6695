/*
 * Wraps an IabResult in a checked exception whose message is the result's message; the
 * int-and-message constructors build the IabResult and delegate, so every path ends in the
 * two-argument form that stores it.
 */
package com.ixdanix.spilsdk.utils.IAP.google;

import com.ixdanix.spilsdk.utils.logging.LoggingUtil;

public class IabException extends Exception {
	IabResult mResult;

	public IabException(IabResult r) {
		this(r, null);
		LoggingUtil.v("Called IabException.constructor(IabResult r)");
	}
	public IabException(int response, String message) {
		// Each chained constructor logs, so this path writes three verbose lines.
		this(new IabResult(response, message));
		LoggingUtil.v("Called IabException.constructor(int response, String message)");
	}
	public IabException(IabResult r, Exception cause) {
		super(r.getMessage(), cause);
		LoggingUtil.v("Called IabException.constructor(IabResult r, Exception cause)");
		mResult = r;
	}
	public IabException(int response, String message, Exception cause) {
		this(new IabResult(response, message), cause);
		LoggingUtil.v("Called IabException.constructor(int response, String message, Exception cause)");
	}

	/** Returns the IabResult (and status code) that led to this exception. */
	public IabResult getResult() {
		return mResult;
	}
}
