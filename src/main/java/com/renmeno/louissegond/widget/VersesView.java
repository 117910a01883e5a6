/*
 * Lists one chapter's verses, one line each and numbered from 1, and can scroll to a given verse.
 */
package com.renmeno.louissegond.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** The verses of one chapter, a line each. */
public class VersesView extends ListView {
    public VersesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVerses(String[] verses) {
        String[] lines = new String[verses.length];
        for (int i = 0; i < verses.length; i++) {
            // Prefixes the 1-based number and two spaces, so index 0 becomes "1  " plus the first
            // verse.
            lines[i] = (i + 1) + "  " + verses[i];
        }
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, lines));
    }

    /** @param verse_1 1-based */
    public void scrollToVerse(int verse_1) {
        // Verse 1 is list position 0.
        setSelection(verse_1 - 1);
    }
}
