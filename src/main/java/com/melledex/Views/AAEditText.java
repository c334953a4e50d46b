/*
 * Text input whose typeface comes from two XML attributes, language and style, read through the
 * AATextView styleable in the constructors that take attributes. Each constructor stores them in
 * the public fields and then calls applyFont, which maps the pair to a font asset name and applies
 * what TypefaceCache.load returns. The fields must be set before that call. Assigning them later
 * shows no change until applyFont runs again.
 */
package com.melledex.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.ellatro.indown.R;
import app.receiver.TypefaceCache;

public class AAEditText extends AppCompatEditText {

    /**
     * Only "pe", "en" or null select a font; any other value keeps the font the superclass set.
     */
    public String language;
    public String style;

    /**
     * No attributes are read here, so language and style are still null and applyFont falls
     * through to the yekan_medium.ttf default.
     */
    public AAEditText(Context context) {
        super(context);
        applyFont();
    }
    public AAEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reuses the AATextView styleable, so both widgets accept the same language and style
        // attributes.
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.AATextView, 0, 0);
        language = attributes.getString(R.styleable.AATextView_language);

        style = attributes.getString(R.styleable.AATextView_style);
        applyFont();
        // Recycled only after both strings are read, because a TypedArray cannot be read once
        // recycled.
        attributes.recycle();
    }

    public AAEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.AATextView, defStyle, 0);
        language = attributes.getString(R.styleable.AATextView_language);

        style = attributes.getString(R.styleable.AATextView_style);
        applyFont();
        attributes.recycle();
    }


    // Unknown language or style values leave the current typeface untouched.
    public final void applyFont() {
        // Skips font asset loading in the layout editor preview, where the widget keeps its
        // default typeface.
        if (isInEditMode()) return;
        Context context = this.getContext();
        if (language != null && language.equals("pe")) {
            if (style != null) {
                if ("bold".equals(style)) {
                    setTypeface(TypefaceCache.load(context, "yekan_bold.ttf"));
                } else if ("light".equals(style)) {
                    setTypeface(TypefaceCache.load(context, "yekan_light.ttf"));
                } else if ("medium".equals(style)) {
                    setTypeface(TypefaceCache.load(context, "yekan_medium.ttf"));
                } else if ("lightfa".equals(style)) {
                    setTypeface(TypefaceCache.load(context, "yekan_light_fa.ttf"));
                } else if ("mediumfa".equals(style)) {
                    setTypeface(TypefaceCache.load(context, "yekan_medium_fa.ttf"));
                } else if ("boldfa".equals(style)) {
                    setTypeface(TypefaceCache.load(context, "yekan_bold_fa.ttf"));
                } else if ("sansbold".equals(style)) {
                    setTypeface(TypefaceCache.load(context, "sans_bold.ttf"));
                }
            } else {
                setTypeface(TypefaceCache.load(context, "yekan_medium.ttf"));
            }
        } else if (language != null && language.equals("en")) {
            if (style != null) {
                if ("bold".equals(style)) {
                    setTypeface(TypefaceCache.load(context, "roboto_bold.ttf"));
                } else if ("light".equals(style)) {
                    setTypeface(TypefaceCache.load(context, "roboto_light.ttf"));
                }
            } else
                setTypeface(TypefaceCache.load(context, "roboto_light.ttf"));
        } else if (language == null) {
            // A style without a language is ignored: style "bold" with no language still yields
            // yekan_medium.ttf, not a bold face.
            setTypeface(TypefaceCache.load(context, "yekan_medium.ttf"));
        }
    }
}
