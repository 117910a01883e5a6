package com.renmeno.louissegond;

import yuku.alkitab.model.Version;

public class S {
    /** The Bible text in use: the sample of the 1910 text in res/raw */
    public static Version activeVersion = new Version(App.context.getResources().openRawResource(R.raw.lsg1910));
}
