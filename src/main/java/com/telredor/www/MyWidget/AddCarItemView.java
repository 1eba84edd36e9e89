/*
 * Shows a row with two text views, inflated from the personal-data item layout, as a clickable
 * view. Callers set the label with setText and the value with setContenttextView, and read the
 * value back through the getters. Only the constructor taking attributes inflates the layout and
 * finds the views, so the setters rely on the view being created from XML.
 */
package com.telredor.www.MyWidget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.telredor.www.R;

public class AddCarItemView extends ConstraintLayout {
    private TextView contenttextView;
    private TextView textView;

    public AddCarItemView(Context context) {
        super(context);
    }

    public AddCarItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true adds the layout's children to this view, so the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.button_personaldata_item,this,true);
        contenttextView = findViewById(R.id.personaldata_tv_content);
        textView = findViewById(R.id.personaldata_tv_text);
        setClickable(true);
        setFocusable(true);
    }

    public AddCarItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public void setText(String text){
        textView.setText(text);
    }
    public void setContenttextView(String text,int color){
        contenttextView.setText(text);
        // color is a color resource id, which is resolved to the actual color value before it is
        // applied.
        contenttextView.setTextColor(getResources().getColor(color));
    }
    public String getContenttextView(){
        return contenttextView.getText().toString();
    }


    public String getText() {
        return contenttextView.getText().toString();
    }
}
