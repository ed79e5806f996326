/*
 * Wraps the v, d, i, w and e methods of android.util.Log, each with and without a Throwable, so
 * output is written only while CarBuyerApplication.inDevMode() is true. Otherwise nothing is
 * logged, and -1 is returned where Log would return the number of bytes written.
 */
package org.fenlador.carguide.utils;

import android.util.Log;

import org.fenlador.carguide.CarBuyerApplication;

public class CarLog {

    /**
     * The dev-mode check runs on every call, so a change in mode takes effect on the next log
     * line.
     */
    public static int v(final String tag, final String msg) {
        return CarBuyerApplication.inDevMode()? Log.v(tag, msg): -1;
    }

    public static int v(final String tag, final String msg, final Throwable throwable) {
        return CarBuyerApplication.inDevMode()? Log.v(tag, msg, throwable): -1;
    }

    public static int d(final String tag, final String msg) {
        return CarBuyerApplication.inDevMode()? Log.d(tag, msg): -1;
    }

    public static int d(final String tag, final String msg, final Throwable throwable) {
        return CarBuyerApplication.inDevMode()? Log.d(tag, msg, throwable): -1;
    }

    public static int i(final String tag, final String msg) {
        return CarBuyerApplication.inDevMode()? Log.i(tag, msg): -1;
    }

    public static int i(final String tag, final String msg, final Throwable throwable) {
        return CarBuyerApplication.inDevMode()? Log.i(tag, msg, throwable): -1;
    }

    public static int w(final String tag, final String msg) {
        return CarBuyerApplication.inDevMode()? Log.w(tag, msg): -1;
    }

    public static int w(final String tag, final String msg, final Throwable throwable) {
        return CarBuyerApplication.inDevMode()? Log.w(tag, msg, throwable): -1;
    }

    public static int e(final String tag, final String msg) {
        return CarBuyerApplication.inDevMode()? Log.e(tag, msg): -1;
    }

    /**
     * The Throwable overloads hand the exception to Log, so its stack trace is printed with the
     * message.
     */
    public static int e(final String tag, final String msg, final Throwable throwable) {
        return CarBuyerApplication.inDevMode()? Log.e(tag, msg, throwable): -1;
    }

}
