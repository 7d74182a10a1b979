/*
 * Static helpers shared by the app's screens: fixed string and int constants, date formatting and
 * conversion between the display form dd-MM-yyyy and the server form yyyy-MM-dd, age-in-months
 * arithmetic, form checks and toasts, photo decoding and rotation, anemia grading, broadcasts and
 * password hashing. Apart from the public havePermissions flag, the class holds no mutable state
 * of its own, so helpers can be called in any order. The text-change listeners in this package
 * rely on isNumber, anemiaStatus, showToast and the date helpers.
 */
package net.quadavo.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import net.quadavo.R;
import net.quadavo.linelisting.LineListingSurvey;

public class Utils {
    public static final String ACTION_USER_VALID =  "COM.MAYA.USER.VALID";
    public static final String RECORDMIGRATION_VALID = "COM.MAYA.MIGRATION.VALID";
    /** Held by the app alone (signature level), so another app cannot send its receivers a broadcast. */
    public static final String BROADCAST_PERMISSION = "net.quadavo.permission.BROADCAST";
    public static final String CLIENT_OR_FAMILY = "Client_or_Family";

    public static final String INITIATING_ACTIVITY = "Initiating_Activity";
    public static final String CLIENT_LIST = "Client_list";

    public static final String CLIENT_RECORD = "Client_Record";
    public static final String PRODUCT_SALES = "Product_Sales";
    public static final String SHOPPING_CART = "shopping_cart";
    public static final String ADD_NEW_CLIENT = "Add_New_Client";
    public static final String ADD_NEW_FAMILY = "Add_New_Family";
    public static final String PROFILE = "Profile";
    public static final String WELLNESS = "Wellness";
    public static final String POSHAN = "Poshan";
    public static final String ANEMIA = "Anemia";
    public static final String BPDM = "BPDM";
    public static final String LINELISTING = "linelisting";


    public static final int POSHAN_AGE = 8;
    public static final int BPDM_AGE = 21;
    public static final int ALL_AGE = 0;
    public static final int LINELIST_AGE = -1;

    public static boolean havePermissions = false;

    public static final int USER_NOT_PRESENT = 1;
    public static final int USER_NOT_VALID = 2;
    public static final int USER_VALID = 3;
    public static final String PASSWORD_TEXT = "password";
    public static final int REQUEST_EXIT = 999;

    /**
     * Language tags for loadLanguage, which builds a Locale from them; ENGLISH is also its
     * fallback when the language is null.
     */
    public static final String KANNADA = "kn";
    public static final String ENGLISH = "en";

    /**
     * Opens an SMS app with the number and body filled in rather than sending directly. The number
     * 1234567890 returns at once, and when no app handles smsto: nothing starts, so no
     * ActivityNotFoundException is thrown.
     */
    public static void sendSMSMessage(AppCompatActivity activity, String phone_number, String sms_message) {
        Intent sms_intent;

        if (phone_number.equals("1234567890")) {
            return;
        }

        sms_intent = new Intent(Intent.ACTION_SENDTO);
        sms_intent.setData(Uri.parse("smsto:" + phone_number));
        sms_intent.putExtra("sms_body", sms_message);

        if (sms_intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(sms_intent);
        }
    }

    /**
     * Parses a dd-MM-yyyy birth date and counts calendar months to today from the year and month
     * fields only, so the day of month is ignored. Example in March 2024 with 15-08-2020:
     * (2024-2020)*12 = 48, plus March's index 2, minus August's index 7, gives 43. A future date
     * gives a negative count.
     */
    public static int getAgeInMonths(String dobstring) {

        //Create Calendar-Object
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();


        // SimpleDateFormat is lenient by default, so out-of-range parts roll over instead of
        // failing, e.g. 32-01-2020 parses as 1 February 2020.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        try {
            //Setting the date to the given date
            dob.setTime(sdf.parse(dobstring));
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure, null input included, gives 0, the same result as a birth in the
            // current month.
            return 0;
        }

