/*
 * Passes record-count requests straight to an SFQueueInteractor it builds from the same context,
 * adding no logic of its own.
 */
package net.quadavo.sfqueue;

import android.content.Context;

public class SFQueuePresenter implements ISFQueuePresenter {
	SFQueueInteractor mSFQueueInteractor;
	Context mContext;
	public SFQueuePresenter(Context context) {
		mContext = context;
		mSFQueueInteractor = new SFQueueInteractor(mContext);
	}

	@Override
	public long getSFQRecordCount() {
		return mSFQueueInteractor.getSFQRecordCount();
	}
}
