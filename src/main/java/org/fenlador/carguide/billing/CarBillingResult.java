package org.fenlador.carguide.billing;

/**
 * Represents the result of a in-app billing operation.
 * A CarBillingResult is essentially a wrapper around ResponseCode that adds a
 * string description for additional information.
 */
public class CarBillingResult {
    private int mResponseCode;
    private String mMessage;

    public CarBillingResult(int response, String message) {
    	mResponseCode = response;
    	// A null or blank message falls back to the plain response description; otherwise the
    	// description is appended, e.g. "msg (response: ...)".
    	if (message == null || message.trim().isEmpty()) {
    		mMessage = CarBillingHelper.getResponseDesc(response);
    	} else {
    		mMessage = message + " (response: " + CarBillingHelper.getResponseDesc(response) + ")";
    	}
    }
    public int getResponseCode() {
    	return mResponseCode;
    }
    public String getMessage() {
    	return mMessage;
    }
    public boolean isSuccess() {
    	// Only response code 0 counts as success; every other code is a failure.
    	return mResponseCode == 0;
    }
    @Override
    public String toString() {
    	return "CarBillingResult: " + getMessage();
    }
}
