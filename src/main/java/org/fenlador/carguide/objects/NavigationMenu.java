/*
 * Describes each entry of a navigation menu, where each constant is either a group header or a
 * selectable item, and every property is worked out per constant by a switch over resources
 * fetched through the application context. A renderer can read the title, icon, color, text size
 * and paddings to build a row. It checks isVisible and isEnabled to decide whether the row is
 * shown and whether it reacts to taps. It calls applyText for entries whose hasSelfTextWorkaround
 * is true, because those style their own text. Visibility reads live login and subscription state,
 * so it can change between calls.
 */
package org.fenlador.carguide.objects;

import android.content.res.Resources;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;
import org.fenlador.carguide.billing.CarPurchase;
import org.fenlador.carguide.utils.CarTypefaces;
import org.fenlador.carguide.views.CarsFontTextView;
import org.fenlador.carlogin.CRUserHelper;

public enum NavigationMenu {
    GROUP_EMPTY,
    ITEM_RESEARCH_CAR,
    ITEM_BUYING_GUIDE,
    ITEM_PRICE_YOUR_CAR,
    ITEM_CALCULATORS,
    ITEM_SAVED_CALCULATIONS,
    ITEM_BUILD_AND_BUY,
    GROUP_ABOUT,
    ITEM_HOW_WE_TEST,
    ITEM_PRIVACY_POLICY,
    ITEM_EULA,
    GROUP_SETTINGS,
    ITEM_MANAGE_SUBSCRIPTIONS,
    ITEM_COPYRIGHT;

    /**
     * Exactly the three GROUP_ constants count as groups, and isEnabled relies on this to make
     * every header non-clickable.
     */
    public boolean isGroup(){
        return this.equals(NavigationMenu.GROUP_ABOUT) || this.equals(NavigationMenu.GROUP_EMPTY) || this.equals(NavigationMenu.GROUP_SETTINGS);
    }

    /**
     * Resolves a localized string on every call, so the result follows the current configuration.
     * GROUP_EMPTY falls to the default branch and gets an empty title, which gives a header row
     * with no text.
     */
    public String getTitle(){
        switch(this){
            case GROUP_ABOUT:
                return CarBuyerApplication.getContext().getResources().getString(R.string.nav_about);
            case ITEM_RESEARCH_CAR:
                return CarBuyerApplication.getContext().getResources().getString(R.string.nav_research_car);
            case ITEM_BUYING_GUIDE:
                return CarBuyerApplication.getContext().getResources().getString(R.string.nav_buying_guide);
            case ITEM_HOW_WE_TEST:
                return CarBuyerApplication.getContext().getResources().getString(R.string.nav_how_we_test);
            case ITEM_PRIVACY_POLICY:
                return CarBuyerApplication.getContext().getResources().getString(R.string.nav_privacy_policy);
            case ITEM_EULA:
                return CarBuyerApplication.getContext().getResources().getString(R.string.nav_eula);
            case GROUP_SETTINGS:
                return CarBuyerApplication.getContext().getResources().getString(R.string.nav_settings);
            case ITEM_MANAGE_SUBSCRIPTIONS:
                return CarBuyerApplication.getContext().getResources().getString(R.string.nav_manage_subs);
            case ITEM_PRICE_YOUR_CAR:
                return CarBuyerApplication.getContext().getString(R.string.nav_price_car);
            case ITEM_CALCULATORS:
                return CarBuyerApplication.getContext().getString(R.string.nav_calculators);
            case ITEM_SAVED_CALCULATIONS:
                return CarBuyerApplication.getContext().getString(R.string.nav_saved_calculations);
            case ITEM_BUILD_AND_BUY:
                return CarBuyerApplication.getContext().getString(R.string.nav_build_and_buy);
            case ITEM_COPYRIGHT:
                // Fills the format string with the app version name and then the build year, in
                // that order.
                return CarBuyerApplication.getContext().getString(R.string.copyright_scheme, CarBuyerApplication.getVersionName(), CarBuyerApplication.getBuildYear());
            default:
                return "";
        }
    }

