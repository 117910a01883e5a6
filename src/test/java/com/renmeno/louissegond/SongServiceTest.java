/*
 * Exercises audio playback. Each test opens the reader at a book and chapter, taps its play
 * control, and starts the SongService that the reader asked for. An AudioApiServer, whose base URL
 * replaces Constant.DBT_4_BASE_URL, answers for the audio API, and ShadowMediaPlayer reports every
 * source as CHAPTER_MS long. Time moves only when advance() idles the main looper for a span, so
 * ending a chapter means advancing CHAPTER_MS. The service's request for the next chapter is
 * answered off the main thread, so finishChapter waits until the reader's static
 * currentAudioFilePath names it. The tests read the service's private player by reflection, the
 * panel's button text and the notification's button visibility.
 */
package com.renmeno.louissegond;

import static com.renmeno.louissegond.TestUtil.idle;
import static com.renmeno.louissegond.TestUtil.play;
import static com.renmeno.louissegond.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.renmeno.louissegond.audio.PlayerConstants;
import com.renmeno.louissegond.audio.SongService;
import com.renmeno.louissegond.dbt4.Constant;
import com.renmeno.louissegond.util.History;

import java.io.File;
import java.time.Duration;

import dbtserver.AudioApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The audio Bible, from the reader's player panel, with the replacement audio API server. */
@RunWith(RobolectricTestRunner.class)
public class SongServiceTest {
    /**
     * The length reported for every source: at 30000 ms progress reads 50, as the first test
     * checks.
     */
    static final int CHAPTER_MS = 60000;
    AudioApiServer server;
    Application app = RuntimeEnvironment.getApplication();
    IsiActivity reader;

