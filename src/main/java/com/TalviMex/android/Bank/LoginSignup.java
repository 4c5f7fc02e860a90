/*
 * Hosts the login and sign-up screens as two fragment pages in a pager, with login at index 0 and
 * the first sign-up step at index 1. The page-change listener records the current index in pos,
 * and onBackPressed reads it: back steps from sign-up to login, then through Login's panels, and
 * only then leaves the activity. onPostCreate reads the launching intent's extras to clear
 * notifications and show a one-button message dialog. onActivityResult forwards Twitter sign-in
 * results to Login fragments.
 */
package com.TalviMex.android.Bank;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.Bank.adapters.SignupPagerAdapter;
import com.TalviMex.android.Bank.customviews.NonSwipeableViewPager;
import com.TalviMex.android.Bank.fcm.FCMMessageHandler;
import com.TalviMex.android.Bank.fragments.Login;
import com.TalviMex.android.Bank.fragments.SignUpStep1;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import java.util.ArrayList;
import java.util.List;

public class LoginSignup extends FragmentActivity{

	/*********************************************************************************************************************
	 * ************************************************Global Variables**************************************************
	 * *******************************************************************************************************************
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Public so other classes can switch pages directly.
	 */
	public NonSwipeableViewPager login_signup_pager;
	/**
	 * Index of the last selected page. It starts at 0 and changes only through onPageSelected, so
	 * it stays 0 until the user moves to the sign-up page.
	 */
	private int pos;
	AlertDialog alertDialog;

	/**
	 * Set from the "app_in_bg" extra in onPostCreate. It stays false when the intent has no
	 * extras.
	 */
	boolean isAppinBg = false;
	/*********************************************************************************************************************
	 * ***************************************************Life Cycle*****************************************************
	 * *******************************************************************************************************************
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_signup_base);
		CommonUtilities.getClassName(this);
		login_signup_pager = findViewById(R.id.login_signup_pager);
		// The list is filled before the adapter is built, so the page indexes follow the order in
		// getFragments.
		fragments.addAll(getFragments());
		final SignupPagerAdapter pagerAdapter = new SignupPagerAdapter(
				getSupportFragmentManager(), fragments);
		login_signup_pager.setAdapter(pagerAdapter);
		login_signup_pager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

					@Override
					public void onPageSelected(final int position){
						pos = position;

						// Re-applies the page the pager just selected, with animation.
						login_signup_pager.setCurrentItem(position, true);
					}

					@Override
					public void onPageScrolled(final int position,
							final float positionOffset,
							final int positionOffsetPixels){}

					@Override
					public void onPageScrollStateChanged(final int state){
						switch (state) {
							case ViewPager.SCROLL_STATE_DRAGGING:
								break;

							case ViewPager.SCROLL_STATE_IDLE:
								// Each time scrolling settles, on either page, focus goes to the
								// username field that Login holds statically. This depends on that
								// field having been set by a Login fragment.
								Login.etxt_username.requestFocus();
								break;
						}
					}

				});
		// Opens on the login page.
		login_signup_pager.setCurrentItem(0, true);
	}

	// we define the fragments to be added to the view pager
	private List<Fragment> getFragments(){

		final List<Fragment> fList = new ArrayList<Fragment>();
		fList.add(new Login());
		fList.add(new SignUpStep1());

		return fList;
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState){
		super.onPostCreate(savedInstanceState);
		try {
			final Intent intent = getIntent();
			// Without extras nothing below runs, so no dialog is shown and isAppinBg keeps its
			// default.
			if (intent.getExtras() != null) {
				isAppinBg = getIntent().getExtras().getBoolean(
						"app_in_bg");
				// Bundle.getInt returns 0 for a missing key, so notifications are cleared only
				// when the extra is present and equals 1.
				if (getIntent().getExtras().getInt(
						"came_from_notifications") == 1) {
					FCMMessageHandler.clearNotifications();
				}

				LayoutInflater mLayoutInflater = LayoutInflater.from(this);
				final boolean hasType = intent.hasExtra("type");
				// type falls back to 0 when the extra is missing. hasType must be tested as well
				// so that an absent extra does not show the dialog; the dialog appears only for an
				// explicit type of 0.
				final int type = hasType ? intent.getExtras().getInt(
						"type")
						: 0;
				if (hasType && type == 0) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							this);
					View dialogView = mLayoutInflater.inflate(
							R.layout.alert_dialog, null);
					final TextView dialog_title_text = dialogView
							.findViewById(R.id.dialog_title_text);
					final TextView dialog_message = dialogView
							.findViewById(R.id.dialog_message);
					final Button dialog_pos_btn = dialogView
							.findViewById(R.id.dialog_pos_btn);
					dialog_pos_btn.setBackgroundColor(ContextCompat.getColor(
							this, R.color.green));
					dialog_pos_btn.setTextColor(ContextCompat.getColor(this,
							R.color.white));
					Button dialog_neg_btn = dialogView
							.findViewById(R.id.dialog_neg_btn);
					dialog_title_text.setText(intent
							.getStringExtra("title"));
					dialog_message.setText(intent
							.getStringExtra("message"));
					dialog_pos_btn.setText("Ok");
					// The negative button is hidden. Together with setCancelable(false), this
					// means Ok is the only way to close the dialog.
					dialog_neg_btn.setVisibility(View.GONE);
					alertDialogBuilder.setView(dialogView);
					alertDialogBuilder.setCancelable(false);
					alertDialog = alertDialogBuilder.create();
					dialog_pos_btn.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v){
							alertDialog.dismiss();
						}
					});
					alertDialog.show();
				}
			}
		}
		catch (Exception e) {}
	}

	/*********************************************************************************************************************
	 * *************************************************On Back Pressed**************************************************
	 * *******************************************************************************************************************
	 */
	@Override
	public void onBackPressed(){
		CommonUtilities._Log(CommonUtilities.logs.e, "onBackPressed",
				"pos=" + pos);
		// On the sign-up page, back returns to login. On the login page, if Login's second panel
		// is showing, it is swapped back to the first panel. Otherwise the default back behaviour
		// runs.
		if (pos == 1) {
			login_signup_pager.setCurrentItem(0);
		} else if (Login.content_main1 != null && Login.content_main2 != null
				&& Login.content_main2.isShown()) {
			Login.content_main2.setVisibility(View.GONE);
			Login.content_main1.setVisibility(View.VISIBLE);
		} else
			super.onBackPressed();
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data){
		super.onActivityResult(requestCode, resultCode, data);

		CommonUtilities._Log(CommonUtilities.logs.e, "info",
				"onActivityResult:" + requestCode + ":" + resultCode + ":"
						+ data);
		// Only results with the Twitter request code (140) are passed on, and only to Login fragments. Other
		// codes stop at super.
		for (Fragment ft : getSupportFragmentManager().getFragments()) {
			if (ft instanceof Login) {
				if (requestCode == TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE){
					((Login) ft).onActivityResult(requestCode,
							resultCode, data);
				}
			}
		}
	}

}
