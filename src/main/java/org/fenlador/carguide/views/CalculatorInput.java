/*
 * Represents one labelled calculator field: a Builder fills in its settings, and buildView
 * inflates the layout, wires the views and adds them to a row. The field keeps two strings in
 * step. mNumberValue holds the raw number the user types, and mInputValue holds that number
 * formatted into the scheme. While the field has focus it shows the raw number with the input
 * filter active. When focus leaves, the filter is removed and the formatted text is shown, with
 * the scheme's literal parts coloured as hints. afterTextChanged updates both strings on every
 * edit, and it fires the change listener only while the field has focus.
 */
package org.fenlador.carguide.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang.math.NumberUtils;
import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.R;
import org.fenlador.carguide.activities.CalculateActivity;
import org.fenlador.carguide.interfaces.MethodObject;
import org.fenlador.carguide.utils.ExpressionInputFilter;

public class CalculatorInput implements TextWatcher, View.OnFocusChangeListener, View.OnClickListener {
    /**
     * The character counter of a multiline field appears once fewer than this many characters
     * remain before the maximum length.
     */
    public static final int NOTE_FIELD_INDICATOR_LIMIT = 50;

    private NumberFormat mNumberFormat;
    private MethodObject mInputValueChangedListener;

    private CarsFontEditText mEditField;
    private ImageView mClearButton;
    private ImageView mInfoIcon;
    private CarsFontTextView mTitleView;
    private CarsFontTextView mEditTextIndicator;
    private CarsFontTextView mRequiredIndicator;

    /**
     * Display text, for example "$ 1,234.5" for scheme "$ %s"; it is shown whenever the field
     * lacks focus.
     */
    private String mInputValue;
    /**
     * A String.format pattern with one %s placeholder; the literal text around it is coloured as
     * hint text.
     */
    private String mScheme;
    /**
     * Raw text typed while focused; isValid, inputValue and isEmptyField all read it, and an empty
     * string means an empty field.
     */
    private String mNumberValue;
    private String mTitle;

    private boolean mRequired;

    /**
     * Set only while focused; cleared on blur so the formatted text, which holds scheme
     * characters, can pass through setText.
     */
    private InputFilter[] mFilter;
    private int mHintTextColor;
    /**
     * Tooltip type; when set, clicking the info icon opens it through the host activity.
     */
    private CalculatorInputTypes mDialog;
    private static final InputFilter[] EMPTY_FILTERS = new InputFilter[0];
    private int mLayout;
    /**
     * Layout width used with weight 1; the default 0 makes fields in a row share its width
     * equally.
     */
    private int mWidth;

    public static class Builder {
        private final CalculatorInput mInput;
        private Context mContext;

        /**
         * Defaults match scheme "$ %s": an empty field shows "$", the trimmed result of formatting
         * that scheme with "".
         */
        public Builder(Context context) {
            mContext = context;
            mInput = new CalculatorInput();
            mInput.mScheme = "$ %s";
            mInput.mTitle = "Empty title";
            mInput.mNumberValue = "";
            mInput.mInputValue = "$";
            mInput.mHintTextColor = mContext.getResources().getColor(R.color.cars_calc_field_hint_text);
            mInput.mLayout = R.layout.calculator_field;
            mInput.mWidth = 0;
            mInput.mEditTextIndicator = null;
        }

        public Builder setTitle(String title) {
            mInput.mTitle = title;
            return this;
        }

        public Builder setTitle(int title) {
            // The resource overload upper-cases the title; the String overload keeps it as given.
            mInput.mTitle = mContext.getString(title).toUpperCase();
            return this;
        }

        public Builder setScheme(String scheme) {
            mInput.mScheme = scheme;
            // Also resets the empty display text, e.g. "%s months" becomes "months" after trim, so
            // call setInputValue after this to override it.
            mInput.mInputValue = String.format(scheme, "").trim();
            return this;
        }

        public Builder setFilter(final String regexp) {
            InputFilter[] filter = {new ExpressionInputFilter(Pattern.compile(regexp))};
            mInput.mFilter = filter;
            return this;
        }

        public Builder setLayout(int res) {
            mInput.mLayout = res;
            return this;
        }

        public Builder setNumberFormat(int integer, int after) {
            // Locale.US fixes ',' grouping and '.' decimals. With (6, 2), 1234567.891 formats as
            // "234,567.89", because high-order digits past the limit are dropped.
            NumberFormat format = NumberFormat.getInstance(Locale.US);
            format.setMaximumIntegerDigits(integer);
            format.setMaximumFractionDigits(after);
            mInput.mNumberFormat = format;
            return this;
        }

