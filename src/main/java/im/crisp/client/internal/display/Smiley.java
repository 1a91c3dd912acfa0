/*
 * Turns text emoticons such as ":)" or "<3" in a string into inline images, and maps each smiley
 * to its serialized name, its drawable and its text form. getSmiledString runs each smiley's
 * precompiled pattern over the text in getList order, gets that smiley's bitmap through
 * getDrawable and getDrawableResId, and spans it over each emoticon found. Drawables are looked up
 * by name in the app's resources using the context from Crisp.getContext, so without a context no
 * images are produced. toText gives back one text spelling per smiley.
 */
package im.crisp.client.internal.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import im.crisp.client.Crisp;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to handle smiley objects and convert text to smileyfied string.
 */
public enum Smiley {

    /**
     * The annotation name is the value Gson reads and writes for the constant, while the
     * constructor argument is the key used to find its drawable; for the hyphenated names they
     * differ, e.g. "big-smile" maps to the key "bigsmile".
     */
    @SerializedName("angry")
    ANGRY("angry"),
    @SerializedName("blushing")
    BLUSHING("blushing"),
    @SerializedName("confused")
    CONFUSED("confused"),
    @SerializedName("cool")
    COOL("cool"),
    @SerializedName("crying")
    CRYING("crying"),
    @SerializedName("embarrased")
    EMBARRASED("embarrased"),
    @SerializedName("heart")
    HEART("heart"),
    @SerializedName("laughing")
    LAUGHING("laughing"),
    @SerializedName("sad")
    SAD("sad"),
    @SerializedName("sick")
    SICK("sick"),
    @SerializedName("big-smile")
    BIG_SMILE("bigsmile"),
    @SerializedName("small-smile")
    SMALL_SMILE("smallsmile"),
    @SerializedName("surprised")
    SURPRISED("surprised"),
    @SerializedName("thumbs-up")
    THUMBS_UP("thumbsup"),
    @SerializedName("tongue")
    TONGUE("tongue"),
    @SerializedName("winking")
    WINKING("winking");

    /**
     * Every pattern has three groups: group 1 is start of text, whitespace or "(", group 2 is the
     * emoticon itself, and group 3 is end of text, whitespace or ")"; only group 2 gets an image.
     * The optional "-" nose and "=" eyes mean ":@", ":-@" and "=@" all match.
     */
    private static final Pattern REGEX_ANGRY = Pattern.compile("(^|\\s|\\()((?:=|:)(?:-)?@)($|\\s|\\))");
    private static final Pattern REGEX_BLUSHING = Pattern.compile("(^|\\s|\\()((?:=|:)(?:-)?\\$)($|\\s|\\))");
    private static final Pattern REGEX_CONFUSED = Pattern.compile("(^|\\s|\\()(x(?:-)?\\))($|\\s|\\))");
    private static final Pattern REGEX_COOL = Pattern.compile("(^|\\s|\\()(8(?:-)?\\))($|\\s|\\))");
    private static final Pattern REGEX_CRYING = Pattern.compile("(^|\\s|\\()((?:=|:)(?:'|’)(?:-)?\\()($|\\s|\\))");
    private static final Pattern REGEX_EMBARRASED = Pattern.compile("(^|\\s|\\()((?:=|:)(?:-)?\\/)($|\\s|\\))");
    private static final Pattern REGEX_HEART = Pattern.compile("(^|\\s|\\()(<3)($|\\s|\\))");
    private static final Pattern REGEX_LAUGHING = Pattern.compile("(^|\\s|\\()((?:=|:)(?:-)?(?:'|’)D)($|\\s|\\))");

    /**
     * The mouth may be "(" or "|", so both ":|" and "=-(" count as sad.
     */
    private static final Pattern REGEX_SAD = Pattern.compile("(^|\\s|\\()((?:=|:)(?:-)?(?:\\(|\\|))($|\\s|\\))");
    private static final Pattern REGEX_SICK = Pattern.compile("(^|\\s|\\()((?:=|:)(?:-)?S)($|\\s|\\))");
    private static final Pattern REGEX_BIG_SMILE = Pattern.compile("(^|\\s|\\()((?:=|:)(?:-)?D)($|\\s|\\))");
    private static final Pattern REGEX_SMALL_SMILE = Pattern.compile("(^|\\s|\\()((?:=|:)(?:-)?\\))($|\\s|\\))");
    private static final Pattern REGEX_SURPRISED = Pattern.compile("(^|\\s|\\()((?:=|:)(?:-)?o)($|\\s|\\))");
    private static final Pattern REGEX_THUMBS_UP = Pattern.compile("(^|\\s|\\()(\\+1)($|\\s|\\))");
    private static final Pattern REGEX_TONGUE = Pattern.compile("(^|\\s|\\()((?:=|:)(?:-)?P)($|\\s|\\))");
    private static final Pattern REGEX_WINKING = Pattern.compile("(^|\\s|\\()(;(?:-)?\\))($|\\s|\\))");

    /**
     * Sizes are in dp and are converted to pixels by getDrawable; LARGE is used when a smiley
     * makes up the whole text.
     */
    public enum SmileySize {

        SMALL(16),
        LARGE(32);

        private final int size;

        SmileySize(int size) {
            this.size = size;
        }
    }

    /**
     * Fixed order in which getSmiledString tries the patterns; it differs from declaration order,
     * with SMALL_SMILE before BIG_SMILE and THUMBS_UP before SURPRISED.
     */
    public static List<Smiley> getList() {
        return Arrays.asList(ANGRY, BLUSHING, CONFUSED, COOL, CRYING, EMBARRASED, HEART,
            LAUGHING, SAD, SICK, SMALL_SMILE, BIG_SMILE, THUMBS_UP, SURPRISED, TONGUE, WINKING);
    }

