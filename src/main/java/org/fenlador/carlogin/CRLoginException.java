/*
 * Carries a numeric verification result code and optional text as a checked exception.
 * CRUserHelper also uses these constants as Handler message codes: 0 means success, and any other
 * value is rebuilt into a new exception that carries only the code.
 */
package org.fenlador.carlogin;

public class CRLoginException extends Exception
{
    public static final int VERIFY_SUCCESS = 0;
    public static final int VERIFY_FAILURE = 1;
    public static final int VERIFY_FAILURE_EXPIRED_SUBSCRIPTION = 2;
    public static final int VERIFY_FAILURE_NO_PRODUCT = 3;
    public static final int VERIFY_NETWORK_ERROR = 4;
    public static final int VERIFY_SERVER_ERROR = 5;

    private int mErrorCode;
    private String mErrorText;

    public CRLoginException(int errorCode)
    {
        this(errorCode, null);
    }

    public CRLoginException(int errorCode, String errorText)
    {
        mErrorCode = errorCode;
        mErrorText = errorText;
    }

    public int getErrorCode()
    {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode)
    {
        mErrorCode = errorCode;
    }

    public String getErrorText()
    {
        return mErrorText;
    }

    public void setErrorText(String errorText)
    {
        mErrorText = errorText;
    }
}
