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

	/**
	 * This constructor skips initTypeface, so multiline stays false and maxLength stays 0 rather
	 * than -1.
	 */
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

	private void initTypeface(Context context, AttributeSet attrs, int defStyle) {
		if (isInEditMode()) {
			return;
		}

		// Typeface comes from the CarsFontTextView attributes at index 0; when none resolves, the
		// default typeface stays.
		Typeface typeface = CarTypefaces.getTypefaceByAssetsPath(context, attrs,
				R.styleable.CarsFontTextView, 0);
		if (typeface != null) {
			setTypeface(typeface);
		}

		TypedArray ta = getContext().obtainStyledAttributes(
				attrs, R.styleable.CarsFontTextView, defStyle, 0);

		// Index 4 of CarsFontTextView is read as the multiline flag, defaulting to false.
		mMultiline = ta.getBoolean(4, false);
        // Reads android:maxLength straight from the XML attributes; -1 means it was not set. This
        // dereferences attrs, so it relies on XML inflation.
        mMaxLength = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", -1);

		// TypedArray must be recycled after use; later reads from ta are not allowed.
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
