package org.fenlador.carguide.activities;

// SKELETON: to be written by its issue.
public class BrandsTypesActivity extends BaseActivity {
    public static final String KEY_SHOW_DIALOG = "show_dialog";
}
