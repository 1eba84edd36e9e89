/*
 * Inflates the add-car button layout into itself and marks itself clickable and focusable, so it
 * takes clicks and focus like a button.
 */
package com.telredor.www.MyWidget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.telredor.www.R;

public class AddCarScanningButton extends ConstraintLayout {
    public AddCarScanningButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.button_addcar_button,this,true);
        setClickable(true);
        setFocusable(true);
    }
}
