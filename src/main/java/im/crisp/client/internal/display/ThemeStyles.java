/*
 * Resolves the chat's style and color resources by building resource names from the current theme
 * color and looking them up in the app's resources. getThemeColor reads the color from the session
 * settings, and both the style getters and the color getters on ThemeColor derive their names from
 * its key. Every lookup needs the context from Crisp.getContext and yields 0 without it or when
 * the named resource does not exist.
 */
package im.crisp.client.internal.display;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import androidx.annotation.ColorInt;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.Crisp;
import im.crisp.client.internal.incoming.Settings;
import im.crisp.client.internal.store.Session;

import java.util.Locale;

public final class ThemeStyles {

    /**
     * Resolves the style named "CrispTheme.Dialog." plus the theme key with its first letter
     * upper-cased, e.g. BLUE_GREY's key "bluegrey" gives "CrispTheme.Dialog.Bluegrey"; returns 0
     * when there is no context or no such style.
     */
    public static int getDialogStyle() {
        Context context = Crisp.getContext();
        if (context == null) {
            return 0;
        }

        ThemeColor themeColor = ThemeColor.getThemeColor();
        String themeResourceName = "CrispTheme.Dialog." + themeColor.getKey().substring(0, 1).toUpperCase(Locale.ROOT) + themeColor.getKey().substring(1);

        Resources resources = context.getResources();
        return resources.getIdentifier(themeResourceName, "style", context.getPackageName());
    }

    /**
     * Same naming as getDialogStyle with the "CrispTheme.NoActionBar." prefix, e.g. DEFAULT gives
     * "CrispTheme.NoActionBar.Blue".
     */
    public static int getNoActionBarStyle() {
        Context context = Crisp.getContext();
        if (context == null) {
            return 0;
        }

        ThemeColor themeColor = ThemeColor.getThemeColor();
        String themeResourceName = "CrispTheme.NoActionBar." + themeColor.getKey().substring(0, 1).toUpperCase(Locale.ROOT) + themeColor.getKey().substring(1);

        Resources resources = context.getResources();
        return resources.getIdentifier(themeResourceName, "style", context.getPackageName());
    }

    /**
     * Theme colors, each mapped to the key of its color resources.
     */
    public enum ThemeColor {
        /**
         * DEFAULT shares the key "blue" with BLUE, so both resolve to the same styles and colors;
         * the annotation names are what Gson reads from the settings.
         */
        @SerializedName("default")
        DEFAULT("blue"),
        @SerializedName("amber")
        AMBER("amber"),
        @SerializedName("black")
        BLACK("black"),
        @SerializedName("blue")
        BLUE("blue"),
        @SerializedName("blue_grey")
        BLUE_GREY("bluegrey"),
        @SerializedName("light_blue")
        LIGHT_GLUE("lightblue"),
        @SerializedName("brown")
        BROWN("brown"),
        @SerializedName("cyan")
        CYAN("cyan"),
        @SerializedName("green")
        GREEN("green"),
        @SerializedName("light_green")
        LIGHT_GREEN("lightgreen"),
        @SerializedName("grey")
        GREY("grey"),
        @SerializedName("indigo")
        INDIGO("indigo"),
        @SerializedName("orange")
        ORANGE("orange"),
        @SerializedName("deep_orange")
        DEEP_ORANGE("deeporange"),
        @SerializedName("pink")
        PINK("pink"),
        @SerializedName("purple")
        PURPLE("purple"),
        @SerializedName("deep_purple")
        DEEP_PURPLE("deeppurple"),
        @SerializedName("red")
        RED("red"),
        @SerializedName("teal")
        TEAL("teal");


        /**
         * Color resource names are built as THEME + key + suffix, e.g.
         * "crisp_theme_teal_shade700".
         */
        private static final String THEME = "crisp_theme_";
        private static final String REGULAR = "_regular";
        private static final String SHADE_600 = "_shade600";
        private static final String SHADE_700 = "_shade700";
        private static final String SHADE_800 = "_shade800";
        private static final String SHADE_900 = "_shade900";

        private final String key;

        ThemeColor(String key) {
            this.key = key;
        }


        /**
         * Add alpha to a {@link Color} defined as an {@link ColorInt int}
         *
         * @param color The {@link ColorInt}
         * @param alpha Alpha between 0 and 1
         *
         * @return An {@link ColorInt} including the alpha
         */
        @ColorInt
        public static int addAlpha(@ColorInt int color, float alpha) {
            // Alpha is scaled from 0..1 to 0..255 and rounded, e.g. 0.5 gives 128; the input's own
            // alpha is dropped and only its red, green and blue are kept.
            return Color.argb(
                Math.round(alpha * 255),
                Color.red(color),
                Color.green(color),
                Color.blue(color)
            );
        }

        /**
         * Looks up a color resource by name in the app's package; returns 0, which as a color int
         * is fully transparent, when there is no context or no such resource.
         */
        @ColorInt
        private int getColor(String colorName) {
            Context context = Crisp.getContext();
            if (context == null) {
                return 0;
            }

            Resources resources = context.getResources();
            int colorId = resources.getIdentifier(colorName, "color", context.getPackageName());
            if (colorId != 0) {
                return resources.getColor(colorId);
            }

            return 0;
        }

        /**
         * Takes the color from the current session's settings, and falls back to DEFAULT when
         * there is no session or it has no settings yet.
         */
        public static ThemeColor getThemeColor() {
            Session session = Session.getInstance();
            if (session != null) {
                Settings settings = session.getSettings();
                if (settings != null) {
                    return settings.theme.color;
                }
            }

            return DEFAULT;
        }

        public final String getKey() {
            return key;
        }

        @ColorInt
        public final int getRegular() {
            return getColor(THEME + key + REGULAR);
        }

        @ColorInt
        public final int getShade600() {
            return getColor(THEME + key + SHADE_600);
        }

        @ColorInt
        public final int getShade700() {
            return getColor(THEME + key + SHADE_700);
        }

        @ColorInt
        public final int getShade800() {
            return getColor(THEME + key + SHADE_800);
        }

        @ColorInt
        public final int getShade900() {
            return getColor(THEME + key + SHADE_900);
        }
    }
}
