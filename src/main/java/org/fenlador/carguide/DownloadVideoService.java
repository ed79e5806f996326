/*
 * Downloads a 360° video to local storage as a started and bindable Android service, running the
 * transfer on an AsyncTask. The task first makes sure it has a current video link and expected
 * size, reusing the saved info or fetching fresh info. It then streams the response to a file and
 * reports progress both as an ongoing notification and as local broadcasts. When the task ends it
 * posts a final notification, broadcasts the outcome and stops the service. Bound clients reach
 * the service through its binder to cancel the download or poll its progress.
 */
package org.fenlador.carguide;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.nostra13.universalimageloader.utils.IoUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CancellationException;

import javax.net.ssl.SSLException;

import org.fenlador.carguide.activities.HomeActivity;
import org.fenlador.carguide.helpers.FlurryHelper;
import org.fenlador.carguide.helpers.HttpHelper;
import org.fenlador.carguide.helpers.SharedPreferencesHelper;
import org.fenlador.carguide.helpers.SiteCatalystHelper;
import org.fenlador.carguide.objects.VRVideoInfo;
import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;

public class DownloadVideoService extends Service {

    /**
     * Keys for the local broadcasts: the action extra holds a DownloadAction, and the value extra
     * holds an int percent for PROGRESS_UPDATE or a boolean success flag for FINISHED.
     */
    public static final String BROADCAST_INTENT_NAME = "DownloadVideoServiceBroadcaster";
    public static final String BROADCAST_KEY_ACTION = "ActionKey";
    public static final String BROADCAST_KEY_VALUE = "ActionValue";

    /**
     * Progress, failure, cancel and finish notifications all use this one id, so each notification
     * replaces the one before it.
     */
    public static int DOWNLOAD_NOTIFICATION_ID = 1;

    private final IBinder mBinder = new ServiceBinder();
    /**
     * Holds the current download task; startDownload only creates a new one while this is null.
     */
    private DownloadTask mDownloadTask;
    /**
     * Last percent published by the task, written on the main thread and reset to 0 when the task
     * ends.
     */
    private int mProgress;
    /**
     * Created on each start command and reused for every error message the task shows.
     */
    private Toast mErrorToast;
    /**
     * Tap target for the progress and success notifications; it must be set before a DownloadTask
     * is constructed, because the constructor reads it.
     */
    private PendingIntent mPendingIntent;

    /**
     * Bound clients get the ServiceBinder and call getService on it.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId){
        // Calls to onStartCommand while a task already exists only replace the toast; the running
        // download is not restarted.
        mErrorToast = Toast.makeText(DownloadVideoService.this, "", Toast.LENGTH_LONG);
        startDownload();
        // START_NOT_STICKY means the system does not recreate the service after killing it, so an
        // interrupted download is not resumed.
        return START_NOT_STICKY;
    }

    /**
     * preparePendingIntent runs before the task is built, because the task's constructor attaches
     * mPendingIntent to the progress notification.
     */
    private void startDownload() {
        if (mDownloadTask == null) {
            preparePendingIntent();
            mDownloadTask = new DownloadTask(DownloadVideoService.this);
            mDownloadTask.execute();
        }
    }

    /**
     * cancel(true) may interrupt the background thread; the read loop also checks isCancelled on
     * each chunk, and AsyncTask then calls onCancelled instead of onPostExecute.
     */
    public void cancelDownload() {
        if (mDownloadTask != null) {
            mDownloadTask.cancel(true);
        }
    }

    /**
     * PENDING also counts as in progress, which covers the short gap between execute() and the
     * start of the background work.
     */
    public boolean isDownloadInProgress() {
        return mDownloadTask != null && (mDownloadTask.getStatus() == AsyncTask.Status.RUNNING || mDownloadTask.getStatus() == AsyncTask.Status.PENDING);
    }

    public int getCurrentProgress() {
        return mProgress;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a RUNNING task is cancelled here.
        if (mDownloadTask != null && mDownloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            mDownloadTask.cancel(true);
        }
    }