    /**
     * Get a smileyfied {@link SpannableStringBuilder} from the specified string.
     *
     * @param string the string to smileyfy.
     *
     * @return a smileyfied {@link SpannableStringBuilder} from the specified string.
     */
    @NonNull
    public static SpannableStringBuilder getSmiledString(@NonNull String string) {
        // Spans are set on a builder holding the same characters as the input; with no context
        // this plain builder is returned.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(string);
        Context context = Crisp.getContext();
        if (context == null)
            return spannableStringBuilder;

        // Each pattern runs over the original string rather than the builder; the indexes still
        // line up because spans never add or remove characters.
        for (Smiley smiley : getList()) {
            // Decoded at most once per smiley per call and reused for all its matches.
            Bitmap drawableBitmap = null;
            Pattern pattern = smiley.getRegex();
            Matcher matches = pattern.matcher(string);
            int from = 0;

            while (matches.find(from)) {
                // group() includes the boundary characters, so the whole-text check below holds
                // for ":)" (match length 2, string length 2) and also for " :)" (both length 3).
                String matchedString = matches.group();
                int matchLength = matchedString.length();
                // Group 2 covers only the emoticon: in "hi :-) there" it runs from 3 to 6.
                int matchStart = matches.start(2);
                int matchEnd = matches.end(2);
                // The next find may start at the space that ended this match
                from = matchEnd;
                // A string made of a single smiley gets the large size
                if (drawableBitmap == null) {
                    // The size is decided by the first match only, since later matches reuse this
                    // bitmap.
                    drawableBitmap = smiley.getDrawable(
                        matchLength == string.length()
                            ? SmileySize.LARGE
                            : SmileySize.SMALL
                    );
                }

                // If the drawable is missing or cannot be decoded, the emoticon stays as plain
                // text.
                if (drawableBitmap != null) {
                    spannableStringBuilder.setSpan(
                        new ImageSpan(context, drawableBitmap),
                        matchStart,
                        matchEnd,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                    );
                }
            }
        }

        return spannableStringBuilder;
    }

    private final String key;

    Smiley(String key) {
        this.key = key;
    }

    /**
     * Loads the drawable named by getDrawableResId and scales it to a square of the given dp size
     * converted to pixels, e.g. LARGE gives 32 dp on each side; returns null with no context, no
     * such resource, or a failed decode.
     */
    @Nullable
    public final Bitmap getDrawable(SmileySize size) {
        Context context = Crisp.getContext();
        if (context == null)
            return null;
        int smileyId = this.getDrawableResId();
        Bitmap smiley = null;
        if (smileyId != 0) {
            smiley = BitmapFactory.decodeResource(context.getResources(), smileyId);
            if (smiley != null) {
                smiley = Bitmap.createScaledBitmap(smiley, (int) DimensionUtils.dpToPx(size.size), (int) DimensionUtils.dpToPx(size.size), false);
            }
        }

        return smiley;
    }

    /**
     * Resolves the drawable named "crisp_smiley_" plus the key in the app's package at runtime,
     * e.g. THUMBS_UP looks up "crisp_smiley_thumbsup"; getIdentifier gives 0 when no such resource
     * exists, the same value returned here when there is no context.
     */
    public final int getDrawableResId() {
        Context context = Crisp.getContext();
        if (context == null)
            return 0;
        String smileyName = "crisp_smiley_" + this.key;
        return context.getResources().getIdentifier(smileyName, "drawable", context.getPackageName());
    }

    /**
     * Maps each constant to its precompiled pattern, so the patterns are compiled once with the
     * class rather than on every call.
     */
    public final Pattern getRegex() {
        switch (this) {
        case ANGRY:
            return REGEX_ANGRY;
        case BLUSHING:
            return REGEX_BLUSHING;
        case CONFUSED:
            return REGEX_CONFUSED;
        case COOL:
            return REGEX_COOL;
        case CRYING:
            return REGEX_CRYING;
        case EMBARRASED:
            return REGEX_EMBARRASED;
        case HEART:
            return REGEX_HEART;
        case LAUGHING:
            return REGEX_LAUGHING;
        case SAD:
            return REGEX_SAD;
        case SICK:
            return REGEX_SICK;
        case BIG_SMILE:
            return REGEX_BIG_SMILE;
        case SMALL_SMILE:
            return REGEX_SMALL_SMILE;
        case SURPRISED:
            return REGEX_SURPRISED;
        case THUMBS_UP:
            return REGEX_THUMBS_UP;
        case TONGUE:
            return REGEX_TONGUE;
        case WINKING:
            return REGEX_WINKING;
        }

        return null;
    }

    /**
     * Canonical spelling of each smiley, which is one of the forms its pattern accepts; e.g. "=-)"
     * is recognized as SMALL_SMILE but is written back as ":)".
     */
    public final String toText() {
        switch (this) {
        case ANGRY:
            return ":@";
        case BLUSHING:
            return ":$";
        case CONFUSED:
            return "x)";
        case COOL:
            return "8)";
        case CRYING:
            return ":'(";
        case EMBARRASED:
            return ":/";
        case HEART:
            return "<3";
        case LAUGHING:
            return ":'D";
        case SAD:
            return ":(";
        case SICK:
            return ":S";
        case BIG_SMILE:
            return ":D";
        case SMALL_SMILE:
            return ":)";
        case SURPRISED:
            return ":o";
        case THUMBS_UP:
            return "+1";
        case TONGUE:
            return ":P";
        case WINKING:
            return ";)";
        }

        return "";
    }
}
