/*
 * Records microphone audio to numbered files and plays back the newest recording or a chosen file,
 * driving one screen of buttons, a seek bar and time labels. A click listener moves between idle,
 * recording and playing through setupRecording, startPlay and stopRecording. These share the
 * recorder, the player, the wake locks and the flags mStoppedListening, mIsRecord, mBePlayerState
 * and bPlayerPause. A Handler ticks once a second with message 2 to update progress and time, and
 * it ends a recording when free space runs low or the set duration is reached; message 1 resets
 * the display. Finished recordings are inserted into the media store of the chosen storage volume.
 * Storage place, length, name and quality come from the default shared preferences, which are read
 * again on each resume.
 */
package com.gartalin.myrecorder;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ServiceManager;
import android.os.storage.IMountService;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Audio.Media;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Show recording and playing status
 * Recording quality:
 * Low: 8KHz
 * High: 16KHz
 * Displayed information:
 * 1. Current recording/playing time
 * 2. Current recording/playing progress
 * 3. Recording duration
 * 4. Recording/Playing information
 * 5. Current recording name
 * 6. Recording max duration
 */
public class RecorderActivity extends Activity {
    /**
     * Path that the play button or onResume will play; static so setmCurrentPlayMusic can set it
     * without an instance, and also set by setupRecording and stopRecording to the newest
     * recording.
     */
    private static String mCurrentPlayMusic;
    /**
     * Static handle to the instance last created, set in onCreate and never cleared here.
     */
    public static RecorderActivity mActivity = null;
    private SeekBar mProgress;
    private TextView mTextCurrent;
    private TextView mTextName;
    private TextView mTextInfo;
    private TextView mTextCurrentBottom;
    private TextView mTextTotalBottom;

    private MediaRecorder mMediaRecorder;
    private ImageButton mBtnPlayStart;
    private ImageButton mBtnRecordStart;
    /**
     * True only between a successful MediaRecorder.start and the next stopRecording; stopRecording
     * reads it to skip stop() on a recorder that never started.
     */
    private boolean mIsRecord = false;
	/**
	 * True while the player holds a paused track; startPlay then resumes it instead of reloading
	 * the file.
	 */
	private boolean bPlayerPause ;
    private MediaPlayer mMediaPlayer = null;
    private String mRecordedPath = null;
    /**
     * Last non-null path given to setmCurrentPlayMusic; it is kept when the play target is
     * cleared, so refreshScreenInfo can still show it during playback.
     */
    private static String mPlayPath;
    /**
     * File of the current or last recording; null until setupRecording finds a free name.
     */
    private File mNewFile;
    /**
     * True in player mode: the tick then reads positions from the player in milliseconds, the seek
     * bar is enabled and the record button ends playback.
     */
    private boolean mBePlayerState;
    /**
     * Wall-clock start of the recording in milliseconds, used for elapsed seconds on each tick and
     * for the duration stored in the media store.
     */
    private long mRecordTime;
    private ContentResolver mContentResolver;
    /**
     * Media store title of the current recording, e.g. record3, with mDispalyName then
     * record3.mp3.
     */
    private String mTitle;
    private String mDispalyName;


    /**
     * Storage key from preferences, compared here with "sdcard" and "usb", with anything else
     * treated as local; it picks the media store volume.
     */
    private String mDriver;
    private SharedPreferences node;
    /**
     * Maximum recording length in seconds from preferences; 0 means no limit.
     */
    private int mDuration;
    /**
     * Directory prefix from Util.getStorageDirectory; file names are appended to it directly, so
     * it has to end with a separator.
     */
    public String mFindDir;
    private String mDefaultFileName;

