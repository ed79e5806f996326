package org.fenlador.carlogin;

// **************************************************
//   class for CR Login settings
// **************************************************

public class CRLoginConfig
{
    /**
     * Process-wide settings. Null until init and again after deInit, so callers check isInited
     * before getInstance.
     */
    private static CRLoginConfig mInstance;

    /**
     * Either a plain login URL or a format string filled with client id, username and password in
     * that order.
     */
    String mUrl;
    boolean mDebugIsOn;

    private CRLoginConfig(String url, boolean debugIsOn)
    {
        mUrl = url;
        mDebugIsOn = debugIsOn;
    }

    /**
     * Initialization of CR Login settings
     *
     * @param url
     * login link.
     *
     * @param debugIsOn
     * If "true" then it will use test account to generate data
     */
    public static void init(String url, boolean debugIsOn) throws IllegalStateException
    {
        if (url == null || url.isEmpty())
        {
            throw new IllegalStateException("Login link cannot be null or empty");
        }

        // Each call replaces the previous settings.
        mInstance = new CRLoginConfig(url, debugIsOn);
    }

    public static CRLoginConfig getInstance()
    {
        return mInstance;
    }

    public static void deInit()
    {
        mInstance = null;
    }

    public static boolean isInited()
    {
        return mInstance != null;
    }
}
