/*
 * A clickable row inflated from the personal-data item layout, with a title on one text view and
 * its value on the other; setTitle fills the label and setText fills the content.
 */
package com.telredor.www.MyWidget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.telredor.www.R;

public class PersonalDataItemButton extends ConstraintLayout {
    private TextView textView,contenttextView;
    public PersonalDataItemButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this view lets the findViewById calls below reach the inflated children.
        LayoutInflater.from(context).inflate(R.layout.button_personaldata_item,this,true);
        textView = findViewById(R.id.personaldata_tv_text);
        contenttextView = findViewById(R.id.personaldata_tv_content);
        setClickable(true);
        setFocusable(true);
    }
    public void setTitle(String title){
        textView.setText(title);
    }
    public void setText(String text){
        contenttextView.setText(text);
    }
}
