/*
 * Collects one wellness visit for a client record taken from the launching intent: body
 * measurements, blood pressure, sugar and haemoglobin readings, and any survey answers the stored
 * record still lacks. Which questions and fields appear depends on the client's age and on which
 * stored answers are empty. Text watchers and check listeners recompute BMI, waist-to-hip ratio, a
 * child weight-for-age z-score, anemia status, the running fee and a doctor-referral flag as the
 * user types. On submit, validateData gates the flow, the form is copied into a WellnessService
 * and into the LineListingSurvey, both maps go to insertWellnessServiceRecord, and the client is
 * sent an SMS summary. Result views such as bpResult, anemicStatus and referDoctor also act as
 * state that the submit step reads back.
 */
package net.quadavo.wellness;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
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
import net.quadavo.Zscore;
import net.quadavo.db.SharedPref;
import net.quadavo.linelisting.LineListingSurvey;
import net.quadavo.utils.Utils;

/**
 * The activity is itself the listener for every text field, radio group and check box it
 * registers, and tells the sources apart by Editable identity or by view id.
 */
public class WellnessActivity extends AppCompatActivity
        implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
        CompoundButton.OnCheckedChangeListener, TextWatcher {

    public static final String TAG = "WellnessActivity";
    /**
     * Service boxes (bp, diabeties, hbLevelChk), sugar test boxes (fbs, ppbs, random),
     * family-illness boxes and habit boxes; each one is routed to onCheckedChanged(CompoundButton,
     * boolean).
     */
    private CheckBox bp, diabeties, hbLevelChk, fbs, ppbs, cancer, hypertension, diabetiesChk, none, other,
            random, smoking, alcohol, smoking_none;
    /**
     * Every field here except otherillness feeds afterTextChanged; height, circumferences, BP and
     * sugar values are parsed with Integer.valueOf, while weight and hblevel are parsed as
     * doubles.
     */
    EditText weight, height, hipCircumference, waistCircumference, fbsValue, ppbsValue, randomValue,
            bpsys1, bpdia1, bpsys2, bpdia2, otherillness, hblevel;
    /**
     * bpResult, anemicStatus and referDoctor are read back by referDoctorResult and
     * prepareWellnessServiceMap, so their text works as state and not only as display.
     */
    TextView dateOfVisit, serviceFee, bpResult, bmiResult, whrResult, childage, zscore, isAnemic,
            anemicStatus, referDoctor;
    LinearLayout serviceFeeLayout, sugarReadingLayout, hbReadingLayout, bpReadingLayout, bpsys2Layout,
            bpdia2Layout, specifyLayout, serviceResults, bpResultLayout, bmiResultLayout, whrResultLayout,
            bmiWhrResults, hipCircumferenceLayout, waistCircumferenceLayout, childAgeLayout, zScoreLayout,
            bpServiceResults, hbServiceResults, layoutIsAnemic, referdoctorLayout, familyIllnessLayout,
            useFollowingLayout, immunizationCardLayout, medicationLayout;
    /**
     * Catalog entries loaded by wellnessServiceInitialization; their serviceFee and
     * marginPerService strings are parsed with Double.valueOf each time fees or margins are
     * summed.
     */
    ServiceCatalog bpService, dmService, anemiaService;
    RadioGroup location, iCardGroup, medicationGroup;
    /**
     * Stored values of the three radio groups; an empty locationResponse blocks submit, and
     * onCreate gives the immunization and medication answers defaults when their questions are
     * shown.
     */
    String locationResponse = "", medicationResponse = "", immunizationResponse = "";
    LineListingSurvey mLineListingSurvey;
    Button submitWellness;
    WellnessService mWellnessService;
    /**
     * Running fee total, seeded by setServiceFee(-1) with all three catalog fees and then raised
     * or lowered by each service check box.
     */
    double serviceFeeValue = 0.0;
    /**
     * Last weight-for-age score, written only by calculateZScore and compared with -1 in
     * referDoctorResult.
     */
    int zScoreValue = -99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wellness);
        // Created first because the submit path fills its fields, and onClick reads fbs_level,
        // ppbs_level, random_sugar_level and doctor_referral back from it.
        mWellnessService = new WellnessService();
        // Views have to be bound before the catalog load and the age-based visibility below, which
        // touch them.
        viewWellnessInitialization();
        // Catalog fees have to be loaded before setServiceFee(-1) further down adds them up.
        wellnessServiceInitialization();
        Utils.setActionBar(this, getString(R.string.wellness));
        // The rest of onCreate dereferences this record, so the Client_Record extra is required.
        mLineListingSurvey = (LineListingSurvey) getIntent().getSerializableExtra("Client_Record");
        Utils.displayClientProfile(this, mLineListingSurvey);

        /*
        set view properties based on server response and user's age
         */
        dateOfVisit.setText(Utils.getCurrentDateForDisplay());
        // A stored answer that is empty or the literal text null counts as unanswered, and only
        // then is the question shown; prepareLinelistDependency writes back only the questions
        // that were shown.
        if (mLineListingSurvey.family_illness.equals("") || mLineListingSurvey.family_illness.equals("null"))
            familyIllnessLayout.setVisibility(View.VISIBLE);
        else familyIllnessLayout.setVisibility(View.GONE);
        // The habit question needs an age strictly above 18, so a client aged exactly 18.0 does
        // not see it even with no stored answer.
        if (mLineListingSurvey.age_years > 18 &&
                (mLineListingSurvey.smoke_alcohol.equals("") || mLineListingSurvey.smoke_alcohol.equals("null")))
            useFollowingLayout.setVisibility(View.VISIBLE);
        else useFollowingLayout.setVisibility(View.GONE);
        // For clients aged 5 or under with no stored answer, the card question is shown and
        // pre-answered with the don't-know value, so submit still has an answer if no radio button
        // is picked.
        if (mLineListingSurvey.age_years <= 5 &&
                (mLineListingSurvey.immunization_birth.equals("") || mLineListingSurvey.immunization_birth.equals("null"))) {
            immunizationResponse = getString(R.string.donotknowDb);
            immunizationCardLayout.setVisibility(View.VISIBLE);
        } else immunizationCardLayout.setVisibility(View.GONE);
        // The medication question appears only above 21 years with no stored answer, and it starts
        // with the none value.
        if (mLineListingSurvey.age_years > 21.00 &&
                (mLineListingSurvey.medication.equals("") || mLineListingSurvey.medication.equals("null"))) {
            medicationLayout.setVisibility(View.VISIBLE);
            medicationResponse = getString(R.string.NoneDb);
        } else medicationLayout.setVisibility(View.GONE);

        // Waist and hip are asked only above 21; validateData and prepareWellnessServiceMap use
        // the same age test, so hidden fields are neither checked nor parsed.
        if (mLineListingSurvey.age_years > 21.00) {
            waistCircumferenceLayout.setVisibility(View.VISIBLE);
            hipCircumferenceLayout.setVisibility(View.VISIBLE);
        } else {
            waistCircumferenceLayout.setVisibility(View.GONE);
            hipCircumferenceLayout.setVisibility(View.GONE);
        }
        // Under 8 years the age in months is shown, and afterTextChanged parses it back to compute
        // the z-score from weight.
        if (mLineListingSurvey.age_years < 8) {
            childAgeLayout.setVisibility(View.VISIBLE);
            setChildAge();
        } else childAgeLayout.setVisibility(View.GONE);
        //by default service fees is non-zero
        setServiceFee(-1);
        // Adults with a stored height get it filled in and locked; a stored height of 0 leaves the
        // field empty and editable.
        if (mLineListingSurvey.age_years > 21 && mLineListingSurvey.height != 0) {
            height.setText(String.valueOf(mLineListingSurvey.height));
            height.setEnabled(false);
        }
        // At 21 and under only the Hb test is offered: BP and diabetes are unchecked and hidden,
        // and Hb is forced on. The listeners are already attached, so each state change here runs
        // onCheckedChanged, which adjusts serviceFeeValue and the shown fee.
        if (mLineListingSurvey.age_years <= 21) {
            bp.setChecked(false);
            bp.setEnabled(false);
            bp.setVisibility(View.GONE);
            diabeties.setChecked(false);
            diabeties.setEnabled(false);
            diabeties.setVisibility(View.GONE);
            hbLevelChk.setChecked(true);
            hbLevelChk.setEnabled(false);
        }
        // Submit is wired last, after every field has its starting state.
        submitWellness.setOnClickListener(this);

    }

    /**
     * Submit handler: returns silently after a failed validation, which has already shown its own
     * message; otherwise it saves both records, texts the client and shows a confirmation.
     */
    @Override
    public void onClick(View v) {
        /*
        * validate data and insert into wellness table service record and dependency record in linelist table
        * */
        if (!validateData()) {
            return;
        }
        // The service map has to be built first, because it fills mWellnessService fields such as
        // fbs_level and doctor_referral that the SMS text below reads.
        Map<String, Object> mServiceRecord = prepareWellnessServiceMap();
        // Copies weight, height and the shown answers into the client record before its map is
        // built.
        Map<String, Object> mLinelistDependencyRecord = prepareLinelistDependency();
        mWellnessService.insertWellnessServiceRecord(this, mServiceRecord, mLinelistDependencyRecord);
        // The message always carries greeting, name, BMI and WHR; WHR text is empty for clients
        // whose waist and hip were not asked.
        String msg = getString(R.string.greeting) + " " + mLineListingSurvey.firstname + " " + mLineListingSurvey.lastname +
                ". " + getString(R.string.wellness_msg) + ": " + getString(R.string.BMI_txt) + ": " + bmiResult.getText().toString() +
                "; " + getString(R.string.WHR) + ": " + whrResult.getText().toString();
        // Each reading is added only for a ticked service, in the form '; label: value'.
        if (bp.isChecked()) {
            msg = msg + "; " + getString(R.string.BP) + ": " + bpResult.getText().toString();
        }
        // Sugar values come from mWellnessService, where sugarLevel stored the parsed integer, or
        // 0 for a test that was not picked.
        if (diabeties.isChecked()) {
            if (fbs.isChecked())
                msg = msg + "; " + getString(R.string.fbs) + ": " + mWellnessService.fbs_level;
            if (ppbs.isChecked())
                msg = msg + "; " + getString(R.string.ppbs) + ": " + mWellnessService.ppbs_level;
            if (random.isChecked())
                msg = msg + "; " + getString(R.string.random) + ": " + mWellnessService.random_sugar_level;
        }
        if (hbLevelChk.isChecked()) {
            msg = msg + "; " + getString(R.string.hb_level) + ": " + hblevel.getText().toString().trim();
        }
        // doctor_referral holds the referDoctor text, and the referral line is added only when
        // that text is exactly Yes.
        if (mWellnessService.doctor_referral.equals("Yes")) {
            msg = msg + "; " + getString(R.string.see_doctor);
        }
        msg = msg + "; " + getString(R.string.ondate) + ": " + dateOfVisit.getText().toString();
        // Sent after insertWellnessServiceRecord has been called, so the summary describes the
        // values just passed for saving.
        Utils.sendSMSMessage(this, mLineListingSurvey.phone, msg);
        // The dialog cannot be cancelled, so leaving this screen always goes through OK. That sets
        // RESULT_OK, finishes, and opens QuadaVoActivity.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.wellness_record_submit))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        setResult(RESULT_OK, null);
                        finish();
                        startActivity(new Intent(WellnessActivity.this, QuadaVoActivity.class));
                    }
                }).show();
    }

    /**
     * Runs checks in screen order and stops at the first failure, reported as a toast or by
     * focusing the field; true means every shown required field holds acceptable input.
     */
    private boolean validateData() {
        // Location is the only radio answer that must be picked; with no pick it keeps its empty
        // starting value.
        if (locationResponse.equals("")) {
            Utils.showToast(this, getString(R.string.location_error));
            return Boolean.FALSE;
        }
        // Illness checks apply only while the question is shown, that is, when the stored record
        // had no answer.
        if (familyIllnessLayout.getVisibility() == View.VISIBLE) {
            if (!cancer.isChecked() && !hypertension.isChecked() && !diabetiesChk.isChecked()
                    && !none.isChecked() && !other.isChecked()) {
                Utils.showToast(this, getString(R.string.wellness_illness_error));
                return Boolean.FALSE;
            }
            // Other needs its text filled in; text that is blank after trimming counts as empty.
            if (other.isChecked() && otherillness.getText().toString().trim().equals("")) {
                Utils.setFieldFocus(this, otherillness, getString(R.string.wellness_otherillness_empty));
                return Boolean.FALSE;
            }
        }
        // The age test repeats the condition under which onCreate made the layout visible.
        if (mLineListingSurvey.age_years > 18 && useFollowingLayout.getVisibility() == View.VISIBLE) {
            if (!smoking.isChecked() && !alcohol.isChecked() && !smoking_none.isChecked()) {
                Utils.showToast(this, getString(R.string.wellness_habit_error));
                return Boolean.FALSE;
            }
        }
        // At least one of the three services has to be ticked.
        if (!bp.isChecked() && !diabeties.isChecked() && !hbLevelChk.isChecked()) {
            Utils.showToast(this, getString(R.string.wellness_service_err));
            return Boolean.FALSE;
        }
        String weightValue = weight.getText().toString().trim();
        // Weight goes through Utils.isNumber and Double.parseDouble, so a decimal weight is
        // accepted here, unlike height.
        if (!Utils.isNumber(weightValue)) {
            Utils.setFieldFocus(this, weight, getString(R.string.weight_err));
            return Boolean.FALSE;
        }
        double weightInKg = Double.parseDouble((weightValue));
        // A stored weight of 0 skips the comparison with the previous visit.
        if (mLineListingSurvey.weight != 0.00) {
            double percentWeightDiff = 0;
            // The change is taken as a share of the larger weight. Example: stored 50, entered 62
            // gives (62-50)/62*100, about 19.4, accepted; entered 40 gives (50-40)/50*100 = 20,
            // also accepted because the test is strictly above 20.
            if (weightInKg > mLineListingSurvey.weight) {
                percentWeightDiff = (weightInKg - mLineListingSurvey.weight) / weightInKg;
                percentWeightDiff = percentWeightDiff * 100;
            } else {
                percentWeightDiff = (mLineListingSurvey.weight - weightInKg) / mLineListingSurvey.weight;
                percentWeightDiff = percentWeightDiff * 100;
            }
            // More than 20 percent either way rejects the entry, and the message quotes the stored
            // weight in kg.
            if (percentWeightDiff > 20) {
                String msg = getString(R.string.weight_percent) + " " + mLineListingSurvey.weight + " kg";
                Utils.setFieldFocus(this, weight, msg);
                return Boolean.FALSE;
            }
        }
        String heightValue = height.getText().toString().trim();
        if (heightValue.equals("")) {
            Utils.setFieldFocus(this, height, getString(R.string.height_err));
            return Boolean.FALSE;
        }
        // Height is parsed as whole centimetres; above 210 is rejected, the same cap displayBMI
        // applies while typing.
        if (Integer.parseInt(heightValue) > 210) {
            Utils.setFieldFocus(this, height, getString(R.string.height_max));
            return Boolean.FALSE;
        }
        // Waist, hip, BP and sugar checks sit in the adult branch; at 21 and under BP and diabetes
        // are unchecked and disabled in onCreate, so only the Hb check below applies.
        if (mLineListingSurvey.age_years > 21) {
            String hipCircumferenceValue = hipCircumference.getText().toString().trim();
            if (hipCircumferenceValue.equals("")) {
                Utils.setFieldFocus(this, hipCircumference, getString(R.string.hip_err));
                return Boolean.FALSE;
            }
            // The cap here is 500; displayWHR uses its own cap of 200 while typing, once both
            // circumference fields are filled.
            if (Integer.parseInt(hipCircumferenceValue) > 500) {
                Utils.setFieldFocus(this, hipCircumference, getString(R.string.hip_max));
                return Boolean.FALSE;
            }
            String waistCircumferenceValue = waistCircumference.getText().toString().trim();
            if (waistCircumferenceValue.equals("")) {
                Utils.setFieldFocus(this, waistCircumference, getString(R.string.waist_err));
                return Boolean.FALSE;
            }
            if (Integer.parseInt(waistCircumferenceValue) > 500) {
                Utils.setFieldFocus(this, waistCircumference, getString(R.string.waist_max));
                return Boolean.FALSE;
            }
            // BP counts as entered through bpResult, which has text only after checkBPFirstTry or
            // checkBPSecondTry saw a complete reading; focus goes to the first systolic field.
            if (bp.isChecked() && bpResult.getText().toString().trim().equals("")) {
                Utils.setFieldFocus(this, bpsys1, getString(R.string.bp_empty));
                return Boolean.FALSE;
            }
            if (diabeties.isChecked()) {
                // At least one sugar test must be picked, and each picked one must hold a value
                // from 30 to 900.
                if (!fbs.isChecked() && !ppbs.isChecked() && !random.isChecked()) {
                    Utils.showToast(this, getString(R.string.diabetes_empty));
                    return Boolean.FALSE;
                }
                if (!validSugerLevel(fbs, fbsValue, "FBS")) return Boolean.FALSE;
                if (!validSugerLevel(ppbs, ppbsValue, "PPBS")) return Boolean.FALSE;
                if (!validSugerLevel(random, randomValue, "Random")) return Boolean.FALSE;
            }
        }
        // Hb is checked at any age but only for emptiness here; displayAnemiaStatus rejects values
        // above 30 while typing.
        String hbLevelValue = hblevel.getText().toString().trim();
        if (hbLevelChk.isChecked() && (hbLevelValue.equals(""))) {
            Utils.setFieldFocus(this, hblevel, getString(R.string.hblevel_err));
            return Boolean.FALSE;
        }
        return true;
    }

    /**
     * Copies the form into mWellnessService and returns that object's map. It parses weight,
     * height and, for adults, waist and hip directly, so it runs only after validateData has
     * passed.
     */
    public Map<String, Object> prepareWellnessServiceMap() {
        // Service type, fees and margin are recomputed from the ticked boxes, not taken from the
        // running serviceFeeValue.
        mWellnessService.service_type = serviceType();
        mWellnessService.service_fees = serviceFees();
        mWellnessService.marginOnFees = maginOnFees();
        mWellnessService.visit_date = Utils.getCurrentDateForServer();
        mWellnessService.location = locationResponse;
        mWellnessService.weight = Double.valueOf(weight.getText().toString().trim());
        mWellnessService.height = Integer.valueOf(height.getText().toString().trim());
        // Waist and hip stay 0 for clients 21 and under, whose fields were hidden.
        int hip_circumference = 0;
        int waist_circumference = 0;
        if (mLineListingSurvey.age_years > 21) {
            hip_circumference = Integer.valueOf(hipCircumference.getText().toString().trim());
            waist_circumference = Integer.valueOf(waistCircumference.getText().toString().trim());
        }
        mWellnessService.hip_circumference = hip_circumference;
        mWellnessService.waist_circumference = waist_circumference;
        // BP averages come from splitting the 'sys/dia' text of bpResult; for example '150/95'
        // gives 150 and 95, and an empty result stores 0 and 0.
        if (bpResult.getText().toString().trim().equals("")) {
            mWellnessService.bp_avg_sys = 0;
            mWellnessService.bp_avg_dia = 0;
        } else {
            String bpstr = bpResult.getText().toString();
            String[] arrBp = bpstr.split("/");
            if (arrBp[0] != null && arrBp[1] != null) {
                mWellnessService.bp_avg_sys = Integer.valueOf(arrBp[0].trim());
                mWellnessService.bp_avg_dia = Integer.valueOf(arrBp[1].trim());
            } else {
                mWellnessService.bp_avg_sys = 0;
                mWellnessService.bp_avg_dia = 0;
            }
        }
        // Test type is a space-joined list of the picked tests, and unpicked tests store level 0
        // through sugarLevel.
        mWellnessService.type_of_sugar_test = sugarTestType();
        mWellnessService.fbs_level = sugarLevel(fbsValue, fbs);
        mWellnessService.ppbs_level = sugarLevel(ppbsValue, ppbs);
        mWellnessService.random_sugar_level = sugarLevel(randomValue, random);
        double hb_level;
        String hbLevelTemp = hblevel.getText().toString().trim(); //hb_level can be a decimal value
        // An empty Hb field, or one that is not a number yet such as ".", is stored as 0.
        if (!Utils.isNumber(hbLevelTemp)) hb_level = 0;
        else hb_level = Double.parseDouble(hbLevelTemp);
        mWellnessService.hb_level = hb_level;
        // is_anemic gets the bare status word, not the sentence shown in isAnemic.
        mWellnessService.is_anemic = anemicStatus.getText().toString();
        // Stores whichever yes or no text referDoctorResult last put in referDoctor.
        mWellnessService.doctor_referral = referDoctor.getText().toString().trim();
        mWellnessService.client_id = mLineListingSurvey.client_id;
        // The logged-in user id from shared preferences is recorded with the service.
        mWellnessService.hnId = SharedPref.get_CurrentUserLoginId(this);
        return mWellnessService.prepareWellnessServiceMap();
    }

    /**
     * Updates mLineListingSurvey in place with the form's weight and height and the answers to
     * shown questions, then returns its wellness map.
     */
    public Map<String, Object> prepareLinelistDependency() {
        mLineListingSurvey.weight = Double.valueOf(weight.getText().toString().trim());
        mLineListingSurvey.height = Integer.valueOf(height.getText().toString().trim());
        // Each answer is updated only when its question was shown; otherwise the stored value is
        // kept.
        if (familyIllnessLayout.getVisibility() == View.VISIBLE) mLineListingSurvey.family_illness = familyIllness();
        if (useFollowingLayout.getVisibility() == View.VISIBLE) mLineListingSurvey.smoke_alcohol = smokeAlcohol();
        if (immunizationCardLayout.getVisibility() == View.VISIBLE) mLineListingSurvey.immunization_birth = immunizationResponse;
        if (medicationLayout.getVisibility() == View.VISIBLE) mLineListingSurvey.medication = medicationResponse;
        return mLineListingSurvey.prepareWellnessParamsMapforLinelist();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation hands over to Utils.closeKeyboard and returns its result.
        return Utils.closeKeyboard(this);
    }

    /**
     * TextWatcher requires this callback and onTextChanged; the recalculation happens in
     * afterTextChanged once the edit is complete.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * One watcher serves every registered field: it finds the field by comparing the Editable with
     * each EditText's own, recomputes the value that field drives, and then reruns
     * referDoctorResult, so edits to sugar fields also update the referral even though no branch
     * matches them.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s == bpsys1.getEditableText() || s == bpdia1.getEditableText())
            checkBPFirstTry();
        else if (s == bpsys2.getEditableText() || s == bpdia2.getEditableText())
            checkBPSecondTry();
        else if (s == weight.getEditableText()) {
            // The z-score runs only while the child age row is shown, i.e. under 8 years; a weight
            // that Utils.isNumber rejects returns early, which also skips BMI and the referral
            // update for that edit.
            if (childAgeLayout.getVisibility() == View.VISIBLE) {
                if (!Utils.isNumber(weight.getText().toString())) return;
                // Age in months is parsed from the childage text that setChildAge wrote in
                // onCreate.
                calculateZScore(Double.valueOf(weight.getText().toString().trim()), mLineListingSurvey.sex,
                        Integer.valueOf(childage.getText().toString()));
            }
            displayBMI();
            displayBmiWhrResults();
        } else if (s == height.getEditableText()) {
            displayBMI();
            displayBmiWhrResults();
        } else if (s == waistCircumference.getEditableText() || s == hipCircumference.getEditableText()) {
            displayWHR();
            displayBmiWhrResults();
        } else if (s == hblevel.getEditableText()) {
            // Anemia status depends on age in months and sex as well as Hb, so both are passed on
            // each edit.
            displayAnemiaStatus(ageInMonths(), mLineListingSurvey.sex);
        }
        referDoctorResult();
    }

    /**
     * Checks conditions in a fixed order and stops at the first one that calls for a doctor: low
     * z-score, high BP, high sugar, severe anemia. If none applies, the referral row and
     * serviceResults are hidden and the text is set to the no value, which submit stores.
     */
    private void referDoctorResult() {
        if (zScoreLayout.getVisibility() == View.VISIBLE) {
            // Only scores below -1 refer; for example -2 refers and -1 does not.
            if (zScoreValue < -1) {
                displayReferDoctor(View.VISIBLE, R.string.yesDb);
                return;
            }
        }
        // The BP check runs only while the BP results are visible, which setBPResult arranges
        // together with writing 'sys/dia', so the split yields two numbers.
        if (bp.isChecked() && (bpServiceResults.getVisibility() == View.VISIBLE)) {
            boolean isBPHigh = false;
            double ageInYears = mLineListingSurvey.age_years;
            String bpString = bpResult.getText().toString();
            String[] arrBp = bpString.split("/");
            int sys = Integer.valueOf(arrBp[0].trim());
            int dia = Integer.valueOf(arrBp[1].trim());
            // Thresholds depend on age: under 60, systolic above 140 or diastolic above 90 refers;
            // at 60 and over systolic has to exceed 150. Example: 145/85 refers at age 45 but not
            // at 65.
            if (ageInYears < 60) {
                if (sys > 140 || dia > 90) {
                    //High BP - Recommend patient visit Doctor
                    isBPHigh = true;
                }
            } else {
                if (sys > 150 || dia > 90) {
                    //High BP - Recommend patient visit Doctor
                    isBPHigh = true;
                }
            }
            if (isBPHigh) {
                displayReferDoctor(View.VISIBLE, R.string.yesDb);
                return;
            }
        }
        // Sugar limits are FBS above 126 and PPBS or random above 200; empty fields are skipped,
        // and a value is checked as soon as it is typed, so FBS '130' refers at once.
        if (diabeties.isChecked()) {
            if (fbs.isChecked()) {
                String fbsTemp = fbsValue.getText().toString().trim();
                if (!fbsTemp.equals("")) {
                    if (Integer.valueOf(fbsTemp) > 126) {
                        displayReferDoctor(View.VISIBLE, R.string.yesDb);
                        return;
                    }
                }
            }
            if (ppbs.isChecked()) {
                String ppbsTemp = ppbsValue.getText().toString().trim();
                if (!ppbsTemp.equals("")) {
                    if (Integer.valueOf(ppbsTemp) > 200) {
                        displayReferDoctor(View.VISIBLE, R.string.yesDb);
                        return;
                    }
                }
            }
            if (random.isChecked()) {
                String randomTemp = randomValue.getText().toString().trim();
                if (!randomTemp.equals("")) {
                    if (Integer.valueOf(randomTemp) > 200) {
                        displayReferDoctor(View.VISIBLE, R.string.yesDb);
                        return;
                    }
                }
            }
        }
        // Only the status word Severe refers; it is the text Utils.anemiaStatus returned, stored
        // in anemicStatus.
        if (hbLevelChk.isChecked()) {
            if ((hbServiceResults.getVisibility() == View.VISIBLE)) {
                if (anemicStatus.getText().toString().equals("Severe")) {
                    displayReferDoctor(View.VISIBLE, R.string.yesDb);
                    return;
                }
            }
        }
        displayReferDoctor(View.GONE, R.string.noDb);
    }

    /**
     * serviceResults is shown or hidden along with the referral row, so hiding the referral also
     * hides that container.
     */
    private void displayReferDoctor(int visibility, int message){
        serviceResults.setVisibility(visibility);
        referdoctorLayout.setVisibility(visibility);
        referDoctor.setText(getString(message));
    }

    /**
     * Shows the anemia result for the current Hb text: input Utils.isNumber rejects hides both
     * result rows, a value above 30 is refused, and otherwise Utils.anemiaStatus classifies it.
     */
    private void displayAnemiaStatus(int _ageInMonths, String _sex) {
        String hbLevelTemp = hblevel.getText().toString();
        if (!Utils.isNumber(hbLevelTemp)) {
            layoutIsAnemic.setVisibility(View.GONE);
            hbServiceResults.setVisibility(View.GONE);
            return;
        }
        double hbvalue = Double.parseDouble(hbLevelTemp.trim());
        // Clearing the field runs afterTextChanged again with empty text before this call returns.
        if (hbvalue > 30) {
            Utils.showToast(this, getString(R.string.hblevel_max));
            hblevel.setText("");
            layoutIsAnemic.setVisibility(View.GONE);
            hbServiceResults.setVisibility(View.GONE);
            return;
        }
        hbServiceResults.setVisibility(View.VISIBLE);
        layoutIsAnemic.setVisibility(View.VISIBLE);
        // The bare status goes to anemicStatus for referDoctorResult and submit, and a full
        // sentence goes to isAnemic for display.
        String anemiaStatus = Utils.anemiaStatus(_ageInMonths, hbvalue, _sex);
        String msg = getString(R.string.youhave) + " " + anemiaStatus + " " + getString(R.string.anemia);
        isAnemic.setText(msg);
        anemicStatus.setText(anemiaStatus);
    }

    /**
     * Builds the BP result from the first reading once both numbers are present. Systolic above
     * 500 or diastolic above 300 shows an error and clears that field, which runs the watcher
     * again with an empty value.
     */
    private void checkBPFirstTry() {
        String sys = bpsys1.getText().toString().trim();
        String dia = bpdia1.getText().toString().trim();

        if (sys.equals("") || dia.equals("")) {
            // Emptying bpResult matters because validateData and prepareWellnessServiceMap treat
            // empty text as no reading.
            bpResult.setText("");
            displayBPResults(View.GONE);
            return;
        }
        int sysnum = Integer.valueOf(sys);
        int dianum = Integer.valueOf(dia);
        if (sysnum > 500) {
            Utils.showToast(this, getString(R.string.bp_sys_max_error));
            displayBPResults(View.GONE);
            bpsys1.setText("");
            return;
        }
        if (dianum > 300) {
            Utils.showToast(this, getString(R.string.bp_dia_max_error));
            displayBPResults(View.GONE);
            bpdia1.setText("");
            return;
        }
        //both readings high: show the fields for a second reading
        if (sysnum > 130 && dianum > 90) {
            // Both values have to exceed their limits: 135/95 opens the second reading, while
            // 150/85 does not.
            bpdia2Layout.setVisibility(View.VISIBLE);
            bpsys2Layout.setVisibility(View.VISIBLE);
        } else {
            bpdia2Layout.setVisibility(View.GONE);
            bpsys2Layout.setVisibility(View.GONE);
        }
        // The first reading is the result even when a second one is asked for, until
        // checkBPSecondTry replaces it.
        setBPResult(sys, dia);
    }

    /**
     * A complete second reading replaces the first as the result and locks the first fields; while
     * the second is incomplete, the first reading is shown again if it is complete.
     */
    private void checkBPSecondTry() {
        String sys2 = bpsys2.getText().toString().trim();
        String dia2 = bpdia2.getText().toString().trim();

        if (sys2.equals("") || dia2.equals("")) {
            // With no complete second reading this falls back to the first and leaves the result
            // views as they are when the first is also incomplete.
            String sys1 = bpsys1.getText().toString().trim();
            String dia1 = bpdia1.getText().toString().trim();
            if (sys1.equals("") || dia1.equals("")) {
                return;
            }
            setBPResult(sys1, dia1);
            return;
        }
        int sysnum = Integer.valueOf(sys2);
        int dianum = Integer.valueOf(dia2);
        if (sysnum > 500) {
            Utils.showToast(this, getString(R.string.bp_sys_max_error));
            displayBPResults(View.GONE);
            bpsys2.setText("");
            return;
        }
        if (dianum > 300) {
            Utils.showToast(this, getString(R.string.bp_dia_max_error));
            displayBPResults(View.GONE);
            bpdia2.setText("");
            return;
        }
        // The first fields are locked once a second reading exists; unchecking BP enables them
        // again.
        bpsys1.setEnabled(false);
        bpdia1.setEnabled(false);
        setBPResult(sys2, dia2);
    }

    /**
     * The 'sys/dia' form is what referDoctorResult and prepareWellnessServiceMap split on the
     * slash.
     */
    private void setBPResult(String sys, String dia) {
        String result = sys + "/" + dia;
        bpResult.setText(result);
        displayBPResults(View.VISIBLE);
    }

    private void displayBPResults(int visibility) {
        bpServiceResults.setVisibility(visibility);
        bpResultLayout.setVisibility(visibility);
    }

    /**
     * Computes waist over hip from the two circumference fields with two decimals; an empty field
     * hides the row, and a value above 200 is refused and cleared.
     */
    private void displayWHR() {
        String hip = hipCircumference.getText().toString().trim();
        String waist = waistCircumference.getText().toString().trim();
        if (hip.equals("") || waist.equals("")) {
            whrResult.setText("");
            whrResultLayout.setVisibility(View.GONE);
            return;
        }
        Integer hips = Integer.valueOf(hip);
        Integer waists = Integer.valueOf(waist);
        if (hips > 200) {
            Utils.showToast(this, getString(R.string.hipCircumference_max));
            whrResult.setText("");
            whrResultLayout.setVisibility(View.GONE);
            hipCircumference.setText("");
            return;
        }

        if (waists > 200) {
            Utils.showToast(this, getString(R.string.waistCircumference_max));
            whrResult.setText("");
            whrResultLayout.setVisibility(View.GONE);
            waistCircumference.setText("");
            return;
        }
        // The float cast avoids integer division, which would give 0 for waist 90 and hip 100;
        // with it the ratio is '0.90', formatted with the en-IN locale.
        String whr = String.format(new Locale("en", "IN"), "%.2f", (float) waists / hips);
        whrResult.setText(whr);
        whrResultLayout.setVisibility(View.VISIBLE);
    }

    /**
     * BMI is weight in kg divided by height in metres squared, shown with four decimals. Example:
     * 60 kg and 160 cm give 1.6 m and 60 / 2.56 = 23.4375.
     */
    private void displayBMI() {
        String _weight = weight.getText().toString().trim();
        String _height = height.getText().toString().trim();
        if (!Utils.isNumber(_weight) || _height.equals("")) {
            bmiResult.setText("");
            bmiResultLayout.setVisibility(View.GONE);
            return;
        }
        double weightvalue = Double.valueOf(_weight);
        int heightvalueinCM = Integer.valueOf(_height);
        // Above 200 kg or 210 cm the value is refused and the field cleared, which runs
        // afterTextChanged again for that field.
        if (weightvalue > 200) {
            Utils.showToast(this, getString(R.string.weight_max));
            bmiResult.setText("");
            bmiResultLayout.setVisibility(View.GONE);
            weight.setText("");
            return;
        }

        if (heightvalueinCM > 210) {
            Utils.showToast(this, getString(R.string.height_max));
            bmiResult.setText("");
            bmiResultLayout.setVisibility(View.GONE);
            height.setText("");
            return;
        }
        float heightInMeters = (float) heightvalueinCM / 100;
        double bmi = weightvalue / (heightInMeters * heightInMeters);
        bmiResult.setText(String.format(new Locale("en", "IN"), "%.4f", bmi));
        bmiResultLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The shared results block stays visible while either BMI or WHR is shown, and hides only when
     * both are gone.
     */
    private void displayBmiWhrResults() {
        if (bmiResultLayout.getVisibility() == View.VISIBLE || whrResultLayout.getVisibility() == View.VISIBLE) {
            bmiWhrResults.setVisibility(View.VISIBLE);
        } else bmiWhrResults.setVisibility(View.GONE);
    }

    private void setChildAge() {
        int ageInMonths = ageInMonths();
        // The displayed months are parsed back in afterTextChanged for the z-score.
        childage.setText(String.valueOf(ageInMonths));
    }

    /**
     * Uses the date of birth when the record has one; otherwise years times 12, truncated, so 2.5
     * years gives 30 months and 0.95 years gives 11.
     */
    private int ageInMonths() {
        int ageInMonths = 0;
        if (mLineListingSurvey.age_dob.equals("")) {
            double ageInYears = mLineListingSurvey.age_years;
            ageInMonths = (int) (ageInYears * 12);
        } else ageInMonths = Utils.getAgeInMonthsForServerFormat(mLineListingSurvey.age_dob);
        return ageInMonths;
    }

    /**
     * Loads the reference record for sex and age in months through Zscore, then gets a
     * whole-number score and its label; it shows 'score : label' and keeps the score in
     * zScoreValue for referDoctorResult.
     */
    private void calculateZScore(double weightInKg, String gender, int _ageInMonths) {
        // Any sex value other than exactly Male is looked up as female.
        if (gender.equals("Male")) gender = "male";
        else gender = "female";
        Zscore mZscore = new Zscore().getZscoreRecord(this, gender, _ageInMonths);
        int zScore = mZscore.calculateStandardDeviation(weightInKg);
        String zInterpretation = mZscore.getWeightForAgeStatus(zScore);
        String result = zScore + " : " + zInterpretation;
        zscore.setText(result);
        zScoreLayout.setVisibility(View.VISIBLE);
        zScoreValue = zScore;
    }

    /**
     * Has three modes: 0 hides the fee row, -1 adds up all three catalog fees and seeds
     * serviceFeeValue with that sum, and any other value is shown as given after the currency
     * string.
     */
    private void setServiceFee(double fee) {
        if (fee == 0) {
            serviceFeeLayout.setVisibility(View.GONE);
            return;
        }
        double fees = 0;
        if (fee == -1) {
            // Catalog fees are strings parsed with Double.valueOf; for example 50, 100 and 30 give
            // 180.0, shown as the currency string followed by 180.0.
            fees = Double.valueOf(bpService.serviceFee) + Double.valueOf(dmService.serviceFee) + Double.valueOf(anemiaService.serviceFee);
            serviceFeeValue = fees;
        } else fees = fee;
        String serviceValue = getString(R.string.Rs) + " " + fees;
        serviceFee.setText(serviceValue);
        serviceFeeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * One handler serves all three radio groups; each case id writes one answer field with its Db
     * string value, and an id matching no case changes nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.radioHome:
                locationResponse = getString(R.string.homeDb);
                break;
            case R.id.radioCamp:
                locationResponse = getString(R.string.campDb);
                break;
            case R.id.icardYes:
                immunizationResponse = getString(R.string.yesDb);
                break;
            case R.id.icardNo:
                immunizationResponse = getString(R.string.noDb);
                break;
            case R.id.icardDontKnow:
                immunizationResponse = getString(R.string.donotknowDb);
                break;
            case R.id.radioHypertension:
                medicationResponse = getString(R.string.hypertensionDb);
                break;
            case R.id.radioDiabetes:
                medicationResponse = getString(R.string.DiabetesDb);
                break;
            case R.id.radioBoth:
                medicationResponse = getString(R.string.bothDb);
                break;
            case R.id.radioNone:
                medicationResponse = getString(R.string.NoneDb);
                break;
        }

    }

    /**
     * Binds every view and registers this activity as listener; it runs before any field is read,
     * and because listeners are attached here, the setChecked calls later in onCreate already
     * reach onCheckedChanged.
     */
    private void viewWellnessInitialization() {
        dateOfVisit = (TextView) findViewById(R.id.dateOfVisit);
        serviceFee = (TextView) findViewById(R.id.serviceFee);
        bpResult = (TextView) findViewById(R.id.bpResult);
        bmiResult = (TextView) findViewById(R.id.bmiResult);
        whrResult = (TextView) findViewById(R.id.whrResult);
        childage = (TextView) findViewById(R.id.childage);
        zscore = (TextView) findViewById(R.id.zscore);
        isAnemic = (TextView) findViewById(R.id.isAnemic);
        anemicStatus = (TextView) findViewById(R.id.anemicStatus);
        referDoctor = (TextView) findViewById(R.id.referDoctor);

        location = (RadioGroup) findViewById(R.id.locationTest);
        location.setOnCheckedChangeListener(this);
        iCardGroup = (RadioGroup) findViewById(R.id.iCardGroup);
        iCardGroup.setOnCheckedChangeListener(this);
        medicationGroup = (RadioGroup) findViewById(R.id.medicationGroup);
        medicationGroup.setOnCheckedChangeListener(this);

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
        otherillness = (EditText) findViewById(R.id.otherillness);
        hblevel = (EditText) findViewById(R.id.hblevel);

        // Watchers go on every numeric field, but not on otherillness, whose text is read only at
        // submit.
        weight.addTextChangedListener(this);
        height.addTextChangedListener(this);
        hipCircumference.addTextChangedListener(this);
        waistCircumference.addTextChangedListener(this);
        hblevel.addTextChangedListener(this);
        bpdia1.addTextChangedListener(this);
        bpsys1.addTextChangedListener(this);
        bpdia2.addTextChangedListener(this);
        bpsys2.addTextChangedListener(this);
        fbsValue.addTextChangedListener(this);
        ppbsValue.addTextChangedListener(this);
        randomValue.addTextChangedListener(this);

        serviceFeeLayout = (LinearLayout) findViewById(R.id.serviceFeeLayout);
        sugarReadingLayout = (LinearLayout) findViewById(R.id.sugarReadingLayout);
        hbReadingLayout = (LinearLayout) findViewById(R.id.hbReadingLayout);
        bpReadingLayout = (LinearLayout) findViewById(R.id.bpReadingLayout);
        bpsys2Layout = (LinearLayout) findViewById(R.id.bpsys2Layout);
        bpdia2Layout = (LinearLayout) findViewById(R.id.bpdia2Layout);
        serviceResults = (LinearLayout) findViewById(R.id.serviceResults);
        bpResultLayout = (LinearLayout) findViewById(R.id.bpResultLayout);
        bmiResultLayout = (LinearLayout) findViewById(R.id.bmiResultLayout);
        whrResultLayout = (LinearLayout) findViewById(R.id.whrResultLayout);
        specifyLayout = (LinearLayout) findViewById(R.id.specifyLayout);
        bmiWhrResults = (LinearLayout) findViewById(R.id.bmiWhrResults);
        hipCircumferenceLayout = (LinearLayout) findViewById(R.id.hipCircumferenceLayout);
        waistCircumferenceLayout = (LinearLayout) findViewById(R.id.waistCircumferenceLayout);
        childAgeLayout = (LinearLayout) findViewById(R.id.childAgeLayout);
        zScoreLayout = (LinearLayout) findViewById(R.id.zScoreLayout);
        bpServiceResults = (LinearLayout) findViewById(R.id.bpServiceResults);
        layoutIsAnemic = (LinearLayout) findViewById(R.id.layoutIsAnemic);
        hbServiceResults = (LinearLayout) findViewById(R.id.hbServiceResults);
        referdoctorLayout = (LinearLayout) findViewById(R.id.referdoctorLayout);
        familyIllnessLayout = (LinearLayout) findViewById(R.id.familyIllnessLayout);
        useFollowingLayout = (LinearLayout) findViewById(R.id.useFollowingLayout);
        immunizationCardLayout = (LinearLayout) findViewById(R.id.immunizationCardLayout);
        medicationLayout = (LinearLayout) findViewById(R.id.medicationLayout);


        // Each check box goes to onCheckedChanged(CompoundButton, boolean), which keeps fees,
        // reading sections and exclusive choices in step.
        bp = (CheckBox) findViewById(R.id.BP);
        bp.setOnCheckedChangeListener(this);
        diabeties = (CheckBox) findViewById(R.id.diabeties);
        diabeties.setOnCheckedChangeListener(this);
        hbLevelChk = (CheckBox) findViewById(R.id.hbLevelChk);
        hbLevelChk.setOnCheckedChangeListener(this);
        fbs = (CheckBox) findViewById(R.id.fbs);
        fbs.setOnCheckedChangeListener(this);
        ppbs = (CheckBox) findViewById(R.id.ppbs);
        ppbs.setOnCheckedChangeListener(this);
        random = (CheckBox) findViewById(R.id.random);
        random.setOnCheckedChangeListener(this);
        cancer = (CheckBox) findViewById(R.id.cancer);
        cancer.setOnCheckedChangeListener(this);
        hypertension = (CheckBox) findViewById(R.id.hypertension);
        hypertension.setOnCheckedChangeListener(this);
        diabetiesChk = (CheckBox) findViewById(R.id.diabetiesChk);
        diabetiesChk.setOnCheckedChangeListener(this);
        none = (CheckBox) findViewById(R.id.none);
        none.setOnCheckedChangeListener(this);
        other = (CheckBox) findViewById(R.id.other);
        other.setOnCheckedChangeListener(this);
        smoking = (CheckBox) findViewById(R.id.smoking);
        smoking.setOnCheckedChangeListener(this);
        alcohol = (CheckBox) findViewById(R.id.alcohol);
        alcohol.setOnCheckedChangeListener(this);
        smoking_none = (CheckBox) findViewById(R.id.smoking_none);
        smoking_none.setOnCheckedChangeListener(this);

        submitWellness = (Button) findViewById(R.id.submitWellness);
    }

    /**
     * Fetches the catalog entries for the bp, diabetes and anemia services; each object made with
     * new is replaced by what getService returns.
     */
    private void wellnessServiceInitialization() {
        bpService = new ServiceCatalog();
        dmService = new ServiceCatalog();
        anemiaService = new ServiceCatalog();
        bpService = bpService.getService(this, "bp");
        dmService = dmService.getService(this, "diabetes");
        anemiaService = anemiaService.getService(this, "anemia");
    }

    /**
     * Service boxes toggle their reading section and add or subtract their catalog fee from
     * serviceFeeValue before showing it again; illness and habit boxes keep none exclusive of the
     * others; PPBS and random exclude each other.
     */
    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        switch (view.getId()) {
            case R.id.BP:
                if (isChecked) {
                    bpReadingLayout.setVisibility(View.VISIBLE);
                    serviceFeeValue = serviceFeeValue + Double.valueOf(bpService.serviceFee);
                } else {
                    bpReadingLayout.setVisibility(View.GONE);
                    // When the running total is exactly 0 the fee is not subtracted, so the total
                    // stays 0 from that state.
                    if (serviceFeeValue != 0)
                        serviceFeeValue = serviceFeeValue - Double.valueOf(bpService.serviceFee);
                    // Unchecked BP keeps no reading: clearing them empties the BP result through
                    // afterTextChanged.
                    bpsys2.setText("");
                    bpdia2.setText("");
                    bpsys1.setText("");
                    bpdia1.setText("");
                    bpsys1.setEnabled(true);
                    bpdia1.setEnabled(true);
                }
                // setServiceFee hides the fee row when the new total is exactly 0.
                setServiceFee(serviceFeeValue);
                break;
            case R.id.diabeties:
                if (isChecked) {
                    sugarReadingLayout.setVisibility(View.VISIBLE);
                    serviceFeeValue = serviceFeeValue + Double.valueOf(dmService.serviceFee);
                } else {
                    sugarReadingLayout.setVisibility(View.GONE);
                    if (serviceFeeValue != 0)
                        serviceFeeValue = serviceFeeValue - Double.valueOf(dmService.serviceFee);
                    // Unchecking the tests clears their values.
                    fbs.setChecked(false);
                    ppbs.setChecked(false);
                    random.setChecked(false);
                }
                setServiceFee(serviceFeeValue);
                break;
            case R.id.hbLevelChk:
                if (isChecked) {
                    hbReadingLayout.setVisibility(View.VISIBLE);
                    serviceFeeValue = serviceFeeValue + Double.valueOf(anemiaService.serviceFee);
                } else {
                    hbReadingLayout.setVisibility(View.GONE);
                    if (serviceFeeValue != 0)
                        serviceFeeValue = serviceFeeValue - Double.valueOf(anemiaService.serviceFee);
                    // Emptying Hb runs displayAnemiaStatus again through afterTextChanged, which
                    // hides the anemia rows.
                    hblevel.setText("");
                }
                setServiceFee(serviceFeeValue);
                break;
            case R.id.cancer:
                if (isChecked) {
                    // setChecked with the box's current state does not notify the listener again,
                    // so these calls do not loop.
                    cancer.setChecked(true);
                    none.setChecked(false);
                } else cancer.setChecked(false);
                break;
            case R.id.hypertension:
                if (isChecked) {
                    hypertension.setChecked(true);
                    none.setChecked(false);
                } else hypertension.setChecked(false);
                break;
            case R.id.diabetiesChk:
                if (isChecked) {
                    diabetiesChk.setChecked(true);
                    none.setChecked(false);
                } else diabetiesChk.setChecked(false);
                break;
            case R.id.none:
                if (isChecked) {
                    // None clears the four illness choices; each cleared box re-enters this
                    // handler, and clearing other also hides and empties its text field.
                    none.setChecked(true);
                    cancer.setChecked(false);
                    hypertension.setChecked(false);
                    diabetiesChk.setChecked(false);
                    other.setChecked(false);
                } else none.setChecked(false);
                break;
            case R.id.other:
                if (isChecked) {
                    other.setChecked(true);
                    none.setChecked(false);
                    // The text field for another illness opens here, and validateData requires it
                    // filled while other is ticked.
                    specifyLayout.setVisibility(View.VISIBLE);
                    otherillness.requestFocus();
                } else {
                    other.setChecked(false);
                    specifyLayout.setVisibility(View.GONE);
                    otherillness.setText("");
                    otherillness.clearFocus();
                }
                break;
            case R.id.fbs:
                if (isChecked) {
                    // FBS can be combined with either PPBS or random; only those two exclude each
                    // other.
                    fbsValue.setEnabled(true);
                    fbsValue.requestFocus();
                } else {
                    fbsValue.setText("");
                    fbsValue.setEnabled(false);
                }
                break;
            case R.id.ppbs:
                if (isChecked) {
                    ppbsValue.setEnabled(true);
                    ppbsValue.requestFocus();
                    // Picking PPBS unticks random and empties and disables its field; the random
                    // case does the reverse for PPBS.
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
                    ppbs.setChecked(false);
                    ppbsValue.setText("");
                    ppbsValue.setEnabled(false);
                } else {
                    randomValue.setText("");
                    randomValue.setEnabled(false);
                }
                break;
            case R.id.smoking:
                if (isChecked) {
                    // Habits follow the illness pattern: smoking or alcohol clears none, and none
                    // clears both.
                    smoking.setChecked(true);
                    smoking_none.setChecked(false);
                } else smoking.setChecked(false);
                break;
            case R.id.alcohol:
                if (isChecked) {
                    alcohol.setChecked(true);
                    smoking_none.setChecked(false);
                } else alcohol.setChecked(false);
                break;
            case R.id.smoking_none:
                if (isChecked) {
                    smoking_none.setChecked(true);
                    smoking.setChecked(false);
                    alcohol.setChecked(false);
                } else smoking_none.setChecked(false);
                break;
        }
    }

    /**
     * Builds the stored illness text; labels after the first carry a leading space, so cancer and
     * hypertension give 'cancer hypertension', while hypertension alone gives ' hypertension'.
     * None has no space, and the check-box handler keeps it apart from the others.
     */
    private String familyIllness() {
        String value = "";
        if (cancer.isChecked()) value = value + "cancer";
        if (hypertension.isChecked()) value = value + " hypertension";
        if (diabetiesChk.isChecked()) value = value + " diabeties";
        if (none.isChecked()) value = value + "none";
        if (other.isChecked()) value = value + " " + otherillness.getText().toString().trim();
        return value;
    }

    /**
     * Same joining rule: smoking and alcohol give 'smoking alcohol', alcohol alone gives '
     * alcohol', none gives 'none'.
     */
    private String smokeAlcohol() {
        String value = "";
        if (smoking.isChecked()) value = value + "smoking";
        if (alcohol.isChecked()) value = value + " alcohol";
        if (smoking_none.isChecked()) value = value + "none";
        return value;
    }

    /**
     * Space-joined service codes; BP and Hb give 'bp hblevel', and Hb alone gives ' hblevel', the
     * value for clients 21 and under.
     */
    private String serviceType() {
        String services = "";
        if (bp.isChecked()) services = services + "bp";
        if (diabeties.isChecked()) services = services + " diabetes";
        if (hbLevelChk.isChecked()) services = services + " hblevel";
        return services;
    }

    /**
     * Adds the catalog margin of each ticked service, parsed from its string.
     */
    private double maginOnFees() {
        double marginPerService = 0.0;
        if (bp.isChecked())
            marginPerService = marginPerService + Double.valueOf(bpService.marginPerService);
        if (diabeties.isChecked())
            marginPerService = marginPerService + Double.valueOf(dmService.marginPerService);
        if (hbLevelChk.isChecked())
            marginPerService = marginPerService + Double.valueOf(anemiaService.marginPerService);
        return marginPerService;
    }

    /**
     * Fee total recomputed from the ticked boxes at submit time, independent of the running
     * serviceFeeValue.
     */
    private double serviceFees() {
        double totalServicesCost = 0.0;
        if (bp.isChecked())
            totalServicesCost = totalServicesCost + Double.valueOf(bpService.serviceFee);
        if (diabeties.isChecked())
            totalServicesCost = totalServicesCost + Double.valueOf(dmService.serviceFee);
        if (hbLevelChk.isChecked())
            totalServicesCost = totalServicesCost + Double.valueOf(anemiaService.serviceFee);
        return totalServicesCost;
    }

    /**
     * Same joining rule; PPBS and random cannot both be picked, so results look like 'fbs ppbs' or
     * ' random'.
     */
    private String sugarTestType() {
        String type = "";
        if (fbs.isChecked()) type = type + "fbs";
        if (ppbs.isChecked()) type = type + " ppbs";
        if (random.isChecked()) type = type + " random";
        return type;
    }

    /**
     * Returns the entered level for a picked test and 0 otherwise; validateData has already
     * required a value for each picked test.
     */
    private int sugarLevel(EditText editText, CheckBox checkBox) {
        int level = 0;
        if (checkBox.isChecked())
            level = Integer.valueOf(editText.getText().toString().trim());
        return level;
    }

    /**
     * Accepts an unpicked test; a picked one must be non-empty and from 30 to 900 inclusive, so 25
     * fails, 900 passes and 901 fails. The type label appears only in the empty-field message.
     */
    private boolean validSugerLevel(CheckBox checkbox, EditText textBox, String type) {
        if (checkbox.isChecked()) {
            String text = textBox.getText().toString().trim();
            if (text.equals("")) {
                Utils.setFieldFocus(this, textBox, type + " " + getString(R.string.sugar_level_empty));
                return Boolean.FALSE;
            }
            int level = Integer.valueOf(text);
            if (level > 900) {
                Utils.setFieldFocus(this, textBox, getString(R.string.sugar_level_max));
                return Boolean.FALSE;
            }
            if (level < 30) {
                Utils.setFieldFocus(this, textBox, getString(R.string.sugar_level_min));
                return Boolean.FALSE;
            }
        }
        return true;
    }
}
