/*
 * Watches a weight field and, after each edit, looks up a Zscore record for the sex and age given
 * to the constructor, then shows the resulting score and its weight-for-age label. Empty or
 * non-numeric text hides and blanks the result, and a weight above 100 is rejected with a toast
 * and the field is cleared.
 */
package net.quadavo.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.quadavo.R;
import net.quadavo.Zscore;

public class addListenerOnWeightChange implements TextWatcher {

    private Context mContext;
    private EditText mWeight;
    private TextView mZscore, mZscoreindex;
    private LinearLayout mZscoreLayout;
    private String mSex;
    private int mAge;

    public addListenerOnWeightChange(Context context, EditText edittextview, String sex, int age, LinearLayout zscoreLayout, TextView zscore, TextView zscoreindex){
        mContext = context;
        mWeight = edittextview;
        mZscoreLayout = zscoreLayout;
        // age goes on as age_months to the Zscore lookup, so the caller supplies it in months.
        mAge = age;
        mSex = sex;
        mZscore= zscore;
        mZscoreindex = zscoreindex;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String string = mWeight.getText().toString();
        // An empty field, or one that is not a number yet such as ".", hides the result.
        if (!Utils.isNumber(string)){
            setlayoutVisibility();
        }else {
            double weight = Double.parseDouble(string.trim());
            if (weight > 100) {
                Utils.showToast(mContext,mContext.getString(R.string.poshan_weight_max));
                // Clearing re-enters the watcher with an empty field, which hides and blanks the
                // result too.
                mWeight.setText("");
                setlayoutVisibility();
            } else {
                calculateZScore(mContext, weight, mSex, mAge);
            }
        }
    }

    private void setlayoutVisibility(){
        mZscore.setText("");
        mZscoreindex.setText("");
        mZscoreLayout.setVisibility(View.GONE);
    }

    private void calculateZScore(Context context, double weight, String sex_type, int age_months){
        String sex="";
        // The match ignores case, so "male" or "MALE" maps to male; any other text maps to female.
        if (sex_type.equalsIgnoreCase("Male"))
            sex = "male";
        else
            sex = "female";
        Zscore z = new Zscore();
        // The record from getZscoreRecord replaces the blank instance; its
        // calculateStandardDeviation gives the whole-number score shown, and getWeightForAgeStatus
        // turns that score into the label.
        z = z.getZscoreRecord(context, sex, age_months);

        int sd = z.calculateStandardDeviation(weight);
        String zscoreStatus = z.getWeightForAgeStatus(sd);
        mZscoreLayout.setVisibility(View.VISIBLE);
        mZscore.setText(String.valueOf(sd));
        mZscoreindex.setText(zscoreStatus);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


}
