package org.fenlador.carguide.activities;

// SKELETON: to be written by its issue.
public class CalculateActivity extends BaseActivity {
    public static final String KEY_DEFAULT_CALCULATOR = "default_calculator";

    public org.fenlador.carguide.views.CarsFontTextView getInputIndicator() { return null; }

    public android.content.Intent getIntentForCalculator(int callerId) { return null; }

    public void updatedCalculationsFromFragment(org.fenlador.carguide.activities.fragments.CalculatorFragment fragment, int callerId) { }

    public void updateCalculate(String monthly, String total) { }

    public void showToolTipDialog(org.fenlador.carguide.views.CalculatorInputTypes type) { }
}