    public int getIconResource(){
        switch(this){
            case ITEM_RESEARCH_CAR:
                return R.drawable.ic_ratings;
            case ITEM_BUYING_GUIDE:
                return R.drawable.ic_buying_guide;
            case ITEM_PRICE_YOUR_CAR:
                return R.drawable.ic_pricing;
            case ITEM_CALCULATORS:
                return R.drawable.ic_calc;
            case ITEM_SAVED_CALCULATIONS:
                return R.drawable.ic_saved;
            case ITEM_BUILD_AND_BUY:
                return R.drawable.ic_trucar;
            default:
                return 0;
        }
    }

    /**
     * ITEM_BUILD_AND_BUY and ITEM_COPYRIGHT are not listed, so they get black from the default
     * branch.
     */
    public int getTextColor(){
        Resources res = CarBuyerApplication.getContext().getResources();
        switch (this) {
            case GROUP_EMPTY:
            case GROUP_SETTINGS:
            case GROUP_ABOUT:
                return res.getColor(R.color.cars_nav_group_text);
            case ITEM_RESEARCH_CAR:
            case ITEM_BUYING_GUIDE:
            case ITEM_SAVED_CALCULATIONS:
            case ITEM_PRICE_YOUR_CAR:
            case ITEM_CALCULATORS:
                return res.getColor(R.color.cars_nav_item_text);
            case ITEM_HOW_WE_TEST:
            case ITEM_PRIVACY_POLICY:
            case ITEM_EULA:
            case ITEM_MANAGE_SUBSCRIPTIONS:
                return res.getColor(R.color.cars_nav_about_item_text);
            default:
                return res.getColor(android.R.color.black);
        }
    }

    /**
     * Converts a pixel dimension back to density-independent units so that applyText can pass it
     * as an SP size. For example, a 24px dimension on a density 1.5 screen gives 16, while 25px
     * gives 16.67, which the int cast truncates to 16.
     */
    public int getTextSize(){
        Resources res = CarBuyerApplication.getContext().getResources();
        float pixelDensity = res.getDisplayMetrics().density;
        switch(this){
            case GROUP_ABOUT:
            case GROUP_SETTINGS:
            case GROUP_EMPTY:
                return (int) (res.getDimension(R.dimen.cars_nav_group_item_text_size) / pixelDensity);
            case ITEM_RESEARCH_CAR:
            case ITEM_BUYING_GUIDE:
            case ITEM_PRICE_YOUR_CAR:
            case ITEM_CALCULATORS:
            case ITEM_SAVED_CALCULATIONS:
            case ITEM_BUILD_AND_BUY:
                return (int) (res.getDimension(R.dimen.cars_nav_item_text_size) / pixelDensity);
            case ITEM_COPYRIGHT:
                return (int) (res.getDimension(R.dimen.cars_nav_copyright_text_size) / pixelDensity);
            default:
                return (int) (res.getDimensionPixelSize(R.dimen.cars_nav_about_item_text_size) / pixelDensity);
        }
    }

    /**
     * Every constant gets four zeros, in left, top, right, bottom order.
     */
    public int[] getTotalItemPaddings(){
        switch(this){
            case ITEM_COPYRIGHT:
            default:
                return new int[]{0,0,0,0};
        }
    }

    /**
     * Offsets are in pixels, ordered left, top, right, bottom in the same way applyText adds them
     * to the existing padding. Only the bottom entry is ever nonzero.
     */
    public int[] getTextPaddings(){
        Resources res = CarBuyerApplication.getContext().getResources();
        switch(this){
            case ITEM_PRICE_YOUR_CAR:
            case ITEM_CALCULATORS:
                return new int[]{0,0,0,res.getDimensionPixelSize(R.dimen.cars_nav_price_car_item_text_bottom_padding)};
            case ITEM_COPYRIGHT:
                return new int[]{0,0,0,CarBuyerApplication.getContext().getResources().getDimensionPixelSize(R.dimen.cars_nav_copyright_bottom_padding)};
            default:
                return new int[]{0,0,0,0};
        }
    }

