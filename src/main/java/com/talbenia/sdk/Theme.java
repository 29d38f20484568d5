/*
 * Resolves a custom view's attribute values from up to two TypedArrays: the layout's own and, when
 * the self attribute names a style, that style's. Each getter asks source() which array to read,
 * so layout values win and the style fills gaps. Callers must call recycle() when done, since both
 * arrays come from obtainStyledAttributes. Static helpers read single theme attributes and build
 * search highlights.
 */
package com.talbenia.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;

import java.util.Locale;

/**
 * Reads a view's XML attributes for one styleable. The styleable's self-named attribute (at
 * selfIndex) may name a style; that style supplies every value the layout leaves unset.
 */
public class Theme {

    private final Context context;
    private final TypedArray attributes;
    private final TypedArray style;

    public Theme(Context context, AttributeSet attrs, int defStyleAttr, int[] styleable, int selfIndex) {
        this.context = context;
        this.attributes = context.obtainStyledAttributes(attrs, styleable, defStyleAttr, 0);
        int styleId = attributes.getResourceId(selfIndex, 0);
        // A resource id of 0 means no style was named; style stays null and source() always falls
        // back to attributes.
        this.style = styleId == 0 ? null : context.obtainStyledAttributes(styleId, styleable);
    }

    /**
     * There is something to read: an attribute set or a default style attribute.
     */
    public static boolean available(AttributeSet attrs, int defStyleAttr) {
        return attrs != null || defStyleAttr != 0;
    }

    private TypedArray source(int index) {
        // Example: the layout sets bannerGravity but not bannerColor and names a style;
        // bannerGravity is read from attributes, bannerColor from style. With no style, attributes
        // is read even when unset, so the getter's default applies.
        return attributes.hasValue(index) || style == null ? attributes : style;
    }

    public boolean hasValue(int index) {
        return source(index).hasValue(index);
    }

    public String getString(int index) {
        return source(index).getString(index);
    }

    public String getString(int index, String defValue) {
        String value = getString(index);
        return value == null ? defValue : value;
    }

    public int getInt(int index, int defValue) {
        return source(index).getInt(index, defValue);
    }

    public int getInteger(int index, int defValue) {
        return source(index).getInteger(index, defValue);
    }

    public int getColor(int index, int defValue) {
        return source(index).getColor(index, defValue);
    }

    public int getResourceId(int index, int defValue) {
        return source(index).getResourceId(index, defValue);
    }

    /**
     * The array resource that the attribute names.
     */
    public TypedArray obtainTypedArray(int index, int defValue) {
        // defValue is itself a resource id passed on to obtainTypedArray; the returned array is
        // the caller's to recycle.
        return context.getResources().obtainTypedArray(getResourceId(index, defValue));
    }

    public void recycle() {
        attributes.recycle();
        if (style != null) {
            style.recycle();
        }
    }

    public static TypedValue getAttribute(Context context, int attr) {
        TypedValue value = new TypedValue();
        // resolveRefs true follows references, so value holds the final resource rather than an
        // attribute that points at it.
        context.getTheme().resolveAttribute(attr, value, true);
        return value;
    }

    public static Drawable getDrawable(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        Drawable drawable = array.getDrawable(0);
        array.recycle();
        return drawable;
    }

    private static int getColor(Context context, int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        // Gives 0, which is transparent, when the theme does not define the attribute.
        int color = array.getColor(0, 0);
        array.recycle();
        return color;
    }

    public static int getColorTheme(Context context) {
        return getColor(context, android.R.attr.colorBackground);
    }

    public static int getColorText(Context context) {
        return getColor(context, android.R.attr.textColorPrimary);
    }

    public static int getColorAccent(Context context) {
        return getColor(context, android.R.attr.colorAccent);
    }

    public static int getColorPrimaryDark(Context context) {
        return getColor(context, android.R.attr.colorPrimaryDark);
    }

    /**
     * The text with every occurrence of each word of filter highlighted in the accent colour,
     * ignoring case.
     */
    public static CharSequence colorTextSearch(Context context, String text, String filter) {
        if (text == null || filter == null) {
            return text;
        }
        SpannableString result = new SpannableString(text);
        String lower = text.toLowerCase(Locale.ROOT);
        // Lower-casing both strings with Locale.ROOT makes the match case-insensitive on any
        // device locale. Trimming and splitting on white space turns "  Big Cat " into the words
        // big and cat.
        for (String word : filter.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            // An empty word starts at -1 and is skipped. The next search starts after each match,
            // so overlaps are not marked: "big bigger" with big spans 0–3 and 4–7, while "aaa"
            // with aa marks only 0–2.
            for (int at = word.isEmpty() ? -1 : lower.indexOf(word); at >= 0; at = lower.indexOf(word, at + word.length())) {
                // Each range gets a new span object, because setting an already attached span
                // again would move it instead of adding one.
                result.setSpan(new BackgroundColorSpan(getColorAccent(context)), at, at + word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }
}
