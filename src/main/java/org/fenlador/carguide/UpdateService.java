/*
 * Refreshes a downloaded configuration file on a background AsyncTask and reports START and
 * FINISHED through local broadcasts. Starting the service or calling startUpdate creates a new
 * task only when none is pending or running, and that task is kept in mUpdateTask for the status
 * and cancel checks. The task skips the download if the last successful update was under an hour
 * ago. Otherwise it fetches the config link, compares its MD5 and, when the hash differs, rewrites
 * the file in the cache directory. Both completion paths clear the outdated flag and stop the
 * service.
 */
package org.fenlador.carguide;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.crashlytics.android.Crashlytics;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.fenlador.carguide.helpers.SharedPreferencesHelper;
import org.fenlador.carguide.utils.CarUtils;
import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;

public class UpdateService extends Service {
	/**
	 * Receivers register for this action, read an UpdateAction under BROADCAST_UPDATE_ACTION and,
	 * with FINISHED, a Boolean under BROADCAST_UPDATE_SUCCESS.
	 */
	public static final String BROADCAST_UPDATE_INTENT_NAME = "UpdateServiceBroadcaster";
	public static final String BROADCAST_UPDATE_ACTION = "ActionKey";
	public static final String BROADCAST_UPDATE_SUCCESS = "ActionValue";

	public enum UpdateAction {
		START,
		IN_PROGRESS,
		FINISHED
	}

	/**
	 * Kept after the task ends, so isUpdateInProgress checks its status rather than just null.
	 */
	private UpdateTask mUpdateTask;

	private final IBinder mBinder = new UpdateBinder();

	/**
	 * Returns the service object to bound clients so they can call startUpdate, cancelUpdate and
	 * isUpdateInProgress directly.
	 */
	public class UpdateBinder extends Binder {
		public UpdateService getService() {
			return UpdateService.this;
		}
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startUpdate();
		// START_NOT_STICKY: a killed service is not recreated just to rerun the update.
		return Service.START_NOT_STICKY;
	}

	public void startUpdate() {
		if (!isUpdateInProgress()) {
			// An AsyncTask can execute only once, so each update needs a fresh instance.
			mUpdateTask = new UpdateTask();
			mUpdateTask.execute();
		}
	}

	public void cancelUpdate() {
		if (mUpdateTask != null) {
			// cancel(true) interrupts the worker; onCancelled then runs instead of onPostExecute.
			mUpdateTask.cancel(true);
		}
	}

