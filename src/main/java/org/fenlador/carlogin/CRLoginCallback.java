/*
 * Receives a sign-in or verification result: the account name on success, a coded exception
 * otherwise.
 */
package org.fenlador.carlogin;

public interface CRLoginCallback
{
    void success(String accountName);

    void failure(CRLoginException exception);
}
