package com.renmeno.louissegond.audio;

import android.os.Handler;

public class PlayerConstants {
    public static boolean SONG_PAUSED = true;
    /** When set, a finished chapter plays again */
    public static boolean SONG_REPEAT = false;
    /** The seek step in seconds for SONG_CHANGE_HANDLER; negative seeks back */
    public static int SONG_NUMBER = 0;
    /** Gets Integer[]{position, duration, percent} while playing */
    public static Handler PROGRESSBAR_HANDLER;
    public static Handler SONG_CHANGE_HANDLER;
    /** Gets the play or pause string as msg.obj */
    public static Handler PLAY_PAUSE_HANDLER;
}