    public boolean isVisible(){
        switch(this){
            case ITEM_BUILD_AND_BUY:
                // Build and buy appears only when the feature is not hidden, a user record exists
                // and that user's authorization has not expired.
                return !CarBuyerApplication.hideBuildAndBuyFeature() && CRUserHelper.isUserExist(CarBuyerApplication.getContext()) && !CRUserHelper.isAuthorizationExpired(CarBuyerApplication.getContext());
            case GROUP_SETTINGS:
                // The settings header is shown only while manage subscriptions is shown, so the
                // group never appears without its item.
                return ITEM_MANAGE_SUBSCRIPTIONS.isVisible();
            case ITEM_MANAGE_SUBSCRIPTIONS:
                // A null purchase means there is no subscription, which hides the item.
                CarPurchase purchase = CarBuyerApplication.getSubscriptionPurchase();
                return purchase != null && purchase.isSubscriptionValid();
            default:
                return true;
        }
    }

    public boolean isEnabled(){
        switch(this){
            case ITEM_COPYRIGHT:
                return false;
            default:
                return !isGroup();
        }
    }

    /**
     * True exactly for the two constants that applyText styles itself.
     */
    public boolean hasSelfTextWorkaround(){
        switch(this){
            case ITEM_BUILD_AND_BUY:
            case ITEM_COPYRIGHT:
                return true;
            default:
                return false;
        }
    }

    public TextView applyText(TextView textView){
        switch(this){
            case ITEM_BUILD_AND_BUY:
                // The main and sub text setters need a CarsFontTextView, so any other TextView is
                // returned unchanged.
                if(textView instanceof CarsFontTextView){
                    Resources res = CarBuyerApplication.getContext().getResources();
                    CarsFontTextView carsFontTextView = (CarsFontTextView) textView;
                    carsFontTextView.setMainText(res.getString(R.string.nav_build_and_buy));
                    carsFontTextView.setSubText(res.getString(R.string.nav_build_and_buy_sub_text));
                    carsFontTextView.setMainTextSize(res.getDimensionPixelSize(R.dimen.cars_nav_item_text_size));
                    carsFontTextView.setSubTextSize(res.getDimensionPixelSize(R.dimen.cars_nav_group_item_text_size));
                    // Both spans are placed by searching the combined text produced by setMainText
                    // and setSubText, so they must run after those calls. This color span runs
                    // from the first match of a fixed lowercase substring to the end of the text.
                    carsFontTextView.addCustomSpan(new ForegroundColorSpan(res.getColor(R.color.cars_buildbuy_truecar_text)), carsFontTextView.getText().toString().toLowerCase().indexOf("truecar"), carsFontTextView.getText().toString().length(), 0);
                    // The medium typeface span covers the text between the first occurrences of
                    // two fixed lowercase substrings.
                    carsFontTextView.addCustomSpan(new CustomTypefaceSpan(CarTypefaces.getTypefaceByAssetsPath(CarBuyerApplication.getContext(), R.string.path_typeface_roboto_medium)), carsFontTextView.getText().toString().toLowerCase().indexOf("true"), carsFontTextView.getText().toString().toLowerCase().indexOf("car"), 0);
                    carsFontTextView.setTextColor(this.getTextColor());
                    return carsFontTextView;
                } else {
                    return textView;
                }
            case ITEM_COPYRIGHT:
                // A null view is skipped and returned as null through the fall-through.
                if(textView != null) {
                    textView.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                    textView.setText(this.getTitle());
                    textView.setTextColor(this.getTextColor());
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.getTextSize());
                    // Adds each offset to the padding the view already has instead of replacing
                    // it.
                    textView.setPadding(textView.getPaddingLeft() + this.getTextPaddings()[0], textView.getPaddingTop() + this.getTextPaddings()[1], textView.getPaddingRight() + this.getTextPaddings()[2], textView.getPaddingBottom() + this.getTextPaddings()[3]);
                }
            default:
                return textView;
        }
    }
}
