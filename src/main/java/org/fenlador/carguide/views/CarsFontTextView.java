/*
 * Text view that builds its shown text from a main line and an optional sub line below it, each
 * with its own pixel size and optional font, the sub line also with its own colour, then lays
 * caller-registered character spans over the result. The constructor reads the fonts, then the
 * attributes, then composes. Each setter changes one field and recomposes through updateText,
 * which passes the result through modifyWithCustomSpans. The text the view held before composing
 * is kept as a fallback, shown whenever the main text is empty.
 */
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
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.fenlador.carguide.R;
import org.fenlador.carguide.objects.CustomTypefaceSpan;
import org.fenlador.carguide.utils.CarTypefaces;

public class CarsFontTextView extends TextView {

	private String mMainText = "Main text";
	private String mSubText = "(Sub text)";
	private int mMainTextSize = 18;
	private int mSubTextSize = 12;
	private int mSubTextColor;
	private boolean mDisplaySubText = true;
	private Set<HashMap<String, Object>> mCustomSpans;
	private Typeface mMainTypeFace;
	private Typeface mSubTypeface;
	private String mDefaultText;
	private CharSequence mComposedText;

	public CarsFontTextView(Context context) {
		this(context, null);
	}

	public CarsFontTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CarsFontTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initTypeface(context, attrs);
		init(attrs, defStyle);
		updateText();
	}

	private void init(AttributeSet attrs, int defStyle) {
		// Load attributes
		final TypedArray a = getContext().obtainStyledAttributes(
				attrs, R.styleable.CarsFontTextView, defStyle, 0);

		// Absent attributes yield null here and replace the placeholder defaults, so a view
		// without cftv_main_text shows its fallback text.
		mMainText = a.getString(R.styleable.CarsFontTextView_cftv_main_text);
		// The fallback 18 is returned as raw pixels, unscaled, and AbsoluteSizeSpan treats the
		// size as pixels.
		mMainTextSize = a.getDimensionPixelSize(R.styleable.CarsFontTextView_cftv_main_text_size, mMainTextSize);

		mSubText = a.getString(R.styleable.CarsFontTextView_cftv_sub_text);
		mSubTextSize = a.getDimensionPixelSize(R.styleable.CarsFontTextView_cftv_sub_text_size, mSubTextSize);

		mSubTextColor = a.getColor(R.styleable.CarsFontTextView_cftv_sub_text_color,
				getResources().getColor(R.color.cars_home_subscription_note_text));

		a.recycle();
	}

	private void updateText() {
		// The current text is kept as a fallback for when neither main nor sub text is shown,
		// unless it is the text composed here before.
		if (getText() != mComposedText) mDefaultText = getText().toString();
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

			// The sub line is only added below a non-empty main line, so with an empty main text
			// it is dropped even while display is on.
			if (mSubText != null && !mSubText.isEmpty() && mDisplaySubText) {
				ssb.append("\n");
				span = new SpannableString(mSubText);
				span.setSpan(new AbsoluteSizeSpan(mSubTextSize),
						0, span.length(), 0);
				span.setSpan(new ForegroundColorSpan(mSubTextColor),
						0, span.length(), 0);
				if (mSubTypeface!= null) {
					span.setSpan(new CustomTypefaceSpan(mSubTypeface), 0, span.length(), 0);
				}
				ssb.append(span);
			}
		}

		modifyWithCustomSpans(ssb);

		// An empty builder means nothing was composed and no span added text, so the fallback is
		// shown as plain text.
		if (ssb.length() > 0) {
			setText(ssb, BufferType.SPANNABLE);
			mComposedText = getText();
		} else {
			setText(mDefaultText);
		}
	}

	private void modifyWithCustomSpans(SpannableStringBuilder ssb) {
		if (mCustomSpans == null || mCustomSpans.isEmpty()) {
			return;
		}
		// Without a main line the spans are laid over the fallback text, so their offsets then
		// count that text's characters.
		if (ssb.length() <= 0 && !mDefaultText.isEmpty()) {
			ssb.append(mDefaultText);
		}
		// Offsets are used as stored, so setSpan throws if one lies past the text, for example a
		// span 0 to 10 over a 5-character text.
		for (HashMap<String,Object> p : mCustomSpans) {
			ssb.setSpan(p.get("what"), (int) p.get("start"),
					(int) p.get("end"), (int) p.get("flags"));
		}
	}

	public void setMainText(String mainText) {
		this.mMainText = mainText;
		updateText();
	}

	public void setMainTextSize(int mainTextSize) {
		this.mMainTextSize = mainTextSize;
		updateText();
	}

	public void setSubText(String subText) {
		this.mSubText = subText;
		updateText();
	}

	public void setSubTextSize(int subTextSize) {
		this.mSubTextSize = subTextSize;
		updateText();
	}

	/**
	 * Anything that is not a CharacterStyle is ignored. Entries are maps in a HashSet, so
	 * registering the same span object with the same offsets and flags again adds nothing new.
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

	public void clearCustomSpans() {
		// When no span was ever added, nothing is cleared and the text is not recomposed.
		if (mCustomSpans != null) {
			mCustomSpans.clear();
			updateText();
		}
	}

	public void toggleSubText(boolean setOn) {
		this.mDisplaySubText = setOn;
		updateText();
	}

	private void initTypeface(Context context, AttributeSet attrs) {
		if (isInEditMode()) {
			return;
		}

		// This font is the base for the whole view; the main and sub fonts below apply only inside
		// their own spans.
		Typeface typeface = CarTypefaces.getTypefaceByAssetsPath(context, attrs,
				R.styleable.CarsFontTextView, R.styleable.CarsFontTextView_cftv_typeface);
		if (typeface != null) {
			setTypeface(typeface);
		}

		// Null means the span is left without a typeface.
		mMainTypeFace = CarTypefaces.getTypefaceByAssetsPath(context, attrs,
				R.styleable.CarsFontTextView, R.styleable.CarsFontTextView_cftv_main_typeface);
		mSubTypeface = CarTypefaces.getTypefaceByAssetsPath(context, attrs,
				R.styleable.CarsFontTextView, R.styleable.CarsFontTextView_cftv_sub_typeface);
	}

	public void setCustomTypeface(Typeface typeface) {
		if (typeface != null) {
			setTypeface(typeface);
		}
	}

}
