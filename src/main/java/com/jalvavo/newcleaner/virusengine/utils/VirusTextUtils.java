/*
 * Resolves threat description texts. getDescription maps a "desc_" key to a string resource.
 * getDescriptions builds such keys from Type numbers through ScanLabelUtils and joins the texts
 * with newlines.
 */
package com.jalvavo.newcleaner.virusengine.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jalvavo.newcleaner.R;

import java.util.List;

/**
 * Description texts of threats, by the description key the cloud sends (VirusDesc) or by Type.
 */
public class VirusTextUtils {

    /**
     * The text for a known key; any other non-empty key is taken as the text itself, and no key
     * gives the general text.
     */
    public static String getDescription(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return context.getString(R.string.virus_desc_default);
        }
        switch (key) {
            case "desc_trojan":
                return context.getString(R.string.virus_desc_trojan);
            case "desc_adware":
                return context.getString(R.string.virus_desc_adware);
            case "desc_spyware":
                return context.getString(R.string.virus_desc_spyware);
            case "desc_riskware":
                return context.getString(R.string.virus_desc_riskware);
            default:
                // An unlisted key is returned unchanged, so a key the cloud sends that has no case
                // here is shown word for word.
                return key;
        }
    }

    /**
     * Gives exactly what getDescription gives for the same key.
     */
    public static String getDescriptionByKey(Context context, String key) {
        return getDescription(context, key);
    }

    /** The descriptions of the given Types, one a line. */
    public static String getDescriptions(Context context, List<Integer> types) {
        StringBuilder builder = new StringBuilder();
        for (Integer type : types) {
            // A newline goes only between items, so an empty list gives "".
            if (builder.length() > 0) {
                builder.append('\n');
            }
            // Types [1, 7] give "desc_adware" and "desc_trojan", which become two lines. Type
            // -10000 gives "desc_safe", which has no case, so the literal "desc_safe" is appended.
            builder.append(getDescription(context, "desc_" + ScanLabelUtils.getTypeKey(type)));
        }
        return builder.toString();
    }
}
