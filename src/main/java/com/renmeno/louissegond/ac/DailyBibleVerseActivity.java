/*
 * Hosts a grid fragment under a left navigation drawer, with "Daily Bible Verse" as the screen
 * title. onCreate configures the drawer against the DrawerLayout, sets the toolbar's home button
 * as the drawer toggle, and puts a new GotoGridFragment into the fragment container. getLeftDrawer
 * returns the same drawer to the base class.
 */
package com.renmeno.louissegond.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.renmeno.louissegond.App;
import com.renmeno.louissegond.R;
import com.renmeno.louissegond.ac.base.BaseLeftDrawerActivity;
import com.renmeno.louissegond.fr.GotoGridFragment;
import com.renmeno.louissegond.widget.LeftDrawer;

import yuku.afw.V;

public class DailyBibleVerseActivity extends BaseLeftDrawerActivity implements LeftDrawer.DailyBibleVerse.Listener {

    public static final String TAG = "DailyBibleVerseActivity";
    DrawerLayout drawerLayout;
    LeftDrawer.DailyBibleVerse leftDrawer;
    private ActionBar actionBar;
    float density;

    public static Intent createIntent() {
        return new Intent(App.context, DailyBibleVerseActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_bible_verse);
        density = getResources().getDisplayMetrics().density;
        drawerLayout = V.get(this, R.id.drawerLayout);
        leftDrawer = V.get(this, R.id.left_drawer);
        leftDrawer.configure(this, drawerLayout);
        leftDrawer.getHandle().setDescription("Daily Bible Verse");
        setTitle("Daily Bible Verse");
        {
            Toolbar toolbar = V.get(this, R.id.toolbar);
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The home button shows a menu icon instead of a back arrow, because
            // onOptionsItemSelected treats it as the drawer toggle.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
        }

        // A new fragment is created on every onCreate, and replace removes whatever fragment the
        // container already holds.
        GotoGridFragment fragment = new GotoGridFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        ft.commit();
    }

    /**
     * The drawer's restart action only closes the drawer on this screen.
     */
    @Override
    public void bRestart_click() {
        leftDrawer.closeDrawer();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle does not consume the event; the base class result is returned for every item,
        // including home.
        if (item.getItemId() == android.R.id.home) {
            leftDrawer.toggleDrawer();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected LeftDrawer getLeftDrawer() {
        return leftDrawer;
    }

}
