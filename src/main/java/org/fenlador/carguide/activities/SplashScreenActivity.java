package org.fenlador.carguide.activities;

// SKELETON: to be written by its issue.
public class SplashScreenActivity extends android.app.Activity {

}
