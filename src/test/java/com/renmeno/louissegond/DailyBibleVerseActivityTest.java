/*
 * Builds DailyBibleVerseActivity in setUp from the intent that createIntent returns, and keeps its
 * DrawerLayout and left drawer for the tests. Drawer checks use TestUtil.click and
 * clickNavigation, which draw frames after the click so the drawer's slide has finished before
 * isDrawerOpen is read. Navigation checks use next() to confirm which activity a tap started and
 * to build it. The grid test walks from book to chapter into the reader, then reads the reader's
 * static views.
 */
package com.renmeno.louissegond;

import static com.renmeno.louissegond.TestUtil.click;
import static com.renmeno.louissegond.TestUtil.clickNavigation;
import static com.renmeno.louissegond.TestUtil.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.renmeno.louissegond.ac.ContactUsActivity;
import com.renmeno.louissegond.ac.DailyBibleVerseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Daily Bible Verse, opened as the left drawer opens it: its drawer and the book/chapter grid. */
@RunWith(RobolectricTestRunner.class)
public class DailyBibleVerseActivityTest {
    DailyBibleVerseActivity activity;
    /**
     * Looked up once per test. The drawer panel's first child is a header text, and the entries
     * follow it.
     */
    DrawerLayout drawerLayout;
    ViewGroup drawer;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(DailyBibleVerseActivity.class, DailyBibleVerseActivity.createIntent()).setup().get();
        drawerLayout = activity.findViewById(R.id.drawerLayout);
        drawer = activity.findViewById(R.id.left_drawer);
    }

    @Test
    public void opensWithTitleMenuIconAndDrawerDescription() {
        assertEquals("Daily Bible Verse", activity.getTitle().toString());
        // The drawer's header shows the same title as the screen.
        assertEquals("Daily Bible Verse", ((TextView) drawer.getChildAt(0)).getText().toString());
        assertEquals(R.drawable.ic_menu_white_24dp, shadowOf(activity.<Toolbar>findViewById(R.id.toolbar).getNavigationIcon()).getCreatedFromResId());
    }

    @Test
    public void homeButtonTogglesDrawerAndRestartClosesIt() {
        clickNavigation(activity.findViewById(R.id.toolbar));
        assertTrue(drawerLayout.isDrawerOpen(drawer));
        clickNavigation(activity.findViewById(R.id.toolbar));
        assertFalse(drawerLayout.isDrawerOpen(drawer));

        clickNavigation(activity.findViewById(R.id.toolbar));
        // The drawer's last child is the restart entry, and choosing it closes the drawer.
        click(drawer.getChildAt(drawer.getChildCount() - 1));
        assertFalse(drawerLayout.isDrawerOpen(drawer));
    }

    @Test
    public void backLeavesTheScreen() {
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerEntriesReachReaderAndContactUs() {
        // Child 1 opens the reader and child 3 opens Contact Us. next() fails the test if any
        // other activity was started.
        click(drawer.getChildAt(1));
        next(activity, IsiActivity.class);
        click(drawer.getChildAt(3));
        next(activity, ContactUsActivity.class);
    }

    @Test
    public void gridOpensTheReaderAtTheTappedBookAndChapter() {
        // The fragment container's first child is the book grid. The text used here holds three
        // books, with Genèse first.
        GridView grid = (GridView) ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildAt(0);
        assertEquals("Genèse", grid.getAdapter().getItem(0));
        assertEquals(3, grid.getCount());

        // Position 2 picks the third book, Matthieu. The grid then lists its two chapters, and
        // position 1 picks chapter 2.
        grid.performItemClick(null, 2, 2);
        assertEquals(2, grid.getCount());
        assertEquals("2", grid.getAdapter().getItem(1));
        grid.performItemClick(null, 1, 1);

        next(activity, IsiActivity.class);
        // The reader keeps its goto button and verse list in static fields, so they are read here
        // without a handle on the new activity. Each verse item starts with its number followed by
        // two spaces.
        assertEquals("Matthieu 2", IsiActivity.bGoto.getText().toString());
        assertEquals("1  Jésus étant né à Bethléhem en Judée, au temps du roi Hérode, voici des mages d'Orient arrivèrent à Jérusalem,",
                IsiActivity.lsSplit0.getAdapter().getItem(0));
    }
}
