/*
 * Records one client's blood pressure and diabetes screening visit and sends the result to the
 * client by SMS. The client record comes in through the intent. As readings are typed, the text
 * and checkbox listeners keep the BMI, waist-to-hip ratio, BP result, doctor referral and next
 * visit date on screen up to date. The BP and sugar paths share per-source referral flags and
 * follow-up day counts, and the next visit date is the earliest of the follow-up day counts. On
 * submit, validateData must pass, prepareBPDMServiceMap copies the screen into a BpdmService that
 * stores the record, and then an SMS summary and a confirmation dialog follow.
 */
package net.quadavo.bpdm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Locale;
import java.util.Map;

import net.quadavo.QuadaVoActivity;
import net.quadavo.R;
import net.quadavo.ServiceCatalog;
import net.quadavo.db.SharedPref;
import net.quadavo.linelisting.LineListingSurvey;
import net.quadavo.utils.Utils;

/**
 * The activity is its own listener: it handles clicks on the submit button, checked changes on the
 * five checkboxes and text changes on eleven input fields.
 */
public class BpdmActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher {
    public static final String TAG = "BpdmActivity";
    /**
     * bp and diabeties choose the services; fbs, ppbs and random choose the sugar tests.
     * onCheckedChanged keeps ppbs and random from being checked together.
     */
    private CheckBox bp, diabeties, fbs, ppbs, random;
    LinearLayout serviceFeeLayout, bpResultLayout, bpReadingLayout, sugarReadingLayout, bmiResultLayout, whrResultLayout, serviceResults, referdoctorLayout, nextFollowUpVisitLayout, bpdia2Layout, bpsys2Layout;
    TextView dateNextVisit, referDoctor;
    TextView dateOfVisit, serviceFee;
    TextView bpResult, bmiResult, whrResult;
    EditText weight, height, bpsys1, bpdia1, bpsys2, bpdia2, hipCircumference, waistCircumference;
    EditText fbsValue, ppbsValue, randomValue;
    RadioGroup location;
    /**
     * Stays empty until a location radio button is checked, and validateData rejects the empty
     * value.
     */
    String locationResponse = "";
    Button submitBpdm;
    BpdmService mBpdmService;
    ServiceCatalog bpService, dmService;
    LineListingSurvey mLineListingSurvey;

    /**
     * Running fee total. setServiceFee(-1) seeds it with the sum of both catalog fees. After that,
     * checking a service adds its fee and unchecking subtracts it when the total is nonzero.
     */
    double serviceFeeValue = 0.0;

