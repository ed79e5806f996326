package org.fenlador.carlogin;

// **************************************************
//   result of one sign-in request
// **************************************************

public class CRLoginResponse
{
    /**
     * Sign-in link used when CRLoginConfig is not initialised; the app initialises it with the
     * link from its configuration.
     */
    static final String AUTH_URL = "http://localhost:47380/auth/sign-in";

    /**
     * 0 until setResponseCode is called.
     */
    private int mResponseCode;
    private String mResponseDesc;
    private CRUser mUser;

    public int getResponseCode()
    {
        return mResponseCode;
    }

    public void setResponseCode(int responseCode)
    {
        mResponseCode = responseCode;
    }

    public void setResponseDesc(String responseDesc)
    {
        mResponseDesc = responseDesc;
    }

    /**
     * Null unless setUser was called.
     */
    public CRUser getUser()
    {
        return mUser;
    }

    public void setUser(CRUser user)
    {
        mUser = user;
    }
}
