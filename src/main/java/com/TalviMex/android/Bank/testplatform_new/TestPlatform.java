/*
 * Runs a test in a single full-screen activity. It styles the toolbar and puts the test fragment
 * into the container. The back key is handed to the fragment, and the activity never finishes
 * itself on back.
 */
package com.TalviMex.android.Bank.testplatform_new;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.analytics.TestViewFragment;

/**
 * Hosts TestViewFragment and passes it this activity's intent extras, such as test_id,
 * languageFlag and ttakenId, as arguments.
 */
public class TestPlatform extends AppCompatActivity {

	TestViewFragment testFrag;
	FrameLayout frame;
	int testMode = 1;
	Toolbar actionbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_platform);
		actionbar = findViewById(R.id.test_actionbar);
		setSupportActionBar(actionbar);
		testFrag = new TestViewFragment();
		// The extras set in TestInfo.startTest are forwarded unchanged, so the fragment reads the
		// same keys.
		testFrag.setArguments(getIntent().getExtras());
		actionbar.setTitleTextColor(ContextCompat.getColor(this,R.color.title_color));
		frame = findViewById(R.id.test_container);
		// The tag "TestView" lets the fragment be found later through the fragment manager.
		getSupportFragmentManager().beginTransaction().replace(R.id.test_container, testFrag, "TestView").commit();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		// While testMode is 1 the fragment handles back. Otherwise the press does nothing, since
		// super is not called.
		if (testMode == 1) {
			testFrag.backButtonPressed();
		}
	}

	public void toggleScribblePad() {
	}
}
