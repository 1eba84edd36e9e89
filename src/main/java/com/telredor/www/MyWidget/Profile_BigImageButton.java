/*
 * A clickable profile-screen button inflated from the big-image layout, pairing an image with a
 * label that setImgResource and setText fill. Only the constructor with attributes inflates the
 * layout and finds both views, so the setters expect a view created from XML.
 */
package com.telredor.www.MyWidget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.telredor.www.R;

public class Profile_BigImageButton extends ConstraintLayout {
    private ImageView imageView;
    private TextView textView;
    public Profile_BigImageButton(Context context) {
        super(context);
    }
    public Profile_BigImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true adds the layout's children to this view, so the lookups below search
        // them.
        LayoutInflater.from(context).inflate(R.layout.button_profile_bigimage,this,true);
        imageView = findViewById(R.id.mybutton4_image);
        textView = findViewById(R.id.mybutton4_text);
        setClickable(true);
        setFocusable(true);
    }

    public Profile_BigImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public void setImgResource(int resId){
        imageView.setImageResource(resId);
    }
    public void setText(String text){
        textView.setText(text);
    }
}
