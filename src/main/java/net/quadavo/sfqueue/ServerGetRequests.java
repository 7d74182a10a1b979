/*
 * Fetches JSON from fixed server endpoints on AsyncTask threads and hands the result to SyncData
 * for storing locally. GetUserRecord loads one user by id behind a progress dialog and, on status
 * 200, saves it with the password given by the caller. GetRecordFromServer loads one named record
 * type, optionally for a user id, and ends by sending a confirmation whose text is false on
 * success or an error message otherwise. The record name and password live in fields that
 * onPostExecute reads on the UI thread.
 */
package net.quadavo.sfqueue;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import net.quadavo.R;
import net.quadavo.syncdata.SyncData;
import net.quadavo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerGetRequests {
	Context mContext;
	private static final String TAG = "ServerGetRequests";
	String mWhichRecord;
	String screenPassword;
	private static String STATUS_CODE = "statusCode";
	private static final String STATUS_MSG = "statusMessage";
	private static String STATUS_CODE_OK = "200";
	private static String STATUS_CODE_NOTOK = "404";


	public ServerGetRequests(Context context) {
		mContext = context;
	}

	/**
	 * screenPassword is set after execute starts the task; it is read only in onPostExecute, which
	 * for a call made on the UI thread cannot run before this method returns.
	 */
	public void getJSONObjectForUserRecord(String hnid,String loginPassword) {
		new GetUserRecord().execute(hnid);
		this.screenPassword=loginPassword;
	}

	/**
	 * mWhichRecord is shared by every task this object starts, so a second fetch begun before the
	 * first finishes changes the name the first one reports and stores.
	 */
	public void getJSONObjectFromServer(String whichRecord) {
		GetRecordFromServer getRecord= new GetRecordFromServer();
		this.mWhichRecord=whichRecord;
		getRecord.execute(whichRecord);
	}

	/**
	 * Needed for the per-user types, whose query appends arg0[1] as the id; calling the
	 * one-argument form for those types makes doInBackground throw ArrayIndexOutOfBoundsException.
	 */
	public void getJSONObjectFromServer(String whichRecord, String hnid) {
		GetRecordFromServer getRecord= new GetRecordFromServer();
		this.mWhichRecord=whichRecord;
		getRecord.execute(whichRecord,hnid);
	}

	private class GetUserRecord extends AsyncTask<String, String,JSONObject> {
		ProgressDialog mProgressDialog;
		/**
		 * Bound to the looper of the thread that builds the task, so displayError can post a toast
		 * back to that thread from doInBackground.
		 */
		Handler messageHandler = new Handler();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage(mContext.getString(R.string.please_wait));
			mProgressDialog.setProgress(0);
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			Log.d(TAG, jsonObject.toString());
			try {
				if (!jsonObject.toString().equals("")) {
					// getString throws JSONException when statusCode is absent, as on a failed
					// fetch that returns the empty object; the catch only logs it and the dialog
					// is still dismissed.
					String statusCode = jsonObject.getString(STATUS_CODE);
					if (statusCode.equals(STATUS_CODE_OK)) {
						// statusMessage holds the user record as a JSON string, so it is parsed a
						// second time before SyncData stores it.
						JSONObject userRecord = new JSONObject(jsonObject.getString(STATUS_MSG));
						//running here on UI Thread
						SyncData syncData = new SyncData(mContext, userRecord);
						syncData.insertJSONDataInDB(screenPassword);
					} else if (statusCode.equals(STATUS_CODE_NOTOK)) {
						Utils.showToast(mContext, mContext.getString(R.string.userid_not_available));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//hide progress dialog
			mProgressDialog.dismiss();
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			JSONObject jObject = new JSONObject();
			HttpURLConnection urlConnection = null;
			try {
				String query = "http://health-records.example/app/user/read.php?id=" + arg0[0];
				//we will get the JSON data in inputstream from specified url
				URL url = new URL(query);
				urlConnection = (HttpURLConnection) url.openConnection();
				InputStream is = urlConnection.getInputStream();
				//convert InputStream to string
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				byte[] buffer = new byte[10240];
				int read;
				while ((read = is.read(buffer)) != -1) {
					bo.write(buffer, 0, read);
				}
				String data = bo.toString();
				//converting string to JSON object
				jObject = new JSONObject(data);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// Error in network calls.
				String errTxt = mContext.getString(R.string.enetunreach);
				// doInBackground runs off the UI thread, so the toast is posted through
				// messageHandler instead of being shown directly.
				displayError(errTxt);
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// also closes the stream
				if (urlConnection != null) urlConnection.disconnect();
			}
			// On any failure this is the empty object created at the start.
			return jObject;

		}//end of doInBackground

		private void displayError(final String errTxt) {
			Runnable runnableMessageSender = new Runnable() {
				@Override
				public void run() {
					Utils.showToast(mContext,errTxt);
				}
			};
			messageHandler.post(runnableMessageSender);
		}
	}



	private class GetRecordFromServer extends AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			super.onPostExecute(jsonObject);
			Log.d(TAG, jsonObject.toString());
			// errFlag 1 means a message is reported; only status 200 with a successful save, or a
			// status other than 200 and 404, sets it to 0, the latter storing nothing.
			String errorTxt = "";
			int errFlag = 1;

			try {
				if (!jsonObject.toString().equals("")) {
					if (!jsonObject.has(STATUS_CODE)) {
						// With no statusCode key, the object is the one doInBackground filled
						// after an IOException, holding the network error text; an object left
						// empty by another failure makes getString throw and lands in the catch.
						errorTxt = jsonObject.getString("errorTxt");
					} else {
						String statusCode = jsonObject.getString(STATUS_CODE);
						if (statusCode.equals(STATUS_CODE_OK)) {
							SyncData syncData = new SyncData(mContext, jsonObject);
							syncData.insertJSONRecordInDB(mWhichRecord);
							errFlag = 0;
						} else if (statusCode.equals(STATUS_CODE_NOTOK)) {
							errorTxt = mWhichRecord+"  " + mContext.getString(R.string.not_available);
						} else {
							errFlag = 0;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// a record the migration could not read: the sync stops here and says so
				errorTxt = mWhichRecord + "  " + mContext.getString(R.string.not_saved);
			}
			if (errFlag == 0) {
				errorTxt="false";
			}
			// Sent on each path that reaches here, with the literal false in place of a message on
			// success.
			Utils.sendAffirmativeConfirmation(mContext, errorTxt, mWhichRecord, "COM.MAYA.MIGRATION.VALID");
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			String query = "";
			JSONObject jObject = new JSONObject();
			// An unknown name leaves query empty, so the request goes to the bare base address.
			switch (arg0[0]) {
				case "product_catalog":
					query = "product_catalog/read.php";
					break;
				case "services":
					query = "maya_services/read.php";
					break;
				case "z_score":
					query = "zscore/read.php";
					break;
				case "linelist":
					query = "linelist/read.php?id=" + arg0[1];
					break;
				case "bpdm":
					query = "bpdm/read.php?id=" + arg0[1];
					break;
				case "wellness":
					query = "wellness/read.php?id=" + arg0[1];
					break;
				case "anemia":
					query = "anemia/read.php?id=" + arg0[1];
					break;
				case "poshan":
					query = "poshan/read.php?id=" + arg0[1];
					break;
				case "product_sale":
					query = "product_sale/read.php?id=" + arg0[1];
					break;
			}//end of switch statement
			HttpURLConnection urlConnection = null;
			try {
				//we will get the JSON data in inputstream from specified url
				URL url = new URL("http://health-records.example/app/" + query);
				urlConnection = (HttpURLConnection) url.openConnection();
				InputStream is = urlConnection.getInputStream();
				//convert InputStream to string
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				// Reads up to about 1 MB per call; the loop still runs until read returns -1, so
				// larger responses are kept whole.
				byte[] buffer = new byte[1024000];
				int read;
				while ((read = is.read(buffer)) != -1) {
					bo.write(buffer, 0, read);
				}
				String data = bo.toString();
				//converting string to JSON object
				jObject = new JSONObject(data);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// Error in network calls.
				try {
					String errorTxt = mContext.getString(R.string.enetunreach);
					// This key is how onPostExecute learns of a network failure, since the object
					// then has no statusCode key.
					jObject.put("errorTxt", errorTxt);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				if (urlConnection != null) urlConnection.disconnect();
			}
			return jObject;
		}//end of doInBackground
	}//end of GetRecordFromServer
}//end of ServerGetRequests
