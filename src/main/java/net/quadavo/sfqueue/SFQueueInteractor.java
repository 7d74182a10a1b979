/*
 * Counts queued records through its own DBAdapter, opening it for each call and closing it
 * straight after, so nothing stays open between calls.
 */
package net.quadavo.sfqueue;

import android.content.Context;

import net.quadavo.db.DBAdapter;

public class SFQueueInteractor implements ISFQueueInteractor {
	Context mContext;
	DBAdapter mDBAdapter;

	public SFQueueInteractor(Context context) {
		mContext = context;
		mDBAdapter = new DBAdapter(mContext);
	}

	@Override
	public long getSFQRecordCount() {
		mDBAdapter.Open();
		long sfqRecordCount = mDBAdapter.getSFQRecordCount();
		mDBAdapter.Close();
		return sfqRecordCount;
	}
}
