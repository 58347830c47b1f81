/*
 * Returns the Typeface for an asset path. The first request creates it, and later requests get the
 * same object from a static map that this code never clears.
 */
package fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from assets, each loaded once.
 */
public class FontCache {
    private static final Map<String, Typeface> cache = new HashMap<>();

    public static Typeface get(Context context, String assetPath) {
        Typeface typeface = cache.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            cache.put(assetPath, typeface);
        }
        return typeface;
    }
}
