/*
 * A clickable home-screen tile built from an inflated layout with an image and a caption, which
 * callers fill through setImgResource and setText. Only the constructor taking attributes inflates
 * the layout and finds the views, so the setters work on instances inflated from XML.
 */
package com.telredor.www.MyWidget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.telredor.www.R;

public class HomeImageTextButton extends ConstraintLayout {
    private ImageView imageView;
    private TextView textView;
    public HomeImageTextButton(Context context) {
        super(context);
    }

    public HomeImageTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.button_home_imagetext,this,true);
        imageView = findViewById(R.id.mybutton1_image);
        textView = findViewById(R.id.mybutton1_text);
        setClickable(true);
        setFocusable(true);
    }

    public HomeImageTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * resId is a drawable resource id, passed straight to the image view.
     */
    public void setImgResource(int resId){
        imageView.setImageResource(resId);
    }
    public void setText(String text){
        textView.setText(text);
    }

}
