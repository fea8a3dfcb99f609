/*
 * Maps two-letter codes to flag drawable resource ids. The map is filled once when the class
 * loads, and callers look up a code to get the flag to show.
 */
package com.cynovik.smartguide;

import java.util.HashMap;

public final class LocaleCodes {
    /**
     * A code with no entry makes get return null, so callers need a fallback for unlisted codes.
     */
    public static final HashMap localeMap = new HashMap(14);

    static {
        localeMap.put("dk", Integer.valueOf(R.drawable.flag_dk));
        localeMap.put("en", Integer.valueOf(R.drawable.flag_en));
        localeMap.put("de", Integer.valueOf(R.drawable.flag_de));
        localeMap.put("is", Integer.valueOf(R.drawable.flag_is));
        localeMap.put("it", Integer.valueOf(R.drawable.flag_it));
        localeMap.put("fi", Integer.valueOf(R.drawable.flag_fi));
        localeMap.put("fr", Integer.valueOf(R.drawable.flag_fr));
        localeMap.put("jp", Integer.valueOf(R.drawable.flag_jp));
        localeMap.put("no", Integer.valueOf(R.drawable.flag_no));
        localeMap.put("es", Integer.valueOf(R.drawable.flag_es));
        localeMap.put("se", Integer.valueOf(R.drawable.flag_se));
    }
}
