/*
 * An image view that shows the floating icon drawable, scaled with FIT_CENTER so it fits whole
 * inside its bounds.
 */
package com.weltania.android.widget;

import android.content.Context;
import android.widget.ImageView;

import com.weltania.android.R;

/**
 * The floating icon's image.
 */
public class BRFloating extends ImageView {

    public BRFloating(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setImageResource(R.drawable.weltania_floating);
    }
}
