/*
 * Lets the user change a client's phone number, capture a new photo, or both, and then submit the
 * change. onCreate fills the phone field from the client record passed in the intent. The camera
 * button starts an image capture, and onActivityResult turns the returned picture into a rotated
 * bitmap that is shown on screen and kept as PNG bytes. submitUpdateProfile validates the phone,
 * sends only the parts that changed through the client record, texts the client, and on dialog OK
 * returns RESULT_OK and opens QuadaVoActivity.
 */
package net.quadavo.clientprofile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import net.quadavo.QuadaVoActivity;
import net.quadavo.R;
import net.quadavo.linelisting.LineListingSurvey;
import net.quadavo.utils.Utils;

public class UpdateProfileActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = "UpdateProfileActivity";
    LineListingSurvey mLineListingSurvey;
    Button btnCamera;
    Button updateProfile;

    ImageView clientImage;

    EditText phone;
    /**
     * PNG bytes of the last successful capture; null means no new photo, which submitUpdateProfile
     * uses to decide whether anything changed.
     */
    byte[]  thumbnail = null;
    Uri selectedImage = null;
    Bitmap   bmapRotate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updateprofile);
        Utils.setActionBar(this, getString(R.string.update_profile));

        phone = (EditText)findViewById(R.id.updatemobile);

        btnCamera = (Button) findViewById(R.id.btnCamera);
        btnCamera.setOnClickListener(this);

        updateProfile = (Button) findViewById(R.id.btn_update);
        updateProfile.setOnClickListener(this);

        clientImage = (ImageView) findViewById(R.id.clientImage);

        mLineListingSurvey = (LineListingSurvey) getIntent().getSerializableExtra("Client_Record");
        Utils.displayClientProfile(this, mLineListingSurvey);

        // Prefilling with the stored number lets submitUpdateProfile detect an unchanged phone by
        // comparing against it.
        phone.setText(mLineListingSurvey.phone);

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCamera:
                // No EXTRA_OUTPUT is given, so the camera returns its picture in the result
                // intent. Code 101 is matched in onActivityResult.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 101);
                break;

            case R.id.btn_update:
                submitUpdateProfile();
                break;
        }
    }

    /**
     * The field must hold a valid mobile number even when only the photo is being changed.
     * Unchanged parts are passed as null to the update map: the phone when it equals the stored
     * one, and the photo when none was captured.
     */
    public void submitUpdateProfile() {
        String phoneStr = null;

        String newPhone = phone.getText().toString();
        if (!Utils.isValidMobile(newPhone)) {
            Utils.showToast(this,getString(R.string.phoneerror));
            return;
        }
        phoneStr = newPhone;
        // An unchanged phone number is not sent as an update
        if (newPhone.equals(mLineListingSurvey.phone)) {
            phoneStr = null;
        }
        // Same number and no photo means nothing to send, so the user gets an error toast and
        // nothing is submitted.
        if (phoneStr == null && thumbnail == null) {
            Utils.showToast(this,getString(R.string.update_profilerr));
            return;
        }

        Map<String, Object> updateClientProfileMap = mLineListingSurvey.prepareUpdateMapforClientProfile(phoneStr, thumbnail);

        mLineListingSurvey.updateClientProfile(this,mLineListingSurvey.client_id,updateClientProfileMap);
        String message = getString(R.string.greeting) + " " + mLineListingSurvey.firstname + " " + mLineListingSurvey.lastname + ". "
                + getString(R.string.change_profile);
        if (phoneStr != null) message += " " + getString(R.string.new_phone_msg) + " " + phone.getText().toString();
        // The SMS goes to the number now in the field. When only the photo changed, that is the
        // unchanged number, and the message leaves out the new-phone text.
        Utils.sendSMSMessage(this, phone.getText().toString(), message);
        // The dialog cannot be cancelled, so the screen closes only through OK. That OK returns
        // RESULT_OK, which also makes the launching profile screen finish, and then opens
        // QuadaVoActivity.
        new AlertDialog.Builder(this).
                setMessage(getString(R.string.update_profile_submit)).
                setCancelable(false).
                setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(Activity.RESULT_OK, null);
                        finish();
                        startActivity(new Intent(UpdateProfileActivity.this, QuadaVoActivity.class));
                    }
                }).
                show();
    }



    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture from request 101 that carries result data is handled; a
        // cancelled capture leaves any earlier photo in place.
        if (requestCode==101 && resultCode== Activity.RESULT_OK && data != null ) {
            try {
                selectedImage = data.getData();
                Bitmap bitmap=null;
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // String.valueOf turns an absent "data" extra into "null", and in that case
                    // the full image is loaded from the returned URI. When extras is null, bitmap
                    // stays null.
                    if (String.valueOf(extras.get("data")).equals("null")){
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                    }
                    else {
                        bitmap = (Bitmap) extras.get("data");
                    }
                }
                // A negative orientation from Utils means no rotation is applied and the bitmap is
                // used as captured.
                if (Utils.getImageOrientation(this) >=0)
                {
                    bmapRotate = Utils.rotateImage(bitmap, Utils.getImageOrientation(this));
                } else
                {
                    bmapRotate = bitmap;
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bmapRotate.compress(Bitmap.CompressFormat.PNG, 100, stream);
                thumbnail = stream.toByteArray();
                clientImage.setVisibility(View.VISIBLE);
                clientImage.setImageBitmap(bmapRotate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
