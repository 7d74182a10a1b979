/*
 * Holds one store-and-forward queue record as four strings: a record ID, a JSON payload, a server
 * URI and a REST method name. A record is filled either from a string map keyed by column names or
 * from the current row of a database cursor. Each field starts as an empty string, so anything not
 * supplied stays empty.
 */
package net.quadavo.sfqueue;

import android.database.Cursor;

import java.io.Serializable;
import java.util.Map;

public class StoreAndForwardQueueBean implements Serializable {

    /**
     * Map keys used by populateThisBean; they match the cursor column names read in
     * getBeanFromDBofStoreAndForwardQueue.
     */
    private final String acc_ID = "sfqrecordID";
    private final String jsonobjectdata = "jsonobjectdata";
    private final String serveruri = "serveruri";
    private final String rest_method = "rest_method";


    private String macc_ID = "";
    private String mjsonobjectdata = "";
    private String mserveruri = "";
    private String mrest_method = "";

    public StoreAndForwardQueueBean() {
    }

    public String getAcc_ID() {
        return macc_ID;
    }

    public void setAcc_ID(String macc_ID) {
        this.macc_ID = macc_ID;
    }

    public String getJsonobjectdata() {
        return mjsonobjectdata;
    }

    public void setJsonobjectdata(String mjsonobjectdata) {
        this.mjsonobjectdata = mjsonobjectdata;
    }

    public String getServeruri() {
        return mserveruri;
    }

    public void setServeruri(String mserveruri) {
        this.mserveruri = mserveruri;
    }

    public String getRest_method() {
        return mrest_method;
    }

    public void setRest_method(String mrest_method) {
        this.mrest_method = mrest_method;
    }

    /**
     * Sets only the fields whose key is present, so a map holding just serveruri leaves the other
     * three unchanged; a key mapped to null sets that field to null.
     */
    public void populateThisBean(Map<String, String> mapper) {
        if (mapper.containsKey(acc_ID))
            this.setAcc_ID(mapper.get(acc_ID));
        if (mapper.containsKey(jsonobjectdata))
            this.setJsonobjectdata(mapper.get(jsonobjectdata));
        if (mapper.containsKey(serveruri))
            this.setServeruri(mapper.get(serveruri));
        if (mapper.containsKey(rest_method))
            this.setRest_method(mapper.get(rest_method));
    }

    /**
     * Reads the cursor's current row, so the cursor must already be positioned on one; fills slb
     * in place when it is given, otherwise a new bean, and returns whichever was filled.
     */
    public StoreAndForwardQueueBean getBeanFromDBofStoreAndForwardQueue(Cursor mCursor, StoreAndForwardQueueBean slb) {
        StoreAndForwardQueueBean sfqb = slb;
        if(sfqb == null) sfqb = new StoreAndForwardQueueBean();
        sfqb.setAcc_ID(mCursor.getString((mCursor.getColumnIndex("sfqrecordID"))));
        sfqb.setJsonobjectdata(mCursor.getString(mCursor.getColumnIndex("jsonobjectdata")));
        sfqb.setServeruri(mCursor.getString(mCursor.getColumnIndex("serveruri")));
        sfqb.setRest_method(mCursor.getString(mCursor.getColumnIndex("rest_method")));
        return sfqb;
    }

}
