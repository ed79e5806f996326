package org.fenlador.carlogin;

public final class R
{
    public static final class drawable
    {
        public static final int carlogin_ic_launcher = 2131230808;
    }

    public static final class string
    {
        public static final int carlogin_account_type = 2131624033;
        public static final int carlogin_app_name = 2131624034;
    }

    public static final class xml
    {
        public static final int cr_authenticator = 2131820545;
    }
}
