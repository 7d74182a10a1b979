/*
 * Runs queue uploads in the background on a fixed timer. onCreate builds a presenter and a
 * processor from the application context and schedules a task that starts at once and repeats
 * every QUEUE_PROCESSING_INTERVAL minutes; each run uploads only when the record count is above
 * zero. onDestroy cancels the timer, which stops further runs.
 */
package net.quadavo.sfqueue;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class SFQueueProcessingService extends Service {

	//interval in minutes between queue processing runs
	public static final int QUEUE_PROCESSING_INTERVAL = 1;
	private Handler mHandler = new Handler();
	Context mContext;
	private Timer mTimer = null;
	SFQueuePresenter mSFQueuePresenter;
	SFQueueProcessing mSFQueueProcessing;

	@Override
	public void onCreate() {
		mContext = getApplicationContext();
		mSFQueuePresenter= new SFQueuePresenter(mContext);
		mSFQueueProcessing= new SFQueueProcessing(mContext);
		mTimer = new Timer();
		// The period is in milliseconds: 1 × 60 × 1000 gives 60000.
		mTimer.scheduleAtFixedRate(new ProcessQueueTimerTask(), 0, QUEUE_PROCESSING_INTERVAL*60*1000);
	}

	@Override
	public void onDestroy() {
		shutdownService();
		Log.i(getClass().getSimpleName(), "Background service performing sync data with server service is being stopped now!");
	}

	private void shutdownService(){
		mTimer.cancel();
		Log.i(getClass().getSimpleName(), "Timer stopped!!!");
	}

	class ProcessQueueTimerTask extends TimerTask {
		@Override
		public void run() {
			Thread t = new Thread(){
				@Override
				public void run(){
					super.run();
					if (mSFQueuePresenter.getSFQRecordCount() > 0) {
						mSFQueueProcessing.processSFQueue();
					}
				}
			};
			// run() executes the body on the timer's own thread, so the count check and upload
			// finish before this task returns.
			t.run();
			try {
				t.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means no client can bind to this service.
		return null;
	}
}
