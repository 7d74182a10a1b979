/*
 * Records one Poshan (child nutrition) visit for the client passed in "Client_Record". onCreate
 * binds the views and fills the profile, fee, date and age in months, then attaches a weight
 * listener that fills the z-score fields. It shows the deworming question only when it is due. On
 * submit, validateData checks the fields in a fixed order and stops at the first failure;
 * preparePoshanServiceMap then fills the shared mPoshanService, which stores the record and
 * supplies the z-score and status for an SMS to the client's phone. Tapping OK in the confirm
 * dialog returns RESULT_OK and opens QuadaVoActivity.
 */
package net.quadavo.poshan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;

import net.quadavo.QuadaVoActivity;
import net.quadavo.R;
import net.quadavo.ServiceCatalog;
import net.quadavo.db.SharedPref;
import net.quadavo.linelisting.LineListingSurvey;
import net.quadavo.utils.Utils;
import net.quadavo.utils.addListenerOnWeightChange;

public class PoshanActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    public static final String TAG = "PoshanActivity";

    LineListingSurvey mLineListingSurvey;
    /**
     * Single instance for the screen. preparePoshanServiceMap fills it, and the SMS text then
     * reads z_score and malnutrition_status from it, so prepare must run before the message is
     * built.
     */
    PoshanService mPoshanService;
    /**
     * Replaced in setServiceFee by the catalog entry for "poshan"; its fee and margin strings are
     * parsed as doubles at submit.
     */
    ServiceCatalog mService;
    EditText weight, height, otherillness;
    TextView serviceFee, dateOfVisit, childage, zscore, zscoreindex;
    RadioGroup location, deworming;
    private CheckBox diarrhea, fever, cold, none, other;
    /**
     * Both stay empty until a radio button is picked. An empty location always blocks submit; an
     * empty deworming answer blocks only while the question is shown.
     */
    String  locationResponse = "", dewormingResponse = "";
    Spinner feeds;
    Button btnSubmit;
    LinearLayout serviceFeeLayout, zscoreLayout, otherillnessLayout, dewormingLayout;
    /**
     * Stays 0 until the spinner reports a selection, and validateData treats 0 as no answer.
     */
    int feeds_in_a_day = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poshan);
        mPoshanService = new PoshanService();

        viewPoshnInitialization();

        mService = new ServiceCatalog();

        Utils.setActionBar(this, getString(R.string.poshan));

        // The record must be in the intent; the profile, age, weight listener and deworming check
        // all read it straight away.
        mLineListingSurvey=(LineListingSurvey) getIntent().getSerializableExtra("Client_Record");
        Utils.displayClientProfile(this, mLineListingSurvey);

        dateOfVisit.setText(Utils.getCurrentDateForDisplay());

        location.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                locationResponse = Utils.getLocation(PoshanActivity.this, checkedId);
            }
        });

        setServiceFee("poshan");
        // setChildAge must run before the weight listener is built, because its constructor parses
        // the age text as an integer; in the other order it would read the layout's initial text.
        setChildAge();
        weight.addTextChangedListener(new addListenerOnWeightChange(this, weight, mLineListingSurvey.sex, Integer.valueOf(childage.getText().toString()), zscoreLayout, zscore, zscoreindex));
        // The record's stored next deworming date decides whether the deworming question is shown.
        displayDewormingQuestion(mLineListingSurvey.next_deworming_date);
        getFeedsNumber();

        btnSubmit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Nothing is stored, sent or shown unless every check in validateData passes.
        if (!validateData()) return;

        Map<String, Object> poshanRecord = preparePoshanServiceMap();

        // A hidden question keeps the stored date; a shown one sets it only when answered Yes.
        String next_deworming_date = (dewormingLayout.getVisibility() == View.VISIBLE) ? "" : mLineListingSurvey.next_deworming_date;

        // When the question is shown, a "No" answer leaves the date empty; since
        // displayDewormingQuestion shows the question for an empty date, it is asked again at the
        // next visit.
        if (dewormingResponse.equals("Yes")){
            next_deworming_date =  Utils.getNextDewormingDate();
        }

        // The record is stored before the SMS goes out, using the map built from the values just
        // copied into mPoshanService.
        mPoshanService.insertPoshanServiceRecord(this, next_deworming_date,poshanRecord);

        String smsBody = getString(R.string.greeting) + " " + mLineListingSurvey.firstname + " " + mLineListingSurvey.lastname + ". "
                + getString(R.string.poshan_msg)
                + ": " + getString(R.string.zscore) + ": " + mPoshanService.z_score + " "
                + getString(R.string.status) + ": " + mPoshanService.malnutrition_status + "; "
                + getString(R.string.ondate) + ": "+ dateOfVisit.getText().toString();

        // The message includes the z-score and status computed on screen and the displayed visit
        // date.
        Utils.sendSMSMessage(this, mLineListingSurvey.phone, smsBody);

        String msg = getString(R.string.poshan_record_submit);
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        setResult(RESULT_OK, null);
                        finish();
                        startActivity(new Intent(PoshanActivity.this, QuadaVoActivity.class));
                    }
                }).show();
    }

    /**
     * Assumes validateData has already passed; the numeric parses here would throw on the bad
     * input it rejects. z_score is parsed as an Integer from the zscore text, so the weight
     * listener must have written an integer there.
     */
    public Map<String, Object> preparePoshanServiceMap() {
        mPoshanService.visit_date = Utils.getCurrentDateForServer();
        mPoshanService.location = locationResponse;
        mPoshanService.service_fees = Double.valueOf(mService.serviceFee);
        mPoshanService.marginOnFees = Double.valueOf(mService.marginPerService);
        mPoshanService.weight = Double.valueOf(weight.getText().toString().trim());
        mPoshanService.height = Integer.valueOf(height.getText().toString().trim());
        mPoshanService.age_months = Integer.valueOf(childage.getText().toString().trim());
        mPoshanService.z_score = Integer.valueOf(zscore.getText().toString().trim());
        mPoshanService.malnutrition_status = zscoreindex.getText().toString().trim();
        mPoshanService.feeds_per_day =  feeds_in_a_day;
        mPoshanService.deworming = dewormingResponse;
        mPoshanService.child_illness =  illness();
        // Free-text illness is kept only while Other is checked, so text left in a hidden field is
        // never stored.
        mPoshanService.other_illness = (other.isChecked()) ? otherillness.getText().toString().trim() : "";
        mPoshanService.client_id = mLineListingSurvey.client_id;
        // The health worker id comes from the user currently logged in, as stored in SharedPref.
        mPoshanService.hnId = SharedPref.get_CurrentUserLoginId(this);

        return mPoshanService.preparePoshanServiceMap();
    }

    /**
     * Checks run in this order: location, weight, weight change, height presence, height range,
     * feeds, deworming, illness choice and Other text. The first failure shows its message, moves
     * focus to the field and returns false.
     */
    private boolean  validateData() {
        double current_weight, weight_diff, percent_change;
        int current_height, height_diff;

        if (locationResponse.equals("")) { //If location response is not provided
            Utils.showToast(this, getString(R.string.location_error)); //Display an error message
            location.requestFocus(); //Give cursor focus on this field
            return Boolean.FALSE;
        }

        String strweight = weight.getText().toString().trim();
        if (!Utils.isNumber(strweight)) {
            Utils.setFieldFocus(this,  weight, getString(R.string.weight_err));
            return Boolean.FALSE;
        }
        current_weight = Double.parseDouble(strweight);

        /*
        Weight change check against  previous weight recorded. If it exceeds 20% then disallow.
         */
        if (mLineListingSurvey.weight != 0) {
            // The change is divided by the larger of the two weights. Example: a previous 10 and a
            // current 12 gives 2/12×100 ≈ 16.7, which passes; a previous 12 and a current 9.5
            // gives 2.5/12×100 ≈ 20.8, which is rejected. A stored weight of 0 means there is
            // none, and the check is skipped.
            if (current_weight > mLineListingSurvey.weight) {
                weight_diff =  current_weight - mLineListingSurvey.weight;
                percent_change  =  (weight_diff/current_weight) * 100;
            } else {
                weight_diff =  mLineListingSurvey.weight - current_weight;
                percent_change  =  (weight_diff/mLineListingSurvey.weight) * 100;
            }

            if (percent_change > 20) {
                String msg = getString(R.string.weight_percent) + " " +  mLineListingSurvey.weight + " kg";
                Utils.setFieldFocus(this,  weight, msg);
                return Boolean.FALSE;
            }
        }
        /* WEIGHT check ends */

       /*
       Height should not be  more than 30 cm from recorded one, if a previous height is recorded
       */
        String strheight = height.getText().toString().trim();
        // An empty height is rejected before it is parsed as an integer.
        if (strheight.equals("")) {
            Utils.setFieldFocus(this,  height, getString(R.string.height_err));
            return Boolean.FALSE;
        }

        current_height = Integer.parseInt(strheight);
        // 150 cm is the highest height accepted.
        if (current_height > 150) {
            Utils.setFieldFocus(this,  height, getString(R.string.poshan_height_max));
            return Boolean.FALSE;
        }

        // The new height may not be below the recorded one; with nothing recorded (0), any
        // non-negative value passes this check.
        if (current_height <  mLineListingSurvey.height) {
            String msg =  getString(R.string.height_short) + " " + mLineListingSurvey.height + " cm";
            Utils.setFieldFocus(this,  height, msg);
            return Boolean.FALSE;
        }

        height_diff = current_height - mLineListingSurvey.height;
        // The rise is limited only when a height is recorded. Example: with 80 recorded, 115 gives
        // a rise of 35 and is rejected, while 110 gives 30 and is accepted.
        if (mLineListingSurvey.height != 0 && height_diff > 30) {
            String msg =   getString(R.string.height_long)+ " " + mLineListingSurvey.height + " cm";
            Utils.setFieldFocus(this,  height, msg);
            return Boolean.FALSE;
        }
        /* HEIGHT VALIDATION IS OVER */

        if (feeds_in_a_day == 0) {
            Utils.showToast(this, getString(R.string.poshan_feeds_error));
            feeds.requestFocus(); //Give cursor focus on this field
            return Boolean.FALSE;
        }

        // The deworming answer is required only while its question is visible.
        if ((dewormingLayout.getVisibility() == View.VISIBLE) && dewormingResponse.equals("")) {
            Utils.showToast(this, getString(R.string.poshan_deworming_error));
            deworming.requestFocus(); //Give cursor focus on this field
            return Boolean.FALSE;
        }

         /* All check boxes unchecked */
        if (!diarrhea.isChecked() && !fever.isChecked() && !cold.isChecked() && !none.isChecked() && (!other.isChecked())) {
            Utils.showToast(this, getString(R.string.poshan_illness_error));
            diarrhea.requestFocus(); //Give cursor focus on this field
            return Boolean.FALSE;
        }

        // Checking Other requires text describing the illness.
        if (other.isChecked() && otherillness.getText().toString().trim().equals("")) {
            Utils.setFieldFocus(this, otherillness, getString(R.string.poshan_otherillness_empty));
            return Boolean.FALSE;
        }

        return Boolean.TRUE;
    }

    /**
     * The question is hidden when a stored date exists and is today or later, compared as
     * server-format strings. Clearing the answer on hide stops a stale value from being saved.
     * Otherwise the question is shown and its radio listener records Yes or No.
     */
    private void displayDewormingQuestion(String next_deworming_date) {
        String today = Utils.getCurrentDateForServer();

        if (!next_deworming_date.equals("") && (next_deworming_date.compareTo(today) >= 0)) {
            dewormingLayout.setVisibility(View.GONE);
            dewormingResponse = "";
            return;
        }

        dewormingLayout.setVisibility(View.VISIBLE);
        deworming.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                dewormingResponse  =  Utils.getYesNoResponse(PoshanActivity.this, checkedId);
            }
        });
    }

    /**
     * With no date of birth, whole years are multiplied by 12 and truncated; for example, 3 years
     * gives 36 months. Otherwise the months are worked out from the server-format date of birth.
     */
    private void setChildAge() {
        String childdob = mLineListingSurvey.age_dob;
        int age_in_months;

        if (childdob.equals(""))  { // DOB is missing, only age in years is avaialble
            age_in_months = (int) (mLineListingSurvey.age_years * 12);
        } else  {  // calculate age in months
            age_in_months = Utils.getAgeInMonthsForServerFormat(childdob);
        }

        childage.setText(String.valueOf(age_in_months));
    }

    /**
     * Binds every view and registers this activity as the change listener for all five illness
     * checkboxes.
     */
    private  void viewPoshnInitialization(){
        weight = (EditText) findViewById(R.id.poshanWeight);
        height = (EditText) findViewById(R.id.poshanHeight);
        otherillness = (EditText)findViewById(R.id.otherillness);
        dateOfVisit = (TextView)findViewById(R.id.poshanDateofvisit);
        serviceFee = (TextView)findViewById(R.id.serviceFeePoshan);
        childage = (TextView)findViewById(R.id.childage);
        zscore = (TextView)findViewById(R.id.zscore);
        zscoreindex = (TextView)findViewById(R.id.zscoreindex);
        location = (RadioGroup)findViewById(R.id.locationPoshan);
        deworming = (RadioGroup)findViewById(R.id.dewormingGroup);
        feeds = (Spinner)findViewById(R.id.feeds);
        // The spinner is made focusable so that feeds.requestFocus() in validateData can move
        // focus to it.
        feeds.setFocusable(true);
        feeds.setFocusableInTouchMode(true);
        diarrhea = (CheckBox)findViewById(R.id.diarrhea);
        diarrhea.setOnCheckedChangeListener(this);
        fever = (CheckBox)findViewById(R.id.fever);
        fever.setOnCheckedChangeListener(this);
        cold = (CheckBox)findViewById(R.id.cold);
        cold.setOnCheckedChangeListener(this);
        none = (CheckBox)findViewById(R.id.none);
        none.setOnCheckedChangeListener(this);
        other = (CheckBox)findViewById(R.id.other);
        other.setOnCheckedChangeListener(this);
        serviceFeeLayout = (LinearLayout) findViewById(R.id.serviceFeeLayout);
        zscoreLayout = (LinearLayout) findViewById(R.id.zscoreLayout);
        otherillnessLayout = (LinearLayout) findViewById(R.id.otherillnessLayout);
        dewormingLayout  = (LinearLayout) findViewById(R.id.dewormingLayout);
        btnSubmit = (Button)findViewById(R.id.submitPoshan);
    }

    /**
     * The fee string is parsed as a double, so "0" or "0.0" hides the fee row, and any other value
     * shows the Rs amount.
     */
    private void setServiceFee(String servicename) {
        mService = mService.getService(this, servicename);
        serviceFee.setText(getString(R.string.Rs) + " " + mService.serviceFee);
        serviceFeeLayout = (LinearLayout) findViewById(R.id.serviceFeeLayout);

        // A fee of 0 hides the fee row.
        if (Double.valueOf(mService.serviceFee) == 0)
            serviceFeeLayout.setVisibility(View.GONE);
        else
            serviceFeeLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Fills the feeds spinner from the numfeeds array. Each selected entry is parsed with
     * Integer.valueOf, so every entry must be integer text.
     */
    public void getFeedsNumber() {
        String[] options = getResources().getStringArray(R.array.numfeeds);
        ArrayAdapter<String> numFeedsAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item, options);
        numFeedsAdapter
                .setDropDownViewResource(R.layout.spinner_item);
        feeds.setAdapter(numFeedsAdapter);
        feeds.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String feedsSelected = adapterView.getSelectedItem().toString();
                feeds_in_a_day = Integer.valueOf(feedsSelected);
            }
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });
    }

    /**
     * Keeps None exclusive: checking any symptom or Other unchecks None, and checking None
     * unchecks the other four. CompoundButton calls the listener only when the state really
     * changes, so each uncheck re-enters here once with checked false. For Other, that hides and
     * clears its text field.
     */
    @Override
    public void onCheckedChanged(CompoundButton bt, boolean checked) {
            switch (bt.getId()) {
                case R.id.diarrhea:
                    if (checked) {
                        diarrhea.setChecked(true);
                        none.setChecked(false);
                    } else {
                        diarrhea.setChecked(false);
                    }
                    break;
                case R.id.fever:
                    if (checked)  {
                        fever.setChecked(true);
                        none.setChecked(false);
                    } else {
                        fever.setChecked(false);
                    }
                    break;
                case R.id.cold:
                    if (checked) {
                        cold.setChecked(true);
                        none.setChecked(false);
                    } else {
                        cold.setChecked(false);
                    }
                    break;
                case R.id.none:
                    if (checked) {
                        none.setChecked(true);
                        diarrhea.setChecked(false);
                        fever.setChecked(false);
                        cold.setChecked(false);
                        other.setChecked(false);
                    } else {
                        none.setChecked(false);
                    }
                    break;
                case R.id.other:
                    if (checked) {
                        other.setChecked(true);
                        none.setChecked(false);
                        // The free-text field appears only while Other is checked and gets focus
                        // for typing.
                        otherillnessLayout.setVisibility(View.VISIBLE);
                        otherillness.requestFocus();
                    } else {
                        other.setChecked(false);
                        otherillnessLayout.setVisibility(View.GONE);
                        otherillness.setText("");
                        otherillness.clearFocus();
                    }
                    break;
                default:
                    break;
            }
        }


    /**
     * Builds a space-prefixed list of the database strings for the checked symptoms; for example,
     * diarrhea and fever give a leading space, diarrheaDb, a space, then feverDb. None replaces
     * the whole value. Other is not included here because it is stored separately in
     * other_illness.
     */
    private String illness(){
        String  all_illness = "";
        if(diarrhea.isChecked()){
            all_illness += " "+ getString(R.string.diarrheaDb);
        }
        if(fever.isChecked()){
            all_illness += " "+getString(R.string.feverDb);
        }
        if(cold.isChecked()){
            all_illness += " "+getString(R.string.coldDb);
        }
        if(none.isChecked()){
            all_illness = getString(R.string.noneDb);
        }
        return all_illness;
    }

    /**
     * Up navigation is handed to Utils.closeKeyboard, and its return value is reported as whether
     * the event was handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        return Utils.closeKeyboard(this);
    }
}
