/*
 * Shows the privacy policy layout under a toolbar whose back arrow calls navigateUp, which
 * finishes this screen and returns to the one that opened it.
 */
package com.renmeno.louissegond.ac;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.renmeno.louissegond.R;
import com.renmeno.louissegond.ac.base.BaseActivity;

import yuku.afw.V;

public class PrivacyPolicyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        Toolbar toolbar = V.get(this, R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateUp();
            }
        });
    }
}
