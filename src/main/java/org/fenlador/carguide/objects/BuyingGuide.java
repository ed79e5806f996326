/*
 * Lists the buying guides and maps each one to six resource ids: title, state name, hero image,
 * icon, HTML string and short description. The static block fills mValuesHash once, at class load,
 * for every constant. Every accessor reads through getValue. String accessors resolve the id
 * through the application context. When no id is stored they return an empty string, or the
 * literal "null" for the state name. Image accessors return the raw drawable id without resolving
 * it.
 */
package org.fenlador.carguide.objects;

import java.util.HashMap;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;

public enum BuyingGuide {
    LOAN,
    LEASE_VS_LOAN,
    PRICE,
    TRADE_IN,
    QUOTES,
    CLOSING_FEE,
    DOS_DONTS,
    USED_CAR_SHOP,
    ASK_RIGHT_QUESTIONS,
    INSPECTING_USED_CAR;

    /**
     * Keys of each per-guide map; every case in getValuesHash stores all six.
     */
    private static final String KEY_VALUE_TITLE = "value_title";
    private static final String KEY_VALUE_SITECATALYST_STATE = "value_sitecatalyst_state";
    private static final String KEY_VALUE_HERO_IMAGE = "value_hero_image";
    private static final String KEY_VALUE_ICON_IMAGE = "value_icon_image";
    private static final String KEY_VALUE_HTML = "value_html";
    private static final String KEY_VALUE_SHORT_DESCRIPTION = "value_short_desc";

    /**
     * Must stay declared above the static block: static initializers run in text order, so moving
     * it below would leave the map null when the block calls put.
     */
    private static HashMap<BuyingGuide, HashMap<String, Integer>> mValuesHash = new HashMap<>();

    static {
        // Enum constants are created before any other static initializer, so values() already
        // holds all ten here.
        for(BuyingGuide guide: values()) {
            mValuesHash.put(guide, getValuesHash(guide));
        }
    }

    /**
     * Returns true for every guide; no constant overrides it.
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * Gives the literal string "null", not a null reference, when no id is stored, so callers
     * always receive a usable string.
     */
    public String getSiteCatalystStateName() {
        if (getValue(KEY_VALUE_SITECATALYST_STATE) != 0) {
            return CarBuyerApplication.getContext().getResources().getString(getValue(KEY_VALUE_SITECATALYST_STATE));
        } else {
            return "null";
        }
    }

    public String getGuideTitle() {
        if (getValue(KEY_VALUE_TITLE) != 0) {
            return CarBuyerApplication.getContext().getResources().getString(getValue(KEY_VALUE_TITLE));
        } else {
            return "";
        }
    }

    public String getGuideShortDescription() {
        if (getValue(KEY_VALUE_SHORT_DESCRIPTION) != 0) {
            return CarBuyerApplication.getContext().getResources().getString(getValue(KEY_VALUE_SHORT_DESCRIPTION));
        } else {
            return "";
        }
    }

    /**
     * Raw drawable id, or 0 when none is stored; it is not checked against resources here.
     */
    public int getGuideIconResourceId() {
        return getValue(KEY_VALUE_ICON_IMAGE);
    }

    public String getHtml() {
        if (getValue(KEY_VALUE_HTML) != 0) {
            return CarBuyerApplication.getContext().getResources().getString(getValue(KEY_VALUE_HTML));
        } else {
            return "";
        }
    }

    public int getHeroImageResourceID() {
        return getValue(KEY_VALUE_HERO_IMAGE);
    }

    /**
     * The guard covers a missing or null map, and either case yields 0. A map that exists but
     * lacks the key would give null, and unboxing it would throw. That cannot happen while every
     * case stores all six keys.
     */
    private int getValue(String KEY_VALUE_NAME) {
        return mValuesHash.containsKey(this) && mValuesHash.get(this) != null ? mValuesHash.get(this).get(KEY_VALUE_NAME) : 0;
    }

