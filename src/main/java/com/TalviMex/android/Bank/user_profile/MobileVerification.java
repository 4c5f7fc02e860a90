/*
 * Shows the mobile verification screen from its layout, with no listeners or state.
 */
package com.TalviMex.android.Bank.user_profile;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.Bank.R;

public class MobileVerification extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verification);
    }
}