        Log.i("MAYA"," today.get(Calendar.YEAR)--->"+ today.get(Calendar.YEAR));
        Log.i("MAYA"," dob(Calendar.YEAR)--->"+ dob.get(Calendar.YEAR));
        Log.i("MAYA"," today.get(MONTH)--->"+ today.get(Calendar.MONTH));
        Log.i("MAYA"," dob.get(Calendar.MONTH)--->"+ dob.get(Calendar.MONTH));

        //Calculate years
        int age=(today.get(Calendar.YEAR)-dob.get(Calendar.YEAR))*12;

        //Calculating months
        age=(age+today.get(Calendar.MONTH))-dob.get(Calendar.MONTH);
        Log.i("MAYA","Age in Months is --->"+String.valueOf(age));
        return age;
    }

    /**
     * Same month arithmetic as getAgeInMonths, but the birth date comes as yyyy-MM-dd, e.g.
     * 2020-08-15 in March 2024 gives 43.
     */
    public static int getAgeInMonthsForServerFormat(String dobstring) {

        //Create Calendar-Object
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();


        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            //Setting the date to the given date
            dob.setTime(sdf.parse(dobstring));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        Log.i("MAYA"," today.get(Calendar.YEAR)--->"+ today.get(Calendar.YEAR));
        Log.i("MAYA"," dob(Calendar.YEAR)--->"+ dob.get(Calendar.YEAR));
        Log.i("MAYA"," today.get(MONTH)--->"+ today.get(Calendar.MONTH));
        Log.i("MAYA"," dob.get(Calendar.MONTH)--->"+ dob.get(Calendar.MONTH));

        //Calculate years
        int age=(today.get(Calendar.YEAR)-dob.get(Calendar.YEAR))*12;

        //Calculating months
        age=(age+today.get(Calendar.MONTH))-dob.get(Calendar.MONTH);
        Log.i("MAYA","Age in Months is --->"+String.valueOf(age));
        return age;
    }

    public static String getCurrentDate() {
        String currentDate;
        Calendar calendar;
        SimpleDateFormat sdf;

        calendar = Calendar.getInstance();

        sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        currentDate = sdf.format(calendar.getTime());

        return currentDate;
    }

    /**
     * Fills the header views of the activity's current layout, which must hold all four listview_
     * ids. The second line reads phone | age | sex, e.g. "… | 34 | Female".
     */
    public static void displayClientProfile(AppCompatActivity activity, final LineListingSurvey line_data) {
        TextView listview_client_name, listview_phone, listview_village;
        ImageView listview_image;

        listview_client_name = (TextView) activity.findViewById(R.id.listview_client_name);
        listview_village = (TextView) activity.findViewById(R.id.listview_village);
        listview_phone = (TextView) activity.findViewById(R.id.listview_phone);
        listview_image = (ImageView) activity.findViewById(R.id.listview_image);

        listview_client_name.setText(line_data.firstname + " " + line_data.lastname);
        listview_village.setText(line_data.village_name);
        String client_details = line_data.phone + " | " + String.valueOf(line_data.age_years) + " | " + line_data.sex;
        listview_phone.setText(client_details);

        // Stored photo bytes go through imageBitmap; with no photo the default profile drawable is
        // shown.
        if (line_data.photo != null)
            listview_image.setImageBitmap(imageBitmap(line_data.photo));
        else
            listview_image.setImageResource(R.drawable.profile_pc);
    }

    /**
     * Photo bytes are normally Base64 text; if Base64 decoding throws IllegalArgumentException,
     * the bytes are read as an image file as they stand. BitmapFactory returns null for bytes it
     * cannot decode, so the result can be null.
     */
    public static Bitmap imageBitmap(byte[] encodedimage) {
        Bitmap bitmap;

        try {
            // Base64 decode to byte[]
            byte[] decodedString = Base64.decode(encodedimage, Base64.DEFAULT);//to byte array
            // Decode to Bitmap
            bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        } catch (IllegalArgumentException ex) {
            bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(encodedimage));
        }

        return bitmap;
    }

    /**
     * The Up arrow and title are set only when a support action bar exists, but the window is
     * always set to keep the soft keyboard hidden on opening.
     */
    public static void setActionBar(AppCompatActivity activity, String action_title) {
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setTitle(action_title);
        }

        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Sorting by _ID descending and taking the first row reads the ORIENTATION, in degrees, of the
     * external MediaStore image with the highest _ID. A null cursor or an empty table gives 0.
     */
    public static int getImageOrientation(Context context) {
        int orientation = 0, column_index;

        Cursor cursor;

        String[] projection = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.ORIENTATION};
        String sortOrder = MediaStore.Images.ImageColumns._ID + " DESC";

        cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
        if (cursor == null) {
            return 0;
        }

        if (cursor.moveToFirst()) {
            column_index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION);
            orientation = cursor.getInt(column_index);
        }
        cursor.close();

        return orientation;
    }

    /**
     * Returns a new filtered bitmap turned by angle degrees; createBitmap fits the bounds to the
     * turn, so a 400x300 source at 90 gives 300x400. The source bitmap is left as it is.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix m = new Matrix();
        m.postRotate(angle);

        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
    }

//////////////////////////////////////////////////Validation////////////////////////////////////////////////

    public static boolean validateName(String name) {
        // The anchors make the whole text count: at least one character, only A-Z letters and
        // whitespace. An empty string or any digit fails, while all-space text such as "  "
        // passes.
        String pattern = "^[A-Za-z\\s]+$";
        Pattern mPattern;
        Matcher mMatchName;

        mPattern = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        mMatchName = mPattern.matcher(name);

        return mMatchName.find();
    }

    /**
     * Only the length is checked: any text of exactly 10 characters passes.
     */
    public static boolean isValidMobile(String mobile) {
        return (mobile.length() == 10);
    }

    /**
     * Returns false and shows message when the picked day lies after now. The date goes to a
     * yyyy/MM/dd string and back, dropping the time of day, so today parses as midnight, falls
     * below the current time and passes. A failed parse leaves date null and the check passes.
     */
    public static boolean compareCurrentDate(DatePicker dp, Context context, String message) {

        boolean check = true;
        String strDate = getStringFormattedDate(dp);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        Date date = null;
        try {
            date = sdf.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            if (System.currentTimeMillis() < date.getTime()) {
                check = false;
                showToast(context, message);
            }
        }
        return check;
    }

    /**
     * DatePicker months are zero-based like Calendar.MONTH, so they copy across directly; the time
     * fields stay at now, but the format drops them.
     */
    private static String getStringFormattedDate(DatePicker dp) {
        Calendar chosenDate = Calendar.getInstance();
        chosenDate.set(Calendar.YEAR, dp.getYear());
        chosenDate.set(Calendar.MONTH, dp.getMonth());
        chosenDate.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
        CharSequence strDate = DateFormat.format("yyyy/MM/dd", chosenDate.getTime());
        return "" + strDate;
    }

    public static String getCurrentDateForDisplay() {
        String currentDate;
        Date currentDateAndTime;
        SimpleDateFormat sdf;

        currentDateAndTime = new Date();
        sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        currentDate = sdf.format(currentDateAndTime);
        return currentDate;
    }

    public static String getCurrentDateForServer() {
        String currentDate;
        Date currentDateAndTime;
        SimpleDateFormat sdf;

        currentDateAndTime = new Date();
        sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        currentDate = sdf.format(currentDateAndTime);
        return currentDate;
    }

    /**
     * Turns dd-MM-yyyy into yyyy-MM-dd, e.g. 15-08-2020 into 2020-08-15. date starts as now, so
     * text that fails to parse yields today's date in server form instead of an exception.
     */
    public static String convertDisplayDateToServerFormat(String date_from_db) {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        Date date = new Date();
        try {
            date = formatter.parse(date_from_db);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return DateFormat.format("yyyy-MM-dd", date.getTime()).toString();
    }

    /**
     * Inverse of convertDisplayDateToServerFormat: 2020-08-15 becomes 15-08-2020, and unparseable
     * text gives today in dd-MM-yyyy.
     */
    public static String convertServerDateToDisplayFormat(String date_from_db) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = new Date();
        try {
            date = formatter.parse(date_from_db);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return DateFormat.format("dd-MM-yyyy", date.getTime()).toString();
    }

    /**
     * Calendar carries the added days into month and year, e.g. 28 days from 20-12-2023 gives
     * 17-01-2024; a negative count goes back.
     */
    public static String getNextVisitDate(int number_of_days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, number_of_days);
        return DateFormat.format("dd-MM-yyyy", calendar.getTime()).toString();
    }

    /**
     * Calendar clamps a day that the target month lacks, e.g. six months from 2024-08-31 gives
     * 2025-02-28.
     */
    public static String getNextDewormingDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 6);
        return DateFormat.format("yyyy-MM-dd", calendar.getTime()).toString();
    }

    /**
     * The toast is built empty so that the first child of its default view, which must be a
     * TextView inside a ViewGroup, can be set to 15sp before the real text goes in.
     */
    public static void showToast(Context mContext, String message) {
        Toast toast = Toast.makeText(mContext, "", Toast.LENGTH_LONG);
        ViewGroup group = (ViewGroup) toast.getView();
        TextView messageTextView = (TextView) group.getChildAt(0);
        messageTextView.setTextSize(15);
        toast.setText(message);
        toast.show();
    }

    /**
     * Maps the checked radio id to the stored home or camp string; any other id, such as -1 when
     * RadioGroup has nothing checked, gives an empty string. getYesNoResponse maps its own group
     * in the same way.
     */
    public static String getLocation(AppCompatActivity activity, int selectedId) {

        String location = "";

        switch (selectedId) {
            case R.id.radioHome:
                location = activity.getString(R.string.homeDb);
                break;
            case R.id.radioCamp:
                location = activity.getString(R.string.campDb);
                break;
        }
        return location;
    }

    public static String getYesNoResponse(AppCompatActivity activity, int selectedId) {

        String response = "";

        switch (selectedId) {
            case R.id.yes:
                response = activity.getString(R.string.yesDb);
                break;
            case R.id.no:
                response = activity.getString(R.string.noDb);
                break;
            case R.id.dontknow:
                response = activity.getString(R.string.donotknowDb);
                break;
        }
        return response;
    }

    /**
     * Grades anemia from age in months and haemoglobin level. The age bands are under 60, 60 to
     * under 144, 144 to under 180, and 180 up, where sex also counts. Example: 120 months with
     * 11.2 lies in 60-144 and in 11 to 11.5, giving Mild.
     */
    public static String anemiaStatus(double age, double hbLevel, String mSex) {

        // Only the exact text "Male" counts as male; "male", "MALE" or anything else takes the
        // female thresholds, which matter only from 180 months.
        if (mSex.equals("Male")) {
            mSex = "male";
        } else {
            mSex = "female";
        }
        // Stays "No" when no branch matches, as for a NaN level.
        String anemia = "No";
        if (age < 60 && hbLevel < 7) {
            anemia = "Severe";
        } else if (age < 60 && hbLevel >= 7 && hbLevel < 10) {
            anemia = "Moderate";
        } else if (age < 60 && hbLevel >= 10 && hbLevel < 11) {
            anemia = "Mild";
        } else if (age < 60 && hbLevel >= 11) {
            anemia = "No";
        } else if (age >= 60 && age < 180 && hbLevel < 8) {
            anemia = "Severe";
        } else if (age >= 60 && age < 180 && hbLevel >= 8 && hbLevel < 11) {
            anemia = "Moderate";
        } else if (age >= 60 && age < 144 && hbLevel >= 11 && hbLevel < 11.5) {
            anemia = "Mild";
        } else if (age >= 60 && age < 144 && hbLevel >= 11.5) {
            anemia = "No";
        } else if (age >= 144 && age < 180 && hbLevel >= 11 && hbLevel < 12) {
            anemia = "Mild";
        } else if (age >= 144 && age < 180 && hbLevel >= 12) {
            anemia = "No";
        } else if (age >= 180 && mSex.equals("female") && hbLevel < 8) {
            anemia = "Severe";
        } else if (age >= 180 && mSex.equals("female") && hbLevel >= 8 && hbLevel < 11) {
            anemia = "Moderate";
        } else if (age >= 180 && mSex.equals("female") && hbLevel >= 11 && hbLevel < 12) {
            anemia = "Mild";
        } else if (age >= 180 && mSex.equals("female") && hbLevel >= 12) {
            anemia = "No";
        } else if (age >= 180 && mSex.equals("male") && hbLevel < 8) {
            anemia = "Severe";
        } else if (age >= 180 && mSex.equals("male") && hbLevel >= 8 && hbLevel < 11) {
            anemia = "Moderate";
        } else if (age >= 180 && mSex.equals("male") && hbLevel >= 11 && hbLevel < 13) {
            anemia = "Mild";
        } else if (age >= 180 && mSex.equals("male") && hbLevel >= 13) {
            anemia = "No";
        }

        return anemia;
    }

    /**
     * The intent's action is broadcast_type; FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in
     * stopped apps get it as well.
     */
    public static void sendAffirmativeConfirmation(Context context, String broadcast_type) {
        Intent respondintent;

        respondintent = new Intent();
        respondintent.setAction(broadcast_type);
        respondintent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(respondintent);
    }

    /**
     * Same broadcast, with the message under the extra "error" and the record under "record".
     */
    public static void sendAffirmativeConfirmation(Context context, String broadcast_message, String broadcast_record, String broadcast_type) {
        Intent respondintent;

        respondintent = new Intent();
        respondintent.setAction(broadcast_type);
        respondintent.putExtra("error", broadcast_message);
        respondintent.putExtra("record", broadcast_record);
        respondintent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(respondintent);
    }

    /**
     * After the toast and focus change, SHOW_FORCED opens the keyboard and keeps it open until it
     * is hidden explicitly.
     */
    public static void setFieldFocus(Context context, EditText field_name, String missing_message) {
        showToast(context, missing_message);
        field_name.requestFocus();
        InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null)
            keyboard.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Replaces the locale in the context's resource configuration, so strings looked up afterwards
     * through these resources use that language, e.g. "kn" picks Kannada-qualified resources where
     * present.
     */
    public static void loadLanguage(Context context, String language) {
        if (language == null) {
            language = ENGLISH;
        }

        // loading the saved locale
        Locale appLocale = new Locale(language);
        Resources appResources = context.getResources();
        DisplayMetrics metrics = appResources.getDisplayMetrics();
        Configuration config = appResources.getConfiguration();
        config.locale = appLocale;
        appResources.updateConfiguration(config, metrics);
    }

    /**
     * Runs the activity's back action first, then hides the keyboard from whichever view still has
     * focus; with no focused view nothing is hidden. The result is always true.
     */
    public static boolean closeKeyboard(AppCompatActivity activity) {
        activity.onBackPressed();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View view = activity.getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        return true;
    }

    /** Whether the text reads as a number. A field holding only "." or "-" is not one yet. */
    public static boolean isNumber(String text) {
        // Any text Double.parseDouble takes after trimming counts, e.g. " 12.5 " or "1e2"; "" and
        // "." do not. Null text throws NullPointerException from trim.
        try {
            Double.parseDouble(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** What the user table keeps in place of the password: a PBKDF2 hash salted with the user id. */
    public static String hashPassword(String userid, String password) {
        // PBKDF2-HMAC-SHA1 at 10000 iterations gives a 256-bit key (32 bytes), which unwrapped
        // Base64 turns into 44 characters. The same user id and password always give the same
        // string, so stored values compare directly. Any failure is rethrown unchecked as
        // IllegalStateException.
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), userid.getBytes("UTF-8"), 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
