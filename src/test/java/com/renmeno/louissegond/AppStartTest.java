/*
 * Runs one Robolectric walk through the app: the splash, the reader and its player, the drawer,
 * Daily Bible Verse, back to the reader, and Contact Us. The AudioApiServer, the config file
 * property, the media info and the reset of the reader's static state are all set before the first
 * activity starts. The walk then checks the state of each screen it reaches.
 */
package com.renmeno.louissegond;

import static com.renmeno.louissegond.TestUtil.click;
import static com.renmeno.louissegond.TestUtil.clickNavigation;
import static com.renmeno.louissegond.TestUtil.idle;
import static com.renmeno.louissegond.TestUtil.next;
import static com.renmeno.louissegond.TestUtil.play;
import static com.renmeno.louissegond.TestUtil.screenshot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import com.renmeno.louissegond.ac.ContactUsActivity;
import com.renmeno.louissegond.ac.DailyBibleVerseActivity;
import com.renmeno.louissegond.ac.SplashScreen;
import com.renmeno.louissegond.dbt4.Constant;

import java.time.Duration;

import dbtserver.AudioApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The app's start, as the README runs it: the replacement audio API server and the sample Remote
 * Config values stand in for the outside services, and a screenshot of each screen goes to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Test
    public void splashOpensReaderWhoseDrawerReachesEachScreen() throws Exception {
        AudioApiServer server = new AudioApiServer("FRNTLSO2DA", "FRNTLSN2DA");
        // Points the audio API base URL at the local AudioApiServer.
        Constant.DBT_4_BASE_URL = server.getBaseUrl();
        System.setProperty("remoteconfig.file", "stubs/remote_config.properties");
        // Every data source reports a 60000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Static fields survive between tests in one JVM, so this reset makes onCreate open the
        // text's first book at chapter 1.
        IsiActivity.activeBook = null;
        IsiActivity.chapter_1 = 1;

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        screenshot(splash, "1-splash");
        // Advances the main looper clock by the splash delay, so the posted runnable starts the
        // reader and finishes the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreen.DELAY_MS));
        assertTrue(splash.isFinishing());
        IsiActivity reader = next(splash, IsiActivity.class);
        // The splash intent has no book id, so display keeps the first book. Its reference,
        // shortName plus " 1", gives "Genèse 1".
        assertEquals("Genèse 1", IsiActivity.bGoto.getText().toString());
        assertEquals(5, IsiActivity.lsSplit0.getAdapter().getCount());
        assertEquals("1  Au commencement, Dieu créa les cieux et la terre.", IsiActivity.lsSplit0.getAdapter().getItem(0));

        // the player panel plays the chapter from the replacement server
        play(reader);
        // playingSong is set only after the server answers with a non-empty path, and it shows the
        // book and chapter captured at the tap.
        assertEquals("Genèse 1", IsiActivity.playingSong.getText().toString());
        screenshot(reader, "2-reader");

        DrawerLayout drawerLayout = reader.findViewById(R.id.drawerLayout);
        clickNavigation(reader.findViewById(R.id.toolbar));
        assertTrue(drawerLayout.isDrawerOpen(reader.findViewById(R.id.left_drawer)));
        screenshot(reader, "3-drawer");
        ViewGroup drawer = reader.findViewById(R.id.left_drawer);
        // In the reader's drawer, child 1 is the Daily Bible Verse entry, and tapping it must also
        // close the drawer.
        click(drawer.getChildAt(1));
        assertFalse(drawerLayout.isDrawerOpen(drawer));
        DailyBibleVerseActivity daily = next(reader, DailyBibleVerseActivity.class);
        screenshot(daily, "4-daily-bible-verse");
        // The test expects child 1 of this screen's drawer to open the reader.
        click(((ViewGroup) daily.findViewById(R.id.left_drawer)).getChildAt(1));
        next(daily, IsiActivity.class);

        click(drawer.getChildAt(2));
        ContactUsActivity contact = next(reader, ContactUsActivity.class);
        idle();
        screenshot(contact, "5-contact-us");
        server.stop();
    }
}
