/*
 * Maps lower-cased font family and style names to font files under the assets folder "fonts/",
 * loading each Typeface once and caching it by file name. getFont tries the "family_style" key
 * first and then the bare family, while getDefaultFont picks the family from the provider flags.
 * All state is static and shared by every caller.
 */
package com.lormevio.d3.android.common.util;

import android.content.Context;
import android.graphics.Typeface;

import com.alroto.android.util.AppLogger;

import java.util.HashMap;

public class FontFactory {
    private static final String TAG = FontFactory.class.getName();

    /**
     * Keys are a family, or a family and style joined by "_"; several keys share one file, such as
     * the regular and medium avenir entries.
     */
    private static HashMap<String, String> fontHashMap = new HashMap<String, String>();

    static {
        fontHashMap.put("helvetica", "HelveticaNeue-Roman.otf");
        fontHashMap.put("helvetica_light", "HelveticaNeueLTStd-Lt.otf");
        fontHashMap.put("helvetica_regular", "HelveticaNeue-Roman.otf");
        fontHashMap.put("helvetica_medium", "HelveticaNeueLTStd-Md.otf");
        fontHashMap.put("helvetica_bold", "HelveticaNeueLTStd-Bd.otf");
        fontHashMap.put("helvetica_thin", "HelveticaNeueLTStd-Th.otf");
        fontHashMap.put("helvetica_ultralight", "HelveticaNeueLTStd-UltLt.otf");
        fontHashMap.put("avenir", "AvenirLTPro-Book.ttf");
        fontHashMap.put("avenir_light", "AvenirLTPro-Light.ttf");
        fontHashMap.put("avenir_regular", "AvenirLTPro-Book.ttf");
        fontHashMap.put("avenir_medium", "AvenirLTPro-Book.ttf");
        fontHashMap.put("avenir_bold", "AvenirLTPro-Heavy.ttf");
        fontHashMap.put("chalet_hongkong", "ChaletComprime-HongKongSixty.ttf");
        fontHashMap.put("chalet_cologne", "ChaletComprime-CologneSixty.ttf");
        fontHashMap.put("chalet_milan", "ChaletComprime-MilanSixty.ttf");
    }

    private static HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();
    private static Typeface typeface;
    private static Typeface DEFAULT_TYPEFACE = Typeface.SANS_SERIF;


    public static Typeface getFont(Context context, String font, String style) {
        String fontName = getFontName(context, (font == null) ? "" : font.toLowerCase(),
                (style == null) ? "" : style.toLowerCase());

        // A null font or style returns the sans-serif default with no lookup, even when the family
        // on its own would match.
        if (font == null || style == null){
            typeface = DEFAULT_TYPEFACE;
        }else{
            typeface = loadTypeface(context, fontName);
        }
        return typeface;
    }

    private static String getFontName(Context context, String font, String style) {
        // ("Avenir", "Bold") gives "avenir_bold", which is AvenirLTPro-Heavy.ttf. ("avenir",
        // "italic") finds no "avenir_italic" and falls back to "avenir", which is
        // AvenirLTPro-Book.ttf. An unknown family returns null.
        String fontName = fontHashMap.get(font + "_" + style);
        if (null == fontName) {
            fontName = fontHashMap.get(font);
        }

        return fontName;
    }

    private static Typeface loadTypeface(Context context, String fontName){
        Typeface typeface = null;
        try {
            typeface = fontCache.get(fontName);
            // Successful loads are cached, but the SANS_SERIF fallback is not, so a name that
            // fails is tried again on every call.
            if (null == typeface) {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
                fontCache.put(fontName, typeface);
            }
        } catch (Exception ex) {
            AppLogger.w(TAG, "Unable to load typeface ( " + fontName + " ) " + ex);
            typeface = Typeface.SANS_SERIF;
        }

        return typeface;
    }

    /**
     * An unrecognized provider, or any exception thrown while loading, leaves the sans-serif
     * default.
     */
    public static Typeface getDefaultFont(Context context, String style){
        Typeface typeFace = DEFAULT_TYPEFACE;

        try{
            if (Providers.isEncore()) {
                // Providers are tested in this order, and the first match decides the family; a
                // null style still yields the default through getFont.
                typeFace = FontFactory.getFont(context, "avenir", style); // Build Encore specific fonts
            }else if(Providers.isStarz()){
                typeFace = FontFactory.getFont(context, "helvetica", style); // Build Starz specific fonts
            }else if (Providers.isMovieplex()) {
                typeFace = FontFactory.getFont(context, "helvetica",style); // Build Movieplex specific fonts
            }
        }catch (Exception e){
        }

        return typeFace;
    }
}
