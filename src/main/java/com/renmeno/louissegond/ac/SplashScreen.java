/*
 * Shows the launcher icon as the whole screen, then after DELAY_MS opens the reader on the main
 * looper and finishes itself.
 */
package com.renmeno.louissegond.ac;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.renmeno.louissegond.IsiActivity;
import com.renmeno.louissegond.R;

public class SplashScreen extends AppCompatActivity {
    /**
     * 1500 ms. It is public so a test can advance the clock by exactly this amount.
     */
    public static final long DELAY_MS = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.ic_launcher);
        setContentView(logo);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashScreen.this, IsiActivity.class));
                // Finishing keeps the splash out of the back stack, so Back from the reader does
                // not return to it.
                finish();
            }
        }, DELAY_MS);
    }
}
