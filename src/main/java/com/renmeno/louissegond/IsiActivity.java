/*
 * Shows one chapter of S.activeVersion as a verse list, with a toolbar that toggles the left
 * drawer and a player panel for the chapter's recording. Both onCreate and onNewIntent go through
 * display, which reads the book id and chapter extras that createIntent callers attach. The
 * current book, chapter and view references are static, so NotificationBroadcast can refresh the
 * play button through changeUI. The play button either toggles a running player through
 * NotificationBroadcast, or records the shown chapter, asks SongService for its audio path, and
 * starts SongService once a path arrives.
 */
package com.renmeno.louissegond;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.renmeno.louissegond.ac.DataBaseHelper;
import com.renmeno.louissegond.ac.Utility;
import com.renmeno.louissegond.ac.base.BaseLeftDrawerActivity;
import com.renmeno.louissegond.audio.NotificationBroadcast;
import com.renmeno.louissegond.audio.PlayerConstants;
import com.renmeno.louissegond.audio.SongService;
import com.renmeno.louissegond.dbt4.VolleyTaskCompleteListener;
import com.renmeno.louissegond.widget.LeftDrawer;
import com.renmeno.louissegond.widget.VersesView;

import org.json.JSONException;

import yuku.afw.V;
import yuku.alkitab.model.Book;
import yuku.alkitab.model.Version;

/** The reader: a chapter's verses, the left drawer and the audio player panel. */
public class IsiActivity extends BaseLeftDrawerActivity {
    /**
     * Extra keys for display: the id matches Book.bookId, and the chapter is 1-based.
     */
    public static final String EXTRA_bookId = "bookId";
    public static final String EXTRA_chapter_1 = "chapter_1";

    /**
     * Static, so the shown place outlives the activity instance and is what display falls back to
     * when an intent names no book.
     */
    public static Book activeBook;
    public static int chapter_1 = 1;
    /** The book and chapter whose recording plays */
    public static Book activeBook_audio;
    /**
     * Holds the chapter captured at play time, which stays fixed while the reader moves on.
     */
    public static int chapter_1_audio;
    /**
     * Set only when the API answer yields a non-empty path, and always before SongService is
     * started.
     */
    public static String currentAudioFilePath;

    /**
     * Reassigned in each onCreate, so static callers such as changeUI reach the views of the
     * latest reader.
     */
    public static VersesView lsSplit0;
    public static TextView bGoto;
    public static TextView playingSong;
    public static View btnDownload;
    public static View linearLayoutPlayingSong;
    static Button bPlayPause;
    static ProgressBar progressBar;

