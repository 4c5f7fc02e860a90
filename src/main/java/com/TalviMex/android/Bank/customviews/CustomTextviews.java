/*
 * A TextView whose typeface can be switched at runtime to one of the CommonUtilities typefaces;
 * the constructors only pass through to TextView.
 */
package com.TalviMex.android.Bank.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.TalviMex.android.Bank.utils.CommonUtilities;

public class CustomTextviews extends TextView {
	public CustomTextviews(Context context) {
		super(context);
	}

	public CustomTextviews(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomTextviews(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCustomTypeface(CommonUtilities.TYPE_FACE face, int style){
		setTypeface(CommonUtilities.getTypeface(getContext(), face), style);
		// Requests a redraw so the new typeface is shown.
		invalidate();
	}

}
