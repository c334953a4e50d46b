/*
 * Read-only text label with the same font selection as the edit text widget. The constructors that
 * take attributes pull language and style from the AATextView styleable, store them in the public
 * fields, then call applyFont. applyFont turns the pair into a font asset name and passes it to
 * TypefaceCache.load. The one-argument constructor calls applyFont with both fields unset.
 */
package com.melledex.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ellatro.indown.R;
import app.receiver.TypefaceCache;

public class AATextView extends AppCompatTextView {

    public AATextView(Context context) {
        super(context);
        applyFont();
    }

    public AATextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.AATextView, 0, 0);
        // The fields are declared below the constructors, but they have no initializers, so they
        // keep the values assigned here after construction.
        language = attributes.getString(R.styleable.AATextView_language);
        style = attributes.getString(R.styleable.AATextView_style);
        applyFont();
        attributes.recycle();
    }

    public AATextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // defStyle is passed as the default style attribute, so a theme-level style can supply
        // language and style when the XML leaves them out.
        TypedArray attributes = context.obtainStyledAttributes(attrs,
                R.styleable.AATextView, defStyle, 0);
        language = attributes.getString(R.styleable.AATextView_language);
        style = attributes.getString(R.styleable.AATextView_style);
        applyFont();
        attributes.recycle();
    }

    public String language;
    public String style;

    // Unknown language or style values leave the current typeface untouched.
    public final void applyFont() {
        // Returns early in the layout editor so the preview does not load font assets.
        if (isInEditMode()) return;
        Context context = this.getContext();
        if (language != null && language.equals("pe")) {
            // With "pe", a null style defaults to yekan_medium.ttf. A non-null style other than
            // the seven listed names changes nothing.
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
            // The "en" branch knows only bold and light, and a missing style falls back to
            // roboto_light.ttf. For example, style "medium" leaves the font as it was.
            if (style != null) {
                if ("bold".equals(style)) {
                    setTypeface(TypefaceCache.load(context, "roboto_bold.ttf"));
                } else if ("light".equals(style)) {
                    setTypeface(TypefaceCache.load(context, "roboto_light.ttf"));
                }
            } else
                setTypeface(TypefaceCache.load(context, "roboto_light.ttf"));
        } else if (language == null) {
            setTypeface(TypefaceCache.load(context, "yekan_medium.ttf"));
        }
    }
}
