/*
 * Watches an age-in-years field and, after each edit, shows the diabetic and hypertensive sections
 * only above 18 and the date-of-birth section only below 8. Ages of 120 or more, and negative
 * ages, are rejected with a toast and the field is cleared.
 */
package net.quadavo.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import net.quadavo.R;

public class addListenerOnTextChange implements TextWatcher {

    private Context mContext;
    private EditText mEdittextview;
    private LinearLayout mdobLayout, mhypertensiveLayout, mdiabeticLayout;

    /**
     * Argument order is dob, then diabetic, then hypertensive, which differs from the field order.
     */
    public addListenerOnTextChange(Context context, EditText edittextview, LinearLayout dobLayout, LinearLayout diabeticLayout, LinearLayout hypertensiveLayout){
        mContext = context;
        mEdittextview = edittextview;
        mdobLayout = dobLayout;
        mhypertensiveLayout = hypertensiveLayout;
        mdiabeticLayout = diabeticLayout;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String string = mEdittextview.getText().toString();

        // An empty field, or one that is not a number yet such as ".", hides the date-of-birth section.
        if (!Utils.isNumber(string)){
            mdobLayout.setVisibility(View.GONE);
        }else {
            double age = Double.parseDouble(string.trim());

            if (age>=120){
                Utils.showToast(mContext,mContext.getString(R.string.age120_error));

                // Clearing fires this watcher again with an empty field, which hides only the
                // date-of-birth section; the diabetic and hypertensive sections keep their last
                // state.
                mEdittextview.setText("");
            }else if (age<0){
                Utils.showToast(mContext,mContext.getString(R.string.age_negative));

                mEdittextview.setText("");
            }else {
                // Exactly 18 counts as not over 18: 18 hides the two sections and 18.5 shows them,
                // while 7.9 shows the date-of-birth section and 8 hides it.
                if (age > 18) {
                    mdiabeticLayout.setVisibility(View.VISIBLE);
                    mhypertensiveLayout.setVisibility(View.VISIBLE);
                    mdobLayout.setVisibility(View.GONE);
                } else {
                    mdiabeticLayout.setVisibility(View.GONE);
                    mhypertensiveLayout.setVisibility(View.GONE);

                    if (age >= 8)
                        mdobLayout.setVisibility(View.GONE);
                    else if (age < 8) {
                        mdobLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


}
