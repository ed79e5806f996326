/*
 * Encrypts and decrypts the strings kept in the account's user data, and picks the timestamp
 * recorded as the last authorization. Both cipher methods rebuild a PBEWithMD5AndDES key from a
 * fixed password and use the device's ANDROID_ID as salt, so a value decrypts only with the same
 * device id. Each cipher method turns any failure into null.
 */
package org.fenlador.carlogin;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.joda.time.DateTime;

class CRLoginUtils
{
    protected static final String UTF8 = "utf-8";
    /**
     * Password for the key derivation; encrypt and decrypt must share it, or every stored value
     * becomes unreadable.
     */
    private static final char[] SEKRIT = "n0th1ngt0l00kh3re".toCharArray();

    static final String HEADER_KEY_CONTENT_TYPE = "Content-Type";
    static final String HEADER_VALUE_FORM_URLENCODED = "application/x-www-form-urlencoded";

    private Context mContext;

    public CRLoginUtils(Context context)
    {
        mContext = context;
    }

    protected String encrypt(String property)
    {
        try
        {
            // A null input is encrypted as zero bytes, so the result is still a Base64 string
            // rather than null.
            byte[] propertyBytes = property != null ? property.getBytes(UTF8) : new byte[0];

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey key = keyFactory.generateSecret(new PBEKeySpec(SEKRIT));
            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            // 20 is the iteration count; changing it, like changing the salt source, makes values
            // stored earlier undecryptable.
            pbeCipher.init(Cipher.ENCRYPT_MODE, key, new PBEParameterSpec(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes(UTF8), 20));

            return new String(Base64.encode(pbeCipher.doFinal(propertyBytes), Base64.NO_WRAP), UTF8);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    protected String decrypt(String propertyBase64)
    {
        try
        {
            byte[] escapedStr = propertyBase64 != null ? Base64.decode(propertyBase64, Base64.DEFAULT) : new byte[0];

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey key = keyFactory.generateSecret(new PBEKeySpec(SEKRIT));
            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            pbeCipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes(UTF8), 20));

            return new String(pbeCipher.doFinal(escapedStr), UTF8);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    protected Date getLastUpdateDate()
    {
        // With debug on, the date is set six days back. Under the seven-day rule in
        // CRUserHelper.isAuthorizationExpired, a record saved this way then counts as expired one
        // day later once debug is switched off.
        return CRLoginConfig.isInited() && CRLoginConfig.getInstance().mDebugIsOn ? DateTime.now().minusDays(6).toDate() : DateTime.now().toDate();
    }
}
