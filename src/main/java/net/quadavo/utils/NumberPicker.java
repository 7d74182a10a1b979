/*
 * A quantity control that lays out a minus button, a number field and a plus button in one row;
 * each click reads the field, steps the number by one and writes it back, and the minus side never
 * goes below 0.
 */
package net.quadavo.utils;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The quantity control of a product row: a minus button, the whole number in valueText (0 at
 * first) and a plus button, each only as wide as its sign. Minus stops at 0.
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener {

    public EditText valueText;
    private Button minus, plus;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        minus = new Button(context);
        minus.setText("-");
        minus.setOnClickListener(this);
        valueText = new EditText(context);
        valueText.setInputType(InputType.TYPE_CLASS_NUMBER);
        valueText.setGravity(Gravity.CENTER);
        // A minimum width of two ems keeps two-digit counts visible even while the field holds a
        // single "0".
        valueText.setMinEms(2);
        valueText.setText("0");
        plus = new Button(context);
        plus.setText("+");
        plus.setOnClickListener(this);
        for (Button sign : new Button[]{minus, plus}) {
            // Both minimums are cleared: setMinWidth is the TextView limit and setMinimumWidth the
            // View limit. A Button keeps a theme-given minimum in each, so clearing only one would
            // leave it wide.
            sign.setMinWidth(0);
            sign.setMinimumWidth(0);
        }
        addView(minus);
        addView(valueText);
        addView(plus);
    }

    @Override
    public void onClick(View v) {
        int value;
        try {
            // TYPE_CLASS_NUMBER still lets the field be emptied. Empty text, or digits past the
            // int range, throw here and count as 0.
            value = Integer.parseInt(valueText.getText().toString());
        } catch (NumberFormatException e) {
            value = 0;
        }
        // Worked cases: "3" and minus gives 2; "0" and minus stays 0; empty text and plus gives 1.
        value = v == plus ? value + 1 : Math.max(0, value - 1);
        valueText.setText(String.valueOf(value));
    }
}
