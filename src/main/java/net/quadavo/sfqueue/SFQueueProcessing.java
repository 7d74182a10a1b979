/*
 * Uploads each queued record to the server and deletes it locally once the upload is accepted.
 * processSFQueue loads all queued rows, calls sendJSONObjectToServer for each, and then reads the
 * send_status and insert_status fields that call leaves behind, so the two flags are shared state
 * read right after each send. A failed send repeats the same row after a one-second pause, and the
 * run stops once the retry count passes the limit.
 */
package net.quadavo.sfqueue;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import net.quadavo.db.DBAdapter;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.client.RestTemplate;

public class SFQueueProcessing {
	RestTemplate restTemplate;
	boolean send_status = false;
	boolean insert_status = false;
	Context mContext;
	DBAdapter mDBAdapter;
	private static Boolean taskInProgress = false;

	public SFQueueProcessing(Context context) {
		mContext = context;
		mDBAdapter= new DBAdapter(mContext);
	}

	public void processSFQueue(){
		synchronized (taskInProgress) {
			if(! taskInProgress.equals(true)) {
				mDBAdapter.Open();
				int maxRetries = 6;
				try {
					ArrayList<StoreAndForwardQueueBean> storeQueue = new ArrayList<>();
					storeQueue = mDBAdapter.fetchAlldatafromqueue();
					int i = 0, retry = 0;
					while (i < storeQueue.size()) {
						taskInProgress=true;
						Log.i("MAYA","uploading "+i+" of "+storeQueue.size());
						sendJSONObjectToServer(storeQueue.get(i).getServeruri(),storeQueue.get(i).getRest_method(),storeQueue.get
								(i).getJsonobjectdata());
						if (!send_status) {
							//for future logging
							Log.i("ATOM-processSFQueue", "Server Unreachable retry count = " + retry);
							if (retry > maxRetries) {
								break;
							} else {
								retry++;
								// Decrementing i cancels the i++ at the end of the loop, so the
								// same record is sent again; with maxRetries 6, eight failed
								// attempts in a row end the loop.
								i--;
								Thread.currentThread().sleep(1000);// 1 second
							}
						}  else if (send_status && insert_status) {
							// Only a full success resets the count, so the limit applies to
							// consecutive failures rather than to the whole run.
							retry=0;
							//for future logging
							Log.i("ATOM-processSFQueue", "Successfully Inserted ");
							String message_id = storeQueue.get(i).getAcc_ID();
							// Rows are deleted only after success; a row whose failures end the
							// run stays in the queue for the next run.
							mDBAdapter.delete_recordfromSFQ(message_id.toString());
						} else  if (send_status) {

						}
						i++;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					taskInProgress = false;
					try {
						if (mDBAdapter != null) {
							mDBAdapter.Close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void sendJSONObjectToServer(String server_uri, String rest_method, String jsonData) {
		send_status = false;
		insert_status = false;
		// The record supplies only the path, which is appended to a fixed base address.
		String data_uri = "http://health-records.example/app/" + server_uri;
		Log.i("MAYA", "data_uri ---" + data_uri);
		try {

			// The payload is parsed only so a JSONException gets logged; the raw jsonData string
			// is what is sent.
			JSONObject obj = new JSONObject(jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			restTemplate = new RestTemplate(true);
			// With a null method neither flag is set, so the caller treats the row as a failed
			// send; a method other than POST or PUT sets both flags with no request made.
			if (rest_method != null) {
				if (rest_method.equalsIgnoreCase("POST")) {
					restTemplate.postForLocation(data_uri, jsonData);
				} else if (rest_method.equalsIgnoreCase("PUT")) {
					restTemplate.put(data_uri, jsonData);
				}
				insert_status = true;
				send_status = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("Maya - sendJSONObject", "exception is ------------>>>>>>>>>>>>>" + e.getMessage());
			send_status = false;
			// A 500 error with exactly this message still counts as reaching the server:
			// send_status is true but insert_status stays false, so the caller neither retries nor
			// deletes the row.
			if (e.getMessage() != null && e.getMessage().equals("500 Internal Server Error")) {
				//means server is working
				send_status = true;
			}

		}
	}
}
