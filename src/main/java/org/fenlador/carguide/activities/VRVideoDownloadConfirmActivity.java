/*
 * Confirms, runs and tracks the download of the 360 VR video. onCreate registers a local broadcast
 * receiver and binds to DownloadVideoService; when binding completes, bindDownloadServiceCompleted
 * either shows the progress of a running download, fetches fresh video info over the network, or
 * checks the cached file's MD5 against stored info and opens the player on a match. Confirming
 * starts the service after a free-space and connectivity check. Progress and completion broadcasts
 * then update the round progress bar or open the player. The shown progress and the tracking flag
 * are saved with the instance state so they survive recreation.
 */
package org.fenlador.carguide.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Locale;

import org.fenlador.carguide.CarBuyerApplication;
import org.fenlador.carguide.CarConstants;
import org.fenlador.carguide.DownloadVideoService;
import org.fenlador.carguide.R;
import org.fenlador.carguide.helpers.FlurryHelper;
import org.fenlador.carguide.helpers.HttpHelper;
import org.fenlador.carguide.helpers.SharedPreferencesHelper;
import org.fenlador.carguide.helpers.SiteCatalystHelper;
import org.fenlador.carguide.objects.VRVideoInfo;
import org.fenlador.carguide.utils.CarUtils;
import org.fenlador.carguide.views.CarsFontTextView;
import org.fenlador.carguide.views.CarsRoundProgressBar;

public class VRVideoDownloadConfirmActivity extends VRVideoRelatedActivity implements View.OnClickListener {

