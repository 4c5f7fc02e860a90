/*
 * Hosts a running test: TestViewFragment fills the container and receives this activity's intent
 * extras as its arguments, while a scribble pad sits in a left-side drawer. A press on the
 * container or on the drawer layout opens or closes the pad through toggleScribblePad, and the
 * drawer stays locked open until it is closed. Back first closes an open pad; otherwise, while
 * testMode is 1, it goes to the fragment's backButtonPressed instead of the default back handling.
 */
package com.TalviMex.android.Bank.testplatform;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.analytics.TestViewFragment;

public class TestPlatform extends AppCompatActivity {

	Toolbar actionbar;

	DrawerLayout mDrawerLayout;
	ScribblePad roughPad;

	TestViewFragment testFrag;
	FrameLayout frame;
	
	/**
	 * Starts at 1 and is not changed here, so back presses normally go to the fragment.
	 */
	int testMode = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_platform);
		mDrawerLayout = findViewById(R.id.test_platform_drawer_layout);
		actionbar = findViewById(R.id.test_actionbar);
		setSupportActionBar(actionbar);
		roughPad = (ScribblePad) getSupportFragmentManager().findFragmentById(R.id.scribble_pad_drawer);
		testFrag = new TestViewFragment();
		testFrag.setArguments(getIntent().getExtras());
		actionbar.setTitleTextColor(ContextCompat.getColor(TestPlatform.this, R.color.title_color));
		// The fragment is added under the tag "TestView", so it can be looked up later by that
		// tag.
		getSupportFragmentManager().beginTransaction().replace(R.id.test_container, testFrag, "TestView").commit();
		frame = findViewById(R.id.test_container);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {
				

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				

			}

			@Override
			public void onDrawerOpened(View drawerView) {
				// Locking the drawer while it is open stops a swipe from closing it, so it closes
				// only through toggleScribblePad or back.
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}
		});
		// onTouch runs for every motion event, not only taps, so only the press toggles the pad.
		// Returning false leaves the event for the views underneath.
		frame.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
					toggleScribblePad();
				}
				return false;
			}
		});
		// The drawer layout gets the same press-to-toggle handling as the container, so a press on
		// the pad side also toggles it.
		mDrawerLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
					toggleScribblePad();
				}
				return false;
			}
		});

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	/**
	 * Opens the left drawer when it is closed and closes it otherwise.
	 */
	public void toggleScribblePad() {
		if (!mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			mDrawerLayout.openDrawer(Gravity.LEFT);
		}else {
			mDrawerLayout.closeDrawer(Gravity.LEFT);		
		}
	}

	@Override
	public void onBackPressed() {
		if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			// The drawer is unlocked first because it was locked open in onDrawerOpened.
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			mDrawerLayout.closeDrawer(Gravity.LEFT);
			return;
		}
		// super.onBackPressed is never called, so back alone doesn't close this screen.
		if (testMode == 1) {
			testFrag.backButtonPressed();
		}
	}
}
