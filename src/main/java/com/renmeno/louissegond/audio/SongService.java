/*
 * Plays Bible chapter audio in a started background service, one MediaPlayer at a time, and keeps
 * a custom notification, lock-screen controls and the reading screen in step with it.
 * onStartCommand plays IsiActivity's current audio path. When a chapter ends, onCompletion moves
 * IsiActivity's audio book and chapter forward. It then looks for a local file, first in
 * MediaStore and then in a legacy folder, or asks the audio API for a path to stream. Commands
 * arrive through the handlers that onStartCommand installs in PlayerConstants and through
 * broadcasts from notification buttons. State is shared through static fields of IsiActivity and
 * PlayerConstants, and the code reads and writes the activity's static views directly.
 */
package com.renmeno.louissegond.audio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.renmeno.louissegond.IsiActivity;
import com.renmeno.louissegond.R;
import com.renmeno.louissegond.S;
import com.renmeno.louissegond.ac.DataBaseHelper;
import com.renmeno.louissegond.ac.Utility;
import com.renmeno.louissegond.dbt4.ApiCall;
import com.renmeno.louissegond.dbt4.Constant;
import com.renmeno.louissegond.dbt4.VolleyTaskCompleteListener;
import com.renmeno.louissegond.storage.Prefkey;
import com.renmeno.louissegond.util.History;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yuku.afw.storage.Preferences;
import yuku.alkitab.model.Book;
import yuku.alkitab.util.Ari;

public class SongService extends Service implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener {


    String LOG_CLASS = "SongService";
    /**
     * The single player. playSong releases and replaces it on each call, and onDestroy sets it to
     * null, which the progress and play/pause handlers check before using it.
     */
    private MediaPlayer mp;
    DataBaseHelper dBHelper;
    /**
     * Used both by startForeground in onCreate and by notify in newNotification, so on Android O
     * and later the player notification replaces the empty placeholder.
     */
    int NOTIFICATION_ID = 1111;
    Bitmap mDummyAlbumArt;
    /**
     * Broadcast actions carried by the notification button intents; setListeners registers
     * mMyBroadcastReceiver for all five of them.
     */
    public static final String NOTIFY_PREVIOUS = "com.bible.kingjamesbiblelite.audio.previous";
    public static final String NOTIFY_DELETE = "com.bible.kingjamesbiblelite.audio.delete";
    public static final String NOTIFY_PAUSE = "com.bible.kingjamesbiblelite.audio.pause";
    public static final String NOTIFY_NEXT = "com.bible.kingjamesbiblelite.audio.next";
    public static final String NOTIFY_PLAY = "com.bible.kingjamesbiblelite.audio.play";
    /**
     * Both flags are copied from UtilFunctions in onCreate. They decide whether lock-screen
     * controls are registered and whether the expanded notification view is attached.
     */
    private static boolean currentVersionSupportLockScreenControls = false;
    private static boolean currentVersionSupportBigNotification = false;
    AudioManager audioManager;
    NotificationBroadcast mMyBroadcastReceiver;

    /**
     * Static and recreated in each onCreate. onPrepared schedules progress ticks on it and
     * onDestroy cancels it.
     */
    private static Timer timer;
    private RemoteControlClient remoteControlClient;
    private ComponentName remoteComponentName;
    Timer totalSpentTimer;
    /**
     * Guards the chapter advance in onCompletion. onCompletion clears it after one advance and
     * onPrepared sets it again, so each prepared track moves the position forward at most once.
     */
    boolean isAudioChanged = true;
    /**
     * The same channel id is used for the placeholder in onCreate and for every player
     * notification.
     */
    String CHANNEL_ID = "my_channel_01";

