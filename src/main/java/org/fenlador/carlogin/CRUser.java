/*
 * Holds one user, parsed by Gson from the sign-in response and stored as encrypted JSON in the
 * account's user data. The nested user and product data come from the server, while login,
 * password, date and debug flag are set locally. The product checks decide whether sign-in is
 * accepted, and getFirstName supplies the account name.
 */
package org.fenlador.carlogin;

import android.text.TextUtils;

import java.util.Date;
import java.util.List;

@SuppressWarnings({"UnusedDeclaration", "unused"})
class CRUser
{
    // Set from the typed credentials for account creation; createAccount clears both before the
    // object is serialized.
    private String itsLogin;
    private String itsPassword;
    private Date itsLastUpdateDate;
    private boolean isDebugUser;
    private String responseCode;
    private String responseDesc;
    private User user;

    private class User
    {
        private String user;
        private List<Product> products;
        private String id;
        private String eid;
        private String firstName;
    }

    private class Product
    {
        private String productName;
        private String status;
        private String expireDate;
        private String expireBucket;
    }

    // Returns false as soon as one product has status ACTIVE and is named exactly CRO or CROG;
    // String.matches tests the whole name. No user or no product list counts as expired.
    boolean isExpired()
    {
        if (user != null && user.products != null)
        {
            for (Product product : user.products)
            {
                if (product.productName.matches("CRO|CROG") && product.status.equals("ACTIVE"))
                {
                    return false;
                }
            }
        }
        return true;
    }

    // True when no product is named CRO or CROG, whatever its status; a missing user or list also
    // yields true.
    boolean gotOnlyWrongProducts()
    {
        if (user != null && user.products != null)
        {
            for (Product product : user.products)
            {
                if (product.productName.matches("CRO|CROG"))
                {
                    return false;
                }
            }
        }
        return true;
    }

    boolean isAnyProducts()
    {
        return user != null && user.products != null && !user.products.isEmpty();
    }

    // Reads the server id from the parsed user, not the value given to setItsLogin, so it survives
    // that field being cleared; null when no user was parsed.
    public String getItsLogin()
    {
        return user != null ? user.id : null;
    }

    public void setItsLogin(String login)
    {
        itsLogin = login;
    }

    public String getItsPassword()
    {
        return itsPassword;
    }

    public void setItsPassword(String password)
    {
        itsPassword = password;
    }

    // The result becomes the account name. A debug user has no parsed user, so its typed login is
    // used; otherwise firstName, then the user field, then the fixed fallback.
    public String getFirstName()
    {
        if (isDebugUser)
        {
            return itsLogin;
        }
        else if (user != null)
        {
            if (!TextUtils.isEmpty(user.firstName))
            {
                return user.firstName;
            }
            else if (!TextUtils.isEmpty(user.user))
            {
                return user.user;
            }
        }
        return "CR User";
    }

    public void setItsLastUpdateDate(Date itsLastUpdateDate)
    {
        this.itsLastUpdateDate = itsLastUpdateDate;
    }

    public Date getItsLastUpdateDate()
    {
        return itsLastUpdateDate;
    }

    public String getERightId()
    {
        return user != null ? String.valueOf(user.eid) : "0";
    }

    public boolean isDebugUser()
    {
        return isDebugUser;
    }

    public void setDebugUser(boolean isDebugUser)
    {
        this.isDebugUser = isDebugUser;
    }
}
