package org.fenlador.carguide.activities;

// SKELETON: to be written by its issue.
public class SavedCalculationsActivity extends BaseActivity {

}
