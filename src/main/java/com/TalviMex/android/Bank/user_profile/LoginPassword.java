/*
 * Shows the password login screen and, on a button click, opens the sign-up screen.
 */
package com.TalviMex.android.Bank.user_profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.Bank.R;

public class LoginPassword extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_password);
    }

    /**
     * Each call starts a new SignUp activity above this one; the clicked view is not read.
     */
    public void btnClick(View view) {
        Intent intent = new Intent(this, SignUp.class);
        startActivity(intent);
    }
}
