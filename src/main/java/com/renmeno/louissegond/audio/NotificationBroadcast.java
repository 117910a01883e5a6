/*
 * Turns media-button presses and the notification's player actions into messages for the player
 * handlers held in PlayerConstants. Play and pause go to PLAY_PAUSE_HANDLER as a string. Next and
 * previous seek by ten seconds through SONG_CHANGE_HANDLER. Delete stops SongService and resets
 * the shared state so the reader's button shows play.
 */
package com.renmeno.louissegond.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.renmeno.louissegond.IsiActivity;
import com.renmeno.louissegond.R;

/** The notification's player buttons and the media buttons. */
public class NotificationBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only the key-down event acts, so one press toggles once rather than twice. It passes
            // SONG_PAUSED as "play", so a paused player resumes.
            if (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                playPause(context, PlayerConstants.SONG_PAUSED);
            }
        } else if (SongService.NOTIFY_PLAY.equals(action)) {
            playPause(context, true);
        } else if (SongService.NOTIFY_PAUSE.equals(action)) {
            playPause(context, false);
        } else if (SongService.NOTIFY_NEXT.equals(action)) {
            // Next and previous seek within the recording by 10 seconds forward or back, rather
            // than changing chapter.
            seek(10);
        } else if (SongService.NOTIFY_PREVIOUS.equals(action)) {
            seek(-10);
        } else if (SongService.NOTIFY_DELETE.equals(action)) {
            context.stopService(new Intent(context, SongService.class));
            // Clearing the handler turns later playPause calls into no-ops, and makes the reader's
            // next play tap fetch the audio path anew.
            PlayerConstants.PLAY_PAUSE_HANDLER = null;
            PlayerConstants.SONG_PAUSED = true;
            // SONG_PAUSED is set first, so the refreshed button reads "play".
            IsiActivity.changeUI();
        }
    }

    /** Asks the playing service to start (play) or pause; nothing once the service is closed. */
    public static void playPause(Context context, boolean play) {
        if (PlayerConstants.PLAY_PAUSE_HANDLER == null) {
            return;
        }
        String message = context.getString(play ? R.string.play : R.string.pause);
        // The resource string travels as msg.obj with what 0.
        PlayerConstants.PLAY_PAUSE_HANDLER.sendMessage(PlayerConstants.PLAY_PAUSE_HANDLER.obtainMessage(0, message));
    }

    private static void seek(int seconds) {
        // The step goes through the shared field and must be set before the handler is pinged.
        PlayerConstants.SONG_NUMBER = seconds;
        PlayerConstants.SONG_CHANGE_HANDLER.sendEmptyMessage(0);
    }

    public String getClassName() {
        return NotificationBroadcast.class.getName();
    }
}