    /** True while no recording is in progress */
    private boolean mStoppedListening;
    /**
     * Created with the activity, so it runs on the main thread: message 1 resets progress and
     * times and cancels pending ticks, message 2 is the once-a-second tick, and message 3 stops
     * the recording.
     */
    private Handler mHandler = new Handler() {
        int pos;

        @Override
        public void handleMessage(Message msg) {
            long availableSize;
            switch (msg.what) {
                case 1:
                    // Cancelling queued ticks first keeps a pending message 2 from repainting a
                    // time after the reset.
                    mHandler.removeMessages(2);
                    mProgress.setProgress(0);
                    String str = Util.stringForTime(0);
                    mTextCurrent.setText(str);
                    mTextCurrentBottom.setText(str);
                    // The seek bar stays locked until startPlay, or refreshScreenInfo in player
                    // mode, enables it again.
                    mProgress.setEnabled(false);
                    mProgress.setClickable(false);
                    pos = 0;
                    break;
                case 2:
                    String checkpositon = node.getString("position", "local");
                    availableSize = Util.getAvailaleSize(checkpositon);

                    // Only in record mode does free space at or below 2 end the recording; the
                    // toast names the volume by array index 1 for sdcard, 2 for usb and 0
                    // otherwise.
                    if(availableSize <=2 && !mBePlayerState )
                    {

                        String position = node.getString("position", "local");
                        String[] posArray = getResources().getStringArray(
                                R.array.store_position_select_entries);

                        if (position.equals("sdcard")) {

                            Toast.makeText(
                                    RecorderActivity.this,
                                    posArray[1]
                                            + getString(R.string.no_enough_space), Toast.LENGTH_LONG)
                                    .show();

                        } else if (position.equals("usb"))
                        {
                            // For usb the mount state of /mnt/udisk decides whether the toast
                            // shows; an unmounted disk or any exception gives no toast, yet the
                            // recording is still stopped below.
                            IMountService ms = null;
                            try {
                                ms = IMountService.Stub.asInterface(
                                        ServiceManager.getService("mount"));

                                if (ms.getVolumeState("/mnt/udisk").equals("mounted"))
                                {
                                    Toast.makeText(
                                            RecorderActivity.this,
                                            posArray[2]
                                                    + getString(R.string.no_enough_space), Toast.LENGTH_LONG)
                                            .show();

                                }

                            } catch (Exception rex)
                            {
                            }
                        } else {

                            Toast.makeText(
                                    RecorderActivity.this,
                                    posArray[0]
                                            + getString(R.string.no_enough_space), Toast.LENGTH_LONG)
                                    .show();

                        }

                        // StatusService is started each time space runs short, before
                        // stopRecording ends the recording.
                        Intent intent = new Intent(RecorderActivity.this,
                                StatusService.class);
                        startService(intent);
                        stopRecording();
                    }

                    int pos = 0;
                    int max = 0;
                    // In player mode pos and max are milliseconds and the seek bar's max is the
                    // track duration, so pos goes to the bar unscaled.
                    if (mBePlayerState && mMediaPlayer != null) {
                        pos = mMediaPlayer.getCurrentPosition();
                        max = mMediaPlayer.getDuration();
                        mProgress.setProgress(pos);
                    } else {
                        // In record mode pos is whole seconds since start and the bar's max is
                        // 1000, so it shows per mille; e.g. 15 s of a 60 s limit gives 15 * 1000 /
                        // 60 = 250, and with no limit the bar stays at 0.
                        pos = (int) ((System.currentTimeMillis() - mRecordTime) / 1000);
                        // A duration of 0 is unlimited: no limit ends the recording.
                        max = mDuration == 0 ? Integer.MAX_VALUE : mDuration;
                        mProgress.setProgress(pos * 1000 / max);
                    }
                    // Schedule the next update while still in range
                    if (pos >= 0 && pos < max) {
                        String curStr = "";
                        // Player positions are milliseconds and recording positions are already
                        // seconds, so only the player's is divided.
                        if (mBePlayerState) {
                            curStr = Util.stringForTime(pos / 1000);
                        } else {
                            curStr = Util.stringForTime(pos);
                        }
                        mTextCurrent.setText(curStr);
                        mTextCurrentBottom.setText(curStr);

                        // Ticks stop once recording has ended unless a player exists in player
                        // mode; during recording or playback they keep rescheduling until a pause
                        // removes them or the end of range is reached.
                        if (mStoppedListening && (!mBePlayerState || mMediaPlayer == null)) {
                            // do nothing
                        } else {
                            sendMessageDelayed(obtainMessage(2), 1000);
                        }

                    } else {
                        // Out of range means the recording reached mDuration, e.g. pos 60 of a 60
                        // s limit, or the player position reached its duration.
                        String str2 = Util.stringForTime(0);
                        mTextCurrent.setText(str2);
                        mTextCurrentBottom.setText(str2);
                        mProgress.setProgress(0);
                        sendEmptyMessage(1);
                        //if play ,neglect this operation.
                        if (!mBePlayerState) {
                            // Only a recording is stopped here, through message 3 on the next loop
                            // pass; the end of playback is left to the completion listener.
                            sendEmptyMessageDelayed(3, 0);
                        }
                    }
                    break;

                case 3:
                    // Ends the recording once the duration limit is reached.
                    stopRecording();
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Preferences are read here and again in refreshScreenInfo on every resume.
        node = PreferenceManager.getDefaultSharedPreferences(RecorderActivity.this);

        setContentView(R.layout.recording);

        mBtnPlayStart = (ImageButton) findViewById(R.id.btn_play_start);
        mBtnRecordStart = (ImageButton) findViewById(R.id.btn_recording_start);

        mTextCurrent = (TextView) findViewById(R.id.record_current);
        mTextName = (TextView) findViewById(R.id.record_name);
        mTextInfo = (TextView) findViewById(R.id.record_info);
        mTextCurrentBottom = (TextView) findViewById(R.id.record_current_bottom);
        mTextTotalBottom = (TextView) findViewById(R.id.record_total_bottom);

        mProgress = (SeekBar) findViewById(R.id.record_progress);
        // Progress is in milliseconds only in player mode, where startPlay sets the bar's max to
        // the track duration, so seekTo can take the value as it is.
        mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mMediaPlayer != null) {
                    Log.i("RecorderActivity", "progress = " + progress + "fromUser=" + fromUser);
                    // Only drags by the user seek; progress set by the handler has fromUser false
                    // and just repaints.
                    if (fromUser) {
                        mMediaPlayer.seekTo(progress);
                    }
                    mProgress.setProgress(progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mBtnPlayStart.setOnClickListener(mListener);
        mBtnRecordStart.setOnClickListener(mListener);
        // Play stays disabled until stopRecording or onResume enables it, i.e. until there is
        // something to play.
        mBtnPlayStart.setEnabled(false);
        // Start idle: both the handler's reschedule test and the record button read this flag.
        mStoppedListening = true;
        // Clearing the static path keeps onResume from starting playback on a fresh instance.
        mCurrentPlayMusic = null;
        mActivity = this;

        mContentResolver = getContentResolver();
    }

    @Override
    protected void onResume()
    {
        // Reloads preferences so changes made elsewhere apply before any playback starts below.
        refreshScreenInfo();

        // A file chosen through setmCurrentPlayMusic takes over on return: a running recording is
        // stopped and added to the media store, and playback starts.
        if (mCurrentPlayMusic != null) {
            // The paused flag is cleared so startPlay reloads the file from the start rather than
            // resuming the old track.
            if (mMediaPlayer != null
                    && (mMediaPlayer.isPlaying() || bPlayerPause)) {
                mHandler.removeMessages(2);
				bPlayerPause = false;
            }

            // Also reached during a recording, since setupRecording stores the new file's path
            // through setmCurrentPlayMusic; the running recording is then finished and saved
            // before playback starts.
            if (mMediaRecorder != null) {
                try {
                    mMediaRecorder.stop();
                    addAudioToMediaStore(mDriver, mTitle, mDispalyName, mNewFile.toString());
                    AlarmAlertWakeLock.release();
                    mMediaRecorder.release();
                    mMediaRecorder = null;
                    mIsRecord = false;
                    mStoppedListening = true;
                    mHandler.removeMessages(2);
                } finally {
                    Log.d("RecorderActivity", "Microphone close");
                }
            }

            // As stopRecording also leaves the newest recording in mCurrentPlayMusic, returning to
            // the screen after a recording plays it, unless onHomePress cleared the path.
            mBtnPlayStart.setEnabled(true);
            mBePlayerState = true;
            startPlay();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        // reset then release frees the player whatever state it is in.
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        // Only a recording still running is finished and added to the media store; one already
        // stopped was saved by stopRecording.
        if (mMediaRecorder != null && (!mStoppedListening)) {
            try {
                    mMediaRecorder.stop();
                    addAudioToMediaStore(mDriver, mTitle, mDispalyName, mNewFile.toString());
                    AlarmAlertWakeLock.release();
                    mMediaRecorder.release();
                    mMediaRecorder = null;
                    mIsRecord = false;
            } finally {
                Log.d("RecorderActivity", "MediaRecorder.stop()");
            }
        }
        super.onDestroy();
    }

    //Show the location of the position to save
    private void refreshScreenInfo() {
        String position = node.getString("position", "local");
        mFindDir = Util.getStorageDirectory(position);
        // The stored duration must be a decimal string, since Integer.valueOf throws on anything
        // else; it defaults to 60.
        mDuration = Integer.valueOf(node.getString("duration", "60"));
        mDefaultFileName = node.getString("name", "record");
        mDriver = position;

        // Displays the name of the file
        if ((mMediaPlayer != null && (mMediaPlayer.isPlaying() || bPlayerPause))) {
            // mPlayPath is null only if setmCurrentPlayMusic has never received a non-null path.
            if (mPlayPath == null) {
                mTextName.setText(mNewFile.toString());
            } else {
                mTextName.setText(mPlayPath);
            }
        } else if (!mStoppedListening && mRecordedPath != null) {
            mTextName.setText(mNewFile.toString());
        } else if (mNewFile == null) {
            // Before any recording the base name is shown with .mp3 but without the number that
            // setupRecording appends.
            mTextName.setText(mFindDir + mDefaultFileName + ".mp3"); 
        } else {
            mTextName.setText(mNewFile.toString());
        }

        // The second display line
        mTextCurrentBottom.setText(R.string.recording_time);
        // With no limit the total shows "--:--" in both modes, as this test comes first.
        if (mDuration == 0) {
            mTextTotalBottom.setText("--:--");
        } else if (mMediaPlayer != null
                && (mMediaPlayer.isPlaying() || bPlayerPause)) {
            // The player's duration is in milliseconds, while mDuration is already in seconds.
            String totle = Util.stringForTime(mMediaPlayer.getDuration() / 1000);
            mTextTotalBottom.setText(totle);
        } else {
            String total = Util.stringForTime(mDuration);
            mTextTotalBottom.setText(total);
        }

        if (mBePlayerState) {
            mProgress.setEnabled(true);
            mProgress.setClickable(true);
        } else {
            mProgress.setEnabled(false);
            mProgress.setClickable(false);
        }
    }

    /*
     * Initialization and start recording
     */
    private void setupRecording() {
        // Both wake locks are held for the whole recording and freed in stopRecording.
        AlarmAlertWakeLock.acquireCpuWakeLock(getApplicationContext());
        AlarmAlertWakeLock.acquireScreenWakeLock(getApplicationContext());
        // The record button becomes a stop button; the listener sends the next press to
        // stopRecording because mStoppedListening is then false.
        mBtnRecordStart.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_stop));

        File myFile = null;
        String fileName = null;
        // Picks the first free name from 1 to 255, e.g. the default "record" gives record1.mp3,
        // then record2.mp3 if that exists. If all 255 exist, mNewFile stays null and nothing is
        // recorded; stopRecording then releases the wake locks and enables play again.
        for (int i = 1; i < 256; i++) {
            fileName = mFindDir + mDefaultFileName.toLowerCase() + String.valueOf(i) + ".mp3";
            File file = new File(fileName);
            if (file.exists()) {
                continue;
            }
            myFile = file;
            // The new path also becomes the play target, which onResume acts on.
            setmCurrentPlayMusic(myFile.toString());
            mTitle = mDefaultFileName.toLowerCase() + String.valueOf(i);
            mDispalyName = mTitle + ".mp3";
            break;
        }
        mNewFile = myFile;
        if (mNewFile == null) {
            Toast.makeText(this, R.string.remove_file_tip, Toast.LENGTH_LONG).show();
            stopRecording();
        } else {
            Log.d("RecorderActivity", "going to record " + mNewFile.toString());
            String time = Util.stringForTime(mDuration);
            mTextTotalBottom.setText(time);
            mTextInfo.setText(R.string.basic);
            mTextName.setText(mNewFile.toString());
            try {
                // MediaRecorder has to be set up in this order: source, output format, then
                // encoder and output file, then prepare and start; another order throws
                // IllegalStateException.
                mMediaRecorder = new MediaRecorder();
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                // Output is AAC in an MPEG-4 container, matching the audio/mp4 type given to the
                // media store.
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                // High quality samples at 16000 Hz, otherwise at 8000 Hz.
                boolean isHQ = node.getBoolean("high_quality", false);
                if (isHQ) {
                    mMediaRecorder.setAudioSamplingRate(16000);
                } else {
                    mMediaRecorder.setAudioSamplingRate(8000);
                }
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mMediaRecorder.setOutputFile(mNewFile.toString());
                mMediaRecorder
                        .setOnErrorListener(new MediaRecorder.OnErrorListener() {
                            // A recorder error ends the recording the same way the stop button
                            // does.
                            public void onError(MediaRecorder mr, int what,
                                                int extra) {
                                Log.e("RecorderActivity", "Recording error, stop.(" + what
                                        + "," + extra + ")");
                                stopRecording();
                            }
                        });
                mMediaRecorder.prepare();
                mMediaRecorder.start();
                // A max of 1000 lets each tick show recording progress in per mille.
                mProgress.setMax(1000);
                mIsRecord = true;
                // Taken after start, so elapsed times and the stored duration leave out setup
                // time.
                mRecordTime = System.currentTimeMillis();
            } catch (IOException e) {
                Log.e("RecorderActivity", "new MicrophoneInputStream failure.");
                e.printStackTrace();
                Toast.makeText(this, R.string.create_failed, Toast.LENGTH_LONG).show();
                // Releases the unstarted recorder and the wake locks and resets the text and the
                // record button; stop() is skipped as mIsRecord is still false.
                stopRecording();
                return;
            }
            //Send a message
            mHandler.sendEmptyMessageDelayed(2, 1000);
            // Cleared only after the first tick is queued; the tick keeps rescheduling while this
            // stays false.
            mStoppedListening = false;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
    }

    /*========================================= Player operation ============================================*/
    protected void startPlay() {
        // Wake locks are held during playback and freed on pause, on completion, or when the
        // record button stops playback.
        AlarmAlertWakeLock.acquireCpuWakeLock(getApplicationContext());
        AlarmAlertWakeLock.acquireScreenWakeLock(getApplicationContext());
        
        // A new player starts unpaused, so the branch below loads the file.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
			bPlayerPause = false;
        }

        // Resuming from a pause keeps the position, and a tick is sent at once to refresh the
        // display.
        if(bPlayerPause)
		{
		      mMediaPlayer.start();
	              bPlayerPause = false;
                  mBtnPlayStart.setBackgroundDrawable(getResources().getDrawable(R.drawable.player_pause));
                  mTextInfo.setText(R.string.play);
                  mHandler.sendEmptyMessage(2);
		}
		else
        {
       		 // reset returns the player to its idle state, so setDataSource is allowed even after
       		 // an earlier track.
       		 mMediaPlayer.reset();
		 try {
			Log.d("RecorderActivity","Current Play Music "+mCurrentPlayMusic);
			mMediaPlayer.setDataSource(mCurrentPlayMusic);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			// At the end of playback player mode ends, the wake locks are released and the display
			// resets through message 1; the player object is kept.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
						mBtnRecordStart.setBackgroundDrawable(
								getResources().getDrawable(R.drawable.record_start));
						mBtnPlayStart.setBackgroundDrawable(
								getResources().getDrawable(R.drawable.player_play));
						mBePlayerState = false;
						AlarmAlertWakeLock.release();
						mHandler.sendEmptyMessage(1);
						mTextInfo.setText(R.string.stop);
				}
			});

			mBtnPlayStart.setBackgroundDrawable(getResources().getDrawable(R.drawable.player_pause));
			// During playback the record button shows a stop image; a press in player mode
			// releases the player.
			mBtnRecordStart.setBackgroundDrawable(getResources().getDrawable(R.drawable.player_stop));
			mHandler.sendEmptyMessageDelayed(2, 1000);
			mProgress.setClickable(true);
			mProgress.setEnabled(true);
			// The bar's max is the duration in milliseconds, so seek values and player positions
			// share one scale.
			mProgress.setMax(mMediaPlayer.getDuration());
			mTextInfo.setText(R.string.play);
			String time = Util.stringForTime(mMediaPlayer.getDuration() / 1000);
			mTextTotalBottom.setText(time);
			mTextName.setText(mCurrentPlayMusic);
		} catch (IllegalArgumentException e) {
			// On a failed load player mode is left; the button images are not changed.
			mBePlayerState = false;
			e.printStackTrace();
		} catch (IllegalStateException e) {
			mBePlayerState = false;
			e.printStackTrace();
		} catch (IOException e) {
			mBePlayerState = false;
			e.printStackTrace();
		}
        }
    }

    /**
     * Can run with no recorder, e.g. after a low-space or onError stop already ran; then only the
     * wake locks, flags and display are reset.
     */
    protected void stopRecording() {
        AlarmAlertWakeLock.release();
        mStoppedListening = true;
        // Message 1 cancels pending ticks and zeroes the display.
        mHandler.sendEmptyMessage(1);
        if (mMediaRecorder != null) {
            try {
                // stop() runs only on a started recorder; one whose prepare failed is just
                // released.
                if (mIsRecord) {
                    mMediaRecorder.stop();
                    if (mNewFile != null) {
                        addAudioToMediaStore(mDriver, mTitle, mDispalyName, mNewFile.toString());
                    }
                }
                mMediaRecorder.release();
                mMediaRecorder = null;
                mIsRecord = false;
                if (mNewFile != null) {
                    // The finished file becomes the play target, so the play button enabled below
                    // plays the newest recording.
                    mCurrentPlayMusic = mNewFile.toString();
                }
            } finally {
                Log.d("RecorderActivity", "Microphone close");
            }
        }
        mBtnPlayStart.setEnabled(true);
        mTextInfo.setText(R.string.stop);
        mBtnRecordStart.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_start));
    }
    
    /**
     * Inserts one row for a finished recording into the media store volume picked by driver;
     * failures are logged and dropped.
     */
    private void addAudioToMediaStore(String driver, String title,
			String dispalyName, String pathFilename) {
	    Uri audioTable = null;
		Uri mCurrentAudioUri = null;
		long dateTaken = System.currentTimeMillis();
		ContentValues audioContentValues = new ContentValues();
           
          audioContentValues.put(Media.TITLE, title);
          audioContentValues.put(Media.DISPLAY_NAME,dispalyName);
          audioContentValues.put(Media.DATE_MODIFIED,dateTaken);
          audioContentValues.put(Media.MIME_TYPE, "audio/mp4");
          audioContentValues.put(Media.DATA, pathFilename);
        
          // "usb" maps to the "udisk" volume name and "sdcard" keeps its name; every other key
          // falls to "local".
          if (driver.equals("usb"))
          {
              audioTable = Media.getContentUri("udisk");
          }
          else if(driver.equals("sdcard"))
          {
              audioTable = Media.getContentUri("sdcard");
          }
          else
          {
            audioTable = Media.getContentUri("local");
          }

          // Size is read from the stopped file; File.length gives 0 if the file is missing.
          audioContentValues.put(Media.SIZE, new File(pathFilename).length());
		// get the recording duration
		long duration = System.currentTimeMillis() - mRecordTime;
		// Measured in milliseconds from mRecordTime, e.g. a stop 12.5 s after the start stores
		// 12500; a value of 0 or less leaves the column unset.
		if (duration > 0) {
			audioContentValues.put(Media.DURATION, duration);
		} else {
			Log.w("RecorderActivity",
					"Audio duration <= 0 : " + duration);
		}
		
		// Any exception from insert is swallowed; the finally block logs the URI, which is null on
		// failure.
		try {
			            //insert the media store
		     	mCurrentAudioUri = mContentResolver.insert(audioTable,
					audioContentValues);

		} catch (Exception e) {
			mCurrentAudioUri = null;

			return;
		} finally {
			Log.v("RecorderActivity", "Current Audio URI: "
					+ mCurrentAudioUri);
		}
   }
    //Start, stop and start to play
    private View.OnClickListener mListener = new View.OnClickListener() {

        // The record button ends playback in player mode, checks space and starts recording when
        // idle, and stops a running recording; the play button toggles between pause and play.
        public void onClick(View v) {
            switch (v.getId()) {
	            case R.id.btn_recording_start:
	            if (mBePlayerState == true) 
			{
	                 // The player is fully released, so a later play press reloads the file from
	                 // the start.
	                 if (mMediaPlayer != null) {
	                     mMediaPlayer.reset();
	                     mMediaPlayer.release();
	                     AlarmAlertWakeLock.release();
	                     mMediaPlayer = null;
	                     mBePlayerState = false;
			       mTextCurrentBottom.setText(Util.stringForTime(0));
	                     mBtnPlayStart.setBackgroundDrawable(getResources().getDrawable(R.drawable.player_play));
	                     mBtnRecordStart.setBackgroundDrawable(getResources().getDrawable(R.drawable.record_start));
	                     mTextInfo.setText(R.string.stop);
	                     mProgress.setProgress(0);
	                     mHandler.sendEmptyMessage(1);
	                 }
	            } 
                else 
		      {
                      // Space is read only when the storage is ready; otherwise it stays 0 and the
                      // short-space branch below reports it.
                      if (mStoppedListening) {
                                String position = node.getString("position", "local");
                                Log.v("######position", position);
                                long audioSize = 0;
                                if (Util.verifyStorageState(position)) {
                                        audioSize = Util.getAvailaleSize(position);
                                }

                                Log.v("######availableSize", String.valueOf(audioSize));
                                // Play is disabled before the space check and enabled again only
                                // in stopRecording.
                                mBtnPlayStart.setEnabled(false);
                                // A value of at least 2 starts recording, while the tick stops a
                                // recording at 2 or below, so a value of exactly 2 records only
                                // until the first tick.
                                if (audioSize >= 2) {
                                        setupRecording();
                                }else
                                {
                                            String position1 = node.getString("position", "local");
                                            String[] posArray = getResources().getStringArray(R.array.store_position_select_entries);

                                            // The message tells a missing device from a full one:
                                            // for sdcard by verifyStorageState, for usb by the
                                            // mount state of /mnt/udisk.
                                            if (position1.equals("sdcard")){
                                                      if (Util.verifyStorageState(position1)) {
                                                              Toast.makeText(RecorderActivity.this,posArray[1] + getString(R.string.no_enough_space), Toast.LENGTH_LONG).show();

                                                      }else
                                                      {
                                                              Toast.makeText(RecorderActivity.this,posArray[1] + getString(R.string.device_not_exist), Toast.LENGTH_LONG).show();

                                                      }
                                                     
                                             }else if(position1.equals("usb"))
                                             {
                                                     try {
                                                              if(IMountService.Stub.asInterface(ServiceManager.getService("mount")).getVolumeState("/mnt/udisk").equals("mounted"))
                                                              {
                                                                      Toast.makeText(RecorderActivity.this, posArray[2]  + getString(R.string.no_enough_space), Toast.LENGTH_LONG).show();

                                                              }else
                                                              {
                                                                      Toast.makeText(RecorderActivity.this, posArray[2] + getString(R.string.device_not_exist), Toast.LENGTH_LONG).show();

                                                              }
                                                      } catch (Exception rex) {
                                                      }
                                                     
                                              }else
                                              {
                                                      Toast.makeText(RecorderActivity.this, posArray[0]  + getString(R.string.no_enough_space), Toast.LENGTH_LONG).show();

                                              }

                                      // StatusService is started on every refused start.
                                      Intent intent = new Intent(RecorderActivity.this, StatusService.class);
                                      startService(intent);
                                }

                    } 
                    else 
                    {
                         // A running recording is stopped and saved.
                         stopRecording();
                    }
	            }
                break;
                case R.id.btn_play_start:
                    // Player mode is set before the test, so the record button then acts on
                    // playback.
                    mBePlayerState = true;
	            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
	                // Pausing keeps the player and sets bPlayerPause, so the next play press
	                // resumes at the same position; ticks and wake locks are dropped while paused.
	                mMediaPlayer.pause();
			     bPlayerPause = true;
	                mBtnPlayStart.setBackgroundDrawable(getResources().getDrawable(R.drawable.player_play));
	                mTextInfo.setText(R.string.pause);
	                mHandler.removeMessages(2);
	                AlarmAlertWakeLock.release();
	            } else {
	                // Falls back to the last recording only when no play target is set.
	                if (mNewFile != null && mCurrentPlayMusic == null) {
	                    mCurrentPlayMusic = mNewFile.toString();  
	                }
	                startPlay();
	            }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Static setter for the play target; null clears the target but keeps mPlayPath for display.
     */
    public static void setmCurrentPlayMusic(String United_mount_file) {
        mCurrentPlayMusic = United_mount_file;
        if (United_mount_file != null) {
            mPlayPath = United_mount_file;
        }
    }

    /**
     * Stops a playing track and any recording, then clears the play target so the next onResume
     * does not start playback; a paused player is kept.
     */
    public void onHomePress() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mBePlayerState = false;
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        stopRecording();
        setmCurrentPlayMusic(null);
    }
}
