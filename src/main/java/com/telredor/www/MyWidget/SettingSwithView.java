/*
 * A clickable settings row inflated from a layout with a label and a switch; setText sets the
 * label and setaSwitchChecked sets the switch state. The label and switch are found only in the
 * constructor with attributes, which is the one used when the view is created from XML.
 */
package com.telredor.www.MyWidget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Switch;
import android.widget.TextView;

import com.telredor.www.R;

public class SettingSwithView extends ConstraintLayout {
    private TextView textView;
    private Switch aSwitch;
    public SettingSwithView(Context context) {
        super(context);
    }

    public SettingSwithView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_item_settingswith, this, true);
        aSwitch = findViewById(R.id.settingitem_swith);
        textView = findViewById(R.id.settingitem_text);

        setClickable(true);
        setFocusable(true);
    }

    public SettingSwithView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public void setText(String text){
        textView.setText(text);
    }
    /**
     * Turns the switch on when the flag is true and off when it is false.
     */
    public void setaSwitchChecked(boolean ischecked){
        aSwitch.setChecked(ischecked);
    }


}