    /**
     * Builds the six resource ids for one guide. Each case must put all six keys, because getValue
     * unboxes whatever get returns.
     */
    private static HashMap<String, Integer> getValuesHash(BuyingGuide guide) {
        HashMap<String, Integer> resultMap = new HashMap<>();

        switch (guide) {
            case LOAN:
                resultMap.put(KEY_VALUE_TITLE, R.string.title_guide_loan);
                resultMap.put(KEY_VALUE_SITECATALYST_STATE, R.string.sitecatalyst_guide_loan);
                resultMap.put(KEY_VALUE_HERO_IMAGE, R.drawable.img_hero_loan);
                resultMap.put(KEY_VALUE_ICON_IMAGE, R.drawable.feature_1_loan);
                resultMap.put(KEY_VALUE_HTML, R.string.path_guide_loan);
                resultMap.put(KEY_VALUE_SHORT_DESCRIPTION, R.string.short_guide_loan);
                break;
            case LEASE_VS_LOAN:
                resultMap.put(KEY_VALUE_TITLE, R.string.title_guide_lease_vs_loan);
                resultMap.put(KEY_VALUE_SITECATALYST_STATE, R.string.sitecatalyst_guide_lease_vs_loan);
                resultMap.put(KEY_VALUE_HERO_IMAGE, R.drawable.img_hero_lease_loan);
                resultMap.put(KEY_VALUE_ICON_IMAGE, R.drawable.feature_2_lease_loan);
                resultMap.put(KEY_VALUE_HTML, R.string.path_guide_lease_loan);
                resultMap.put(KEY_VALUE_SHORT_DESCRIPTION, R.string.short_guide_lease_vs_loan);
                break;
            case PRICE:
                resultMap.put(KEY_VALUE_TITLE, R.string.title_guide_price);
                resultMap.put(KEY_VALUE_SITECATALYST_STATE, R.string.sitecatalyst_guide_price);
                resultMap.put(KEY_VALUE_HERO_IMAGE, R.drawable.img_hero_price);
                resultMap.put(KEY_VALUE_ICON_IMAGE, R.drawable.feature_3_price);
                resultMap.put(KEY_VALUE_HTML, R.string.path_guide_price);
                resultMap.put(KEY_VALUE_SHORT_DESCRIPTION, R.string.short_guide_price);
                break;
            case TRADE_IN:
                resultMap.put(KEY_VALUE_TITLE, R.string.title_guide_trade_in);
                resultMap.put(KEY_VALUE_SITECATALYST_STATE, R.string.sitecatalyst_guide_trade_in);
                resultMap.put(KEY_VALUE_HERO_IMAGE, R.drawable.img_hero_tradein);
                resultMap.put(KEY_VALUE_ICON_IMAGE, R.drawable.feature_4_trade_in);
                resultMap.put(KEY_VALUE_HTML, R.string.path_guide_trade_in);
                resultMap.put(KEY_VALUE_SHORT_DESCRIPTION, R.string.short_guide_trade_in);
                break;
            case QUOTES:
                resultMap.put(KEY_VALUE_TITLE, R.string.title_guide_quotes);
                resultMap.put(KEY_VALUE_SITECATALYST_STATE, R.string.sitecatalyst_guide_quotes);
                resultMap.put(KEY_VALUE_HERO_IMAGE, R.drawable.img_hero_quotes);
                resultMap.put(KEY_VALUE_ICON_IMAGE, R.drawable.feature_5_quotes);
                resultMap.put(KEY_VALUE_HTML, R.string.path_guide_quotes);
                resultMap.put(KEY_VALUE_SHORT_DESCRIPTION, R.string.short_guide_quotes);
                break;
            case CLOSING_FEE:
                resultMap.put(KEY_VALUE_TITLE, R.string.title_guide_closing_fee);
                resultMap.put(KEY_VALUE_SITECATALYST_STATE, R.string.sitecatalyst_guide_closing_fee);
                resultMap.put(KEY_VALUE_HERO_IMAGE, R.drawable.img_hero_fees);
                resultMap.put(KEY_VALUE_ICON_IMAGE, R.drawable.feature_6_fees);
                resultMap.put(KEY_VALUE_HTML, R.string.path_guide_fees);
                resultMap.put(KEY_VALUE_SHORT_DESCRIPTION, R.string.short_guide_closing_fee);
                break;
            case DOS_DONTS:
                resultMap.put(KEY_VALUE_TITLE, R.string.title_guide_dos_donts);
                resultMap.put(KEY_VALUE_SITECATALYST_STATE, R.string.sitecatalyst_guide_dos_donts);
                resultMap.put(KEY_VALUE_HERO_IMAGE, R.drawable.img_hero_dos_donts);
                resultMap.put(KEY_VALUE_ICON_IMAGE, R.drawable.feature_7_dos_donts);
                resultMap.put(KEY_VALUE_HTML, R.string.path_guide_dos_donts);
                resultMap.put(KEY_VALUE_SHORT_DESCRIPTION, R.string.short_guide_dos_donts);
                break;
            case USED_CAR_SHOP:
                resultMap.put(KEY_VALUE_TITLE, R.string.title_guide_used_car_shop);
                resultMap.put(KEY_VALUE_SITECATALYST_STATE, R.string.sitecatalyst_guide_used_car_shop);
                resultMap.put(KEY_VALUE_HERO_IMAGE, R.drawable.img_hero_used_shopping);
                resultMap.put(KEY_VALUE_ICON_IMAGE, R.drawable.feature_8_shopping);
                resultMap.put(KEY_VALUE_HTML, R.string.path_guide_used_car_shop);
                resultMap.put(KEY_VALUE_SHORT_DESCRIPTION, R.string.short_guide_used_car_shop);
                break;
            case ASK_RIGHT_QUESTIONS:
                resultMap.put(KEY_VALUE_TITLE, R.string.title_guide_ask_right_questions);
                resultMap.put(KEY_VALUE_SITECATALYST_STATE, R.string.sitecatalyst_guide_ask_right_questions);
                resultMap.put(KEY_VALUE_HERO_IMAGE, R.drawable.img_hero_used_questions);
                resultMap.put(KEY_VALUE_ICON_IMAGE, R.drawable.feature_9_questions);
                resultMap.put(KEY_VALUE_HTML, R.string.path_guide_ask_right_questions);
                resultMap.put(KEY_VALUE_SHORT_DESCRIPTION, R.string.short_guide_ask_right_questions);
                break;
            case INSPECTING_USED_CAR:
                resultMap.put(KEY_VALUE_TITLE, R.string.title_guide_inspecting_used_car);
                resultMap.put(KEY_VALUE_SITECATALYST_STATE, R.string.sitecatalyst_guide_inspecting_used_car);
                resultMap.put(KEY_VALUE_HERO_IMAGE, R.drawable.img_hero_used_inspection);
                resultMap.put(KEY_VALUE_ICON_IMAGE, R.drawable.feature_10_inspection);
                resultMap.put(KEY_VALUE_HTML, R.string.path_guide_inspecting_used_car);
                resultMap.put(KEY_VALUE_SHORT_DESCRIPTION, R.string.short_guide_inspecting_used_car);
                break;
            // Reached only by a constant with no case. The null map is stored as is, and getValue
            // then reports 0 for every key of that guide.
            default:
                return null;
        }
        return resultMap;
    }
}
