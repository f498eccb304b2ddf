/*
 * Supplies font names for display and turns a chosen name into a Typeface. The constructor fixes
 * the name-to-file table and a list of its names. getTypeface loads each font from the assets
 * "fonts/" folder on first request and caches it. Any empty name or load failure yields the
 * platform default typeface.
 */
package com.teldanix.videomaster.data;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontProvider {

    private static final String DEFAULT_FONT_NAME = "UNI" ;
    private final Resources resources;
    /**
     * Cache of fonts already loaded, keyed by display name; it fills only as names are requested.
     */
    private final Map<String, Typeface> typefaces;
    /**
     * Maps display name to file name under the assets "fonts/" folder.
     */
    private final Map<String, String> fontNameToTypefaceFile;
    private final List<String> fontNames;


    /**
     * Returns the live table, so changes made by a caller also affect later getTypeface lookups.
     */
    public Map<String, String> getMapFont() {
        return fontNameToTypefaceFile;
    }

    public FontProvider(Resources rs) {
        this.resources = rs;
        this.typefaces = new HashMap<>();
        this.fontNameToTypefaceFile = new HashMap<>();

        this.fontNameToTypefaceFile.put("UTM French Vanilla", "UTM French Vanilla.ttf");
        this.fontNameToTypefaceFile.put("UTM Futura Extra", "UTM Futura Extra.ttf");
        this.fontNameToTypefaceFile.put("UTM Gill Sans_Con", "UTM Gill Sans_Con.ttf");
        this.fontNameToTypefaceFile.put("UTM Gloria", "UTM Gloria.ttf");
        this.fontNameToTypefaceFile.put("UTM God's WordBold", "UTM God's WordBold.ttf");
        this.fontNameToTypefaceFile.put("UTM Gradoo", "UTM Gradoo.ttf");
        this.fontNameToTypefaceFile.put("UTM Guanine", "UTM Guanine.ttf");
        this.fontNameToTypefaceFile.put("UTM Habano", "UTM Habano.ttf");
        this.fontNameToTypefaceFile.put("UTM Hanzel", "UTM Hanzel.ttf");
        this.fontNameToTypefaceFile.put("UTM Helve", "UTM Helve.ttf");
        this.fontNameToTypefaceFile.put("UTM Impact", "UTM Impact.ttf");
        this.fontNameToTypefaceFile.put("UTM Iron Gothic", "UTM Iron Gothic.ttf");
        this.fontNameToTypefaceFile.put("UTM IsadoraBold", "UTM IsadoraBold.ttf");
        this.fontNameToTypefaceFile.put("UTM IsadoraR", "UTM IsadoraR.ttf");
        this.fontNameToTypefaceFile.put("UTM Kabel KT", "UTM Kabel KT.ttf");
        this.fontNameToTypefaceFile.put("UTM Karate", "UTM Karate.ttf");
        this.fontNameToTypefaceFile.put("UTM Kona KT", "UTM Kona KT.ttf");
        this.fontNameToTypefaceFile.put("UTM Libel KT", "UTM Libel KT.ttf");
        this.fontNameToTypefaceFile.put("UTM LinotypeZapfino KT", "UTM LinotypeZapfino KT.ttf");
        this.fontNameToTypefaceFile.put("UTM Loko", "UTM Loko.ttf");
        this.fontNameToTypefaceFile.put("UTM Mabella", "UTM Mabella.ttf");
        this.fontNameToTypefaceFile.put("UTM Magnesium", "UTM Magnesium.ttf");
        this.fontNameToTypefaceFile.put("UTM Marlboro", "UTM Marlboro.ttf");
        this.fontNameToTypefaceFile.put("UTM Micra", "UTM Micra.ttf");
        this.fontNameToTypefaceFile.put("UTM Mobifone KT", "UTM Mobifone KT.ttf");
        this.fontNameToTypefaceFile.put("UTM Mother", "UTM Mother.ttf");
        this.fontNameToTypefaceFile.put("UTM Neo Sans Intel", "UTM Neo Sans Intel.ttf");
        this.fontNameToTypefaceFile.put("UTM Nokia", "UTM Nokia.ttf");
        // Names are taken from HashMap key order, so the list is neither alphabetical nor in the
        // order of the puts above.
        this.fontNames = new ArrayList<>(this.fontNameToTypefaceFile.keySet());
    }

    /**
     * For example, the first call with "UTM Nokia" loads "fonts/UTM Nokia.ttf" and stores it, and
     * later calls return the cached object. A null or empty name returns Typeface.DEFAULT without
     * touching the cache.
     */
    public Typeface getTypeface(@Nullable String fontName) {
        Typeface typeface;

        if (TextUtils.isEmpty(fontName)) {
            typeface = Typeface.DEFAULT;
        } else {
            try {
                // load lazily from assets and cache
                if(typefaces.get(fontName)==null) {

                    // Nothing is cached when loading throws, so a failing name is tried again on
                    // each call.
                    typefaces.put(fontName, Typeface.createFromAsset(this.resources.getAssets(), "fonts/" + this.fontNameToTypefaceFile.get(fontName)));
                }
                typeface=typefaces.get(fontName)!=null?typefaces.get(fontName): Typeface.DEFAULT;
            }catch (Exception e){
                e.printStackTrace();
                typeface=Typeface.DEFAULT;
            }
        }

        return typeface;
    }

    /**
     * Returns the internal list, not a copy.
     */
    public List<String> getFontNames() {
        return this.fontNames;
    }

    public String getDefaultFontName() {
        return DEFAULT_FONT_NAME;
    }

}
