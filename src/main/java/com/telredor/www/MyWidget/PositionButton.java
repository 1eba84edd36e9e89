/*
 * A clickable entry, inflated from a layout, that shows one record with a way, time, mileage,
 * signal sum and an amount of money, each on its own text view. The views are looked up once in
 * the constructor and kept in fields, so each setter writes to its text view without any lookup.
 * Only the money setter changes its input before showing it.
 */
package com.telredor.www.MyWidget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.telredor.www.R;

public class PositionButton extends ConstraintLayout {
    private TextView mButtonPositionWay,mButtonPositionTime,mButtonPositionMileage,mButtonPositionSignalsum,mButtonPositionMoney;
    private ImageView mButtonPositionSignal;
    public PositionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.button_pisition_item, this, true);
        mButtonPositionWay = findViewById(R.id.button_position_way);
        mButtonPositionTime = findViewById(R.id.button_position_time);
        mButtonPositionMileage = findViewById(R.id.button_position_mileage);
        mButtonPositionSignal = findViewById(R.id.button_position_signal);
       mButtonPositionSignalsum = findViewById(R.id.button_position_signalsum);
       mButtonPositionMoney = findViewById(R.id.button_position_money);
        setClickable(true);
        setFocusable(true);
    }
    public void setWatText(String text){
        mButtonPositionWay.setText(text);
    }
    public void setTimeText(String text){
        mButtonPositionTime.setText(text);
    }
    public void setMileageText(String text){
        mButtonPositionMileage.setText(text);
    }
    public void setmignalSumText(String text){
        mButtonPositionSignalsum.setText(text);
    }
    /**
     * The currency sign is put in front of the given text, so "12.50" shows as "¥12.50"; callers
     * pass the number alone.
     */
    public void setMoneyText(String text){
        mButtonPositionMoney.setText("¥"+text);
    }
}
