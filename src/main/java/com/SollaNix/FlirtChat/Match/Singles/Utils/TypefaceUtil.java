/*
 * Swaps one of Typeface's static default fonts for a font from assets through reflection, so text
 * drawn with that default afterwards uses the asset.
 */
package com.SollaNix.FlirtChat.Match.Singles.Utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class TypefaceUtil {

    /** Replaces the Typeface static field named staticTypefaceFieldName (e.g. "SERIF") with the asset font. */
    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            // A wrong field name or asset throws and is only printed, leaving the old font in
            // place.
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, font);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
