package org.fenlador.carguide.activities;

// SKELETON: to be written by its issue.
public class MILandingActivity extends BaseActivity {
    public static final String KEY_CHROME_TRIM = "chrome_trim";
    public static final String KEY_STARTED_FROM = "started_from";

    public enum StartedFrom {
        NAVIGATION, MAKE_MODEL, LOAN_CALCULATOR, LEASE_CALCULATOR
    }
}
