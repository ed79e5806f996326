/*
 * Keeps app settings in one private preferences file: renewal-alert flags, a config-info
 * timestamp, a cached VRVideoInfo and two Gson JSON lists of SavedCalculation split by type.
 * Calculation calls map the type to a key through calculationsKeyForType and then do a
 * read-modify-write of the whole list through getSavedCalculationsByType and saveCalculations.
 * Renewal values use apply, which writes in the background; the other writes use commit, which
 * writes synchronously.
 */
package org.fenlador.carguide.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.objects.SavedCalculation;
import org.fenlador.carguide.objects.VRVideoInfo;
import org.joda.time.DateTime;

public class SharedPreferencesHelper {
    private static final String CONF_INFO_DATE = "cofInfoUpdateDate";
    public static final String CALCULATIONS_LOAN = "loanCalculations";
    public static final String CALCULATIONS_LEASE = "leaseCalculations";
    public static final String VR_VIDEO_INFO = "vrVideoInfoFile";
    public static final String RENEWAL_ALERT_TIME = "renewalAlertTime";
    public static final String RENEWAL_ALERT_NEVER_SHOW_AGAIN = "neverShowAgain";

    /**
     * Every instance opens the same named file, so separate instances see each other's writes.
     */
    private final SharedPreferences mSharedPreferences =
            CarBuyerApplication.getContext().getSharedPreferences("org.fenlador.pref", Context.MODE_PRIVATE);

    private SharedPreferencesHelper() {
    }

    /**
     * Returns a new helper on each call; the helper holds nothing beyond the preferences handle.
     */
    public static SharedPreferencesHelper getInstance() {
        return new SharedPreferencesHelper();
    }

    public long renewalAlertTime() {
        // Returns -1 until an alert time has been stored.
        return mSharedPreferences.getLong(RENEWAL_ALERT_TIME, -1);
    }

    public void setRenewalAlertTime(long time) {
        mSharedPreferences.edit().putLong(RENEWAL_ALERT_TIME, time).apply();
    }

    public boolean neverShowAgain() {
        return mSharedPreferences.getBoolean(RENEWAL_ALERT_NEVER_SHOW_AGAIN, false);
    }

    public void setNeverShowAgain() {
        // No method here clears this flag, so once set it stays true.
        mSharedPreferences.edit().putBoolean(RENEWAL_ALERT_NEVER_SHOW_AGAIN, true).apply();
    }

    public boolean saveCalculation(SavedCalculation calculation) {
        // An unknown type yields an empty list here, and saveCalculations then returns false
        // without writing.
        List<SavedCalculation> calculations = getSavedCalculationsByType(calculation.getCalculationType());
        //add new one to the top
        calculations.remove(calculation);
        // List.remove uses equals, so saving an equal calculation again leaves a single copy, now
        // at index 0.
        calculations.add(0, calculation);
        return saveCalculations(calculations, calculation.getCalculationType());
    }

    /**
     * Main list of saved calculations
     * sorted : New car loan from top, New car lease below
     */
    public List<SavedCalculation> getSavedCalculations() {
        // Loan entries come first, then lease entries, each in stored order, which saveCalculation
        // keeps newest first.
        final List<SavedCalculation> calculations = new ArrayList<>();
        final List<SavedCalculation> loanCalculations = getSavedCalculationsByType(SavedCalculation.TYPE_CALCULATION_LOAN);
        final List<SavedCalculation> leaseCalculations = getSavedCalculationsByType(SavedCalculation.TYPE_CALCULATION_LEASE);
        if (loanCalculations != null && !loanCalculations.isEmpty()) {
            calculations.addAll(loanCalculations);
        }

        if (leaseCalculations != null && !leaseCalculations.isEmpty()) {
            calculations.addAll(leaseCalculations);
        }
        return calculations;
    }

    private boolean saveCalculations(List<SavedCalculation> calculations, int calculationType) {
        Gson gson = new GsonBuilder().create();
        if (calculationsKeyForType(calculationType) == null) {
            return false;
        }
        // The TypeToken gives Gson the generic list type so each element is written as a
        // SavedCalculation.
        final String json = gson.toJson(calculations, new TypeToken<List<SavedCalculation>>() {}.getType());
        return mSharedPreferences.edit().putString(calculationsKeyForType(calculationType), json).commit();
    }

    private List<SavedCalculation> getSavedCalculationsByType(int calculationType) {
        Gson gson = new GsonBuilder().create();
        if (calculationsKeyForType(calculationType) == null) {
            return new ArrayList<SavedCalculation>();
        }
        // The default "[]" makes a missing key parse to an empty list instead of null.
        final String json = mSharedPreferences.getString(calculationsKeyForType(calculationType), "[]");
        return gson.fromJson(json, new TypeToken<List<SavedCalculation>>() {}.getType());
    }


    public boolean isSavedCalculationExist(SavedCalculation calculation) {
        final List<SavedCalculation> savedCalculations = getSavedCalculationsByType(calculation.getCalculationType());
        return savedCalculations.contains(calculation);
    }

    public boolean deleteCalculation(SavedCalculation calculation) {
        if (calculationsKeyForType(calculation.getCalculationType()) == null) {
            return false;
        }
        final List<SavedCalculation> calculations = getSavedCalculationsByType(calculation.getCalculationType());
        calculations.remove(calculation);
        return saveCalculations(calculations, calculation.getCalculationType());
    }

    /**
     * Returns null for any type other than loan or lease; callers treat null as unsupported and
     * skip storage.
     */
    private String calculationsKeyForType(int calculationType) {
        switch (calculationType) {
            case SavedCalculation.TYPE_CALCULATION_LOAN:
                return CALCULATIONS_LOAN;
            case SavedCalculation.TYPE_CALCULATION_LEASE:
                return CALCULATIONS_LEASE;
            default:
                return null;
        }
    }

    public VRVideoInfo getVrVideoInfoFile() {
        // Returns null when nothing is cached, so callers can tell an empty cache from stored
        // data.
        if (!mSharedPreferences.contains(VR_VIDEO_INFO)) {
            return null;
        }
        return new Gson().fromJson(mSharedPreferences.getString(VR_VIDEO_INFO, ""), new TypeToken<VRVideoInfo>() {}.getType());
    }

    public void saveVrVideoInfoFile(VRVideoInfo info) {
        if (info == null) {
            return;
        }
        // This stamps the caller's own object with the save time in milliseconds before
        // serializing it.
        info.mLastTimeUpdated = DateTime.now().getMillis();
        final String json = new Gson().toJson(info, new TypeToken<VRVideoInfo>() {}.getType());
        if (json == null || json.isEmpty()) {
            return;
        }
        mSharedPreferences.edit().putString(VR_VIDEO_INFO, json).commit();
    }

    public void deleteConfInfo() {
        mSharedPreferences.edit().remove(CONF_INFO_DATE).commit();
    }

    public DateTime getConfInfoDate() {
        final long millis = mSharedPreferences.getLong(CONF_INFO_DATE, 0);
        // Zero is the default for an absent key, so a missing or deleted date reads back as null.
        return millis == 0 ? null : new DateTime(millis);
    }

    public void updateConfInfoDate() {
        mSharedPreferences.edit().putLong(CONF_INFO_DATE, DateTime.now().getMillis()).commit();
    }

}