	public boolean isUpdateInProgress() {
		// A FINISHED task counts as idle, so the next startUpdate replaces it.
		return mUpdateTask != null && (mUpdateTask.getStatus() == AsyncTask.Status.RUNNING || mUpdateTask.getStatus() == AsyncTask.Status.PENDING);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mUpdateTask != null && mUpdateTask.getStatus() == AsyncTask.Status.RUNNING) {
			mUpdateTask.cancel(true);
		}
	}


	/**
	 * Fetches data from server.
	 */
	private class UpdateTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Intent intent = new Intent(BROADCAST_UPDATE_INTENT_NAME);
			intent.putExtra(BROADCAST_UPDATE_ACTION, UpdateAction.START);
			LocalBroadcastManager.getInstance(UpdateService.this).sendBroadcast(intent);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
			Intent intent = new Intent(BROADCAST_UPDATE_INTENT_NAME);
			intent.putExtra(BROADCAST_UPDATE_ACTION, UpdateAction.IN_PROGRESS);
			LocalBroadcastManager.getInstance(UpdateService.this).sendBroadcast(intent);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			CarConstants.init(CarBuyerApplication.getContext());

			DateTime savedDate = SharedPreferencesHelper.getInstance().getConfInfoDate();
			// Epoch plus one hour, i.e. 3,600,000 ms, used as a duration.
			DateTime checkInterval = new DateTime(0).plusHours(1);

			if (savedDate != null) {
				// Both values count milliseconds from the epoch, so this compares the elapsed time
				// against one hour: within the hour the task returns true without downloading.
				DateTime interval = new DateTime(Math.abs(DateTime.now().getMillis() - savedDate.getMillis()));

				// Saved 30 minutes ago: 3,600,000 vs 1,800,000 compares positive, so no download.
				// Saved 2 hours ago: negative, so the update proceeds. Math.abs makes a future
				// saved date count the same way.
				if (DateTimeComparator.getInstance().compare(checkInterval, interval) > 0) {
					return true;
				}
			}
			// Offline or cancelled runs succeed only if constants are already loaded.
			if (!CarBuyerApplication.isOnline()) return CarConstants.getInstance() != null;

			if (isCancelled()) return CarConstants.getInstance() != null;

			if (CarConstants.getInstance().getSelfConfigLink() != null
					&& !CarConstants.getInstance().getSelfConfigLink().isEmpty()) {
				String url = CarConstants.getInstance().getSelfConfigLink();

				Response response = null;
				InputStream inputFile = null;
				OutputStream output = null;


				ByteArrayOutputStream copyOutput = null;

				try {
					OkHttpClient client = CarBuyerApplication.getNewHttpClient();

					Request request = new Request.Builder()
							.url(url)
							.cacheControl(CacheControl.FORCE_NETWORK)
							.build();

					response = client.newCall(request).execute();

					if (response.isSuccessful() && !isCancelled()) {
						copyOutput = new ByteArrayOutputStream();

						// The body is buffered in memory so the same bytes can be both hashed and
						// written.
						IOUtils.copy(response.body().byteStream(), copyOutput);

						byte[] copyBytes = copyOutput.toByteArray();

						InputStream input = new ByteArrayInputStream(copyBytes);

						String md5 = CarUtils.calculateMD5(input);

						// Only replace the cached config when its checksum changed
						if (md5 != null && !md5.isEmpty()) {
							// An unchanged hash leaves the cached file untouched.
							if (!CarConstants.getInstance().selfMD5.equals(md5)) {

								// The cache file takes the raw resource's entry name and is
								// deleted before being rewritten.
								String fileName = CarBuyerApplication.getContext().getResources().getResourceEntryName(R.raw.carcof);
								File outputFile = new File(CarBuyerApplication.getContext().getCacheDir(), fileName);
								outputFile.delete();

								output = new FileOutputStream(outputFile);
								inputFile = new ByteArrayInputStream(copyBytes);
								byte[] buffer = new byte[4096];
								int size;

								while ((size = inputFile.read(buffer)) != -1) {
									// Cancellation is checked between 4096-byte chunks.
									if (isCancelled()) return CarConstants.getInstance() != null;
									output.write(buffer, 0, size);
								}
								// Flushed so the file is complete on disk before CarConstants.init
								// runs again.
								output.flush();
								CarConstants.init(CarBuyerApplication.getContext());
								return CarConstants.getInstance() != null;

							} else {
								return CarConstants.getInstance() != null;
							}
						}
					}
				} catch (Throwable e) {
					if (!CarBuyerApplication.isDevBuild()) {
						Crashlytics.logException(e);
					}
					CarConstants.init(CarBuyerApplication.getContext());
					return CarConstants.getInstance() != null;
				} finally {
					// Runs on every exit, including the early returns inside the try.
					IOUtils.closeQuietly(copyOutput);
					if (response != null) {
						IOUtils.closeQuietly(response.body());
					}
					IOUtils.closeQuietly(output);
					IOUtils.closeQuietly(inputFile);
				}
			}
			// Reached when the link is missing, the response failed, the task was cancelled or the
			// hash was empty.
			return CarConstants.getInstance() != null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Only success stamps the date, restarting the one-hour window; a failed run is
			// retried on the next start.
			if (result) {
				SharedPreferencesHelper.getInstance().updateConfInfoDate();
			}

			Intent intent = new Intent(BROADCAST_UPDATE_INTENT_NAME);
			intent.putExtra(BROADCAST_UPDATE_ACTION, UpdateAction.FINISHED);
			intent.putExtra(BROADCAST_UPDATE_SUCCESS, result);
			LocalBroadcastManager.getInstance(UpdateService.this).sendBroadcast(intent);

			CarConstants.setInstanceIsOutdated(false);

			UpdateService.this.stopSelf();
		}

		@Override
		protected void onCancelled() {
			// A cancelled run still sends FINISHED, with success meaning constants exist, but
			// leaves the saved date unchanged.
			super.onCancelled();
			Intent intent = new Intent(BROADCAST_UPDATE_INTENT_NAME);
			intent.putExtra(BROADCAST_UPDATE_ACTION, UpdateAction.FINISHED);
			boolean result = CarConstants.getInstance() != null;
			intent.putExtra(BROADCAST_UPDATE_SUCCESS, result);
			CarConstants.setInstanceIsOutdated(false);
			LocalBroadcastManager.getInstance(UpdateService.this).sendBroadcast(intent);
			UpdateService.this.stopSelf();
		}
	}
}
