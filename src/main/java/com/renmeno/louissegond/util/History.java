/*
 * Offers one shared instance, which reads the entry count from the private "History" preferences.
 * It gives 0 when no count is stored.
 */
package com.renmeno.louissegond.util;

import android.content.Context;

import yuku.afw.App;

public class History {
    private static final History instance = new History();

    public static History getInstance() {
        return instance;
    }

    /** The number of entries that SongService.display stores */
    public int getSize() {
        return App.context.getSharedPreferences("History", Context.MODE_PRIVATE).getInt("history_count", 0);
    }
}