        public Builder setHintTextColor(int color) {
            // Zero keeps the default hint colour set in the constructor.
            if (color != 0) {
                mInput.mHintTextColor = mContext.getResources().getColor(color);
            }
            return this;
        }

        public Builder setInputIndicator(CarsFontTextView indicator) {
            mInput.mEditTextIndicator = indicator;
            return this;
        }

        /**
         * Returns the instance being built, so later calls on this builder would still change it.
         */
        public CalculatorInput create() {
            return mInput;
        }

        public Builder setWidth(int width) {
            mInput.mWidth = width;
            return this;
        }

        public Builder setInputValue(String value) {
            mInput.mInputValue = value;
            return this;
        }

        public Builder setInputValueChangedListener(MethodObject listener) {
            mInput.mInputValueChangedListener = listener;
            return this;
        }

        public Builder setRequired() {
            mInput.mRequired = true;
            return this;
        }

        public Builder setDialog(CalculatorInputTypes dialog) {
            mInput.mDialog = dialog;
            return this;
        }
    }

    /**
     * Must run before setValue or any text change, since mEditField stays null until here.
     */
    public CalculatorInput buildView(LinearLayout parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View inputView = inflater.inflate(mLayout, parent, false);
        inputView.setLayoutParams(new LinearLayout.LayoutParams(mWidth, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        //need for info icon alignment
        View rightIcon = inputView.findViewById(R.id.calculator_field_info_right);
        View leftIcon = inputView.findViewById(R.id.calculator_field_info_left);
        // The first field in a row takes the left info icon and later ones take the right; the
        // notes layout skips this and leaves mInfoIcon null.
        if (mLayout != R.layout.calculator_notes_field) {
            // Counted before this view is added below, so it counts only earlier siblings.
            if (parent.getChildCount() > 0) {
                mInfoIcon = (ImageView) rightIcon;
                leftIcon.setVisibility(View.GONE);
            } else {
                mInfoIcon = (ImageView) leftIcon;
                rightIcon.setVisibility(View.GONE);
            }
        }

        if (mDialog != null) {
            mInfoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The host context must be a CalculateActivity or this cast fails.
                    CalculateActivity activity = (CalculateActivity) v.getContext();
                    activity.showToolTipDialog(mDialog);
                }
            });
        }
        mTitleView = (CarsFontTextView) inputView.findViewById(R.id.calculator_field_title);

        mClearButton = (ImageView) inputView.findViewById(R.id.calculator_field_input_clear_button);
        // The clear button is optional in the layout and stays hidden until text is typed while
        // focused.
        if (mClearButton != null) {
            mClearButton.setOnClickListener(this);
            mClearButton.setVisibility(View.GONE);
        }
        mRequiredIndicator = (CarsFontTextView) inputView.findViewById(R.id.calculator_field_required_indicator);

        mEditField = (CarsFontEditText) inputView.findViewById(R.id.calculator_field_input);
        // Listeners go on before setText, so the initial text already runs afterTextChanged. For
        // "$" it is not a number and not empty, which leaves both values as they are but paints
        // the required-error background.
        mEditField.addTextChangedListener(this);
        mEditField.setOnFocusChangeListener(this);
        mEditField.setText(configureSpannable(mInputValue));
        mEditField.setEnabled(true);
        mEditField.setClickable(true);

        //numeric keypad for number fields
        if (mNumberFormat != null) {
            mEditField.setRawInputType(InputType.TYPE_CLASS_PHONE);
        }

        if (mRequired) {
            mRequiredIndicator.setVisibility(View.VISIBLE);
        }
        mTitleView.setText(mTitle);
        parent.addView(inputView);

        return this;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * The unfocused text passes through afterTextChanged without firing the listener. The
     * simulated blur then swaps in the formatted display, so programmatic updates cannot
     * re-trigger other fields' listeners.
     */
    public void setValue(String value) {
        if (mEditField == null) {
            return;
        }
        mEditField.setText(value);
        onFocusChange(mEditField, false);
    }

    public double inputValue() {
        if (!isValid()) {
            // Empty or non-numeric raw text, e.g. "" or "12a", yields 0.
            return 0; //invalid input counts as zero
        }
        return Double.valueOf(mNumberValue);
    }

    public String inputStringValue() {
        return mInputValue;
    }

