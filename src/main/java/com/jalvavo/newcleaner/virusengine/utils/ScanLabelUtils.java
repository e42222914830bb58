/*
 * Maps threat data to a kind key, and the key to a localized label. getTypeKey reads the cloud's
 * Type number, getTypeKeyByVirusName searches the name text, and getTypeLabel turns either key
 * into a string resource. VirusTextUtils builds its "desc_" keys from these same constants.
 */
package com.jalvavo.newcleaner.virusengine.utils;

import android.content.Context;

import com.jalvavo.newcleaner.R;

import java.util.Locale;

/**
 * Threat kinds: the cloud's Type number or the virus name give a key, the key gives the label.
 */
public class ScanLabelUtils {
    public static final String SAFE = "safe";
    public static final String TROJAN = "trojan";
    public static final String ADWARE = "adware";
    public static final String SPYWARE = "spyware";
    public static final String RISKWARE = "riskware";

    /** -10000 is safe; 1 adware, 2 spyware, 3 riskware; any other number a trojan. */
    public static String getTypeKey(int type) {
        // Any unlisted number, for example 0 or 7, falls to the default and yields trojan.
        switch (type) {
            case -10000:
                return SAFE;
            case 1:
                return ADWARE;
            case 2:
                return SPYWARE;
            case 3:
                return RISKWARE;
            default:
                return TROJAN;
        }
    }

    /** A name without a known kind in it (e.g. "Android/Fakeinst.A") counts as a trojan; none is safe. */
    public static String getTypeKeyByVirusName(String virusName) {
        if (virusName == null || virusName.isEmpty()) {
            return SAFE;
        }
        // Locale.US keeps lowercasing the same on every device, including Turkish locales, where
        // "I" would otherwise not become "i".
        String name = virusName.toLowerCase(Locale.US);
        // The checks run in order, so a name that matches several kinds gets the first one:
        // "Adware.Spy" becomes adware.
        if (name.contains(ADWARE)) {
            return ADWARE;
        }
        // Matching "spy" alone catches "Spyware" as well as shorter names such as "Spy.Agent".
        if (name.contains("spy")) {
            return SPYWARE;
        }
        if (name.contains(RISKWARE) || name.contains("pup")) {
            return RISKWARE;
        }
        return TROJAN;
    }

    public static String getTypeLabel(Context context, String typeKey) {
        int id;
        if (ADWARE.equals(typeKey)) {
            id = R.string.virus_type_adware;
        } else if (SPYWARE.equals(typeKey)) {
            id = R.string.virus_type_spyware;
        } else if (RISKWARE.equals(typeKey)) {
            id = R.string.virus_type_riskware;
        } else if (TROJAN.equals(typeKey)) {
            id = R.string.virus_type_trojan;
        } else {
            // Any other key, including null and SAFE, gets the safe label.
            id = R.string.virus_type_safe;
        }
        return context.getString(id);
    }
}
