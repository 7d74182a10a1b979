package net.quadavo;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import net.quadavo.db.DBAdapter;
import net.quadavo.db.SharedPref;
import net.quadavo.sfqueue.SFQueuePresenter;
import net.quadavo.sfqueue.SFQueueProcessingService;
import net.quadavo.sfqueue.ServerGetRequests;
import net.quadavo.utils.RuntimePermissions;
import net.quadavo.utils.Utils;

public class LoginActivity extends RuntimePermissions
         implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener{

    EditText userid,editpasscode;
    Button loginbtn;
    RadioGroup languageGroup;
    RadioButton english, kannada;
    String[] requiredPermissions;

    private CheckBox mCheckbox;
    private static final int REQUEST_PERMISSIONS = 20;
    SFQueuePresenter mSFQueuePresenter;
    ReceiveIsUserValidStatus mUserStatus;
    IntentFilter filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /// Checking if a user want to change the language
        String languageSelected = SharedPref.get_CurrentLanguage(this);
        Utils.loadLanguage(LoginActivity.this, languageSelected);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        requiredPermissions = new String[]{Manifest.permission.CAMERA
                ,Manifest.permission.INTERNET
                ,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        requestAppPermissions(requiredPermissions, R.string.runtime_permissions_txt, REQUEST_PERMISSIONS);

        filter = new IntentFilter("COM.MAYA.USER.VALID");
        mUserStatus = new ReceiveIsUserValidStatus();

        userid = (EditText)findViewById(R.id.editlogin);
        editpasscode = (EditText)findViewById(R.id.editpasscode);
        loginbtn = (Button)findViewById(R.id.loginbtn);
        loginbtn.setOnClickListener(this);
        languageGroup = (RadioGroup)findViewById(R.id.languageGroup);
        languageGroup.setOnCheckedChangeListener(this);
        english = (RadioButton) findViewById(R.id.radioEnglish);
        kannada = (RadioButton) findViewById(R.id.radioKannada);

        mCheckbox = (CheckBox)findViewById(R.id.checkBox);
        mCheckbox.setOnCheckedChangeListener(this);
        mSFQueuePresenter = new SFQueuePresenter(this);
        Utils.showToast(this, "SFQueue count:"+ mSFQueuePresenter.getSFQRecordCount());
        if (!isMyServiceRunning(SFQueueProcessingService.class)) {
            startService(new Intent(LoginActivity.this, SFQueueProcessingService.class));

        }
        /*
        Start the SFQ processing in the boot of Login Activity
         */

        if (languageSelected != null && languageSelected.equals("kn")) {
            kannada.setChecked(true);
            SharedPref.set_CurrentLanguage(this, "kn");
        } else {
            english.setChecked(true);
            SharedPref.set_CurrentLanguage(this,"en");
        }

        /***
         * Checking if Remember me is selected or not. If selected then display the same userid and password
         */
        boolean isRememberLogin = SharedPref.get_RememberMe(this);
        if(isRememberLogin){
            displayLoginDetails();
        }else{
            mCheckbox.setChecked(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(mUserStatus,filter,Utils.BROADCAST_PERMISSION,null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mUserStatus);
    }
    @Override
    public void onClick(View v) {
        if(!isPermissionGranted()){
            Utils.showToast(this,this.getString(R.string.runtime_permissions_error));
            return;
        }
        String textinputuser = userid.getText().toString().trim();
        String textinputpass = editpasscode.getText().toString().trim();
        if(v.getId()==R.id.loginbtn){
            // user input validation

            if(validInput(textinputuser,textinputpass)){                            // checking user input if valid
                int userStatus = checkIfValidUser(textinputuser, textinputpass);
                if(userStatus == Utils.USER_NOT_VALID){
                    Utils.showToast(LoginActivity.this,this.getString(R.string.wrong_password));
                }else if(userStatus == Utils.USER_VALID){
                    startMayaActivities();
                }else if(userStatus == Utils.USER_NOT_PRESENT){
                    // UserId not present in DB. So make a server call to validate user.
                    ServerGetRequests serverGetRequests = new ServerGetRequests(LoginActivity.this);
                    serverGetRequests.getJSONObjectForUserRecord(textinputuser, textinputpass);
                }
            }
        }
    }

    // called in two scenarios
    // during first login, after the login record has been validated from the server
    // during re-login of the CHA, this will be called after the user record has been validated from the local database.
    public void startMayaActivities(){
        String textinputuser = userid.getText().toString().trim();
        String textinputpass = editpasscode.getText().toString().trim();
        SharedPref.set_CurrentUserLoginId(this,textinputuser);
        // The password is kept only for Remember me, which fills it in at the next start.
        SharedPref.set_CurrentUserPassword(this,mCheckbox.isChecked() ? textinputpass : null);
        SharedPref.set_RememberMe(this,mCheckbox.isChecked());

        // every time a new user logs in, the app clears all its data from the phone DB
        // may be some records are not synced to the server and will be lost.
        String lastLoggedInUserId = SharedPref.get_LastUser(this);
        if(lastLoggedInUserId != null && !lastLoggedInUserId.equals(textinputuser)){
            Utils.showToast(LoginActivity.this,"New User");
            DBAdapter adapter = new DBAdapter(LoginActivity.this);
            adapter.Open();
            adapter.deleteAllTables();
            adapter.delete_allRecordfromSFQ();
            adapter.close();
        }
        SharedPref.set_LastUser(this,textinputuser);
        finish();
        overridePendingTransition(0, 0);
        startActivity(getIntent());
        overridePendingTransition(0, 0);
        startActivity(new Intent(LoginActivity.this,QuadaVoActivity.class));
    }

    /*
    *  @args : UserName and password submitted to the app
    *  Checks for valid userid and password
    * */

    public Boolean validInput(String user,String pass)
    {
        if(user.equals(""))
        {
            Utils.showToast(LoginActivity.this, this.getString(R.string.userid_err));
            return false;
        }
        else if(pass.equals(""))
        {
            Utils.showToast(LoginActivity.this, this.getString(R.string.password_err));
            return false;
        }

        return true;
    }
    /*
    * @args : takes username and passcode as arguments.
    *  Checks if user present in the database or not
    *  returns 1, 2, 3
    * 1 : username not present
    * 2 : user present but wrong passcode
    * 3 : user present with correct passcode
    * */
    public int checkIfValidUser(String user,String passcode)
    {
        DBAdapter adapter = new DBAdapter(LoginActivity.this);
        adapter.Open();
        int validuser  = adapter.checkIfUserPresentInDB(user, passcode);
        adapter.Close();
        return validuser;
    }

    public void displayLoginDetails(){
        String userId = SharedPref.get_CurrentUserLoginId(this);
        String password = SharedPref.get_CurrentUserPassword(this);
        userid.setText(userId);
        editpasscode.setText(password);
        mCheckbox.setChecked(true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked){
            mCheckbox.setChecked(true);
        }
        SharedPref.set_RememberMe(this,mCheckbox.isChecked());
    }

    /***
     *
     * @param group The view that was clicked and that is currently checked.
     * @param checkedId The identifier of the view that was clicked and that is currently checked
     *
     *
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        String language = "en";
        switch(checkedId){
            case R.id.radioEnglish:
                language = "en";
                break;
            case R.id.radioKannada:
                language = "kn";
                break;
            default:
                break;

        }
        SharedPref.set_CurrentLanguage(this, language);
        Utils.loadLanguage(LoginActivity.this, language);
    }
    /**
     * Warn if the user presses back button.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setMessage(this.getString(R.string.exit_maya))
                .setCancelable(false)
                .setPositiveButton(this.getString(R.string.txt_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.i("MAYA","LOGIN"+stopService(new Intent(LoginActivity.this,SFQueueProcessingService.class)));
                        LoginActivity.this.finish();
                    }
                })
                .setNegativeButton(this.getString(R.string.txt_no), null)
                .show();
    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        Utils.havePermissions = true;
    }

    public boolean isPermissionGranted(){
        for(String permission : requiredPermissions){
            if (ContextCompat.checkSelfPermission(this,permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }
    private class ReceiveIsUserValidStatus extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent){
            startMayaActivities();
        }
    }
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