    public boolean isValid() {
        // Uses commons-lang parsing, so "12.5" passes while "" and "$ 12" fail.
        return NumberUtils.isNumber(mNumberValue);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void afterTextChanged(Editable s) {

        String value = s.toString();
        if (mEditField.isMultiline()) {
            mInputValue = value;
            mNumberValue = value;
        } else {
            // Unlike the builder default, the empty display here is not trimmed, e.g. "$ " for
            // scheme "$ %s".
            if (value.equals("")) {
                mNumberValue = "";
                mInputValue = String.format(mScheme, value);
            } else if (NumberUtils.isNumber(s.toString())) {
                mNumberValue = value;
                // Typed "1234.5" with (6, 2) becomes "1,234.5" and then "$ 1,234.5"; this path
                // needs a number format set.
                mInputValue = mNumberFormat.format(Double.valueOf(value));
                mInputValue = String.format(mScheme, mInputValue);
            }
        }
        // Gated on focus so values pushed in through setValue do not notify listeners.
        if (mInputValueChangedListener != null && mEditField.hasFocus()) {
            mInputValueChangedListener.invoke(this);
        }

        if (mEditField.isMultiline()) {
            updateInputIndicator(value);
        }

        if (mClearButton != null) {
            if (!isEmptyField() && mEditField.hasFocus()) {
                mClearButton.setVisibility(View.VISIBLE);
            } else {
                mClearButton.setVisibility(View.GONE);
            }
        }

        // Required fields show the error background while empty; setBackground exists only from
        // Jelly Bean on, so older versions use setBackgroundDrawable.
        if (mRequired) {
            if (isEmptyField()) {
                Resources resources = CarBuyerApplication.getContext().getResources();
                if (CarBuyerApplication.isPreJellyBean()) {
                    mEditField.setBackgroundDrawable(resources.getDrawable(R.drawable.ic_edit_text_background_error));
                } else {
                    mEditField.setBackground(resources.getDrawable(R.drawable.ic_edit_text_background_error));
                }
            } else {
                Resources resources = CarBuyerApplication.getContext().getResources();
                if (CarBuyerApplication.isPreJellyBean()) {
                    mEditField.setBackgroundDrawable(resources.getDrawable(R.drawable.ic_edit_text_background));
                } else {
                    mEditField.setBackground(resources.getDrawable(R.drawable.ic_edit_text_background));
                }
            }
        }
    }

    public boolean isEmptyField() {
        return mNumberValue == null || mNumberValue.length() == 0;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Filters go on before the raw number is shown, so later typing is checked against the
        // pattern.
        if (hasFocus) {
            if (mFilter != null) {
                mEditField.setFilters(mFilter);
            }
            mEditField.setText(mNumberValue);
        } else {
            // Filters come off before the display text is set so the scheme characters are not
            // filtered out.
            if (mFilter != null) {
                mEditField.setFilters(EMPTY_FILTERS);
            }
            mEditField.setText(configureSpannable(mInputValue), TextView.BufferType.SPANNABLE);
            if (mClearButton != null) {
                mClearButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Strips "%s", turns "%%" into "%" and splits on spaces to get the literal parts. "%s months"
     * gives "months", and "%s %%" gives "%". Only the first match of each part is coloured, and
     * scheme "%s" yields a zero-length span.
     */
    private Spannable configureSpannable(String value) {
        SpannableString span = new SpannableString(value);
        String pattern = mScheme.replaceAll("%s", "").replaceAll("%%", "%").trim();
        String[] sub = pattern.split(" ");
        for (String s : sub) {
            int start = value.indexOf(s);
            if (start > -1) {
                span.setSpan(new ForegroundColorSpan(mHintTextColor), start, start + s.length(), 0);
            }
        }
        return span;
    }

    /**
     * For example, max length 200 with 160 characters gives diff 40, below 50, so "160 / 200"
     * shows while focused.
     */
    private void updateInputIndicator(String value) {
        if (mEditTextIndicator == null) {
            return;
        }

        int diff = mEditField.getMaxLength() - value.length();
        StringBuilder text = new StringBuilder();
        text.append(String.valueOf(value.length()))
            .append(" / ")
            .append(String.valueOf(mEditField.getMaxLength()));

        if (diff < NOTE_FIELD_INDICATOR_LIMIT && mEditField.hasFocus()) {
            mEditTextIndicator.setText(text.toString());
            mEditTextIndicator.setVisibility(View.VISIBLE);
        } else {
            mEditTextIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.calculator_field_input_clear_button) {
            // Clearing through setText runs afterTextChanged, which empties both values and hides
            // the button again.
            mEditField.setText("");
        }
    }

    public void setEditTextIndicator(CarsFontTextView indicator) {
        mEditTextIndicator = indicator;
    }

    /**
     * Formats with this field's own limits, so a value written into another field fits that
     * field's precision.
     */
    public String format(double value) {
        return mNumberFormat.format(value);
    }

    public MethodObject<CalculatorInput> getUpdateValueListener() {
        return mInputValueChangedListener;
    }
}