    LeftDrawer leftDrawer;
    DataBaseHelper dBHelper;

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing reader to the front and delivers the intent to
     * onNewIntent, so drawer and grid navigation does not stack readers. App.context must already
     * be set.
     */
    public static Intent createIntent() {
        return new Intent(App.context, IsiActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_isi);
        Toolbar toolbar = V.get(this, R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // leftDrawer is assigned a few lines below, which still happens before any tap can
                // reach this listener.
                leftDrawer.toggleDrawer();
            }
        });
        leftDrawer = V.get(this, R.id.left_drawer);
        // Must run before any drawer toggle or Back press, since closeDrawer reads the
        // DrawerLayout that is stored here.
        leftDrawer.configure(this, V.get(this, R.id.drawerLayout));

        lsSplit0 = V.get(this, R.id.lsSplit0);
        bGoto = V.get(this, R.id.bGoto);
        linearLayoutPlayingSong = V.get(this, R.id.linearLayoutPlayingSong);
        playingSong = V.get(this, R.id.playingSong);
        btnDownload = V.get(this, R.id.btnDownload);
        progressBar = V.get(this, R.id.progressBar);
        bPlayPause = V.get(this, R.id.bPlayPause);
        bPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bPlayPause_click();
            }
        });
        CheckBox cRepeat = V.get(this, R.id.cRepeat);
        // Starts from the shared flag, so a recreated reader shows the repeat setting the player
        // already uses.
        cRepeat.setChecked(PlayerConstants.SONG_REPEAT);
        cRepeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PlayerConstants.SONG_REPEAT = isChecked;
            }
        });
        PlayerConstants.PROGRESSBAR_HANDLER = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // msg.obj is Integer[]{position, duration, percent}, so index 2 is the percentage
                // the bar shows.
                progressBar.setProgress(((Integer[]) msg.obj)[2]);
                return true;
            }
        });
        // Runs after bPlayPause is bound, because changeUI reads that static field. SONG_PAUSED
        // starts true, so a fresh start shows "play".
        changeUI();
        dBHelper = new DataBaseHelper(this);
        if (activeBook == null) {
            // On the first start no book is chosen yet, so the text's lowest-id book opens at
            // chapter_1, which defaults to 1.
            activeBook = S.activeVersion.getConsecutiveBooks().get(0);
        }
        display(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With SINGLE_TOP the existing reader gets the new intent here, and without this call the
        // shown chapter would not change.
        display(intent);
    }

    /** Shows the book and chapter that the intent asks for, else the active ones. */
    void display(Intent intent) {
        // An intent without a book id yields -1, and getBook returns null for it, so the current
        // book and chapter stay. The splash intent is one such case.
        Book book = S.activeVersion.getBook(intent.getIntExtra(EXTRA_bookId, -1));
        if (book != null) {
            activeBook = book;
            // Defaults to chapter 1 when only a book is given.
            chapter_1 = intent.getIntExtra(EXTRA_chapter_1, 1);
        }
        loadChapterToVersesView(lsSplit0, S.activeVersion, activeBook, chapter_1, chapter_1, true);
        bGoto.setText(activeBook.reference(chapter_1));
    }

    /** Pauses or resumes the playing recording; else asks the audio API for the shown chapter's and plays it. */
    void bPlayPause_click() {
        // A non-null handler means a player is running. NotificationBroadcast clears it when the
        // notification is deleted. The call passes SONG_PAUSED as "play", so a paused player
        // resumes and a playing one pauses.
        if (PlayerConstants.PLAY_PAUSE_HANDLER != null) {
            NotificationBroadcast.playPause(this, PlayerConstants.SONG_PAUSED);
            return;
        }
        // Captured now, so that the label and the recording stay with the chapter that was shown
        // when play was tapped, even if the reader moves on before the answer arrives.
        activeBook_audio = activeBook;
        chapter_1_audio = chapter_1;
        SongService.requestAudioPath(this, dBHelper, new VolleyTaskCompleteListener() {
            @Override
            public void onTaskCompleted(int taskCode, String response) {
                try {
                    String aPath = SongService.getAudioPath(response);
                    // An empty path leaves the panel unchanged and starts nothing.
                    if (aPath.length() > 0) {
                        currentAudioFilePath = aPath;
                        playingSong.setText(activeBook_audio.reference(chapter_1_audio));
                        startService(new Intent(IsiActivity.this, SongService.class));
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged, and the player stays off.
                    Utility.printLog("=== audio path: " + e);
                }
            }

            @Override
            public void onTaskError(VolleyError error) {
                Utility.printLog("=== audio path: " + error);
            }
        });
    }

    /** Shows on the play/pause control whether the recording is paused. */
    public static void changeUI() {
        // The label names the action a tap will take, so a paused player shows "play".
        bPlayPause.setText(PlayerConstants.SONG_PAUSED ? R.string.play : R.string.pause);
    }

    public static void changeButton() {
        changeUI();
    }

    /** @return false when the book has no such chapter */
    public static boolean loadChapterToVersesView(VersesView versesView, Version version, Book book, int chapter_1, int lastChapter, boolean instantJump) {
        // loadChapterText returns null outside 1..chapter_count. For a book of 3 chapters, chapter
        // 4 gives null and this method returns false with the list unchanged.
        String[] verses = version.loadChapterText(book, chapter_1);
        if (verses == null) {
            return false;
        }
        versesView.setVerses(verses);
        return true;
    }

    @Override
    protected LeftDrawer getLeftDrawer() {
        // Feeds BaseLeftDrawerActivity, which closes this drawer on Back before leaving the
        // screen.
        return leftDrawer;
    }
}
