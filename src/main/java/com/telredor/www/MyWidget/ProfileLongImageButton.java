/*
 * A clickable profile-screen button inflated from the long-image layout, holding an image and a
 * label that setImgResource and setText fill. The image and text views are found only in the
 * constructor that takes attributes, so the setters have views to work on only when the instance
 * comes from XML inflation.
 */
package com.telredor.www.MyWidget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.telredor.www.R;

public class ProfileLongImageButton extends ConstraintLayout {
    private ImageView imageView;
    private TextView textView;
    public ProfileLongImageButton(Context context) {
        super(context);
    }

    public ProfileLongImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.button_profile_longimage,this,true);
        imageView = findViewById(R.id.mybutton3_image);
        textView = findViewById(R.id.mybutton3_text);
        setClickable(true);
        setFocusable(true);
    }

    public ProfileLongImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Takes a drawable resource id.
     */
    public void setImgResource(int resId){
        imageView.setImageResource(resId);
    }
    public void setText(String text){
        textView.setText(text);
    }

}
