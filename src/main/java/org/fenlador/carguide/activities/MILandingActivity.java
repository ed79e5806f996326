package org.fenlador.carguide.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.fragments.CalculatorFragment;
import org.fenlador.carguide.helpers.FlurryHelper;
import org.fenlador.carguide.helpers.SiteCatalystHelper;
import org.fenlador.carguide.newapi.models.NewChromeTrim;

/**
 * One trim's pricing: its name, MSRP and invoice price. Started from a calculator, a tap on a
 * price returns the trim and that price (RESULT_OK with CalculatorFragment.KEY_MI_TRIM and
 * KEY_MI_PRICE) through MakesModelsChromeTrimsActivity to the calculator.
 */
public class MILandingActivity extends BaseActivity implements View.OnClickListener {

    public static final String KEY_CHROME_TRIM = CarConstants.PACKAGE_NAME + ".mi_landing.chrome_trim";
    public static final String KEY_STARTED_FROM = CarConstants.PACKAGE_NAME + ".mi_landing.started_from";

    /**
     * The screen the pricing flow was started from.
     */
    public enum StartedFrom {
        NAVIGATION, MAKE_MODEL, LOAN_CALCULATOR, LEASE_CALCULATOR
    }

    private NewChromeTrim mChromeTrim;
    private StartedFrom mStartedFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mMenuEnabled = false;
        mHomeAsUpEnabled = true;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mi_landing);
        setActionBarTitle(R.string.title_mi_landing);

        // The trim is required, as every text and both tracking calls read it.
        mChromeTrim = (NewChromeTrim) getIntent().getSerializableExtra(KEY_CHROME_TRIM);
        mStartedFrom = (StartedFrom) getIntent().getSerializableExtra(KEY_STARTED_FROM);
        // An intent without the extra counts as a start from the navigation.
        if (mStartedFrom == null) {
            mStartedFrom = StartedFrom.NAVIGATION;
        }

        ((TextView) findViewById(R.id.text_mi_trim_name)).setText(mChromeTrim.getMiDisplayName());
        ((TextView) findViewById(R.id.text_mi_msrp_price)).setText(mChromeTrim.getBasePriceString());
        ((TextView) findViewById(R.id.text_mi_invoice_price)).setText(mChromeTrim.getInvoicePriceString());

        // Only the calculator flows make the prices tappable, so onClick never runs for the other
        // starts.
        if (mStartedFrom == StartedFrom.LOAN_CALCULATOR || mStartedFrom == StartedFrom.LEASE_CALCULATOR) {
            findViewById(R.id.linear_mi_msrp).setOnClickListener(this);
            findViewById(R.id.linear_mi_invoice).setOnClickListener(this);
            findViewById(R.id.text_mi_choose_price).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        FlurryHelper.trackMILandingPage(mStartedFrom, mChromeTrim.getMiDisplayName(),
                mChromeTrim.getBasePriceString(), mChromeTrim.getInvoicePriceString());
        // SiteCatalyst gets the model id as a string, while Flurry gets the display name.
        SiteCatalystHelper.trackMiLandingPage(mStartedFrom, String.valueOf(mChromeTrim.getModelId()),
                mChromeTrim.getBasePriceString(), mChromeTrim.getInvoicePriceString());
    }

    /**
     * A price tapped in the calculator flow goes back with its trim.
     */
    @Override
    public void onClick(View view) {
        // The invoice row returns the invoice price; any other tapped view returns the MSRP.
        Intent data = new Intent();
        data.putExtra(CalculatorFragment.KEY_MI_TRIM, mChromeTrim);
        data.putExtra(CalculatorFragment.KEY_MI_PRICE,
                view.getId() == R.id.linear_mi_invoice ? mChromeTrim.getInvoice() : mChromeTrim.getMsrp());
        setResult(RESULT_OK, data);
        finish();
    }
}
