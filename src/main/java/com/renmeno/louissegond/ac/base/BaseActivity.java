package com.renmeno.louissegond.ac.base;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    /** Leaves the screen, back to the one that opened it. */
    protected void navigateUp() {
        finish();
    }
}
