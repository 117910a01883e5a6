package com.renmeno.louissegond.ac.base;

import com.renmeno.louissegond.widget.LeftDrawer;

public abstract class BaseLeftDrawerActivity extends BaseActivity {
    protected abstract LeftDrawer getLeftDrawer();

    /** Back closes an open drawer before it leaves the screen. */
    @Override
    public void onBackPressed() {
        if (!getLeftDrawer().closeDrawer()) {
            super.onBackPressed();
        }
    }
}