    /**
     * Returning null means the service cannot be bound, so it is driven only by start intents, the
     * PlayerConstants handlers and notification broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * On Android O and later the service goes to the foreground at once, with an empty placeholder
     * on a low-importance channel; any exception from startForeground is swallowed. Then the
     * player, audio manager, database helper, capability flags and progress timer are set up.
     */
    @Override
    public void onCreate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getResources().getString(R.string.app_name);
            NotificationChannel chan = new NotificationChannel(CHANNEL_ID,
                    channelName, NotificationManager.IMPORTANCE_LOW);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
            Notification notification = notificationBuilder.setContentTitle("")
                    .setOngoing(false)
                        .setAutoCancel(true)
                    .setContentText("")
                    .build();
            try{
                startForeground(NOTIFICATION_ID, notification);
            } catch (Exception ex){

            }


        }

        mp = new MediaPlayer();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        dBHelper = new DataBaseHelper(getApplicationContext());
        currentVersionSupportBigNotification = UtilFunctions.currentVersionSupportBigNotification();
        currentVersionSupportLockScreenControls = UtilFunctions.currentVersionSupportLockScreenControls();
        timer = new Timer();
        super.onCreate();
    }
    /**
     * With SONG_REPEAT set, the same player simply restarts. Otherwise playback is marked paused
     * and the audio position advances once. The next chapter then plays from a local file if one
     * exists, or from the path the audio API returns when online; offline, only a toast is shown.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {


        if (PlayerConstants.SONG_REPEAT) {
            mp.start();
        } else {

            PlayerConstants.SONG_PAUSED=true;
            IsiActivity.changeUI();
            if(isAudioChanged) {
                isAudioChanged = false;


                Book audioBook = IsiActivity.activeBook_audio;

                int bookCount = S.activeVersion.getMaxBookIdPlusOne();
                int chapterCount = audioBook.chapter_count;

                // chapter_1_audio is 1-based, so reaching chapter_count means the book is
                // finished. Example: in a 50-chapter book, chapter 50 moves to chapter 1 of the
                // next book id that has a Book, skipping null ids, while chapter 3 becomes 4. If
                // no later book exists, the book and chapter stay as they were.
                if (IsiActivity.chapter_1_audio >= chapterCount) {
                    // move on to the first chapter of the next available book
                    for (int j = audioBook.bookId + 1; j < bookCount; j++) {
                        Book aBook = S.activeVersion.getBook(j);
                        if (aBook != null) {
                            IsiActivity.activeBook_audio = aBook;
                            IsiActivity.chapter_1_audio = 1;
                            break;
                        }
                    }
                } else {
                    IsiActivity.chapter_1_audio = IsiActivity.chapter_1_audio + 1;
                }
            }




            // Looks the chapter up by its generated file name. A non-null path is played locally
            // and the reading view jumps to the same book and chapter.
            String filePath =  checkIfAudioFileExists(createFileNameForAudio());
            if (filePath != null) {
                playSong(filePath);
                // The reading position is set to the audio position first, because display logs
                // history and loads the chapter for IsiActivity.activeBook.
                IsiActivity.activeBook = IsiActivity.activeBook_audio;
                IsiActivity.chapter_1 = IsiActivity.chapter_1_audio;
                display(IsiActivity.chapter_1_audio, 1, true);
                IsiActivity.btnDownload.setBackground(getResources().getDrawable(R.drawable.ic_cloud_download_off));
                IsiActivity.playingSong.setText(IsiActivity.activeBook_audio.shortName+" "+IsiActivity.chapter_1_audio);
            } else {
                IsiActivity.btnDownload.setBackground(getResources().getDrawable(R.drawable.ic_cloud_download));

                if (Utility.isConnectingToInternet(getApplicationContext())){

                    // The callback runs when Volley returns. If getAudioPath yields an empty path,
                    // nothing is played, and JSON or UI exceptions inside it are only printed.
                    requestAudioPath(this, dBHelper, new VolleyTaskCompleteListener() {
                        @Override
                        public void onTaskCompleted(int taskCode, String response) {
                            try {

                                String aPath = getAudioPath(response);
                                if(aPath.length()>0){
                                    // The streamed path is stored as currentAudioFilePath, the
                                    // value onStartCommand plays if the service is started again.
                                    IsiActivity.currentAudioFilePath = aPath;
                                    playSong(aPath);
                                    IsiActivity.activeBook = IsiActivity.activeBook_audio;
                                    IsiActivity.chapter_1 = IsiActivity.chapter_1_audio;
                                    display(IsiActivity.chapter_1_audio, 1, true);
                                    IsiActivity.playingSong.setText(IsiActivity.activeBook_audio.shortName+" "+IsiActivity.chapter_1_audio);

                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }


                        @Override
                        public void onTaskError(VolleyError error) {

                        }
                    });
                }else {
                    Toast.makeText(getApplicationContext(),"No Internet Connection",Toast.LENGTH_SHORT).show();
                }

            }
        }
    }
    /**
     * Asks the audio API for the path of IsiActivity's audio book and chapter; the answer goes to
     * the listener.
     */
    public static void requestAudioPath(Context context, DataBaseHelper dBHelper, VolleyTaskCompleteListener listener) {
        // The book id placed in the URL comes from dBHelper.getBookIdForAudio, given the app's
        // book id.
        String bookId= dBHelper.getBookIdForAudio(IsiActivity.activeBook_audio.bookId);
        String audioCode="FRNTLSN2DA";
        // Books with id up to 38 use one fileset code and later books use the other;
        // createFileNameForAudio splits the same way. Example: id 38 gives FRNTLSO2DA and id 39
        // gives FRNTLSN2DA.
        if(IsiActivity.activeBook_audio.bookId<=38){
            audioCode="FRNTLSO2DA";
        }

        // Example for chapter 3 of a book up to id 38: base URL + bibles/filesets/FRNTLSO2DA/<api
        // book id>/3?
        String  url= Constant.DBT_4_BASE_URL +  "bibles/filesets/"+audioCode+"/"+bookId+"/"+IsiActivity.chapter_1_audio+"?";
        Utility.printLog("==== getAudioPathDownload : "+url);

        ApiCall apiCall = new ApiCall(context, listener);
        // Sends a GET with no body and task code 101; the response string is handed to
        // listener.onTaskCompleted.
        apiCall.getData(Request.Method.GET,url,null,101);
    }

    /**
     * Reads the response's data array and returns the path of its last entry. An empty array gives
     * an empty string, which onCompletion treats as no audio. A missing data array or path key
     * throws JSONException.
     */
    public static String getAudioPath(String response) throws JSONException {
        JSONObject jsonObj = new JSONObject(response);
        JSONArray jsonArray = jsonObj.getJSONArray("data");
        String aPath="";
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            aPath = jsonObject.getString("path");
        }
        return aPath;
    }

    /**
     * Runs on the Timer's thread and only posts message 0, so the player is read on the handler's
     * thread instead.
     */
    private class MainTask extends TimerTask
    {
        @Override
        public void run()
        {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Turns the player position into a percentage and sends [position ms, duration ms, percent] to
     * PlayerConstants.PROGRESSBAR_HANDLER. Example: 30000 of 120000 ms gives 25. Any exception,
     * including integer division by a zero duration, is caught and logged.
     */
    private final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            if(mp!=null) {
                try {
                    int mediaPos = mp.getCurrentPosition();
                    int mediaMax = mp.getDuration();
                    final int progress = (mediaPos * 100) / mediaMax;
                    Integer[] progressInfo = {mp.getCurrentPosition(), mp.getDuration(), progress};
                    PlayerConstants.PROGRESSBAR_HANDLER.sendMessage(PlayerConstants.PROGRESSBAR_HANDLER.obtainMessage(0, progressInfo));
                }catch (Exception ex){
                    Log.e("error here","error here");
                }
            }

        }
    };

    /**
     * Each start plays IsiActivity.currentAudioFilePath and reinstalls the two PlayerConstants
     * handlers. The handlers read the mp field when a message arrives, so they follow whatever
     * player playSong has swapped in. START_STICKY asks the system to recreate the service after
     * it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (currentVersionSupportLockScreenControls) {
                registerRemoteClient();
            }
            playSong(IsiActivity.currentAudioFilePath);

            PlayerConstants.SONG_CHANGE_HANDLER = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    try {
                        // SONG_NUMBER is a seek offset in seconds from the current position.
                        // Example: -10 at 60000 ms seeks to 50000 ms.
                        mp.seekTo(mp.getCurrentPosition() + (PlayerConstants.SONG_NUMBER * 1000));
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                    return false;
                }
            });

            PlayerConstants.PLAY_PAUSE_HANDLER = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // msg.obj must be a String. It is compared, ignoring case, with the play and
                    // pause resource strings; any other text only refreshes the notification and
                    // the activity button.
                    String message = (String) msg.obj;

                    if (mp == null) {
                        return false;
                    }

                    if (message.equalsIgnoreCase(getResources().getString(R.string.play))) {
                        PlayerConstants.SONG_PAUSED=false;
                        if (currentVersionSupportLockScreenControls) {
                            // remoteControlClient is set only when registerRemoteClient ran, and
                            // the same flag controls that call.
                            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                        }
                        mp.start();
                    } else if (message.equalsIgnoreCase(getResources().getString(R.string.pause))) {
                        PlayerConstants.SONG_PAUSED=true;
                        if (currentVersionSupportLockScreenControls) {
                            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                        }
                        mp.pause();
                    }

                    newNotification();
                    try{
                        // Exceptions from the activity's button update are swallowed, so the
                        // handler still returns normally.
                        IsiActivity.changeButton();
                    }catch (Exception ex){

                    }


                    Log.d("TAG", "TAG Pressed: " + message);
                    return false;
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        return START_STICKY;
    }

    /**
     * Builds a fresh notification on each call from the compact layout and, when supported, the
     * expanded layout. It shows play or pause according to SONG_PAUSED and posts under
     * NOTIFICATION_ID, replacing the previous notification. The second text line is copied from
     * IsiActivity.playingSong.
     */
    private void newNotification() {

        String songName ="Louis Segond";
        String albumName = IsiActivity.playingSong.getText().toString();

        RemoteViews simpleContentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification);
        RemoteViews expandedView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.big_notification);
        Notification notification = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Louis Segond")
                .setChannelId(CHANNEL_ID)
                .build();
        // Each setListeners call re-registers the broadcast receiver, so that happens twice per
        // notification.
        setListeners(simpleContentView);
        setListeners(expandedView);

        notification.contentView = simpleContentView;

        if (currentVersionSupportBigNotification) {

            notification.bigContentView = expandedView;
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        //All notifications must have an associated channel on Android O and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel's importance cannot change once the channel exists. If onCreate already
            // created CHANNEL_ID as low importance, this call only updates its name.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            String channelName = getResources().getString(R.string.app_name);

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, channelName, importance);

            notificationManager.createNotificationChannel(notificationChannel);
        }

        notification.contentView.setImageViewResource(R.id.imageViewAlbumArt, R.drawable.ic_launcher);

        if (currentVersionSupportBigNotification) {

            notification.bigContentView.setImageViewResource(R.id.imageViewAlbumArt, R.drawable.ic_launcher);
        }

        // Only one of play and pause is visible in both views: a paused player shows play, a
        // playing one shows pause.
        if (PlayerConstants.SONG_PAUSED) {

            notification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            if (currentVersionSupportBigNotification) {
                notification.bigContentView.setViewVisibility(R.id.btnPause, View.GONE);
                notification.bigContentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            }
        } else {

            notification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);
            if (currentVersionSupportBigNotification) {

                notification.bigContentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
                notification.bigContentView.setViewVisibility(R.id.btnPlay, View.GONE);
            }
        }

        notification.contentView.setTextViewText(R.id.textSongName, songName);
        notification.contentView.setTextViewText(R.id.textAlbumName, albumName);
        if (currentVersionSupportBigNotification) {
            notification.bigContentView.setTextViewText(R.id.textSongName, songName);
            notification.bigContentView.setTextViewText(R.id.textAlbumName, albumName);

        }

        // FLAG_ONGOING_EVENT keeps the notification from being swiped away.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        notificationManager.notify(NOTIFICATION_ID, notification);
    }


    /**
     * Wires the five buttons of view to broadcasts that NotificationBroadcast receives.
     */
    public void setListeners(RemoteViews view) {
        Intent previous = new Intent(NOTIFY_PREVIOUS);
        Intent delete = new Intent(NOTIFY_DELETE);
        Intent pause = new Intent(NOTIFY_PAUSE);
        Intent next = new Intent(NOTIFY_NEXT);
        Intent play = new Intent(NOTIFY_PLAY);

        // Each call stores a newly registered receiver in mMyBroadcastReceiver, so the receiver
        // held now is unregistered first, and one receiver stays registered.
        if (mMyBroadcastReceiver != null) {
            this.unregisterReceiver(mMyBroadcastReceiver);

        }
        mMyBroadcastReceiver=new NotificationBroadcast();
        IntentFilter filter_previous= new IntentFilter(NOTIFY_PREVIOUS);

        // On API 33 and later the receiver's export flag is passed explicitly; older versions use
        // the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mMyBroadcastReceiver, filter_previous,RECEIVER_EXPORTED);
        } else {
            registerReceiver(mMyBroadcastReceiver, filter_previous);
        }
        IntentFilter filter_delete= new IntentFilter(NOTIFY_DELETE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mMyBroadcastReceiver, filter_delete,RECEIVER_EXPORTED);
        } else {
            registerReceiver(mMyBroadcastReceiver, filter_delete);
        }
        IntentFilter filter_pause= new IntentFilter(NOTIFY_PAUSE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mMyBroadcastReceiver, filter_pause,RECEIVER_EXPORTED);
        } else {
            registerReceiver(mMyBroadcastReceiver, filter_pause);
        }
        IntentFilter filter_next= new IntentFilter(NOTIFY_NEXT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mMyBroadcastReceiver, filter_next,RECEIVER_EXPORTED);
        } else {
            registerReceiver(mMyBroadcastReceiver, filter_next);
        }
        IntentFilter filter_play= new IntentFilter(NOTIFY_PLAY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mMyBroadcastReceiver, filter_play,RECEIVER_EXPORTED);
        } else {
            registerReceiver(mMyBroadcastReceiver, filter_play);
        }

        // All five PendingIntents use request code 0 but different actions, so each one is
        // distinct. FLAG_UPDATE_CURRENT refreshes any existing match, and FLAG_IMMUTABLE keeps the
        // intent unaltered when fired.
        view.setOnClickPendingIntent(R.id.btnPrevious, PendingIntent.getBroadcast(getApplicationContext(), 0, previous, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        view.setOnClickPendingIntent(R.id.btnDelete, PendingIntent.getBroadcast(getApplicationContext(), 0, delete, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        view.setOnClickPendingIntent(R.id.btnPause, PendingIntent.getBroadcast(getApplicationContext(), 0, pause, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        view.setOnClickPendingIntent(R.id.btnNext, PendingIntent.getBroadcast(getApplicationContext(), 0, next, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        view.setOnClickPendingIntent(R.id.btnPlay, PendingIntent.getBroadcast(getApplicationContext(), 0, play, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }



    @Override
    public void onDestroy() {
        // Teardown order: stop the timers, detach the broadcast receiver and the lock screen
        // controls, then stop and release the player, with mp set to null so the handlers above
        // stop touching it.
        if (totalSpentTimer != null) {
            totalSpentTimer.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        if (mMyBroadcastReceiver != null) {
            this.unregisterReceiver(mMyBroadcastReceiver);
        }
        if (remoteControlClient != null) {
            // remoteComponentName is set in the same method that creates remoteControlClient, so
            // both are unregistered together.
            audioManager.unregisterRemoteControlClient(remoteControlClient);
            audioManager.unregisterMediaButtonEventReceiver(remoteComponentName);
        }

        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }

    /**
     * Replaces the player with a new one for path and starts playback only after asynchronous
     * preparation finishes; the playing-song bar stays hidden until then. An IOException from
     * setDataSource is logged and no track starts.
     */
    private void playSong(String path) {

            try {
                if (mp != null) {
                    mp.reset();
                    mp.stop();
                    mp.release();
                }
                mp = new MediaPlayer();
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // its completion listener, which would advance to the next chapter.
                mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        return true; // Error was handled
                    }
                });
                mp.reset();
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.setDataSource(path);
                mp.prepareAsync();
                IsiActivity.linearLayoutPlayingSong.setVisibility(View.INVISIBLE);
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        PlayerConstants.SONG_PAUSED=false;
                        IsiActivity.changeUI();
                        IsiActivity.linearLayoutPlayingSong.setVisibility(View.VISIBLE);
                        // The completion listener is attached only once the player is prepared,
                        // and isAudioChanged is re-armed so the next completion advances the
                        // position once.
                        mediaPlayer.setOnCompletionListener(SongService.this);
                        mediaPlayer.start();
                        isAudioChanged=true;
                        newNotification();
                        // From now on, progress ticks every 100 ms on the shared timer.
                        timer.scheduleAtFixedRate(new MainTask(), 0, 100);
                    }
                });


            } catch (IOException e) {
                e.printStackTrace();
                Log.e("error dto","error dto");
            }
    }


    @Override
    public void onAudioFocusChange(int focusChange) {
    }


    /**
     * Registers the media-button receiver and a RemoteControlClient once per service instance,
     * then sets the accepted transport keys on every call. Media-button intents target the
     * NotificationBroadcast component. Any exception is swallowed, leaving lock-screen controls
     * off while playback still starts.
     */
    private void registerRemoteClient() {
        remoteComponentName = new ComponentName(getApplicationContext(), new NotificationBroadcast().getClassName());
        try {
            if (remoteControlClient == null) {
                audioManager.registerMediaButtonEventReceiver(remoteComponentName);
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(remoteComponentName);
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                remoteControlClient = new RemoteControlClient(mediaPendingIntent);
                audioManager.registerRemoteControlClient(remoteControlClient);
            }
            remoteControlClient.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                            RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_STOP |
                            RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                            RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
        } catch (Exception ex) {

        }
    }



    /**
     * Builds the local file name: short name, chapter and the fileset code chosen by the same
     * id-38 split, ending in .mp3. Example: shortName Jean, bookId 42, chapter 3 gives
     * Jean_3_FRNTLSN2DA.mp3.
     */
    public String createFileNameForAudio(){
        String fileName;
        if(IsiActivity.activeBook_audio.bookId<= 38){
            fileName = IsiActivity.activeBook_audio.shortName+"_"+IsiActivity.chapter_1_audio+"_"+"FRNTLSO2DA.mp3";
        }else {
            fileName = IsiActivity.activeBook_audio.shortName+"_"+IsiActivity.chapter_1_audio+"_"+"FRNTLSN2DA.mp3";
        }
    return fileName;
    }


    /**
     * Looks for fileName, ignoring case, in the Louis Segond/Audio Files folder on external
     * storage, creating the folder if needed. Returns null when the folder cannot be made, is
     * empty or holds no match.
     */
    private String getOldAudioFileLocation(String fileName){
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + File.separator + "Louis Segond"
                + File.separator + "Audio Files");

        // Create the folder if not found
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        File[] files = mediaStorageDir.listFiles();
        if (files != null) {
            if (files.length > 0) {
                Log.d("Files", "Size: " + files.length);
                for (int i = 0; i < files.length; i++) {
                    if (files[i].getName().equalsIgnoreCase(fileName)) {
                        Log.d("Files", "FileName:" + files[i].getName());
                        // The returned path is built from createFileNameForAudio(), the same name
                        // onCompletion passes in, not from the spelling of the matched entry.
                        mediaStorageDir = new File(mediaStorageDir.getPath()+File.separator+createFileNameForAudio());
                        return mediaStorageDir.getPath();
                    }
                }
            }
        }
        return null;
    }
    /**
     * Returns a playable path for displayName, or null. From Android Q on, the MediaStore files
     * table of the primary external volume is queried by display name and the first row's data
     * path is used. With no row, a null cursor, or an older Android version, the legacy folder is
     * searched instead.
     */
    public String checkIfAudioFileExists(String displayName){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String selection = MediaStore.MediaColumns.DISPLAY_NAME + " = ?";
            String[] args = new String[] { displayName };

            Uri uri = MediaStore.Files.getContentUri("external_primary");
            Cursor cursor = getContentResolver().query(uri,
                    null,
                    selection,
                    args,
                    null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // exists.
                    int dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    String path = cursor.getString(dataColumn);
                    cursor.close();
                    return path;
                }else {
                    cursor.close();
                    return getOldAudioFileLocation(displayName);
                }
            }else {
                return getOldAudioFileLocation(displayName);
            }
        } else {
            return getOldAudioFileLocation(displayName);
        }
    }

    /**
     * Records a history entry, clamps chapter and verse to the active book, loads that chapter
     * into the verses view and scrolls to the verse. Returns 0 if loading fails; otherwise returns
     * an Ari value built with book 0 from the clamped chapter and verse.
     */
    int display(int chapter, int verse, boolean instantJump) {

        // The date uses the MM/dd/yyyy pattern in the default locale.
        String currentDateTimeString = new SimpleDateFormat("MM/dd/yyyy").format(Calendar.getInstance().getTime());
        Log.d("TAG","history: "+currentDateTimeString+" "+IsiActivity.activeBook.shortName+" "+chapter);
        SharedPreferences data = getSharedPreferences("History", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        // History is stored as a counter plus numbered keys. With history_count at 4, the entry is
        // written as history_5 and history_ari_5 and the count becomes 5. A chapter of 0 is
        // recorded as chapter 1.
        int history_size = data.getInt("history_count", 0);
        history_size = history_size + 1;
        // set
        editor.putInt("history_count", history_size).apply();
        if (chapter != 0) {
            // set
            editor.putString("history_" + history_size, currentDateTimeString+" "+IsiActivity.activeBook.shortName + " " + chapter).apply();
            editor.putInt("history_ari_" + history_size, Ari.encode(IsiActivity.activeBook.bookId, chapter, 1)).apply();

        } else {
            // set
            editor.putString("history_" + history_size, currentDateTimeString+" "+IsiActivity.activeBook.shortName + " " + 1).apply();
            editor.putInt("history_ari_" + history_size, Ari.encode(IsiActivity.activeBook.bookId, 1, 1)).apply();
        }

        Log.d("TAG","history_" + history_size + " =" +currentDateTimeString+" "+IsiActivity.activeBook.shortName + " " + chapter);


        // The previous chapter is read before chapter_1 is updated, because the loader takes it as
        // an argument.
        int lastchapter = IsiActivity.chapter_1;


        int current = chapter;

        // Chapter 0 becomes 1, and a chapter past chapter_count becomes the last chapter. The
        // verse is then clamped against verse_counts for that chapter, indexed from 0. Example:
        // verse 40 in a 31-verse chapter becomes 31.
        if (current < 1) {
            current = 1;
        }

        if (current > IsiActivity.activeBook.chapter_count) {
            current = IsiActivity.activeBook.chapter_count;
        }

        if (verse < 1) {
            verse = 1;
        }

        if (verse > IsiActivity.activeBook.verse_counts[current - 1]) {
            verse = IsiActivity.activeBook.verse_counts[current - 1];
        }

        boolean result = IsiActivity.loadChapterToVersesView(IsiActivity.lsSplit0, S.activeVersion, IsiActivity.activeBook, current, lastchapter, instantJump);

        // On failure, chapter_1 and the scroll position are left unchanged.
        if (!result) {
            return 0;
        }

        IsiActivity.chapter_1 = current;
        IsiActivity.lsSplit0.scrollToVerse(verse); // verse parameter is 1-based here


        // The goto button shows the reference of the clamped chapter.
        String buttonLabel = IsiActivity.activeBook.reference(current);
        if (!Preferences.getBoolean(Prefkey.history_button_understood, false) && History.getInstance().getSize() != 0) {
            IsiActivity.bGoto.setText(buttonLabel);

        } else {
            IsiActivity.bGoto.setText(buttonLabel);
        }

        return Ari.encode(0, current, verse);
    }

}
