package org.fenlador.carguide.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Button that shows what CarsFontTextView shows: a sized main line, an optional coloured subline
 * under it and caller-added spans, with the theme's button style.
 */
public class CarsFontButton extends CarsFontTextView {

	public CarsFontButton(Context context) {
		this(context, null);
	}

	public CarsFontButton(Context context, AttributeSet attrs) {
		// buttonStyle as the default style gives the button's background and pressed look; 0 would
		// look like plain text.
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public CarsFontButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
}
