/*
 * A clickable item with a title and two images, a normal one and a selected one; setSel_iv and
 * setNor_iv switch which of the two images shows.
 */
package com.telredor.www.MyWidget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.telredor.www.R;

public class CheckcarButton extends ConstraintLayout {
    private TextView Title;
    private ImageView nor_iv;
    private ImageView sel_iv;

    public CheckcarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.button_checkcar_item, this, true);
        Title = findViewById(R.id.button_checkcar_text);
        nor_iv = findViewById(R.id.button_checkcar_ivnor);
        sel_iv = findViewById(R.id.button_checkcar_ivsel);
        setClickable(true);
        setFocusable(true);
    }

    public void setTitle(String title) {
        Title.setText(title);
    }

    /**
     * Setting the other image to GONE rather than INVISIBLE frees its space, so after either call
     * only one of the two images appears in the layout.
     */
    public void setSel_iv() {
        nor_iv.setVisibility(GONE);
        sel_iv.setVisibility(VISIBLE);
    }

    public void setNor_iv() {
        nor_iv.setVisibility(VISIBLE);
        sel_iv.setVisibility(GONE);
    }

}