    /**
     * One referral flag per source. The PPBS flag also carries the random test, because
     * doctorReferral(String,int) updates it for both test types. The referral text is yes when any
     * flag is true.
     */
    boolean referDoctorForBP = false, referDoctorForFBS = false, referDoctorForPPBS = false;
    /**
     * Follow-up days per source, starting at 30. setNextVisitDate takes the smallest, so BP 7, FBS
     * 30 and PPBS 15 give a visit in 7 days.
     */
    int nextVisitBasedonBP = 30, nextVisitBasedonFBS = 30, nextVisitBasedonPPBS = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bpdm);
        // Created first because later steps fill its fields. onClick also reads its sugar levels
        // after prepareBPDMServiceMap has set them.
        mBpdmService = new BpdmService();
        // Views must be bound and listeners registered before the setText and setServiceFee calls
        // below, so that those changes reach the views and flow through afterTextChanged.
        viewBPDBInitialization();
        // Must run before setServiceFee(-1), which reads the serviceFee of both catalog entries.
        bpdmServiceInitialization();
        Utils.setActionBar(this, getString(R.string.bp_dm));
        /** Get Extras from Intent */
        mLineListingSurvey = (LineListingSurvey) getIntent().getSerializableExtra("Client_Record");
        Utils.displayClientProfile(this, mLineListingSurvey);

        // This is only the display form of today's date. The server form is computed again at
        // submit.
        dateOfVisit.setText(Utils.getCurrentDateForDisplay());

        location.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Utils maps the checked radio id to the location value that is stored with the
                // record.
                locationResponse = Utils.getLocation(BpdmActivity.this, checkedId);
            }
        });

        /** Set Service Fee */
        setServiceFee(-1);

        /* Auto Populate Height when age is in Adult Category else manual */
        if (mLineListingSurvey.age_years > 21.0 && mLineListingSurvey.height != 0) {
            // Only clients older than 21 with a recorded nonzero height get the field prefilled
            // and locked. The setText fires afterTextChanged, which recomputes BMI; with no weight
            // yet, BMI stays hidden.
            height.setText(String.valueOf(mLineListingSurvey.height));
            height.setEnabled(false);
        }
        submitBpdm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // On failure validateData has already shown a message or focused the bad field, so nothing
        // is stored or sent.
        if (!validateData()) return;
        // Fills mBpdmService, so the fbs_level, ppbs_level, random_sugar_level and doctor_referral
        // values read below match what is saved.
        Map<String, Object> serviceMap = prepareBPDMServiceMap();
        Log.d("BPDM MAP", serviceMap.toString());
        // The record is inserted before the SMS is built and sent.
        mBpdmService.insertBPDMServiceRecord(BpdmActivity.this, serviceMap);
        // BMI and WHR are always part of the message. BP and each sugar level are added only when
        // their checkbox is checked.
        String text = getString(R.string.greeting) + " " + mLineListingSurvey.firstname + " " + mLineListingSurvey.lastname + ". " + getString(R.string.bpdm_msg) + ": " + getString(R.string.BMI_txt) + ": " + bmiResult.getText().toString() + "; " + getString(R.string.WHR) + ": " + whrResult.getText().toString();
        if (bp.isChecked()) text += "; " + getString(R.string.BP) + ": " + bpResult.getText().toString();
        if (diabeties.isChecked()) {
            if (fbs.isChecked()) text += "; " + getString(R.string.fbs) + ": " + mBpdmService.fbs_level;
            if (ppbs.isChecked()) text += "; " + getString(R.string.ppbs) + ": " + mBpdmService.ppbs_level;
            if (random.isChecked()) text += "; " + getString(R.string.random) + ": " + mBpdmService.random_sugar_level;
        }
        // Compares the referral text stored from the screen with "Yes". The see-doctor note is
        // added only when they match.
        if (mBpdmService.doctor_referral.equals("Yes")) text += "; " + getString(R.string.see_doctor);
        text += "; " + getString(R.string.ondate) + ": " + dateOfVisit.getText().toString();
        Utils.sendSMSMessage(BpdmActivity.this, mLineListingSurvey.phone, text);
        // The dialog cannot be dismissed without OK. OK returns RESULT_OK, closes this screen and
        // opens QuadaVoActivity.
        new AlertDialog.Builder(BpdmActivity.this).setMessage(getString(R.string.bpdm_record_submit))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Returns RESULT_OK with no data intent before finishing.
                        setResult(RESULT_OK, null);
                        BpdmActivity.this.finish();
                        startActivity(new Intent(BpdmActivity.this, QuadaVoActivity.class));
                    }
                }).show();
    }

    /**
     * Copies the screen into mBpdmService and returns the map that it builds. It expects
     * validateData to have passed, because the Integer.valueOf and Double.valueOf calls throw
     * NumberFormatException on empty or non-numeric text.
     */
    public Map<String, Object> prepareBPDMServiceMap() {
        /* Service Catalog */
        mBpdmService.service_type = serviceType();
        // Fees and margin only include services whose checkbox is checked.
        mBpdmService.service_fees = serviceFees();
        mBpdmService.marginOnFees = maginOnFees();
        // Visit date is taken at submit time in server format, not from the displayed date.
        mBpdmService.visit_date = Utils.getCurrentDateForServer();
        mBpdmService.location = locationResponse;
        // Weight may be decimal. Height, hip and waist are parsed as whole numbers.
        mBpdmService.weight = Double.valueOf(weight.getText().toString().trim());
        mBpdmService.height = Integer.valueOf(height.getText().toString().trim());
        mBpdmService.hip_circumference = Integer.valueOf(hipCircumference.getText().toString().trim());
        mBpdmService.waist_circumference = Integer.valueOf(waistCircumference.getText().toString().trim());

        /** Set the blood pressure Readings to respective fields  */
        if (bpResult.getText().toString().trim().equals("")) {
            // An empty BP result, as when BP is unchecked, is stored as 0/0.
            mBpdmService.bp_avg_sys = 0;
            mBpdmService.bp_avg_dia = 0;
        } else {
            // The result has the "sys/dia" form written by setBPResult, so "142/95" becomes
            // systolic 142 and diastolic 95.
            String[] splitBPResultVal = bpResult.getText().toString().split("/");
            if (splitBPResultVal[0] != null && splitBPResultVal[1] != null) {
                mBpdmService.bp_avg_sys = Integer.valueOf(splitBPResultVal[0].trim());
                mBpdmService.bp_avg_dia = Integer.valueOf(splitBPResultVal[1].trim());
            } else {
                mBpdmService.bp_avg_sys = 0;
                mBpdmService.bp_avg_dia = 0;
            }
        }
        /** Set the Blood Sugar Levels */
        mBpdmService.type_of_sugar_test = sugarTestType();
        // An unchecked test stores level 0.
        mBpdmService.fbs_level = sugarLevel(fbsValue, fbs);
        mBpdmService.ppbs_level = sugarLevel(ppbsValue, ppbs);
        mBpdmService.random_sugar_level = sugarLevel(randomValue, random);

        // Referral is stored as the text currently shown.
        mBpdmService.doctor_referral = referDoctor.getText().toString().trim();
        // The displayed next visit date is converted back to server format.
        mBpdmService.next_followup_date = Utils.convertDisplayDateToServerFormat(dateNextVisit.getText().toString().trim());
        mBpdmService.client_id = mLineListingSurvey.client_id;
        // The logged-in worker id comes from shared preferences.
        mBpdmService.hnId = SharedPref.get_CurrentUserLoginId(BpdmActivity.this);
        return mBpdmService.prepareBPDMServiceMap();
    }

    /**
     * Checks run in a fixed order: location, service choice, weight, weight change, height, hip,
     * waist, BP result, then sugar tests. The first failure shows its message and returns false,
     * so only one problem is reported at a time.
     */
    private boolean validateData() {
        /** Location should not be empty */
        if (locationResponse.equals("")) {
            Utils.showToast(this, getString(R.string.location_error));
            location.requestFocus();
            return Boolean.FALSE;
        }

        /** Any one of BP or Diabetics should check*/
        if (!bp.isChecked() && !diabeties.isChecked()) {
            Utils.showToast(this, getString(R.string.bpdm_service_error));
            return Boolean.FALSE;
        }

        /** Weight should not be empty */
        String weightString = weight.getText().toString().trim();
        if (!Utils.isNumber(weightString)) {
            Utils.setFieldFocus(this, weight, getString(R.string.weight_err));
            return Boolean.FALSE;
        }
        // Utils.isNumber has accepted the text just above.
        double weightValue = Double.parseDouble(weightString);

        /** Compare New Weight Value with Previous weight value */
        if (mLineListingSurvey.weight != 0) {
            // The change is measured against the larger of the old and new weight. With a previous
            // weight of 50, a new 62 gives 12/62 = 19.4% and passes. A new 40 gives 10/50 = 20%
            // and passes, because only over 20 fails. A new 39 gives 22% and is rejected.
            double difference, base;
            if (weightValue > mLineListingSurvey.weight) {
                difference = (weightValue - mLineListingSurvey.weight);
                base = weightValue;
            } else {
                difference = (mLineListingSurvey.weight - weightValue);
                base = mLineListingSurvey.weight;
            }
            double weightDiffPercent = (difference / base) * 100;
            if (weightDiffPercent > 20) {
                String msg = getString(R.string.weight_percent) + " " + mLineListingSurvey.weight + " " + "kg";
                Utils.setFieldFocus(this, weight, msg);
                return Boolean.FALSE;
            }
        }

        /** Height should not be empty */
        String heightString = height.getText().toString().trim();
        // Empty is checked first because the parseInt below needs text to parse.
        if (heightString.equals("")) {
            Utils.setFieldFocus(this, height, getString(R.string.height_err));
            return Boolean.FALSE;
        }
        /** Height field upper limit should not be more than 210 cm */
        if (Integer.parseInt(heightString) > 210) {
            Utils.setFieldFocus(this, height, getString(R.string.height_max));
            return Boolean.FALSE;
        }

        /** Hip Circumference Field should not be empty */
        String hipString = hipCircumference.getText().toString().trim();
        if (hipString.equals("")) {
            Utils.setFieldFocus(this, hipCircumference, getString(R.string.hip_err));
            return Boolean.FALSE;
        }
        /** Hip Circumference Field upper limit should not be more than 500 */
        if (Integer.parseInt(hipString) > 500) {
            Utils.setFieldFocus(this, hipCircumference, getString(R.string.hip_max));
            return Boolean.FALSE;
        }

        /** Waist Circumference Field should not be empty */
        String waistString = waistCircumference.getText().toString().trim();
        if (waistString.equals("")) {
            Utils.setFieldFocus(this, waistCircumference, getString(R.string.waist_err));
            return Boolean.FALSE;
        }
        /** Waist Circumference Field upper limit should not be more than 500 */
        if (Integer.parseInt(waistString) > 500) {
            Utils.setFieldFocus(this, waistCircumference, getString(R.string.waist_max));
            return Boolean.FALSE;
        }

        /** Blood Pressure Result field should not be empty  */
        if (bp.isChecked() && bpResult.getText().toString().trim().equals("")) {
            Utils.setFieldFocus(this, bpsys1, getString(R.string.bp_empty));
            return Boolean.FALSE;
        }

        /** When Diabetes is checked, at least one sugar test is needed and each checked one must be valid */
        if (diabeties.isChecked()) {
            // At least one test must be chosen. The checked ones are then validated in the order
            // FBS, PPBS, Random.
            if (!fbs.isChecked() && !ppbs.isChecked() && !random.isChecked()) {
                Utils.showToast(this, getString(R.string.diabetes_empty));
                return Boolean.FALSE;
            } else {
                if (!validSugerLevel(fbs, fbsValue, "FBS")) return Boolean.FALSE;
                if (!validSugerLevel(ppbs, ppbsValue, "PPBS")) return Boolean.FALSE;
                if (!validSugerLevel(random, randomValue, "Random")) return Boolean.FALSE;
            }
        }
        return true;
    }

    /**
     * Accepts 30–900 inclusive for a checked test. An unchecked test always passes.
     */
    private boolean validSugerLevel(CheckBox checkbox, EditText textBox, String type) {
        if (checkbox.isChecked()) {
            String text = textBox.getText().toString().trim();
            if (text.equals("")) {
                Utils.setFieldFocus(this, textBox, type + " " + getString(R.string.sugar_level_empty));
                return Boolean.FALSE;
            } else {
                // Both bounds are inclusive: 30 and 900 pass, 29 and 901 fail.
                int level = Integer.valueOf(text);
                if (level > 900) {
                    Utils.setFieldFocus(this, textBox, getString(R.string.sugar_level_max));
                    return Boolean.FALSE;
                } else if (level < 30) {
                    Utils.setFieldFocus(this, textBox, getString(R.string.sugar_level_min));
                    return Boolean.FALSE;
                }
            }
        }
        return true;
    }

    /**
     * Binds every view and registers the listeners. The same activity instance handles all eleven
     * text fields and five checkboxes.
     */
    private void viewBPDBInitialization() {
        dateOfVisit = (TextView) findViewById(R.id.dateOfVisit);
        serviceFee = (TextView) findViewById(R.id.serviceFee);
        bpResult = (TextView) findViewById(R.id.bpResult);
        bmiResult = (TextView) findViewById(R.id.bmiResult);
        whrResult = (TextView) findViewById(R.id.whrResult);
        referDoctor = (TextView) findViewById(R.id.referDoctor);
        dateNextVisit = (TextView) findViewById(R.id.dateNextVisit);
        location = (RadioGroup) findViewById(R.id.locationTest);
        weight = (EditText) findViewById(R.id.weight);
        height = (EditText) findViewById(R.id.height);
        hipCircumference = (EditText) findViewById(R.id.hipCircumference);
        waistCircumference = (EditText) findViewById(R.id.waistCircumference);
        fbsValue = (EditText) findViewById(R.id.fbsValue);
        ppbsValue = (EditText) findViewById(R.id.ppbsValue);
        randomValue = (EditText) findViewById(R.id.randomValue);
        bpsys1 = (EditText) findViewById(R.id.bpsys1);
        bpdia1 = (EditText) findViewById(R.id.bpdia1);
        bpsys2 = (EditText) findViewById(R.id.bpsys2);
        bpdia2 = (EditText) findViewById(R.id.bpdia2);

        // All watchers call the same afterTextChanged, which tells the fields apart by comparing
        // Editable instances.
        weight.addTextChangedListener(this);
        height.addTextChangedListener(this);
        hipCircumference.addTextChangedListener(this);
        waistCircumference.addTextChangedListener(this);
        bpdia1.addTextChangedListener(this);
        bpsys1.addTextChangedListener(this);
        bpdia2.addTextChangedListener(this);
        bpsys2.addTextChangedListener(this);
        fbsValue.addTextChangedListener(this);
        ppbsValue.addTextChangedListener(this);
        randomValue.addTextChangedListener(this);

        serviceFeeLayout = (LinearLayout) findViewById(R.id.serviceFeeLayout);
        sugarReadingLayout = (LinearLayout) findViewById(R.id.sugarReadingLayout);
        bpReadingLayout = (LinearLayout) findViewById(R.id.bpReadingLayout);
        bpsys2Layout = (LinearLayout) findViewById(R.id.bpsys2Layout);
        bpdia2Layout = (LinearLayout) findViewById(R.id.bpdia2Layout);
        serviceResults = (LinearLayout) findViewById(R.id.serviceResults);
        bpResultLayout = (LinearLayout) findViewById(R.id.bpResultLayout);
        bmiResultLayout = (LinearLayout) findViewById(R.id.bmiResultLayout);
        whrResultLayout = (LinearLayout) findViewById(R.id.whrResultLayout);
        referdoctorLayout = (LinearLayout) findViewById(R.id.referdoctorLayout);
        nextFollowUpVisitLayout = (LinearLayout) findViewById(R.id.nextFollowUpVisitLayout);

        // Each checkbox routes to onCheckedChanged, which switches on the view id.
        bp = (CheckBox) findViewById(R.id.BP);
        bp.setOnCheckedChangeListener(this);
        diabeties = (CheckBox) findViewById(R.id.diabeties);
        diabeties.setOnCheckedChangeListener(this);
        fbs = (CheckBox) findViewById(R.id.fbs);
        fbs.setOnCheckedChangeListener(this);
        ppbs = (CheckBox) findViewById(R.id.ppbs);
        ppbs.setOnCheckedChangeListener(this);
        random = (CheckBox) findViewById(R.id.random);
        random.setOnCheckedChangeListener(this);
        // Its click listener is set at the end of onCreate.
        submitBpdm = (Button) findViewById(R.id.submitBpdm);
    }

    /**
     * Loads the catalog entries for the keys "bp" and "diabetes". The getService result replaces
     * the instance created just before. The fee and margin strings are parsed later with
     * Double.valueOf.
     */
    private void bpdmServiceInitialization() {
        bpService = new ServiceCatalog();
        dmService = new ServiceCatalog();
        bpService = bpService.getService(this, "bp");
        dmService = dmService.getService(this, "diabetes");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.BP:
                if (isChecked) {
                    bpReadingLayout.setVisibility(View.VISIBLE);
                    // Checking BP adds its catalog fee to the running total.
                    serviceFeeValue += Double.valueOf(bpService.serviceFee);
                } else {
                    bpReadingLayout.setVisibility(View.GONE);
                    // The subtraction is skipped when the total is already zero.
                    if (serviceFeeValue != 0) serviceFeeValue -= Double.valueOf(bpService.serviceFee);
                    // Unchecked BP keeps no reading, referral or follow-up: clearing the readings
                    // empties the BP result through afterTextChanged.
                    bpsys2.setText("");
                    bpdia2.setText("");
                    bpsys1.setText("");
                    bpdia1.setText("");
                    bpsys1.setEnabled(true);
                    bpdia1.setEnabled(true);
                    referDoctorForBP = false;
                    nextVisitBasedonBP = 30;
                    // With the BP flag cleared, the referral text now depends only on the sugar
                    // flags.
                    referDoctor.setText(getString(referDoctorForFBS || referDoctorForPPBS ? R.string.yesDb : R.string.noDb));
                    // Recomputes the date with BP back at the default of 30 days.
                    setNextVisitDate();
                }
                // A total of zero hides the fee row; any other value is shown.
                setServiceFee(serviceFeeValue);
                break;
            case R.id.diabeties:
                if (isChecked) {
                    sugarReadingLayout.setVisibility(View.VISIBLE);
                    serviceFeeValue += Double.valueOf(dmService.serviceFee);
                } else {
                    sugarReadingLayout.setVisibility(View.GONE);
                    if (serviceFeeValue != 0) serviceFeeValue -= Double.valueOf(dmService.serviceFee);
                    // Unchecking the tests clears their values, which resets their referrals and
                    // follow-ups through afterTextChanged.
                    fbs.setChecked(false);
                    ppbs.setChecked(false);
                    random.setChecked(false);
                }
                setServiceFee(serviceFeeValue);
                break;
            case R.id.fbs:
                if (isChecked) {
                    fbsValue.setEnabled(true);
                    fbsValue.requestFocus();
                } else {
                    // Clearing the text resets the FBS referral and follow-up through
                    // afterTextChanged.
                    fbsValue.setText("");
                    fbsValue.setEnabled(false);
                }
                break;
            case R.id.ppbs:
                if (isChecked) {
                    ppbsValue.setEnabled(true);
                    ppbsValue.requestFocus();
                    // PPBS and random share one referral flag and one follow-up count, so checking
                    // one unchecks and clears the other. That reset also runs doctorReferral for
                    // random with level 0.
                    random.setChecked(false);
                    randomValue.setText("");
                    randomValue.setEnabled(false);
                } else {
                    ppbsValue.setText("");
                    ppbsValue.setEnabled(false);
                }
                break;
            case R.id.random:
                if (isChecked) {
                    randomValue.setEnabled(true);
                    randomValue.requestFocus();
                    // Mirror of the PPBS case: the PPBS box is unchecked and its value cleared.
                    ppbs.setChecked(false);
                    ppbsValue.setText("");
                    ppbsValue.setEnabled(false);
                } else {
                    randomValue.setText("");
                    randomValue.setEnabled(false);
                }
                break;
        }
    }

    /**
     * A value of 0 hides the fee row. A value of -1 means the sum of both catalog fees, and that
     * sum is also stored as the running total: fees of 100 and 150 give 250.0. Any other value is
     * shown as given, after the currency label string.
     */
    private void setServiceFee(double value) {
        if (value == 0) {
            serviceFeeLayout.setVisibility(View.GONE);
            return;
        }
        if (value == -1) {
            value = Double.valueOf(bpService.serviceFee) + Double.valueOf(dmService.serviceFee);
            serviceFeeValue = value;
        }
        String serviceFeeVal = getString(R.string.Rs) + " " + String.valueOf(value);
        serviceFee.setText(serviceFeeVal);
        serviceFeeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each field group goes to its own recompute method. The BP fields go to either the
        // first-try or second-try check.
        if ((s == bpsys1.getEditableText()) || (s == bpdia1.getEditableText()))
            checkBPFirstTry();
        else if ((s == bpsys2.getEditableText()) || (s == bpdia2.getEditableText()))
            checkBPSecondTry();
        else if ((s == weight.getEditableText()) || (s == height.getEditableText()))
            displayBMI();
        else if ((s == waistCircumference.getEditableText()) || (s == hipCircumference.getEditableText()))
            displayWHR();
        else if (s == fbsValue.getEditableText())
            checkSugarLevel("fbs");
        else if (s == ppbsValue.getEditableText())
            checkSugarLevel("ppbs");
        else if (s == randomValue.getEditableText())
            checkSugarLevel("random");

        // Runs after every edit, so the results container follows whichever result rows the branch
        // above just showed or hid.
        displayResults();
    }

    /**
     * An empty field or a value over 900 calls doctorReferral with level 0, which clears that
     * test's flag and sets its days to 30. Values under 30 pass through here; only validSugerLevel
     * rejects them. For example, PPBS 180 gives no referral and 15 days.
     */
    private void checkSugarLevel(String type) {
        String sugarValStr = "";
        switch (type) {
            case "fbs":
                sugarValStr = fbsValue.getText().toString().trim();
                break;
            case "ppbs":
                sugarValStr = ppbsValue.getText().toString().trim();
                break;
            case "random":
                sugarValStr = randomValue.getText().toString().trim();
                break;
        }
        if (sugarValStr.equals("")) {
            doctorReferral(type, 0);
        } else {
            // The input is expected to be whole-number text, because Integer.valueOf throws
            // otherwise.
            int val = Integer.valueOf(sugarValStr);
            if (val > 900) {
                Utils.showToast(this, getString(R.string.sugar_level_max));
                doctorReferral(type, 0);
            } else doctorReferral(type, val);
        }
    }

    /**
     * Needs both values. A hip or waist value over 200 shows a warning and clears that field. The
     * clear fires afterTextChanged again, and the empty branch then hides the result.
     */
    private void displayWHR() {
        String hipString = hipCircumference.getText().toString().trim();
        String waistString = waistCircumference.getText().toString().trim();
        if (hipString.equals("") || waistString.equals("")) {
            whrResult.setText("");
            whrResultLayout.setVisibility(View.GONE);
        } else {
            int hipValue = Integer.valueOf(hipString);
            int waistValue = Integer.valueOf(waistString);
            if (hipValue > 200) {
                Utils.showToast(this, getString(R.string.hipCircumference_max));
                whrResult.setText("");
                whrResultLayout.setVisibility(View.GONE);
                hipCircumference.setText("");
            } else if (waistValue > 200) {
                Utils.showToast(this, getString(R.string.waistCircumference_max));
                whrResult.setText("");
                whrResultLayout.setVisibility(View.GONE);
                waistCircumference.setText("");
            } else {
                /** Calculating WHR */
                float whrResultVal = (float) waistValue / hipValue;
                // The fixed locale keeps the decimal formatting the same whatever the device
                // locale is.
                whrResult.setText(String.format(new Locale("en", "IN"), "%.2f", whrResultVal));
                whrResultLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Weight over 200 or height over 210 shows a warning and clears the field, which re-enters
     * afterTextChanged and hides BMI.
     */
    private void displayBMI() {
        String weightStr = weight.getText().toString().trim();
        String heightStr = height.getText().toString().trim();
        if (!Utils.isNumber(weightStr) || heightStr.equals("")) {
            bmiResult.setText("");
            bmiResultLayout.setVisibility(View.GONE);
        } else {
            double weightVal = Double.valueOf(weightStr);
            int heightVal = Integer.valueOf(heightStr);
            if (weightVal > 200) {
                Utils.showToast(this, getString(R.string.weight_max));
                bmiResult.setText("");
                bmiResultLayout.setVisibility(View.GONE);
                weight.setText("");
            } else if (heightVal > 210) {
                Utils.showToast(this, getString(R.string.height_max));
                bmiResult.setText("");
                bmiResultLayout.setVisibility(View.GONE);
                height.setText("");
            } else {
                /** Calculate BMI */
                float heightInMeters = (float) heightVal / 100;
                double heightSquared = heightInMeters * heightInMeters;
                double bmi = weightVal / heightSquared;
                bmiResult.setText(String.format(new Locale("en", "IN"), "%.4f", bmi));
                bmiResultLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * For Checking BP Measurements for second try, if it is visibile
     */
    private void checkBPSecondTry() {
        String bpsys2Str = bpsys2.getText().toString().trim();
        String bpdia2Str = bpdia2.getText().toString().trim();
        // Fall back to the first reading while the second one is incomplete
        if (bpsys2Str.equals("") || bpdia2Str.equals("")) {
            String bpsys1Str = bpsys1.getText().toString().trim();
            String bpdia1Str = bpdia1.getText().toString().trim();
            if (!bpsys1Str.equals("") && !bpdia1Str.equals("")) {
                setBPResult(bpsys1Str, bpdia1Str);
            }
        } else {
            int sysVal = Integer.valueOf(bpsys2Str);
            int diaVal = Integer.valueOf(bpdia2Str);
            // Same limits as the first reading: systolic over 500 or diastolic over 300 clears the
            // offending field.
            if (sysVal > 500) {
                Utils.showToast(this, getString(R.string.bp_sys_max_error));
                displayBPResults(View.GONE);
                bpsys2.setText("");
            } else if (diaVal > 300) {
                Utils.showToast(this, getString(R.string.bp_dia_max_error));
                displayBPResults(View.GONE);
                bpdia2.setText("");
            } else {
                // A complete second reading locks the first reading fields and replaces the
                // result. Only unchecking BP enables them again.
                bpsys1.setEnabled(false);
                bpdia1.setEnabled(false);
                setBPResult(bpsys2Str, bpdia2Str);
            }
        }
    }

    /**
     * For Checking BP Measurements for first try
     */
    private void checkBPFirstTry() {
        String bpSysStr = bpsys1.getText().toString().trim();
        String bpDiaStr = bpdia1.getText().toString().trim();

        // Both values are needed; otherwise the result is cleared and the BP rows hidden.
        if (!bpSysStr.equals("") && !bpDiaStr.equals("")) {
            int sysVal = Integer.valueOf(bpSysStr);
            int diaVal = Integer.valueOf(bpDiaStr);
            if (sysVal > 500) {
                Utils.showToast(this, getString(R.string.bp_sys_max_error));
                displayBPResults(View.GONE);
                bpsys1.setText("");
            } else if (diaVal > 300) {
                Utils.showToast(this, getString(R.string.bp_dia_max_error));
                displayBPResults(View.GONE);
                bpdia1.setText("");
            } else {
                // A high first reading asks for a second measurement
                if (sysVal > 130 && diaVal > 90) {
                    // The second reading rows show only when both values are high: 135/95 shows
                    // them, 135/85 and 145/88 do not. Hiding the rows does not clear any second
                    // reading already entered.
                    bpdia2Layout.setVisibility(View.VISIBLE);
                    bpsys2Layout.setVisibility(View.VISIBLE);
                } else {
                    bpdia2Layout.setVisibility(View.GONE);
                    bpsys2Layout.setVisibility(View.GONE);
                }
                setBPResult(bpSysStr, bpDiaStr);
            }
        } else {
            // An empty result is what validateData checks when BP is checked.
            bpResult.setText("");
            displayBPResults(View.GONE);
        }
    }

    /**
     * Check for BP levels and set next follow up
     */
    private void setBPResult(String sysStr, String diaStr) {
        // The "sys/dia" text is parsed back into numbers in prepareBPDMServiceMap.
        String result = sysStr + "/" + diaStr;
        bpResult.setText(result);
        int sysVal = Integer.valueOf(sysStr);
        int diaVal = Integer.valueOf(diaStr);
        // Goes on to the BP referral, then to the BP follow-up days and the BP rows.
        doctorReferral(sysVal, diaVal);
    }

    /**
     * For Checking Need of doctor for Systolic/Diastolic readings
     */
    private void doctorReferral(int sysVal, int diaVal) {
        // At 145/85 a client aged 65 gets no referral, while a client aged 45 does. A diastolic
        // over 90 refers at any age.
        double ageYears = mLineListingSurvey.age_years;
        // Below 60 years the systolic limit is 140, from 60 years on it is 150
        referDoctorForBP = (ageYears < 60.0 && (sysVal > 140 || diaVal > 90))
                || (ageYears >= 60.0 && (sysVal > 150 || diaVal > 90));

        // The shown referral is yes when the BP flag or either sugar flag is set.
        if (referDoctorForFBS || referDoctorForPPBS || referDoctorForBP) {
            referDoctor.setText(getString(R.string.yesDb));
        } else {
            referDoctor.setText(getString(R.string.noDb));
        }
        // The BP result, referral and follow-up rows are made visible in that call.
        setFollowUpDaysForBP(sysVal, diaVal);
    }

    /**
     * For Checking Need of doctor for Sugar Levels
     */
    private void doctorReferral(String testType, int level) {
        // FBS refers above 126; PPBS and random share the flag and refer above 200. FBS 130
        // therefore refers the client, yet getFollowUpDays still gives 30 days.
        if (testType.equals("fbs")) {
            referDoctorForFBS = level > 126;
            nextVisitBasedonFBS = getFollowUpDays(level);
        } else if (testType.equals("ppbs") || testType.equals("random")) {
            referDoctorForPPBS = level > 200;
            nextVisitBasedonPPBS = getFollowUpDays(level);
        }

        String referDoctorText = getString(R.string.noDb);
        if (referDoctorForFBS || referDoctorForPPBS || referDoctorForBP) {
            referDoctorText = getString(R.string.yesDb);
        }

        referDoctor.setText(referDoctorText);
        setNextVisitDate();
        // The referral and follow-up rows are shown for any sugar update, including the level-0
        // reset.
        referdoctorLayout.setVisibility(View.VISIBLE);
        nextFollowUpVisitLayout.setVisibility(View.VISIBLE);
    }

    private void setFollowUpDaysForBP(int sysVal, int diaVal) {
        /* 7 DAYS if SBP > 150 or DBP > 90 mmHg;
                15 DAYS if SBP > 140 or DBP > 80 mmHg;
                30 DAYS otherwise (normal BP) */
        if ((sysVal > 150) || (diaVal > 90)) nextVisitBasedonBP = 7;
        else if ((sysVal > 140) || (diaVal > 80)) nextVisitBasedonBP = 15;
        else nextVisitBasedonBP = 30; // Normal BP

        // The date is the minimum across BP and both sugar sources, not the BP days alone.
        setNextVisitDate();

        /** Shows the BP result layouts */
        displayBPResults(View.VISIBLE);
    }

    /*FOLLOW UP DAYS
    7 DAYS IF BS > 200 mg/DL
    15 DAYS IF BS > 140 mg/DL
    30 DAYS OTHERWISE (NORMAL SUGAR)*/
    private int getFollowUpDays(int level) {
        // Boundaries are exclusive: 201 gives 7 days, 200 gives 15, and 140 gives 30.
        if (level > 200) return 7;
        else if (level > 140)
            return 15;
        else return 30;
    }


    /**
     * Show the results section when any result layout is visible
     */
    private void displayResults() {
        // The container is shown when any of its five result rows is visible.
        if (bpResultLayout.getVisibility() == View.VISIBLE ||
                bmiResultLayout.getVisibility() == View.VISIBLE ||
                whrResultLayout.getVisibility() == View.VISIBLE ||
                referdoctorLayout.getVisibility() == View.VISIBLE ||
                nextFollowUpVisitLayout.getVisibility() == View.VISIBLE) {
            serviceResults.setVisibility(View.VISIBLE);
        } else {
            serviceResults.setVisibility(View.GONE);
        }
    }

    /**
     * Set Visibility of the BP result layouts
     */
    private void displayBPResults(int visibility) {
        // Passing GONE also hides the referral and follow-up rows, even when a sugar reading had
        // shown them.
        serviceResults.setVisibility(visibility);
        bpResultLayout.setVisibility(visibility);
        referdoctorLayout.setVisibility(visibility);
        nextFollowUpVisitLayout.setVisibility(visibility);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clears everything the superclass put in the bundle, including view state, so a recreated
        // activity starts without it.
        outState.clear();
    }

    /**
     * Joins the checked services: both give "bp diabetes", and diabetes alone gives " diabetes"
     * with a leading space.
     */
    private String serviceType() {
        String type = "";
        if (bp.isChecked()) type += "bp";
        if (diabeties.isChecked()) type += " " + "diabetes";
        return type;
    }

    private double maginOnFees() {
        double margin = 0;
        // Sums the catalog margin of each checked service.
        if (bp.isChecked()) margin += Double.valueOf(bpService.marginPerService);
        if (diabeties.isChecked()) margin += Double.valueOf(dmService.marginPerService);
        return margin;
    }

    /**
     * Same pattern as the margin: with catalog fees of 100 and 150 and both services checked, the
     * result is 250.0.
     */
    private double serviceFees() {
        double fees = 0;
        if (bp.isChecked()) fees += Double.valueOf(bpService.serviceFee);
        if (diabeties.isChecked()) fees += Double.valueOf(dmService.serviceFee);
        return fees;
    }

    /**
     * Space-joined in the order fbs, ppbs, random. PPBS alone gives " ppbs" with a leading space.
     */
    private String sugarTestType() {
        String types = "";
        if (fbs.isChecked()) types += "fbs";
        if (ppbs.isChecked()) types += " " + "ppbs";
        if (random.isChecked()) types += " " + "random";
        return types;
    }

    private int sugarLevel(EditText editText, CheckBox checkBox) {
        int level = 0;
        // Only a checked test is parsed; validSugerLevel has already required its text.
        if (checkBox.isChecked()) level = Integer.valueOf(editText.getText().toString().trim());
        return level;
    }

    private void setNextVisitDate() {
        // FILTER for Next followup days based on BP and DM( FBS, PPBS, Random Sugar)
        int num_days_next_visit = Math.min(nextVisitBasedonBP, Math.min(nextVisitBasedonFBS, nextVisitBasedonPPBS));
        // Utils turns the day count into a display date, and prepareBPDMServiceMap converts that
        // date back to server format.
        String nextVisitDate = Utils.getNextVisitDate(num_days_next_visit);
        dateNextVisit.setText(nextVisitDate);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation returns whatever Utils.closeKeyboard returns.
        return Utils.closeKeyboard(this);
    }

}
