package org.fenlador.carguide.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.fenlador.carguide.R;
import org.fenlador.carguide.objects.CustomTypefaceSpan;
import org.fenlador.carguide.utils.CarTypefaces;

/**
 * Button that shows a sized main line and an optional coloured subline under it, plus
 * caller-added character spans; it reads the CarsFontTextView attributes.
 */
public class CarsFontButton extends Button {

	private String mMainText;
	private String mSubText;
	private int mMainTextSize = 18;
	private int mSubTextSize = 12;
	private int mSubTextColor;
	private boolean mDisplaySubText = true;
	private Set<HashMap<String, Object>> mCustomSpans;
	private Typeface mMainTypeFace;
	private Typeface mSubTypeface;
	private String mDefaultText;

	public CarsFontButton(Context context) {
		this(context, null);
	}

	public CarsFontButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public CarsFontButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initTypeface(context, attrs);
		init(attrs, defStyle);
		updateText();
	}

	private void init(AttributeSet attrs, int defStyle) {
		final TypedArray a = getContext().obtainStyledAttributes(
				attrs, R.styleable.CarsFontTextView, defStyle, 0);

		// Without a main text the button shows its plain text.
		mMainText = a.getString(1);
		mMainTextSize = a.getDimensionPixelSize(2, mMainTextSize);

		mSubText = a.getString(5);
		mSubTextSize = a.getDimensionPixelSize(7, mSubTextSize);

		mSubTextColor = a.getColor(6,
				getResources().getColor(R.color.cars_home_subscription_note_text));

		a.recycle();
	}

	private void updateText() {
		// The current text is kept as a fallback for when no main text is set.
		mDefaultText = getText().toString();
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if (mMainText != null && !mMainText.isEmpty()) {
			SpannableString span;
			span = new SpannableString(mMainText);
			span.setSpan(new AbsoluteSizeSpan(mMainTextSize),
					0, span.length(), 0);
			if (mMainTypeFace != null) {
				span.setSpan(new CustomTypefaceSpan(mMainTypeFace), 0, span.length(), 0);
			}
			ssb.append(span);

			if (mSubText != null && !mSubText.isEmpty() && mDisplaySubText) {
				ssb.append("\n");
				span = new SpannableString(mSubText);
				span.setSpan(new AbsoluteSizeSpan(mSubTextSize),
						0, span.length(), 0);
				span.setSpan(new ForegroundColorSpan(mSubTextColor),
						0, span.length(), 0);
				if (mSubTypeface != null) {
					span.setSpan(new CustomTypefaceSpan(mSubTypeface), 0, span.length(), 0);
				}
				ssb.append(span);
			}
		}

		modifyWithCustomSpans(ssb);

		if (ssb.length() > 0) {
			setText(ssb, BufferType.SPANNABLE);
		} else {
			setText(mDefaultText);
		}
	}

	private void modifyWithCustomSpans(SpannableStringBuilder ssb) {
		if (mCustomSpans == null || mCustomSpans.isEmpty()) {
			return;
		}
		// With no main text the spans are set on the plain text, so their offsets refer to it.
		if (ssb.length() <= 0 && !mDefaultText.isEmpty()) {
			ssb.append(mDefaultText);
		}
		for (HashMap<String,Object> p : mCustomSpans) {
			ssb.setSpan(p.get("what"), (int) p.get("start"),
					(int) p.get("end"), (int) p.get("flags"));
		}
	}

	/**
	 * Anything other than a CharacterStyle is ignored.
	 */
	public void addCustomSpan(Object what, int start, int end, int flags) {
		if (! (what instanceof CharacterStyle)) {
			return;
		}
		if (mCustomSpans == null) {
			mCustomSpans = new HashSet<>();
		}
		HashMap<String, Object> span = new HashMap<>();
		span.put("what", what);
		span.put("start", start);
		span.put("end", end);
		span.put("flags", flags);
		mCustomSpans.add(span);
		updateText();
	}

	public void toggleSubText(boolean setOn) {
		this.mDisplaySubText = setOn;
		updateText();
	}

	private void initTypeface(Context context, AttributeSet attrs) {
		if (isInEditMode()) {
			return;
		}

		Typeface typeface = CarTypefaces.getTypefaceByAssetsPath(context, attrs,
				R.styleable.CarsFontTextView, 0);
		if (typeface != null) {
			setTypeface(typeface);
		}

		mMainTypeFace = CarTypefaces.getTypefaceByAssetsPath(context, attrs,
				R.styleable.CarsFontTextView, 3);
		mSubTypeface = CarTypefaces.getTypefaceByAssetsPath(context, attrs,
				R.styleable.CarsFontTextView, 8);
	}

}
