/*
 * Watches a haemoglobin field and, after each edit, grades the level with Utils.anemiaStatus and
 * shows or hides three sections: the grade, a doctor referral dated today, and a next visit 28
 * days ahead. The age and sex given to the constructor stay fixed for the watcher's life. Empty or
 * non-numeric text hides all three sections, and a level above 30 is rejected with a toast and the
 * field is cleared.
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

public class addListenerOnHBLevelChange implements TextWatcher {

    private Context mContext;
    private EditText mEdittextview;
    private String mSex;
    private double mAge;
    private LinearLayout mDateNextVisitLayout, mReferdoctorLayout,
            mIsAnemicLayout;

    public addListenerOnHBLevelChange(Context context, EditText edittextview, double age, String sex,
                                      LinearLayout dateNextVisitLayout, LinearLayout referdoctorLayout,
                                      LinearLayout isAnemicLayout){

        mContext = context;
        mEdittextview = edittextview;
        // anemiaStatus expects months, so years are multiplied by 12, e.g. 4.5 years gives 54
        // months, in the under-60 band.
        mAge = age*12;
        mSex = sex;
        mDateNextVisitLayout = dateNextVisitLayout;
        mReferdoctorLayout = referdoctorLayout;
        mIsAnemicLayout = isAnemicLayout;
    }

    @Override
    public void afterTextChanged(Editable s) {

        String string = mEdittextview.getText().toString();
        // An empty field, or one that is not a number yet such as ".", hides all three result
        // sections.
        if (!Utils.isNumber(string)) {
            setlayoutVisibility(View.GONE);
        } else {
            double hbLevelValue = Double.parseDouble(string.trim());

            if (hbLevelValue > 30) {
                Utils.showToast(mContext, mContext.getString(R.string.hblevel_max));
                // Clearing fires this watcher again with an empty field, which already hides the
                // sections; the hide that follows covers the same case.
                mEdittextview.setText("");
                setlayoutVisibility(View.GONE);
            } else {
                mIsAnemicLayout.setVisibility(View.VISIBLE);

                TextView isAnemic = (TextView) mIsAnemicLayout
                        .findViewById(R.id.isAnemic);
                TextView anemiaStatus = (TextView) mIsAnemicLayout
                        .findViewById(R.id.anemicStatus);

                String anemiaStat = Utils.anemiaStatus(mAge, hbLevelValue, mSex);

                isAnemic.setText(mContext.getString(R.string.youhave)
                        + " " + anemiaStat +" "+ mContext.getString(R.string.anemia_severity));
                anemiaStatus.setText(anemiaStat);

                TextView anemiaReferdoctor = (TextView) mReferdoctorLayout
                        .findViewById(R.id.anemiaReferdoctor);
                // Any grade other than No shows the referral with today's date in display form; No
                // hides it and blanks the date.
                if (!anemiaStat.equals("No")){
                    mReferdoctorLayout.setVisibility(View.VISIBLE);
                    anemiaReferdoctor.setText(Utils.getCurrentDateForDisplay());
                } else{
                    mReferdoctorLayout.setVisibility(View.GONE);
                    anemiaReferdoctor.setText("");
                }

                mDateNextVisitLayout.setVisibility(View.VISIBLE);
                TextView anemiaDateNextVisit = (TextView) mDateNextVisitLayout
                        .findViewById(R.id.anemiaDateNextVisit);
                // The next visit is always 28 days from today, whatever the grade.
                anemiaDateNextVisit.setText(Utils.getNextVisitDate(28));
            }
        }
    }

    private void setlayoutVisibility(int viewState) {
        mDateNextVisitLayout.setVisibility(viewState);
        mReferdoctorLayout.setVisibility(viewState);
        mIsAnemicLayout.setVisibility(viewState);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


}
