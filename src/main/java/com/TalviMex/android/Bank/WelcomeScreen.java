/*
 * Greets the signed-in user by the first word of the stored name_of_user and closes when Get
 * started is pressed; back is ignored, so that button is the only way out.
 */
package com.TalviMex.android.Bank;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

public class WelcomeScreen extends AppCompatActivity {

	TextView welcome_txt;
	Button get_started;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_screen_layout);

		CommonUtilities.getClassName(WelcomeScreen.this);

		welcome_txt = findViewById(R.id.welcome_txt);

		String name;

		// An empty stored name gives the text "Welcome " with nothing after it.
		if(SharedPrefManager.getPrefVal(WelcomeScreen.this, "name_of_user").length()>0){

			name = SharedPrefManager.getPrefVal(WelcomeScreen.this, "name_of_user");
		}
		else{

			name = "";
		}

		try{
			int index = name.indexOf(" ");
			// "Ana Maria" becomes "Ana"; a name that starts with a space (index 0) or has no space
			// is kept whole.
			if(index>0){

				name = name.substring(0, index);
			}
		}catch (Exception e){

		}
		welcome_txt.setText("Welcome " + name);

		get_started = findViewById(R.id.get_started);

		get_started.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {

	}
}
