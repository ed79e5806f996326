package org.fenlador.carguide.activities;

// SKELETON: to be written by its issue.
public class BuyingGuideDetailsActivity extends BaseActivity {
    public static final String KEY_BUYING_GUIDE = "buying_guide";
}