    /**
     * Builds a back stack holding HomeActivity with an extra that asks it to navigate straight to
     * the VR chooser.
     */
    private void preparePendingIntent(){
        Intent landingIntent = new Intent(this, HomeActivity.class);
        landingIntent.putExtra(HomeActivity.KEY_INSTANT_NAVIGATION, HomeActivity.VALUE_NAVIGATION_TO_VR_CHOOSER);
        // Construct a new TaskStackBuilder and add the landingIntent to be launched
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(landingIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and refreshes
        // its extras.
        mPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Values sent under BROADCAST_KEY_ACTION.
     */
    public enum DownloadAction{
        STARTED,
        PROGRESS_UPDATE,
        FINISHED
    }

    /**
     * Local binder that returns the service instance itself, so clients call its methods directly
     * in the same process.
     */
    public class ServiceBinder extends Binder {
        public DownloadVideoService getService() {
            return DownloadVideoService.this;
        }
    }

    /**
     * Takes no input, publishes an Integer percent, and returns true when the file was written
     * fully.
     */
    private class DownloadTask extends AsyncTask<Void, Integer, Boolean>{

        private NotificationManagerCompat mNotificationManager;
        private NotificationCompat.Builder mProgressNotificationBuilder;
        private NotificationCompat.Builder mFinalNotificationBuilder;
        /**
         * Time and percent of the last published update, used by sendNotification to throttle
         * updates.
         */
        private DateTime mLastNotificationTime = DateTime.now();
        private int mLastNotificationPercents = 0;
        /**
         * Defaults to FINISHED with false, so onCancelled can send it as it is to report a failed
         * outcome.
         */
        private Intent mBroadcastIntent;

        public DownloadTask(Context context) {
            mNotificationManager = NotificationManagerCompat.from(context);
            mProgressNotificationBuilder = new NotificationCompat.Builder(context)
                    .setProgress(100, 0, false)
                    .setSmallIcon(R.drawable.icn_launcher)
                    .setContentTitle("Downloading 360\u00b0 video")
                    .setAutoCancel(false)
                    .setOngoing(true);
            mProgressNotificationBuilder.setContentIntent(mPendingIntent);
            mFinalNotificationBuilder = new NotificationCompat.Builder(context);
            mBroadcastIntent = new Intent(BROADCAST_INTENT_NAME);
            mBroadcastIntent.putExtra(BROADCAST_KEY_ACTION, DownloadAction.FINISHED);
            mBroadcastIntent.putExtra(BROADCAST_KEY_VALUE, false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the ongoing notification at 0% on the main thread before any network work
            // starts.
            mProgressNotificationBuilder.setContentText("0%").setProgress(100, 0, false);
            mNotificationManager.notify(DOWNLOAD_NOTIFICATION_ID, mProgressNotificationBuilder.build());
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread, so bound clients reading getCurrentProgress see every
            // published percent, even when sendNotification skips it.
            mProgress = values[0];
            sendNotification(mProgress);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Resets the broadcast to FINISHED with false for this run; onPostExecute later
            // overwrites the value with the real result.
            mBroadcastIntent = new Intent(BROADCAST_INTENT_NAME);
            mBroadcastIntent.putExtra(BROADCAST_KEY_ACTION, DownloadAction.FINISHED);
            mBroadcastIntent.putExtra(BROADCAST_KEY_VALUE, false);

            VRVideoInfo vrVideoInfoFile = SharedPreferencesHelper.getInstance().getVrVideoInfoFile();
            // Saved info is reused only while it exists and is not outdated; otherwise a request
            // fetches fresh info.
            if (vrVideoInfoFile == null || vrVideoInfoFile.isOutDated()) {
                // need to download new file link, as the saved info is missing or outdated
                vrVideoInfoFile = HttpHelper.getVrVideoInfoFileRequest().executeRequest();
                // A missing response or an empty link ends the run with false, so onPostExecute
                // deletes any leftover file and broadcasts failure.
                if(vrVideoInfoFile == null || vrVideoInfoFile.link == null || vrVideoInfoFile.link.isEmpty()) {
                    updateFailedNotificationAndShow("Download failed", "", new NotificationCompat.BigTextStyle().bigText("Cannot download video because of server error. Please try again later"));
                    mErrorToast.setText("Video download failed because of server error. Please try again later");
                    mErrorToast.show();
                    return false;
                } else {
                    // update vr video file info
                    SharedPreferencesHelper.getInstance().saveVrVideoInfoFile(vrVideoInfoFile);
                }
            }

            OkHttpClient client = CarBuyerApplication.getNewHttpClient();
            CertificateTrustModifier.ignoreCertificatesInList(client);

            Request request = new Request.Builder()
                    .url(vrVideoInfoFile.link)
                    .build();

            FileOutputStream output = null;
            InputStream input = null;

            // The same folder and file name are rebuilt in onPostExecute and onCancelled to remove
            // a partial file.
            File videoFolder = new File(CarConstants.VR_VIDEO_FOLDER);
            File videoFile = new File(videoFolder, CarConstants.getInstance().getVrVideoName());

            try {
                Response response = client.newCall(request).execute();
                // The body is closed before throwing, and the IOException's message becomes the
                // notification and toast text.
                if(!response.isSuccessful()){
                    response.body().close();
                    throw new IOException("Cannot download video file because of server error. Please try again later.");
                }

                input = response.body().byteStream();

                // createNewFile returns false when the file already exists, so an old copy is
                // deleted first.
                if(videoFile.exists()){
                    videoFile.delete();
                }

                if(!videoFile.createNewFile() || !videoFile.canWrite()){
                    throw new IOException("Cannot create file in cache dir");
                }

                output = new FileOutputStream(videoFile);

                if (null != input) {
                    long totalDownloadedToDrive = 0;
                    int count = 0;

                    Runtime rt = Runtime.getRuntime();
                    long totalMemory = rt.totalMemory(); // Total memory currently allocated by the JVM

                    long maxMemory = rt.maxMemory();    // Max memory the JVM will attempt to use

                    long freeMemory = rt.freeMemory();   // Total amount of free memory available to the JVM


                    // Takes half the free heap when free memory exceeds the heap's room to grow,
                    // otherwise all of it; for example, max 256 MB, total 64 MB and free 20 MB
                    // gives 20 > 192 false, so size is 20 MB.
                    long size = freeMemory > (maxMemory - totalMemory) ? (freeMemory / 2) : freeMemory;
                    int bufferSize = Integer.MAX_VALUE / 2; // Integer.MAX_VALUE / 2 = 1073741823
                    // size is used whenever it fits in an int; the Integer.MAX_VALUE / 2 default
                    // applies only when size is at least Integer.MAX_VALUE.
                    if(Integer.MAX_VALUE > size){
                        bufferSize = (int)size;
                    }

                    byte[] buffer = new byte[bufferSize];

                    while (-1 != (count = input.read(buffer))) {
                        long spaceLeft = videoFile.getFreeSpace();

                        // Compares the bytes still expected with the free space on the file's
                        // partition; the thrown OutOfMemoryError carries the message and is caught
                        // below like any other failure.
                        if(vrVideoInfoFile.size - totalDownloadedToDrive > spaceLeft){
                            throw new OutOfMemoryError(getString(R.string.message_not_enough_space_for_360_video));
                        }

                        // Checked after each read, so a cancel takes effect within one chunk; the
                        // partial file is removed before the exception reaches its handler.
                        if(isCancelled()){
                            output.flush();
                            output.close();
                            input.close();
                            videoFile.delete();
                            throw new CancellationException("Download was canceled");
                        }

                        output.write(buffer, 0, count);

                        totalDownloadedToDrive += count;

                        // Percent of the expected size, multiplied before dividing to keep
                        // precision: 50,000,000 of 200,000,000 bytes gives 25.
                        int percents = (int) (totalDownloadedToDrive * 100 / vrVideoInfoFile.size);

                        publishProgress(percents);
                    }

                    output.flush();
                }
                // Also returns true when the body stream is null, with an empty file left behind.
                return true;
            } catch (OutOfMemoryError error){
                if(videoFile.exists()){
                    videoFile.delete();
                }
                updateFailedNotificationAndShow("Download failed", error.getMessage(), new NotificationCompat.BigTextStyle().bigText(error.getMessage()));
                mErrorToast.setText("Video download failed. " + error.getMessage());
                mErrorToast.show();
            } catch (CancellationException e){
                if(videoFile.exists()){
                    videoFile.delete();
                }
                updateFailedNotificationAndShow("Canceled", e.getMessage(), null);
                mErrorToast.setText("Video download canceled.");
                mErrorToast.show();
            } catch (SSLException exception){
                if(videoFile.exists()){
                    videoFile.delete();
                }
                updateFailedNotificationAndShow("Download failed", "", new NotificationCompat.BigTextStyle().bigText("Please check your network connection and try again."));
                mErrorToast.setText("Video download failed. Please check your network connection and try again.");
                mErrorToast.show();
            } catch (IOException e) {
                if(videoFile.exists()){
                    videoFile.delete();
                }
                updateFailedNotificationAndShow("Download failed", e.getMessage(), new NotificationCompat.BigTextStyle().bigText(e.getMessage()));
                mErrorToast.setText("Video download failed. " + e.getMessage());
                mErrorToast.show();
            } finally {
                IoUtils.closeSilently(output);
                IoUtils.closeSilently(input);
            }
            return false;
        }

        /**
         * Reuses the final builder with auto-cancel on; the style is set only when one is given.
         */
        private void updateFailedNotificationAndShow(String title, String description, NotificationCompat.Style style){
            mFinalNotificationBuilder
                    .setContentTitle(title)
                    .setContentText(description)
                    .setAutoCancel(true)
                    .setSmallIcon(R.drawable.icn_launcher);

            if(style != null){
                mFinalNotificationBuilder.setStyle(style);
            }

            mNotificationManager.notify(DOWNLOAD_NOTIFICATION_ID, mFinalNotificationBuilder.build());
        }

        /**
         * Sends an update only when the percent rose by more than 10 since the last one, or more
         * than 2 seconds have passed; for example, going from 20 to 31 sends at once, while 20 to
         * 25 waits for the time limit.
         */
        private void sendNotification(int percents){
            DateTimeComparator comparator = DateTimeComparator.getInstance();
            int difference = percents - mLastNotificationPercents;
            // A negative comparison means the last update time plus 2 seconds is already in the
            // past.
            if(difference > 10 || comparator.compare(mLastNotificationTime.plusSeconds(2), DateTime.now()) < 0){
                Intent broadcastIntent = new Intent(BROADCAST_INTENT_NAME);
                broadcastIntent.putExtra(BROADCAST_KEY_ACTION, DownloadAction.PROGRESS_UPDATE);
                broadcastIntent.putExtra(BROADCAST_KEY_VALUE, percents);
                LocalBroadcastManager.getInstance(DownloadVideoService.this).sendBroadcast(broadcastIntent);
                mProgressNotificationBuilder.setContentText(percents + "%")
                        .setProgress(100, percents, false);
                mNotificationManager.notify(DOWNLOAD_NOTIFICATION_ID, mProgressNotificationBuilder.build());

                // Updating both markers restarts the throttle from this update.
                mLastNotificationTime = DateTime.now();
                mLastNotificationPercents = percents;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // A false result covers every handled failure, including the in-loop cancel exception,
            // so the file is deleted and no success notification is posted.
            if(result) {
                // show successful result to user
                mFinalNotificationBuilder
                        .setContentTitle("Finished")
                        .setContentText("360\u00b0 video download finished")
                        .setSmallIcon(R.drawable.icn_launcher);
                mFinalNotificationBuilder.setContentIntent(mPendingIntent);
                mNotificationManager.notify(DOWNLOAD_NOTIFICATION_ID, mFinalNotificationBuilder.build());
                FlurryHelper.track360VideoDownloadCompleted();
                SiteCatalystHelper.track360VideoDownloadCompleted();
            }else{
                // delete file as downloading failed
                File videoFolder = new File(CarConstants.VR_VIDEO_FOLDER);
                File videoFile = new File(videoFolder, CarConstants.getInstance().getVrVideoName());
                if(videoFile.exists()){
                    videoFile.delete();
                }
            }
            // Sets the action again and puts in the real result, so listeners tell success from
            // failure with one FINISHED broadcast.
            mBroadcastIntent.putExtra(BROADCAST_KEY_ACTION, DownloadAction.FINISHED);
            mBroadcastIntent.putExtra(BROADCAST_KEY_VALUE, result);
            LocalBroadcastManager.getInstance(DownloadVideoService.this).sendBroadcast(mBroadcastIntent);
            mProgress = 0;
            // Stopping the service drops the instance, so a later start builds a new service with
            // no task.
            stopSelf();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mProgress = 0;
            File videoFolder = new File(CarConstants.VR_VIDEO_FOLDER);
            File videoFile = new File(videoFolder, CarConstants.getInstance().getVrVideoName());
            if(videoFile.exists()){
                videoFile.delete();
            }
            mFinalNotificationBuilder
                    .setContentTitle("Canceled")
                    .setContentText("Download canceled")
                    .setSmallIcon(R.drawable.icn_launcher);
            mNotificationManager.notify(DOWNLOAD_NOTIFICATION_ID, mFinalNotificationBuilder.build());
            // Sends the FINISHED action with its default false value.
            LocalBroadcastManager.getInstance(DownloadVideoService.this).sendBroadcast(mBroadcastIntent);
            // Clearing the task lets startDownload create a new one on this instance.
            mDownloadTask = null;
            stopSelf();
        }
    }

}
