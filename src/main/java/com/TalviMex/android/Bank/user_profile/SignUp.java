/*
 * Shows the sign-up screen and, on a button click, opens the mobile verification screen.
 */
package com.TalviMex.android.Bank.user_profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.Bank.R;

public class SignUp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
    }

    /**
     * Each call starts a new MobileVerification activity above this one; the clicked view is not
     * read.
     */
    public void btnClick(View view) {
        Intent intent = new Intent(this, MobileVerification.class);
        startActivity(intent);
    }
}