	/**
	 * Bundle keys used by onSaveInstanceState and read back in onCreate.
	 */
	private static final String KEY_PROGRESS = "key_progress";
	private static final String KEY_FLURRY_TRACKED = "key_flurry_event_tracked";
	private LinearLayout mButtonsContainer;
	private CarsFontTextView mVideoSizeDescription;
	private LinearLayout mConfirmationContainer;
	private RelativeLayout mProgressContainer;
	private CarsRoundProgressBar mRoundProgressBar;
	private VRVideoInfo mVRVideoInfo;
	/**
	 * Saved with the instance state, so the page-view events in onStart fire once per screen even
	 * across rotation.
	 */
	private boolean mFlurryEventTracked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the values are in place when the parent's onCreate runs.
		mMenuEnabled = false;
		mHomeAsUpEnabled = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vr_download_confirm);

		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		mConfirmationContainer = (LinearLayout) findViewById(R.id.linear_download_confirmation_container);
		mProgressContainer = (RelativeLayout) findViewById(R.id.relative_download_indication_container);
		mRoundProgressBar = (CarsRoundProgressBar) mProgressContainer.findViewById(R.id.progress_vr_download);
		mProgressContainer.findViewById(R.id.text_vr_cancel_download).setOnClickListener(this);

		// Defaults to 0 on a fresh start; after recreation the bar resumes from the saved
		// percentage instead of flashing 0%.
		int initialProgress = 0;
		if (savedInstanceState != null) {
			initialProgress = savedInstanceState.getInt(KEY_PROGRESS, 0);
			mFlurryEventTracked = savedInstanceState.getBoolean(KEY_FLURRY_TRACKED, false);
		}

		mRoundProgressBar.updateProgress(initialProgress, "" + initialProgress + "%");
		mRoundProgressBar.setDrawInsideValueAsPercentage(true);

		mVideoSizeDescription = (CarsFontTextView) mConfirmationContainer.findViewById(R.id.text_vr_download_confirm_size_descr);
		// "--" stands in for the size until the video info is known.
		mVideoSizeDescription.setText(getString(R.string.vr_donwload_confirm_size_descr_scheme, "--"));

		mButtonsContainer = (LinearLayout) mConfirmationContainer.findViewById(R.id.linear_buttons_container);
		mButtonsContainer.findViewById(R.id.button_vr_download_yes).setOnClickListener(this);
		mButtonsContainer.findViewById(R.id.button_vr_download_cancel).setOnClickListener(this);
		// Both containers start hidden; bindDownloadServiceCompleted decides which one to show.
		mButtonsContainer.setVisibility(View.GONE);
		mProgressContainer.setVisibility(View.GONE);

		findViewById(R.id.image_close_icon).setOnClickListener(this);

		// Registered here and unregistered in onDestroy, so progress keeps arriving while the
		// activity is stopped and a return to it does not register the receiver twice.
		LocalBroadcastManager.getInstance(this).registerReceiver(mDownloadReceiver, new IntentFilter(DownloadVideoService.BROADCAST_INTENT_NAME));

		// Paired with imHereAndWeCanProceed, which each branch of bindDownloadServiceCompleted,
		// including the async one, calls once.
		waitForMePlease();
		lookForVideoInCache();
	}

	private void lookForVideoInCache() {
		// bind to the download service; bindDownloadServiceCompleted() continues the lookup
		doBindDownloadService();
	}

	@Override
	void bindDownloadServiceCompleted() {
		// If the service is not available, the method falls through to the cache check as if no
		// download were running.
		DownloadVideoService downloadVideoService = getDownloadVideoService();
		if (downloadVideoService != null) {
			mProgressContainer.setVisibility(downloadVideoService.isDownloadInProgress() ? View.VISIBLE : View.GONE);
			mConfirmationContainer.setVisibility(downloadVideoService.isDownloadInProgress() ? View.GONE : View.VISIBLE);
			if (downloadVideoService.isDownloadInProgress()) {
				mRoundProgressBar.updateProgress(downloadVideoService.getCurrentProgress(), downloadVideoService.getCurrentProgress() + "%");
				imHereAndWeCanProceed();
				return;
			}
		}
		// no download in progress; we need to check if we have the video in cache
		// check the file
		mVRVideoInfo = SharedPreferencesHelper.getInstance().getVrVideoInfoFile();
		// Expected location of the cached video; it is checked only when the stored info is
		// present and current.
		final File file = new File(CarConstants.VR_VIDEO_FOLDER, CarConstants.getInstance().getVrVideoName());
		// Missing or outdated info is fetched off the main thread. Otherwise the stored md5 and
		// size are used as they are.
		if (mVRVideoInfo == null || mVRVideoInfo.isOutDated()) {
			// try to get fresh info from the internet
			AsyncTask<Void, Void, VRVideoInfo> asyncTask = new AsyncTask<Void, Void, VRVideoInfo>() {
				@Override
				protected VRVideoInfo doInBackground(Void... params) {
					// Get the video file info from internet
					return HttpHelper.getVrVideoInfoFileRequest().executeRequest();
				}


				@Override
				protected void onPostExecute(VRVideoInfo videoInfo) {
					super.onPostExecute(videoInfo);
					// Runs on the UI thread. A null result means the request failed, which leads
					// to the error dialog. The result goes to saveVrVideoInfoFile even when it is
					// null.
					videoSearchCompleted(videoInfo != null, videoInfo != null ? videoInfo.size : 0);
					SharedPreferencesHelper.getInstance().saveVrVideoInfoFile(videoInfo);
					mVRVideoInfo = videoInfo;
					imHereAndWeCanProceed();
				}
			};
			asyncTask.execute();
		} else {
			// try to found the file by given info
			boolean needToShowTheConfirmation = true;
			// A file that exists but whose MD5 differs from the stored md5 is treated like a
			// missing one, and the user is asked to download again.
			if (file.exists() && file.canRead()) {
				InputStream fis;
				try {
					fis = new FileInputStream(file);
					String md5calculated = CarUtils.calculateMD5(fis);
					if (md5calculated != null && md5calculated.equals(mVRVideoInfo.md5)) {
						// video file exists and legit -> no need for confirmation; proceeding to video player activity
						Intent intent = new Intent(VRVideoDownloadConfirmActivity.this, VRVideoPlayerActivity.class);
						startActivity(intent);
						needToShowTheConfirmation = false;
						imHereAndWeCanProceed();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

			}
			// Reached when the file is missing or unreadable, its MD5 does not match, or opening
			// it failed.
			if (needToShowTheConfirmation) {
				videoSearchCompleted(true, mVRVideoInfo.size);
				imHereAndWeCanProceed();
			}
		}
	}

	private void videoSearchCompleted(boolean finded, long returnedSize) {
		if (finded) {
			mButtonsContainer.setVisibility(View.VISIBLE);
			// Integer division gives whole megabytes, truncated: 157286400 bytes shows as 150, and
			// anything under 1048576 bytes shows as 0.
			mVideoSizeDescription.setText(getString(R.string.vr_donwload_confirm_size_descr_scheme, "" + (returnedSize / 1024 / 1024)));
		} else {
			// Both cancel and dismiss finish the activity, so leaving the dialog in any way closes
			// the screen.
			AlertDialog alertDialog = getErrorDialog();
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.setCancelable(true);
			alertDialog.setMessage("Cannot connect to the server. Please try again later.");
			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			// A screen closed while the video info was fetched shows no dialog
			if (!isFinishing()) alertDialog.show();
		}
	}

	private void initDownload() {
		long currentFreeSpace = new File(CarConstants.VR_VIDEO_FOLDER).getFreeSpace();
		// The comparison is done in double: a 200000000-byte video needs at least 210000000 free
		// bytes in VR_VIDEO_FOLDER.
		if (currentFreeSpace < mVRVideoInfo.size * 1.05) { // require 5% more than the video size
			new AlertDialog.Builder(VRVideoDownloadConfirmActivity.this)
					.setTitle(R.string.title_error)
					.setMessage(R.string.message_not_enough_space_for_360_video)
					.setCancelable(true)
					.setPositiveButton(R.string.message_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.create()
					.show();
		} else if (!CarBuyerApplication.isOnline()) {
			showOopsNetworkAlert();
		} else {
			// Progress and completion come back only through mDownloadReceiver; the containers
			// switch here to the progress view.
			startService(new Intent(VRVideoDownloadConfirmActivity.this, DownloadVideoService.class));
			mConfirmationContainer.setVisibility(View.GONE);
			mProgressContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// The confirmation cancel button and the cancel text on the progress view share one path,
		// while the close icon only finishes the screen.
		switch (v.getId()) {
			case R.id.button_vr_download_yes:
				initDownload();
				break;
			case R.id.button_vr_download_cancel:
			case R.id.text_vr_cancel_download:
				cancelAndClose();
				break;
			case R.id.image_close_icon:
				finish();
				break;
		}
	}

	/**
	 * Relies on the service having been bound in onCreate. It cancels the download, stops the
	 * service and clears its notification before closing.
	 */
	private void cancelAndClose() {
		DownloadVideoService downloadVideoService = getDownloadVideoService();
		downloadVideoService.cancelDownload();
		stopDownloadVideoService();
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(VRVideoDownloadConfirmActivity.this);
		notificationManager.cancel(DownloadVideoService.DOWNLOAD_NOTIFICATION_ID);
		finish();
	}

	/**
	 * The service's notification is removed before the player opens. The receiver stops the
	 * service afterwards.
	 */
	private void downloadFinished() {
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(VRVideoDownloadConfirmActivity.this);
		notificationManager.cancel(DownloadVideoService.DOWNLOAD_NOTIFICATION_ID);
		Intent intent = new Intent(this, VRVideoPlayerActivity.class);
		startActivity(intent);
	}

	private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action selects how BROADCAST_KEY_VALUE is read below.
			DownloadVideoService.DownloadAction downloadAction = (DownloadVideoService.DownloadAction) intent.getSerializableExtra(DownloadVideoService.BROADCAST_KEY_ACTION);

			// The broadcast carries a DownloadAction under BROADCAST_KEY_ACTION and its payload under
			// BROADCAST_KEY_VALUE: a success flag for FINISHED, a percentage for PROGRESS_UPDATE.
			switch (downloadAction) {
				case FINISHED:
					// A missing flag counts as failure, and a failed download just closes this
					// screen.
					boolean success = intent.getBooleanExtra(DownloadVideoService.BROADCAST_KEY_VALUE, false);
					if (success) {
						downloadFinished();
						stopDownloadVideoService();
					} else {
						finish();
					}
					break;
				case PROGRESS_UPDATE:
					int progress = intent.getIntExtra(DownloadVideoService.BROADCAST_KEY_VALUE, 0);
					// Locale.US keeps the digits ASCII, so a progress of 42 is drawn as "42%".
					mRoundProgressBar.updateProgress(progress, String.format(Locale.US, "%d%%", progress));
					break;

			}

		}
	};

	/**
	 * Nothing to clean up after unbinding.
	 */
	@Override
	void unbindDownloadServiceCompleted() {
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The flag is set right after tracking, so returning from the player or another app does
		// not count a second view.
		if (!mFlurryEventTracked) {
			FlurryHelper.track360VideoDownloadPageViewed();
			SiteCatalystHelper.track360VideoDownloadPageViewed();
			mFlurryEventTracked = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so no broadcasts reach a destroyed activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mDownloadReceiver);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Reads back the value last pushed into the bar by either bindDownloadServiceCompleted or
		// the receiver.
		int progress = mRoundProgressBar.getProgress();
		outState.putInt(KEY_PROGRESS, progress);
		outState.putBoolean(KEY_FLURRY_TRACKED, mFlurryEventTracked);
		super.onSaveInstanceState(outState);
	}
}
