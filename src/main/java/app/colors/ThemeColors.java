/*
 * Resolves theme attributes into ARGB colors or ColorStateLists through ThemeAttributes, then
 * blends and tests colors with the androidx ColorUtils helpers. Every resolver turns a TypedValue
 * into a color the same way: a nonzero resourceId is loaded through ContextCompat, otherwise the
 * inline data word is the color itself. The "Or" variants and findColor treat an attribute that
 * does not resolve as absent rather than failing. Blending scales the alpha of an overlay color by
 * an intensity and composites the result over a background color.
 */
package app.colors;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.View;

import app.theme.ThemeAttributes;

public class ThemeColors {
    /**
     * Resolves through the view-specific attribute lookup, then hands the TypedValue straight to
     * resolveTypedColor with no null check, unlike the Context-based resolvers.
     */
    public static int resolveViewColor(View view, int attr) {
        TypedValue value = ThemeAttributes.resolveViewAttribute(view, attr);
        return resolveTypedColor(view.getContext(), value);
    }

    /**
     * Uses the view only for its Context, so the lookup goes through the context theme via
     * findColor rather than through ThemeAttributes.resolveViewAttribute as resolveViewColor does.
     */
    public static int resolveViewColorOr(View view, int attr, int fallback) {
        return resolveColorOr(view.getContext(), attr, fallback);
    }

    public static int resolveColorOr(Context context, int attr, int fallback) {
        Integer color = findColor(context, attr);
        return color != null ? color : fallback;
    }

    public static int resolveNamedColor(Context context, int attr, String name) {
        return resolveTypedColor(context, ThemeAttributes.resolveNamedAttribute(context, attr, name));
    }

    public static ColorStateList resolveColorStateList(Context context, int attr) {
        TypedValue value = ThemeAttributes.resolveAttribute(context, attr);
        if (value == null) {
            return null;
        }
        // A resource reference becomes a full state list; an inline color becomes a single-state
        // list, except that a data word of 0 yields null, the same as an attribute that does not
        // resolve.
        return value.resourceId != 0
                ? androidx.core.content.ContextCompat.getColorStateList(context, value.resourceId)
                : (value.data != 0 ? ColorStateList.valueOf(value.data) : null);
    }

    public static ColorStateList resolveColorStateListOr(Context context, int attr, ColorStateList fallback) {
        TypedValue value = ThemeAttributes.resolveAttribute(context, attr);
        ColorStateList color = value != null ? resolveTypedColorStateList(context, value) : null;
        return color != null ? color : fallback;
    }

    public static Integer findColor(Context context, int attr) {
        TypedValue value = ThemeAttributes.resolveAttribute(context, attr);
        return value != null ? resolveTypedColor(context, value) : null;
    }

    /**
     * Example: an alphaColor with alpha 128 at intensity 0.5 gets alpha round(64.0) = 64, keeps
     * its RGB, and is then composited over the background.
     */
    public static int blendColors(int backgroundColor, int alphaColor, float intensity) {
        int alphaValue = Math.round(android.graphics.Color.alpha(alphaColor) * intensity);
        int resolved = androidx.core.graphics.ColorUtils.setAlphaComponent(alphaColor, alphaValue);
        return compositeColors(backgroundColor, resolved);
    }

    public static int blendViewColors(View view, int backgroundAttr, int alphaAttr, float intensity) {
        int background = resolveViewColor(view, backgroundAttr);
        int alphaColor = resolveViewColor(view, alphaAttr);
        return blendColors(background, alphaColor, intensity);
    }

    /**
     * ColorUtils takes the foreground first, so the arguments are swapped here to keep this
     * method's background-first order.
     */
    public static int compositeColors(int backgroundColor, int foregroundColor) {
        return androidx.core.graphics.ColorUtils.compositeColors(foregroundColor, backgroundColor);
    }

    /**
     * A color of 0 is reported as not light without computing luminance; any other color is light
     * when its relative luminance is above 0.5.
     */
    public static boolean isLightColor(int color) {
        return color != 0 && androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5d;
    }

    /**
     * Scales the existing alpha rather than replacing it: a color with alpha 200 and alpha 128
     * gives 200 * 128 / 255 = 100 after integer division.
     */
    public static int withAlpha(int color, int alpha) {
        int baseAlpha = android.graphics.Color.alpha(color);
        int newAlpha = baseAlpha * alpha / 255;
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, newAlpha);
    }

    private static int resolveTypedColor(Context context, TypedValue value) {
        return value.resourceId != 0
                ? androidx.core.content.ContextCompat.getColor(context, value.resourceId)
                : value.data;
    }

    private static ColorStateList resolveTypedColorStateList(Context context, TypedValue value) {
        return value.resourceId != 0
                ? androidx.core.content.ContextCompat.getColorStateList(context, value.resourceId)
                : ColorStateList.valueOf(value.data);
    }
}
