/*
 * Entry activity that sets no content view: on creation it reads the stored token preference and
 * hands it to OnBoardingManager to open the next screen.
 */
package com.symeren.android.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.symeren.android.R;
import com.symeren.android.util.ToastUtils;

public final class SplashActivity extends AppCompatActivity {

    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        token = ToastUtils.getStringPref(this, R.string.token_key);
        // Runs after super.onCreate, so the activity is initialised before navigating.
        OnBoardingManager.INSTANCE.openNextScreen(this, token);
    }
}
