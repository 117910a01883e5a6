/*
 * Builds the app's drawer as a white vertical list of buttons, each of which starts a prepared
 * intent. configure must be called with the hosting activity and its DrawerLayout before any tap,
 * closeDrawer or toggleDrawer, since all of them use those fields. A tap closes the drawer, then
 * starts the target unless the host already is that activity. DailyBibleVerse adds a description
 * line on top and a restart button at the bottom, which calls back to the host through Listener
 * and can be updated through Handle.
 */
package com.renmeno.louissegond.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.renmeno.louissegond.IsiActivity;
import com.renmeno.louissegond.R;
import com.renmeno.louissegond.ac.ContactUsActivity;
import com.renmeno.louissegond.ac.DailyBibleVerseActivity;

/** The app's navigation drawer: the reader, Daily Bible Verse and Contact Us. */
public class LeftDrawer extends LinearLayout {
    Activity activity;
    DrawerLayout drawerLayout;

    /**
     * The entries are added in this order, so child 0 opens the reader, child 1 opens Daily Bible
     * Verse and child 2 opens Contact Us. The intents are built when the view is inflated, so
     * App.context must be set by then.
     */
    public LeftDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        addEntry(R.string.menuReader, IsiActivity.createIntent());
        addEntry(R.string.menuDailyBibleVerse, DailyBibleVerseActivity.createIntent());
        addEntry(R.string.menuConatactUs, ContactUsActivity.createIntent());
    }

    private void addEntry(int label, final Intent intent) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first means the drawer never stays open, whether or not a new screen
                // starts.
                closeDrawer();
                // Tapping the reader entry inside IsiActivity only closes the drawer, because the
                // class names match.
                if (!activity.getClass().getName().equals(intent.getComponent().getClassName())) {
                    activity.startActivity(intent);
                }
            }
        });
        addView(button);
    }

    public void configure(Activity activity, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
    }

    /** @return whether the drawer was open */
    public boolean closeDrawer() {
        // Reports false without touching the layout, and toggleDrawer and Back use that to decide
        // their next step.
        if (!drawerLayout.isDrawerOpen(this)) {
            return false;
        }
        drawerLayout.closeDrawer(this);
        return true;
    }

    public void toggleDrawer() {
        // An open drawer closes, and a closed one opens.
        if (!closeDrawer()) {
            drawerLayout.openDrawer(this);
        }
    }

    public static class DailyBibleVerse extends LeftDrawer {
        public interface Listener {
            void bRestart_click();
        }

        /**
         * As an inner class, Handle writes to its own drawer's tDescription.
         */
        public class Handle {
            public void setDescription(CharSequence description) {
                tDescription.setText(description);
            }
        }

        final TextView tDescription;
        final Handle handle = new Handle();

        public DailyBibleVerse(Context context, AttributeSet attrs) {
            super(context, attrs);
            tDescription = new TextView(context);
            // Index 0 puts the description above the entries and shifts them down by one, so here
            // the reader entry is child 1.
            addView(tDescription, 0);
            Button bRestart = new Button(context);
            bRestart.setText(R.string.restart);
            bRestart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Listener) activity).bRestart_click();
                }
            });
            // The restart button is appended after the entries. Its click casts the host to
            // Listener, so the host must implement it.
            addView(bRestart);
        }

        public Handle getHandle() {
            return handle;
        }
    }
}
