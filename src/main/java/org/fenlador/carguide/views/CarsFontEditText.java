/*
 * Text field that applies a font from layout attributes and records two declared settings, a
 * multiline flag and the android maxLength value, which callers read back through the getters.
 * These are read once at construction, except in the one-argument constructor, which skips
 * reading, so a field built in code keeps the default font, false and 0.
 */
package org.fenlador.carguide.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import org.fenlador.carguide.R;
import org.fenlador.carguide.utils.CarTypefaces;

public class CarsFontEditText extends EditText {
	private boolean mMultiline;

	private int mMaxLength;

	public CarsFontEditText(Context context) {
		super(context, null);
	}

	public CarsFontEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTypeface(context, attrs, 0);
	}

	public CarsFontEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTypeface(context, attrs, defStyle);
	}

	/**
	 * In the layout editor preview nothing is read, so the getters return false and 0.
	 */
	private void initTypeface(Context context, AttributeSet attrs, int defStyle) {
		if (isInEditMode()) {
			return;
		}

		// When no typeface resolves, the default typeface stays.
		Typeface typeface = CarTypefaces.getTypefaceByAssetsPath(context, attrs,
				R.styleable.CarsFontTextView, R.styleable.CarsFontTextView_cftv_typeface);
		if (typeface != null) {
			setTypeface(typeface);
		}

		TypedArray ta = getContext().obtainStyledAttributes(
				attrs, R.styleable.CarsFontTextView, defStyle, 0);

		mMultiline = ta.getBoolean(R.styleable.CarsFontTextView_cftv_multiline, false);
        // Read from the raw attribute set rather than the styled array, so it yields -1 when the
        // tag declares no maxLength, and a value that comes only from a style is not seen.
        mMaxLength = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", -1);

		ta.recycle();
	}

	public void setCustomTypeface(Typeface typeface) {
		if (typeface != null) {
			setTypeface(typeface);
		}
	}

	public boolean isMultiline() {
		return mMultiline;
	}

	public int getMaxLength() {
		return mMaxLength;
	}
}
