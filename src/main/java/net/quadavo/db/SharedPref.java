/*
 * Stores login and display settings in one private SharedPreferences file through static get/set
 * pairs. Each setter writes a single key with apply(), and each getter reads the same key with a
 * fixed default: false for the remember flag and null for the strings. The class keeps no state of
 * its own; every call looks the file up again through the given Context.
 */
package net.quadavo.db;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    /**
     * Name of the preferences file shared by every method; changing it makes all previously saved
     * values unreachable.
     */
    private static final String SharedPref_MAYA = "SharedPref_MAYA";
    private static final String LAST_USER = "LAST_USER";
    private static final String RememberMe = "RememberMe";
    private static final String CURRENT_LANGUAGE = "CURRENT_LANGUAGE";

    //This key to know which user is logged
    private static final String CURRENT_LOGIN_ID = "CURRENT_LOGIN_ID";
    private static final String CURRENT_PASSWORD = "CURRENT_PASSWORD";



    public static void set_RememberMe(Context context, boolean value){

        SharedPreferences settings = context.getSharedPreferences(SharedPref_MAYA, context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();

        edit.putBoolean(RememberMe,value);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // get right after this set already sees the new value.
        edit.apply();
    }
    public static boolean get_RememberMe(Context context){

        SharedPreferences settings = context.getSharedPreferences(SharedPref_MAYA, context.MODE_PRIVATE);
        // Defaults to false when the flag has never been saved.
        return settings.getBoolean(RememberMe, false);
    }

    //set and get current user login ID
    public static void set_CurrentUserLoginId(Context context, String value){

        SharedPreferences settings = context.getSharedPreferences(SharedPref_MAYA, context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();

        edit.putString(CURRENT_LOGIN_ID,value);
        edit.apply();
    }
    public static String get_CurrentUserLoginId(Context context){

        SharedPreferences settings = context.getSharedPreferences(SharedPref_MAYA, context.MODE_PRIVATE);
        // Null until set_CurrentUserLoginId has stored a value.
        return settings.getString(CURRENT_LOGIN_ID, null);
    }


    //set and get current password
    public static void set_CurrentUserPassword(Context context, String value){

        SharedPreferences settings = context.getSharedPreferences(SharedPref_MAYA, context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();

        edit.putString(CURRENT_PASSWORD,value);
        edit.apply();
    }
    /**
     * Returns null unless the last login had Remember me on.
     */
    public static String get_CurrentUserPassword(Context context){

        SharedPreferences settings = context.getSharedPreferences(SharedPref_MAYA, context.MODE_PRIVATE);
        // Returns the last string saved by set_CurrentUserPassword, or null if none was ever
        // saved; this method itself does not read the remember flag.
        return settings.getString(CURRENT_PASSWORD,null);
    }


    //set and get current language selected by user
    public static void set_CurrentLanguage(Context context, String value){

        SharedPreferences settings = context.getSharedPreferences(SharedPref_MAYA, context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();

        edit.putString(CURRENT_LANGUAGE,value);
        edit.apply();
    }
    public static String get_CurrentLanguage(Context context){

        SharedPreferences settings = context.getSharedPreferences(SharedPref_MAYA, context.MODE_PRIVATE);
        // Null until a language has been saved, so callers need their own fallback.
        return settings.getString(CURRENT_LANGUAGE,null);
    }


    /**
     * Store last user who logged in
     */
    public static void set_LastUser(Context context, String value){

        SharedPreferences settings = context.getSharedPreferences(SharedPref_MAYA, context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();

        edit.putString(LAST_USER,value);
        edit.apply();
    }
    public static String get_LastUser(Context context){

        SharedPreferences settings = context.getSharedPreferences(SharedPref_MAYA, context.MODE_PRIVATE);
        return settings.getString(LAST_USER, null);
    }

}
