/*
 * Records one anemia screening visit for the client passed in the launching intent. It checks the
 * entered weight, height and hemoglobin values against that client's stored values, then saves the
 * visit. onCreate binds the views, shows the anemia service fee, pre-fills height for adults and
 * attaches a hemoglobin listener that is given three result layouts. On submit, validateData gates
 * the flow, and prepareAnemiaServiceMap copies form and layout values into the shared
 * AnemiaService, which stores them. An SMS summary is then sent, and a confirmation dialog leads
 * back to QuadaVoActivity.
 */
package net.quadavo.anemia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Map;

import net.quadavo.QuadaVoActivity;
import net.quadavo.R;
import net.quadavo.ServiceCatalog;
import net.quadavo.db.SharedPref;
import net.quadavo.linelisting.LineListingSurvey;
import net.quadavo.utils.Utils;
import net.quadavo.utils.addListenerOnHBLevelChange;

public class AnemiaActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * One instance is reused for every submit; the SMS text reads hb_level and is_anemic from it
     * after prepareAnemiaServiceMap has filled them.
     */
    AnemiaService mAnemiaService;
    /**
     * Replaced in setServiceFee by the catalog entry for "anemia"; its serviceFee and
     * marginPerService strings are parsed as doubles at submit time.
     */
    ServiceCatalog mService;
    public static final String TAG = AnemiaActivity.class.getSimpleName();
    LinearLayout dateNextVisitLayout,referdoctorLayout,isAnemicLayout;
    EditText weight,height,hblevel;
    TextView dateOfVisit,serviceFee,caseClosureDate;
    RadioGroup location;
    Button btnSubmit;
    LineListingSurvey mLineListingSurvey;
    /**
     * Stays empty until a location radio button is checked, and validateData refuses to submit
     * while it is empty.
     */
    String locationResponse = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anemia);
        mAnemiaService = new AnemiaService();
        mService = new ServiceCatalog();

        viewAnemiaInitialization();

        Utils.setActionBar(this, getString(R.string.anemia));
        // Every later step reads this record's age, sex, height, weight, name, phone and
        // client_id.
        mLineListingSurvey = (LineListingSurvey) getIntent().getSerializableExtra("Client_Record");
        Utils.displayClientProfile(this,mLineListingSurvey);
        dateOfVisit.setText(Utils.getCurrentDateForDisplay());

        location.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Keeps only the mapped string for the checked id, so the latest selection wins.
                locationResponse = Utils.getLocation(AnemiaActivity.this,checkedId);
            }
        });

        // get service fee
        setServiceFee("anemia");
        //set height
        if(mLineListingSurvey.age_years > 21 && mLineListingSurvey.height != 0){
            // For clients over 21 with a recorded height, the stored value is shown and locked, so
            // validateData compares it with itself (difference 0) and the height checks pass.
            height.setText(String.valueOf(mLineListingSurvey.height));
            height.setEnabled(Boolean.FALSE);
        }

        // prepareAnemiaServiceMap later reads next-visit date, referral and anemic status from
        // text views inside these same three layouts.
        hblevel.addTextChangedListener(new addListenerOnHBLevelChange(this, hblevel, mLineListingSurvey.age_years, mLineListingSurvey.sex, dateNextVisitLayout,referdoctorLayout,isAnemicLayout));

        btnSubmit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        //Validate
        if(!validateData()){
            // validateData has already shown its message, so nothing is stored or sent.
            return;
        }
        //Save Data
        String caseClosureDateValue = "";
        // The closure date passed on is always empty from this screen, yet it is still written
        // into the line list and added to the server payload.
        Map<String, Object> map = prepareAnemiaServiceMap();
        mAnemiaService.insertAnemiaServiceRecord(this, caseClosureDateValue, map);

        /*Send SMS*/
        String messagetoSend = getString(R.string.greeting) + " " + mLineListingSurvey.firstname + " " +mLineListingSurvey.lastname + ". " +
                getString(R.string.anemia_msg) + ": "+ getString(R.string.hb_level)+ ": "+ mAnemiaService.hb_level + "; " + getString(R.string.status) + ": "+
                mAnemiaService.is_anemic + "; " + getString(R.string.ondate) + ": " + dateOfVisit.getText().toString();

        // Must come after prepareAnemiaServiceMap, because the message uses hb_level and is_anemic
        // values that the method has just set.
        Utils.sendSMSMessage(this,mLineListingSurvey.phone,messagetoSend);

        //Alert Success
        new AlertDialog.Builder(this).setMessage(getString(R.string.anemia_record_submit))
        .setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int id) {
         // The dialog cannot be dismissed without OK, so the result is set, this screen finishes
         // and the dashboard opens only after the user acknowledges.
         setResult(RESULT_OK, null);
         finish();
            /*After submitting we will navigate client to Dashboard*/
            startActivity(new Intent(AnemiaActivity.this,QuadaVoActivity.class));

         }
        }).show();
    }

    /**
     * Parses weight, height and hemoglobin without its own checks, so it relies on validateData
     * having passed first. Height uses an integer parse, so a value such as "160" is expected.
     */
    public Map<String, Object> prepareAnemiaServiceMap(){
        mAnemiaService.visit_date = Utils.getCurrentDateForServer();
        mAnemiaService.location = locationResponse;
        mAnemiaService.service_fees = Double.valueOf(mService.serviceFee);
        mAnemiaService.marginOnFees = Double.valueOf(mService.marginPerService);
        TextView nextVisitView = (TextView) dateNextVisitLayout.findViewById(R.id.anemiaDateNextVisit);
        mAnemiaService.next_visit_date = Utils.convertDisplayDateToServerFormat(nextVisitView.getText().toString());
        TextView referralView = (TextView) referdoctorLayout.findViewById(R.id.anemiaReferdoctor);
        String referral = referralView.getText().toString();
        // An empty referral stays empty rather than being passed to the date conversion.
        mAnemiaService.doctor_referral = referral.equals("") ? "" : Utils.convertDisplayDateToServerFormat(referral);
        TextView anemicView = (TextView) isAnemicLayout.findViewById(R.id.anemicStatus);
        mAnemiaService.is_anemic = anemicView.getText().toString();
        mAnemiaService.weight = Double.valueOf(weight.getText().toString().trim());
        mAnemiaService.height = Integer.valueOf(height.getText().toString().trim());
        mAnemiaService.hb_level = Double.valueOf(hblevel.getText().toString().trim());
        mAnemiaService.client_id = mLineListingSurvey.client_id;
        mAnemiaService.hnId = SharedPref.get_CurrentUserLoginId(this);
        return mAnemiaService.prepareAnemiaServiceMap();
    }

    /**
     * Runs the checks in order and stops at the first failure, showing its message on that field
     * or as a toast.
     */
    private boolean validateData(){
        double mWeight,weightDiff;
        int mHeight,heightDiff;
        if(locationResponse.equals("")){
            Utils.showToast(this, getString(R.string.location_error));
            return Boolean.FALSE;
        }
        if(!Utils.isNumber(weight.getText().toString())){
            Utils.setFieldFocus(this, weight, getString(R.string.weight_err));
            return Boolean.FALSE;
        }
        // This is reached only with a number.
        mWeight= Double.parseDouble(weight.getText().toString().trim());
        // Weights up to exactly 200 pass; anything above is rejected.
        if(mWeight > 200){
            Utils.setFieldFocus(this,weight, getString(R.string.weight_max));
            return Boolean.FALSE;
        }
        // A stored weight of 0 means no earlier weight exists, so the percentage comparison is
        // skipped.
        if(mLineListingSurvey.weight != 0){
            if(mWeight > mLineListingSurvey.weight){
                weightDiff = mWeight - mLineListingSurvey.weight;
                // A gain is measured against the new weight. For example, stored 50 and entered 62
                // give 12/62·100 ≈ 19.4%, which passes.
                double weightDiffInPercent = (weightDiff/mWeight)*100;
                if(weightDiffInPercent > 20){
                    String message = getString(R.string.weight_percent) + " " + mLineListingSurvey.weight + " "+ "kg";
                    Utils.setFieldFocus(this, weight, message);
                    return Boolean.FALSE;
                }
            }else{
                weightDiff = mLineListingSurvey.weight - mWeight;
                // A loss is measured against the stored weight. For example, stored 50 and entered
                // 38 give 12/50·100 = 24%, which is rejected.
                double weightDiffInPercent = (weightDiff/mLineListingSurvey.weight)*100;
                if(weightDiffInPercent > 20){
                    String message = getString(R.string.weight_percent) + " " + mLineListingSurvey.weight + " "+ "kg";
                    Utils.setFieldFocus(this, weight, message);
                    return Boolean.FALSE;
                }
            }

        }
        if(height.getText().toString().trim().equals("")){
            Utils.setFieldFocus(this, height ,getString(R.string.height_err));
            return Boolean.FALSE;
        }
        mHeight = Integer.parseInt(height.getText().toString().trim());
        if(mHeight > 210){
            Utils.setFieldFocus(this, height ,getString(R.string.height_max));
            return Boolean.FALSE;
        }
        // An entry shorter than the stored height is rejected; with a stored height of 0 any
        // non-negative entry passes.
        if(mHeight < mLineListingSurvey.height){
            String message = getString(R.string.height_short)+ " " + mLineListingSurvey.height + " "+ "cm";
            Utils.setFieldFocus(this, height, message);
            return Boolean.FALSE;
        }
        heightDiff = mHeight - mLineListingSurvey.height;
        // Growth above 30 cm is flagged only when a stored height exists. For example, stored 150
        // and entered 185 give a difference of 35, which is rejected.
        if(mLineListingSurvey.height != 0){
            if(heightDiff > 30){
                String message = getString(R.string.height_long)+ " " + mLineListingSurvey.height + " "+ "cm";
                Utils.setFieldFocus(this, height, message);
                return Boolean.FALSE;
            }
        }
        // Hemoglobin is only checked for being numeric; no range is enforced here.
        if(!Utils.isNumber(hblevel.getText().toString())){
            Utils.setFieldFocus(this, hblevel ,getString(R.string.hblevel_err));
            return Boolean.FALSE;
        }

        return true;
    }
    /**
     * Must run right after setContentView, because every other method uses these fields.
     */
    private void viewAnemiaInitialization(){
        weight =(EditText) findViewById(R.id.anemiaWeight);
        height = (EditText) findViewById(R.id.anemiaHeight);
        hblevel = (EditText) findViewById(R.id.anemiaHblevel);
        dateOfVisit = (TextView) findViewById(R.id.anemiaDateofvisit);
        serviceFee = (TextView) findViewById(R.id.serviceFeeAnemia);
        caseClosureDate = (TextView) findViewById(R.id.anemiaCaseClosureDate);
        location = (RadioGroup) findViewById(R.id.locationAnemia);
        btnSubmit = (Button) findViewById(R.id.submitAnemia);
        dateNextVisitLayout = (LinearLayout) findViewById(R.id.layoutDateNextVisit);
        referdoctorLayout = (LinearLayout) findViewById(R.id.layoutReferdoctor);
        isAnemicLayout = (LinearLayout) findViewById(R.id.layoutIsAnemic);
    }
    private void setServiceFee(String serviceType){
        // The returned catalog entry replaces mService, so prepareAnemiaServiceMap later reads
        // this entry's fee and margin.
        mService = mService.getService(this, serviceType);
        String feePlusCurrencyUnit = getString(R.string.Rs) + " " + mService.serviceFee;
        serviceFee.setText(feePlusCurrencyUnit);
    }
    @Override
    public boolean onSupportNavigateUp() {
        // Whether the up navigation counts as handled depends on the value Utils.closeKeyboard
        // returns.
        return Utils.closeKeyboard(this);
    }
}
