package net.quadavo.linelisting;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.quadavo.QuadaVoActivity;
import net.quadavo.R;
import net.quadavo.db.DBAdapter;
import net.quadavo.db.SharedPref;
import net.quadavo.utils.Utils;
import net.quadavo.utils.addListenerOnTextChange;

import org.json.JSONObject;

 public class LinelistingActivity extends AppCompatActivity implements View.OnClickListener {

    int mYear;
    int mMonth;
    int mDay;
    TextView lllabel, clientId, familyId, villageNameTxt, dobText;
    LinearLayout doblayout;
    ImageButton lldate,dob;
    RadioGroup diabetic,hypertensive,sex;
    LinearLayout diabeticLayout,hypertensiveLayout;
    EditText familyHeadName,houseNumber,firstName,lastName,age,phone;
    Spinner villageName;
    Button listingSubmit,btnCamera;
    ImageView clientImage;
    LineListingSurvey mLineListingSurvey;
    String diabeticResponse="",hypertensiveResponse="",sexResponse="";
    List<Integer> userCounters;
    String selectedVillage,addFamilyOrClient;
    Uri selectedImage = null;
    Bitmap bmapRotate = null;
    byte[] thumbnail = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linelisting);
        //retrieve whether a new family or a new client is added
        addFamilyOrClient=getIntent().getStringExtra("Client_or_Family");
        // Only the Add_New_Client extra carries a prefilled survey from the intent; any other
        // value starts with an empty LineListingSurvey.
        if (addFamilyOrClient==null) {
            mLineListingSurvey=new LineListingSurvey();
        } else{
            mLineListingSurvey= addFamilyOrClient.equals("Add_New_Client")?
                    (LineListingSurvey) getIntent().getSerializableExtra("Add_New_Client"):
                    new LineListingSurvey();
        }
        // Must run after mLineListingSurvey is assigned, because for an existing family it copies
        // the family head name and house number from the survey into the fields.
        viewInitialization();

        //Set the toolbar as the ActionBar
        Utils.setActionBar(this, getString(R.string.linelisting));

        //set the family id to textview
        String familyID=getFamilyID();
        // getFamilyID also loads userCounters, which getClientID and insertSurveyRecord read, so
        // it has to run before the client id is built below.
        familyId.setText(familyID);

        //get village name from DB
        getVillageNamesFromDB();

        /*When line listing activity is created set the linelisting date to todays date*/
        String dateSelected = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        lllabel.setText(dateSelected);

        /*On click, pick the linelisting date from a date picker dialog*/
        lldate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getLineListingDate();
            }
        });

        //To get the client id when family id is set
        clientId.setText(getClientID(familyID));


        age.addTextChangedListener(new addListenerOnTextChange(this,age,
                doblayout,diabeticLayout,hypertensiveLayout));

        //Get the date of birth selected from dialog picker
        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDobDate();
            }
        });

        // checks for OnCheckedChanges for a given view which is RadioGroup

        /*Selects an option from Radio group based on the selected option*/
        diabetic.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged (RadioGroup group,int checkedId)
            {
                diabeticResponse= getRadioGroupOption(checkedId);

            }
        }
        );

        /*Selects an option from the Radio group based on the selecting option*/
        hypertensive.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged (RadioGroup group,int checkedId)
                    {
                        hypertensiveResponse= getRadioGroupOption(checkedId);
                    }
                }
        );

        /*Selects an option from the Radio group based on the selected option*/
        sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged (RadioGroup group,int checkedId)
                    {
                        sexResponse= getRadioGroupOption(checkedId);
                    }
                }
        );
}
         //To handle the onClick Events of submit and camera buttons
         @Override
         public void onClick(View view) {
             switch(view.getId()) {
                 case R.id.btnCamera:
                     Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                     // Request code 101 must match the check in onActivityResult, or the captured
                     // photo is ignored.
                     startActivityForResult(cameraIntent, 101);
                     break;

                 case R.id.listingSubmit:
                     submitLineListingForm();
                     break;
             }

}
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
                try {
                    Bitmap bmap = null;
                    selectedImage = data.getData();

                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // String.valueOf turns a missing or null "data" extra into the text
                        // "null"; in that case the full image is loaded from the returned URI
                        // instead of the inline bitmap.
                        if (String.valueOf(extras.get("data")).equals("null")) {
                            bmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
                        } else {
                            bmap = (Bitmap) extras.get("data");
                        }
                    }

                    //Rotate the bitmap according to the image orientation
                    if (Utils.getImageOrientation(this) >= 0) {
                        bmapRotate = Utils.rotateImage(bmap, Utils.getImageOrientation(this));
                    } else {
                        bmapRotate = bmap;
                    }

                    //Compress the bitmap to PNG format
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value of 100 has no effect here.
                    bmapRotate.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    thumbnail = stream.toByteArray();

                    //Set the bitmap image to ImageView
                    clientImage.setVisibility(View.VISIBLE);
                    clientImage.setImageBitmap(bmapRotate);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }


         //On submit click, validate the linelisting data entered via the validateData method
         public void submitLineListingForm(){

             // Validation must pass first, because prepareLinelistingMap parses the age text and
             // relies on it being non-empty.
             if (!validateData()) {
                 return;
             }
             Map<String,Object> recordMap=prepareLinelistingMap();

             // The record is stored and the counters are advanced before the SMS is sent and
             // before the confirmation dialog appears.
             insertSurveyRecord(recordMap);

             //send a registration message in a sms to the mobile number
             String greeting=getString(R.string.greeting);
             String message= greeting+" "+firstName.getText().toString()+" "+lastName.getText().toString()+
                     ". "+ getString(R.string.register_msg)+".";

             Utils.sendSMSMessage(LinelistingActivity.this,phone.getText().toString(),message);

             //On click of OK at the alert, close the form and open the home screen
             AlertDialog.Builder builder=new AlertDialog.Builder(LinelistingActivity.this);
             builder.setMessage(getString(R.string.linelist_record_submit)).setCancelable(false)
                     .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int whichButton) {
                             // The form closes and the home screen is started only after the user
                             // confirms; the dialog cannot be cancelled.
                             setResult(RESULT_OK, null);
                             finish();
                             Intent quadaVoHomeIntent=new Intent(LinelistingActivity.this,QuadaVoActivity.class);
                             startActivity(quadaVoHomeIntent);
                         }
                     }).show();

         }

     /*On click of SUBMIT, insert linelisting data to sqlite, queue it for the server,
     then update the family id and client id counters to sqlite*/
         public void insertSurveyRecord(Map<String, Object> recordMap) {


             DBAdapter mDBAdapter = new DBAdapter((this));
             mDBAdapter.Open();

             //Insert the record to SQL lite
             mDBAdapter.insertRecordInDB(recordMap, "linelist");
             int familyid,clientid;
             // userCounters holds the family counter at index 0 and the client counter at index 1.
             // A new client joins an existing family, so only the client counter advances. Any
             // other mode also advances the family counter. For example, [4, 9] becomes [5, 10]
             // for a new family and [4, 10] for a new client. These values must match the +1
             // previews shown by getFamilyID and getClientID.
             if("Add_New_Client".equals(addFamilyOrClient)) {
                 familyid=userCounters.get(0);
             } else {
                 familyid=userCounters.get(0)+1;
             }
             clientid=userCounters.get(1)+1;
             userCounters.set(0,familyid);
             userCounters.set(1,clientid);
             //Update the family id client id counters
              mDBAdapter.updateUserCounters(userCounters,SharedPref.get_CurrentUserLoginId(this));

             // The counters are added after the local insert call and before the JSON is built, so
             // the queued server payload carries them.
             recordMap.put("familyIdCounter", familyid);
             recordMap.put("clientIdCounter", clientid);
             JSONObject JsonToSend = new JSONObject(recordMap);



           /* Insert the  record in SFQ which contains all the data in JSON format which will be
             used for pushing data to server*/
             mDBAdapter.insertRecordInSFQ(JsonToSend.toString(), "linelist/create.php", "POST");
             mDBAdapter.Close();

         }

         /*Prepare the data for Linelist data using SharedPref and LineListingSurvey class.
         The function returns the data Map*/
         public Map<String, Object> prepareLinelistingMap() {

             //read values from the UI
             mLineListingSurvey.family_name= familyHeadName.getText().toString();
             mLineListingSurvey.family_id= familyId.getText().toString();
             mLineListingSurvey.household_number= houseNumber.getText().toString();
             mLineListingSurvey.village_name= selectedVillage;
             mLineListingSurvey.firstname= firstName.getText().toString();
             mLineListingSurvey.lastname= lastName.getText().toString();

             // The age is read as a decimal number. At 8 or above, the typed age is stored and the
             // date of birth is left empty.
             double age= Double.parseDouble(this.age.getText().toString().trim());
             if (age >= 8) {
                 mLineListingSurvey.age_years = age;
                 mLineListingSurvey.age_dob="";
             } else {
                 // Below 8, the age is derived from the date of birth. For example, 30 months
                 // gives 30 / 12 = 2.5, which is formatted as "2.50" and stored as 2.5.
                 int ageInMonths = Utils.getAgeInMonths(dobText.getText().toString());
                 float ageYears = (float) ageInMonths / 12;
                 // A fixed en-IN locale keeps "." as the decimal separator, so Double.valueOf can
                 // parse the formatted text.
                 String ageYearsFormat = String.format(new Locale("en", "IN"), "%.2f", ageYears);
                 mLineListingSurvey.age_years = Double.valueOf(ageYearsFormat);
                 mLineListingSurvey.age_dob = Utils.convertDisplayDateToServerFormat(dobText.getText().toString());
             }

             mLineListingSurvey.sex=sexResponse;
             mLineListingSurvey.phone= phone.getText().toString();
             mLineListingSurvey.line_listing_date= Utils.convertDisplayDateToServerFormat(lllabel.getText().toString());
             mLineListingSurvey.client_id= clientId.getText().toString();
             // This threshold must match the > 18 check in validateData. At 18 or younger, both
             // answers are cleared even if a radio button was picked, and the activity fields
             // themselves are overwritten.
             if(age <= 18){
                 hypertensiveResponse ="";
                 diabeticResponse ="";
             }
             mLineListingSurvey.hypertensive= hypertensiveResponse;
             mLineListingSurvey.diabetic= diabeticResponse;
             mLineListingSurvey.photo=thumbnail;

         /*Set the isActive flag as 1 by default. Set the client weight, family illness and death,
         smoking habits, height to default values*/
             mLineListingSurvey.isActive= 1;
             // The health worker id is the current login id, the same key used to read and update
             // userCounters.
             mLineListingSurvey.hnid=SharedPref.get_CurrentUserLoginId(this);
             mLineListingSurvey.weight=0;
             mLineListingSurvey.height=0;
             mLineListingSurvey.anemia_case_closure_date="";
             mLineListingSurvey.next_deworming_date="";
             mLineListingSurvey.family_illness="";
             mLineListingSurvey.smoke_alcohol="";
             mLineListingSurvey.immunization_birth="";
             mLineListingSurvey.medication="";
             Map<String, Object> recordMap = mLineListingSurvey.prepareLinelistingMap();
             return recordMap;
         }

         /*On submit click, validating the linelisting data to ensure that no null values are
         entered to the database along with the validation for numbers, dates and select options*/
         public  boolean validateData(){
             // Checks run in form order and stop at the first failure, so only one error is shown
             // per submit.
             Boolean update;

             String familyName= familyHeadName.getText().toString();
             if (!Utils.validateName(familyName)) {
                 Utils.setFieldFocus(this, familyHeadName,
                         getString(R.string.familynameerror));
                 update = Boolean.FALSE;
                 return update;
             }

             // Names and the house number are limited to 40 characters.
             if (familyName.length() > 40) {
                 Utils.setFieldFocus(this, familyHeadName,
                         getString(R.string.familynamelengtherror));
                 update = Boolean.FALSE;
                 return update;
             }

             //To get the house number
             String houseNumberText= houseNumber.getText().toString();
             if (houseNumberText.length() == 0 || houseNumberText.length() > 40) {
                 Utils.setFieldFocus(this, houseNumber,
                         getString(R.string.houseerror));
                 update = Boolean.FALSE;
                 return update;
             }

             String firstname= firstName.getText().toString();
             if (!Utils.validateName(firstname)) {
                 Utils.setFieldFocus(this, firstName,
                         getString(R.string.firstnameerror));
                 update = Boolean.FALSE;
                 return update;
             }

             if (firstname.length() > 40) {
                 Utils.setFieldFocus(this, firstName,
                         getString(R.string.firstnamelengtherror));
                 update = Boolean.FALSE;
                 return update;
             }

             String lastname= lastName.getText().toString();
             if (!Utils.validateName(lastname)) {
                 Utils.setFieldFocus(this, lastName,
                         getString(R.string.lastnameerror));
                 update = Boolean.FALSE;
                 return update;
             }

             if (lastname.length() > 40) {
                 Utils.setFieldFocus(this, lastName,
                         getString(R.string.lastnamelengtherror));
                 update = Boolean.FALSE;
                 return update;
             }

             // The listing date label is emptied when the picker rejects a date, so an empty label
             // means no valid date was chosen.
             if((lllabel.getText().toString()).equals("")){
                 Utils.showToast(this, getString(R.string.llabelerror));
                 update = Boolean.FALSE;
                 return update;
             }

             String ageText= age.getText().toString().trim();
             if(!Utils.isNumber(ageText)) {
                 Utils.showToast(this, getString(R.string.ageerror));
                 age.requestFocus();
                 update = Boolean.FALSE;
                 return update;
             } else {
                 double age = Double.parseDouble(ageText);
                 // This uses the same threshold of 8 as prepareLinelistingMap. Below it, a date of
                 // birth is required.
                 if (age < 8) {
                     if((dobText.getText().toString()).equals("")) {
                         Utils.showToast(this, getString(R.string.doberror));
                         this.age.requestFocus();
                         update = Boolean.FALSE;
                         return update;
                     } else {
                         // The typed age and the date of birth may differ by at most 6 months. For
                         // example, age 2.5 rounds to 30 months, so a date of birth giving 37
                         // months (a difference of 7) is rejected and one giving 36 is accepted.
                         if (Math.abs(Utils.getAgeInMonths(dobText.getText().toString()) - (int) Math.round(age * 12)) > 6) {
                             Utils.showToast(this, getString(R.string.age_dob_diff));
                             this.age.requestFocus();
                             update = Boolean.FALSE;
                             return update;
                         }
                     }
                 }
             }

             //To get the SEX error if any radio button not cliked
             if(sexResponse.equals("")) {
                 Utils.showToast(this, getString(R.string.sexerror));
                 update = Boolean.FALSE;
                 return update;}



             //To get the Mobile number error if not correctly entered
             if(!Utils.isValidMobile(phone.getText().toString())) {
                 Utils.setFieldFocus(this,phone,getString(R.string.phoneerror));
                 update = Boolean.FALSE;
                 return update;}

             // Hypertension and diabetes answers are only required when the age is over 18,
             // matching the clearing rule in prepareLinelistingMap.
             if(Double.parseDouble(ageText)> 18) {
            /*To get the Hypertensive error if any radio button not cliked*/
                 if(hypertensiveResponse.equals("")) {
                     Utils.showToast(this, getString(R.string.hypertensiveerror));
                     update = Boolean.FALSE;
                     return update;}


                 if(diabeticResponse.equals("")) {
                     Utils.showToast(this, getString(R.string.diabeticerror));
                     update = Boolean.FALSE;
                     return update;}

             }

             // Reached only when every check above has passed.
             update = Boolean.TRUE;
             return update;
         }

         //function to get the string response from the radio group
         public  String getRadioGroupOption( int checkedId){
             // Ids from all three groups map onto shared stored values, so yes, no and don't-know
             // are stored the same way for both conditions. An unmatched id, such as -1 when a
             // group is cleared, yields "", which validateData treats as unanswered.
             String response="";
             switch (checkedId) {
                 case R.id.diabeticno:
                     response=getString(R.string.noDb);
                     break;

                 case R.id.diabeticyes:
                     response=getString(R.string.yesDb);
                     break;

                 case R.id.diabeticdontknow:
                     response=getString(R.string.donotknowDb);
                     break;

                 case R.id.hypertensiveno:
                     response=getString(R.string.noDb);
                     break;

                 case R.id.hypertensiveyes:
                     response=getString(R.string.yesDb);
                     break;

                 case R.id.hypertensivedontknow:
                     response=getString(R.string.donotknowDb);
                     break;

                 case R.id.radioMale:
                     response=getString(R.string.maleDb);
                     break;

                 case R.id.radioFemale:
                     response=getString(R.string.femaleDb);
                     break;

                 case R.id.radioTrans:
                     response=getString(R.string.transgenderDb);
                     break;
             }
             return response;
         }

         /*On click of DOB field, choosing the date of birth of user using simple date picker dialog
         and setting the dobLabel based on the date selected*/
         public void getDobDate(){

             //Get the current date from calendar instance
             final Calendar c = Calendar.getInstance();
             // The picker opens on today's date. The mYear, mMonth and mDay fields are shared with
             // the listing date picker and are overwritten on every open.
             mYear = c.get(Calendar.YEAR);
             mMonth = c.get(Calendar.MONTH);
             mDay = c.get(Calendar.DAY_OF_MONTH);
             DatePickerDialog dpd = new DatePickerDialog(LinelistingActivity.this,
                     new DatePickerDialog.OnDateSetListener() {

                         @Override
                         public void onDateSet(DatePicker view, int year,
                                               int monthOfYear, int dayOfMonth) {
                            /*validate the dob entered to check future date and set the error message to
                            toast if not a valid date*/
                             String dobSelected = "";
                             // The label gets text only when Utils.compareCurrentDate accepts the
                             // picked date; otherwise it is cleared to empty.
                             if(Utils.compareCurrentDate(view, LinelistingActivity.this,getString(R.string.today_date_error))) {
                                 // monthOfYear is zero-based, hence the +1. Day and month are not
                                 // padded, so day 5 with monthOfYear 2 gives "5-3-" followed by
                                 // the year, unlike the padded dd-MM-yyyy used for the initial
                                 // listing date.
                                 dobSelected = dayOfMonth + "-" + (monthOfYear + 1)
                                         + "-" + year;
                             }
                             dobText.setText(dobSelected);

                         }
                     }, mYear, mMonth, mDay);
             dpd.show();
         }

         /*On click of the linelisting date field, choosing the date using simple date picker dialog
          and setting the lllabel based on the date selected*/
         public void getLineListingDate(){

             //Get the current date from calendar instance
             final Calendar c = Calendar.getInstance();
             mYear = c.get(Calendar.YEAR);
             mMonth = c.get(Calendar.MONTH);
             mDay = c.get(Calendar.DAY_OF_MONTH);
             DatePickerDialog dpd = new DatePickerDialog(LinelistingActivity.this,
                     new DatePickerDialog.OnDateSetListener() {

                         @Override
                         public void onDateSet(DatePicker view, int year,
                                               int monthOfYear, int dayOfMonth) {
                            /*validate the date entered to check future date and set the error message to
                            toast if not a valid date*/
                             String dateSelected = "";
                             // Same rule as the date of birth picker: a rejected date clears the
                             // label, which makes validateData block the submit.
                             if(Utils.compareCurrentDate(view, LinelistingActivity.this,getString(R.string.today_date_error))) {
                                 dateSelected = dayOfMonth + "-" + (monthOfYear + 1)
                                         + "-" + year;
                             }
                             // The same unpadded d-M-yyyy text is later passed to
                             // Utils.convertDisplayDateToServerFormat.
                             lllabel.setText(dateSelected);
                         }
                     }, mYear, mMonth, mDay);
             dpd.show();
         }

         //initialise all views
         private void viewInitialization() {

             familyHeadName = (EditText) findViewById(R.id.familyheadname);
             houseNumber = (EditText) findViewById(R.id.housenumber);
             // For a new client, the family head and house number come from the existing family
             // and are locked. validateData still checks them.
             if("Add_New_Client".equals(addFamilyOrClient)){
                 familyHeadName.setText(mLineListingSurvey.family_name);
                 familyHeadName.setEnabled(false);
                 houseNumber.setText(mLineListingSurvey.household_number);
                 houseNumber.setEnabled(false);
             }
             firstName= (EditText) findViewById(R.id.firstname);
             lastName= (EditText) findViewById(R.id.lastname);
             age= (EditText) findViewById(R.id.age);
             phone= (EditText) findViewById(R.id.phone);

             lllabel = (TextView) findViewById(R.id.lllabel);
             dobText=(TextView)findViewById(R.id.doblabel);
             familyId= (TextView) findViewById(R.id.familyid);
             clientId= (TextView) findViewById(R.id.clientid);
             villageNameTxt= (TextView) findViewById(R.id.txt_villagename);

             villageName = (Spinner) findViewById(R.id.villagename);
             diabetic = (RadioGroup) findViewById(R.id.diabeticgroup);
             hypertensive = (RadioGroup) findViewById(R.id.hypertensivegroup);
             sex = (RadioGroup) findViewById(R.id.sexgroup);

             doblayout= (LinearLayout) findViewById(R.id.layoutDOB);
             diabeticLayout= (LinearLayout) findViewById(R.id.layoutDiabetic);
             hypertensiveLayout= (LinearLayout) findViewById(R.id.layoutHypertensive);
             lldate= (ImageButton) findViewById(R.id.dateimageButton);
             dob= (ImageButton) findViewById(R.id.dobimageButton);
             btnCamera= (Button) findViewById(R.id.btnCamera);
             // Both buttons are routed to this activity's onClick, which switches on the view id.
             btnCamera.setOnClickListener(this);
             listingSubmit= (Button) findViewById(R.id.listingSubmit);
             listingSubmit.setOnClickListener(this);
             clientImage= (ImageView) findViewById(R.id.clientImage);

         }

         //get the family id based on the household and current counter
         public String getFamilyID(){

             // The login id forms the prefix of both the family id and the client id.
             String HNID= SharedPref.get_CurrentUserLoginId(this);

             DBAdapter db = new DBAdapter(this);
             db.Open();

             /*get family id, total family register count, total client register count
     based on the logged in user from the database*/

             userCounters= db.getUserCounters(SharedPref.get_CurrentUserLoginId(this));
             db.Close();
             //build the family id from the login id and the next family counter
             String familyIDtxt="Add_New_Family".equals(addFamilyOrClient)?
                     HNID+ " " +(userCounters.get(0)+1):mLineListingSurvey.family_id;

             return familyIDtxt;
         }

         //get the client id based on the household and current counter
         public String getClientID(String familyID){
             // The client id appends the next client counter to the family id; for example, a
             // family id of "<login id> 5" with a client counter of 9 gives "<login id> 5 10".
             int clientid=userCounters.get(1)+1;
             //build the client id from the family id and the next client counter
             String clientIDtxt=familyID+ " " +clientid;
             return clientIDtxt;
         }

         //get the  village names from the DB and display in spinner based on add familymethod
         public void getVillageNamesFromDB(){

             // An existing client keeps the family's village, shown as fixed text, and the spinner
             // is hidden.
             if("Add_New_Client".equals(addFamilyOrClient)){
                 villageName.setVisibility(View.GONE);
                 villageNameTxt.setVisibility(View.VISIBLE);
                 selectedVillage=mLineListingSurvey.village_name;
                 villageNameTxt.setText(selectedVillage);
             } else {
                 villageName.setVisibility(View.VISIBLE);
                 villageNameTxt.setVisibility(View.GONE);
                 //Get the village names from the sqlite DB and inflate the spinner
                 DBAdapter db = new DBAdapter(this);
                 db.Open();
                 ArrayList villageList = db.getVillageList(SharedPref.get_CurrentUserLoginId(this));
                 db.Close();
                 ArrayAdapter DataAdapter = new ArrayAdapter(this, R.layout.spinner_item, villageList);
                 DataAdapter.setDropDownViewResource(R.layout.spinner_item);
                 villageName.setAdapter(DataAdapter);

                 //To get the name of the village selected from the Spinner
                 villageName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                     @Override
                     public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                         // In the new-family path, selectedVillage is set only from this listener.
                         selectedVillage = parent.getSelectedItem().toString();

                     }

                     @Override
                     public void onNothingSelected(AdapterView<?> adapterView) {
                     }
                 });
             }
         }

         /** Close the keyboard when navigating up */
         @Override
         public boolean onSupportNavigateUp() {
             return Utils.closeKeyboard(this);
         }

     }