    @Before
    public void setUp() throws Exception {
        // The server is given two codes. The paths below show the first for Malachie and the
        // second for Matthieu.
        server = new AudioApiServer("FRNTLSO2DA", "FRNTLSN2DA");
        Constant.DBT_4_BASE_URL = server.getBaseUrl();
        // Each source lasts 60000 ms, with a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(CHAPTER_MS, 0));
        // These PlayerConstants are static and outlive a test, so they are reset here: a handler
        // or repeat setting left from an earlier test would change playback.
        PlayerConstants.PLAY_PAUSE_HANDLER = null;
        PlayerConstants.SONG_REPEAT = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The reader at a book and chapter, as the book/chapter grid opens it */
    ServiceController<SongService> playFrom(int bookId, int chapter_1) throws InterruptedException {
        // The extras open the reader at the given book index and chapter, as the book/chapter grid
        // does.
        reader = Robolectric.buildActivity(IsiActivity.class, IsiActivity.createIntent()
                .putExtra(IsiActivity.EXTRA_bookId, bookId).putExtra(IsiActivity.EXTRA_chapter_1, chapter_1)).setup().get();
        return play(reader);
    }

    static MediaPlayer player(ServiceController<SongService> service) {
        // mp is the service's private MediaPlayer field. It reads null once the service has been
        // destroyed.
        return ReflectionHelpers.getField(service.get(), "mp");
    }

    String panelControl() {
        return ((Button) reader.findViewById(R.id.bPlayPause)).getText().toString();
    }

    int notificationButton(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Inflates the notification's RemoteViews, posted under id 1111, to read one button's
        // visibility.
        return shadowOf(manager).getNotification(1111).contentView.apply(app, null).findViewById(id).getVisibility();
    }

    static void advance(int ms) {
        // Moves the main looper's clock forward and runs every task due in that span, such as the
        // player's completion at CHAPTER_MS.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void broadcast(String action) {
        // The receiver runs on the main looper, so idle() must run before its effect can be
        // checked.
        app.sendBroadcast(new Intent(action));
        idle();
    }

    /** Ends the playing chapter and waits for the audio API's answer for the next one. */
    void finishChapter(ServiceController<SongService> service, String nextPath) throws InterruptedException {
        // A full chapter completes playback. The next source arrives from the server off the main
        // thread, so waitFor polls for its URL, and idle() then lets the player start.
        advance(CHAPTER_MS);
        waitFor(() -> (server.getBaseUrl() + nextPath).equals(IsiActivity.currentAudioFilePath));
        idle();
        assertTrue(player(service).isPlaying());
    }

    @Test
    public void playControlStreamsTheShownChapterAndFollowsProgress() throws Exception {
        ServiceController<SongService> service = playFrom(38, 1);

        // Book index 38 is Malachie. Its path uses the first code and MAL.
        assertEquals(server.getBaseUrl() + "audio/FRNTLSO2DA/MAL_1.mp3", IsiActivity.currentAudioFilePath);
        assertTrue(player(service).isPlaying());
        assertEquals("Malachie 1", IsiActivity.playingSong.getText().toString());
        assertEquals("Pause", panelControl());
        // Half of CHAPTER_MS is 30000 of 60000, which the panel shows as 50. The progress update
        // can come later, hence waitFor.
        advance(CHAPTER_MS / 2);
        ProgressBar progressBar = reader.findViewById(R.id.progressBar);
        waitFor(() -> progressBar.getProgress() == 50);
    }

    @Test
    public void panelAndNotificationPauseAndResume() throws Exception {
        ServiceController<SongService> service = playFrom(0, 1);

        reader.findViewById(R.id.bPlayPause).performClick();
        idle();
        assertFalse(player(service).isPlaying());
        // The panel reads Lire while paused and Pause while playing, and the notification swaps
        // which of its two buttons is visible.
        assertEquals("Lire", panelControl());
        assertEquals(View.VISIBLE, notificationButton(R.id.btnPlay));
        assertEquals(View.GONE, notificationButton(R.id.btnPause));

        broadcast(SongService.NOTIFY_PLAY);
        assertTrue(player(service).isPlaying());
        assertEquals("Pause", panelControl());
        assertEquals(View.VISIBLE, notificationButton(R.id.btnPause));

        broadcast(SongService.NOTIFY_PAUSE);
        assertFalse(player(service).isPlaying());
        reader.findViewById(R.id.bPlayPause).performClick();
        idle();
        assertTrue(player(service).isPlaying());
    }

    @Test
    public void notificationSeeksTenSecondsPerPressAfterRebuilds() throws Exception {
        ServiceController<SongService> service = playFrom(0, 1);
        // Moves playback to 20000 ms, which leaves room to seek 10000 back from the later
        // position.
        advance(20000);
        // each pause and play builds the notification again
        for (int i = 0; i < 3; i++) {
            broadcast(SongService.NOTIFY_PAUSE);
            broadcast(SongService.NOTIFY_PLAY);
        }
        broadcast(SongService.NOTIFY_PAUSE);
        // Three rebuilds of the notification must still leave exactly one receiver for
        // NOTIFY_NEXT, so that each broadcast seeks once.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(SongService.NOTIFY_NEXT)).size());
        int position = player(service).getCurrentPosition();

        broadcast(SongService.NOTIFY_NEXT);
        // While paused, NOTIFY_NEXT moves 10000 ms forward, and NOTIFY_PREVIOUS 10000 back to the
        // same position.
        assertEquals(position + 10000, player(service).getCurrentPosition());
        broadcast(SongService.NOTIFY_PREVIOUS);
        assertEquals(position, player(service).getCurrentPosition());
    }

    @Test
    public void finishedChapterPlaysTheNextOneAndTheReaderFollows() throws Exception {
        ServiceController<SongService> service = playFrom(0, 2);
        MediaPlayer first = player(service);

        // Genèse 2 is the sample's last chapter of Genèse, and the text holds no book 1 to 37
        finishChapter(service, "audio/FRNTLSO2DA/MAL_1.mp3");
        // After Genèse 2, the next book the text holds is Malachie. The reader moves to Malachie 1
        // with its three verses, and History records one entry.
        assertEquals("Malachie 1", IsiActivity.bGoto.getText().toString());
        assertEquals("Malachie 1", IsiActivity.playingSong.getText().toString());
        assertEquals(3, IsiActivity.lsSplit0.getAdapter().getCount());
        assertEquals(1, History.getInstance().getSize());
        // The first MediaPlayer is released, leaving it in END; a new one plays the next chapter.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // Malachie 1 leads to Matthieu, whose paths use the second code. Two more chapter changes
        // bring History to three entries.
        finishChapter(service, "audio/FRNTLSN2DA/MAT_1.mp3");
        finishChapter(service, "audio/FRNTLSN2DA/MAT_2.mp3");
        assertEquals("Matthieu 2", IsiActivity.bGoto.getText().toString());
        assertEquals(3, History.getInstance().getSize());
    }

    @Test
    public void chapterOnTheDevicePlaysFromIt() throws Exception {
        // An empty file in this folder of external storage, named after book, chapter and the
        // first code, counts as downloaded. The reader opened at Genèse 1 still shows the plain
        // download icon.
        File folder = new File(Environment.getExternalStorageDirectory(), "Louis Segond/Audio Files");
        folder.mkdirs();
        File file = new File(folder, "Genèse_2_FRNTLSO2DA.mp3");
        assertTrue(file.createNewFile());
        ServiceController<SongService> service = playFrom(0, 1);
        assertEquals(R.drawable.ic_cloud_download, shadowOf(IsiActivity.btnDownload.getBackground()).getCreatedFromResId());

        // When Genèse 1 ends, the service plays Genèse 2 from that file instead of from the
        // server, and the download icon switches to its off variant.
        advance(CHAPTER_MS);
        idle();
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(player(service)).getDataSource());
        assertTrue(player(service).isPlaying());
        assertEquals(R.drawable.ic_cloud_download_off, shadowOf(IsiActivity.btnDownload.getBackground()).getCreatedFromResId());
        assertEquals("Genèse 2", IsiActivity.bGoto.getText().toString());
    }

    @Test
    public void repeatPlaysTheSameChapterAgain() throws Exception {
        ServiceController<SongService> service = playFrom(0, 1);
        // With repeat ticked, the end of the chapter restarts the same MediaPlayer on chapter 1
        // instead of moving on.
        reader.findViewById(R.id.cRepeat).performClick();
        MediaPlayer player = player(service);

        advance(CHAPTER_MS);
        idle();
        assertSame(player, player(service));
        assertTrue(player.isPlaying());
        assertEquals(1, IsiActivity.chapter_1_audio);
    }

    @Test
    public void withoutNetworkPlaybackStopsWithAToast() throws Exception {
        ServiceController<SongService> service = playFrom(0, 1);
        // The network goes only after playback has started, so the failure appears when the
        // chapter ends and the next one cannot be fetched.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        advance(CHAPTER_MS);
        idle();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertFalse(player(service).isPlaying());
        assertEquals("Lire", panelControl());
    }

    @Test
    public void notificationDeleteStopsTheServiceAndThePlayer() throws Exception {
        ServiceController<SongService> service = playFrom(0, 1);
        MediaPlayer player = player(service);

        // NOTIFY_DELETE asks for the service to stop. Robolectric only records that stop, so
        // destroy() is called to run onDestroy, which releases the player and clears mp.
        broadcast(SongService.NOTIFY_DELETE);
        assertEquals(SongService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertNull(player(service));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals("Lire", panelControl());
    }
}
