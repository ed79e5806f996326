package org.fenlador.carguide.billing;

/**
 * Billing Exception class.
 * Wraps a CarBillingResult describing a failed billing operation.
 */
public class CarBillingException extends Exception {
    CarBillingResult mResult;

    public CarBillingException(CarBillingResult r) {
    	this(r, null);
    }
    /**
     * Builds the result from a raw response code; the message gets the response description added.
     */
    public CarBillingException(int response, String message) {
    	this(new CarBillingResult(response, message));
    }
    public CarBillingException(CarBillingResult r, Exception cause) {
    	// The exception message is the result's message, already enriched with the response
    	// description.
    	super(r.getMessage(), cause);
    	mResult = r;
    }
    public CarBillingException(int response, String message, Exception cause) {
    	this(new CarBillingResult(response, message), cause);
    }
    
    /** Returns the CarBillingResult that represents this exception. */
    public CarBillingResult getResult() { return mResult; }
}
