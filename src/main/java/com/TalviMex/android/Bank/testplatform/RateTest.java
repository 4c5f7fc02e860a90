/*
 * Feedback screen shown after a test: the user sets a star rating, may type a comment, then
 * submits or skips. Submit checks the rating and comment together, saves them to the local
 * test_info row, and posts them with the test, category, user and attempt ids to the rating
 * service, whose reply arrives in getWebResponse. Both a skip and a successful reply open
 * GeneralAnalysis with the test's extras and close this screen, while the back button does
 * nothing.
 */
package com.TalviMex.android.Bank.testplatform;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.analytics.GeneralAnalysis;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class RateTest extends AppCompatActivity implements
		View.OnTouchListener, View.OnClickListener, OnWebServiceResult {

	RatingBar qualRel;
	Button submit;
	Toolbar toolbar;
	TextView skip, test_name, text_char_count;
	EditText test_comment;
	/**
	 * Read from the rating bar only on submit; the raw float, such as 2.5, is what gets stored and
	 * sent.
	 */
	float rating = 0f;
	String testId, comment;
	RelativeLayout rate_test;
	ScrollView scrollView;
	/**
	 * Kept as a field so a parse failure in getWebResponse can include the sent form in its error
	 * report.
	 */
	FormBody.Builder params;

	private final TextWatcher mTextEditorWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The counter only updates up to 250 characters; past that it keeps showing "250/250"
			// while the text grows.
			if (s.length() <= 250) {
				text_char_count.setText(String.valueOf(s.length()) + "/250");
			}
		}

		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate_test);
		scrollView = findViewById(R.id.scrollView1);
		submit = findViewById(R.id.save_rating);
		CommonUtilities.setTypeface(this, submit, CommonUtilities.VIEW_TYPE.BUTTON,
				CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
		qualRel = findViewById(R.id.qual_rel);
		skip = findViewById(R.id.skip_rating);
		rate_test = findViewById(R.id.rate_test);
		test_comment = findViewById(R.id.comment_test);
		text_char_count = findViewById(R.id.comment_char_count);
		CommonUtilities.setTypeface(this, skip, CommonUtilities.VIEW_TYPE.TEXTVIEW,
				CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
		CommonUtilities.setTypeface(this, text_char_count, CommonUtilities.VIEW_TYPE.TEXTVIEW,
				CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
		CommonUtilities.setTypeface(this, test_comment, CommonUtilities.VIEW_TYPE.EDITTEXT,
				CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitleTextColor(ContextCompat.getColor(this,
				R.color.title_color));
		setTitle("Feedback");

		test_name = findViewById(R.id.test_name);
		test_name.setText(getIntent().getExtras().getString("test_name"));
		submit.setOnClickListener(this);

		skip.setOnClickListener(this);
		test_comment.addTextChangedListener(mTextEditorWatcher);
		// The same extra is read again when building the request and the analysis intents.
		testId = getIntent().getStringExtra("test_id");
		CommonUtilities.exportDB(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press shows this reminder, and returning false leaves the event unconsumed so
		// default handling still runs.
		CommonUtilities.showToast(this,"Please rate this test to continue.");
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX();

		int id = v.getId();
		if (id == R.id.qual_rel) {
			// Map the touch position across the bar to a 1..5 star rating
			int stars = (int) ((x / qualRel.getWidth()) * 5);
			// Adding one turns the 0-based bucket into a star count, e.g. width 500 and x 250 give
			// bucket 2 and a rating of 3.
			qualRel.setRating(stars + 1);
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.save_rating) {
			rating = qualRel.getRating();

			comment = test_comment.getText().toString().trim();

			// Math.round rounds halves up, so 2.5 stars count as 3 and need no comment, while 2.4
			// counts as 2.
			int roundedVal = Math.round(rating);
			// Any rating that rounds to zero is refused, whatever the comment holds.
			if ((roundedVal <= 0 && comment.length() <= 0)
					|| (roundedVal <= 0 && comment.length() > 0)) {
				CommonUtilities.showDialog(RateTest.this, "",
						"Please rate this test to continue");
			} else
				if (roundedVal > 0
						&& roundedVal < 3
						&& comment.length() < 10) {
					// Low ratings of 1 or 2 need a comment of at least 10 characters after
					// trimming.
					CommonUtilities.showDialog(RateTest.this, "",
							"Please add your review about test in few words.");
				}
				else {
					String ratingText = rating + "";
					ContentValues values = new ContentValues();
					values.put("rating", ratingText);
					values.put("comment", comment);
					// The local row is updated before the network call, so the rating stays saved
					// even when offline or when the upload fails.
					CommonUtilities.getDBObject(RateTest.this).updateRecords(
							"test_info", values,
							"test_id like ?",
							new String[] { testId });

					params = new FormBody.Builder();
					params.add("test_id", getIntent().getExtras().getString("test_id"));
					params.add("category_id",
							SharedPrefManager.getPrefVal(this,"main_cat_id"));
					params.add("user_id", SharedPrefManager.getPrefVal(this,"user_id"));
					params.add("ttakenid",
							getIntent().getExtras().getString("ttakenId"));
					params.add("rating", ratingText);
					params.add("comment",comment);
					if (NetworkStatus.getInstance(RateTest.this)
							.isConnectedToInternet()) {
						CallAddr callWeb = new CallAddr(
								RateTest.this,
								CommonUtilities.getDomainTwoUrl(RateTest.this)
										+ "/app/exam_prep_app_upgraded/exam_prep.php"
										+ "/test_rating", params,
								CommonUtilities.SERVICE_TYPE.TEST_TYPE, RateTest.this);
						// The form is hidden during the request. It is shown again when the server
						// reports failure or returns an empty or unreadable response.
						scrollView.setVisibility(View.GONE);
						CommonUtilities.showLoading(RateTest.this, "Loading",null,false);
						callWeb.execute();
					} else {
						// With no connection nothing is sent and the user stays on this screen.
						CommonUtilities.noNetwork(rate_test);
					}
				}
		} else if (id == R.id.skip_rating) {

			ContentValues values = new ContentValues();
			values.put("rating", "NA");
			values.put("comment", "NA");
			// Skipping marks both fields "NA" in the test_info row.
			CommonUtilities.getDBObject(RateTest.this).updateRecords(
					"test_info", values, "test_id like ?", new String[] { testId });
			Intent intent = new Intent(RateTest.this, GeneralAnalysis.class);
			intent.putExtra("test_id", testId);
			intent.putExtra("test_name", getIntent().getExtras()
					.getString("test_name"));
			// Today's date in the "MMM dd, yyyy" pattern, using the device's default locale.
			intent.putExtra("date",
					new SimpleDateFormat("MMM dd, yyyy").format(new Date()));
			intent.putExtra("ttakenId",
					getIntent().getExtras().getString("ttakenId"));
			intent.putExtra("no_entry_in_database", noTestJsonStored());
			intent.putExtra("boolFlag", false);
			intent.putExtra("show_sectional_analysis", getIntent().getExtras()
					.getBoolean("show_sectional_analysis"));
			intent.putExtra("lang", getIntent().getExtras().getInt("lang"));
			intent.putExtra("main_cat_id",
					SharedPrefManager.getPrefVal(RateTest.this,"main_cat_id"));
			intent.putExtra("main_cat_name",
					SharedPrefManager.getPrefVal(RateTest.this,"main_cat_name"));
			// CLEAR_TOP removes any activities above an existing GeneralAnalysis on the back
			// stack, and finish drops this screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();

		}
	}

	@Override
	public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE serviceType) {

		// Runs on every reply, so the loader started in onClick closes before any branch.
		CommonUtilities.hideLoading();
		if (!response.toString().isEmpty()) {
			try {
				JSONObject mainObject = new JSONObject(response);
				// Only a success of exactly 1 moves on; any other value shows the server's message
				// and brings back the form for another try.
				if (mainObject.getInt("success") == 1) {
					CommonUtilities.showToast(this,
							"" + Html.fromHtml(mainObject.getString("message")));
					Intent intent = new Intent(RateTest.this,
							GeneralAnalysis.class);
					intent.putExtra("test_id", testId);
					intent.putExtra("main_cat_id",
							SharedPrefManager.getPrefVal(this,"main_cat_id"));
					intent.putExtra("main_cat_name",
							SharedPrefManager.getPrefVal(this,"main_cat_name"));
					intent.putExtra("ttakenId",
							getIntent().getExtras().getString("ttakenId"));
					intent.putExtra("show_sectional_analysis", getIntent().getExtras()
							.getBoolean("show_sectional_analysis"));
					// The same extras as the skip path except "lang", which is not passed here.
					intent.putExtra("no_entry_in_database", noTestJsonStored());
					intent.putExtra("boolFlag", false);
					intent.putExtra("test_name", getIntent().getExtras()
							.getString("test_name"));
					intent.putExtra("date",
							new SimpleDateFormat("MMM dd, yyyy")
									.format(new Date()));
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();

				} else {
					scrollView.setVisibility(View.VISIBLE);
					CommonUtilities.showToast(this,
							mainObject.getString("message"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that is not the expected JSON is reported along with the sent form and
				// the raw response, then the form is shown again.
				CommonUtilities.sendErrorReport(this, serviceType,
						params, response, e);
				scrollView.setVisibility(View.VISIBLE);
				CommonUtilities.showSnack(rate_test, "Something went wrong. Please try later");
			} catch (Exception e) {
				e.printStackTrace();
				// Any other failure closes the screen without opening the analysis.
				finish();
			}
		} else {
			scrollView.setVisibility(View.VISIBLE);
			CommonUtilities
					.showSnack(rate_test,
							"Something went wrong. Please try later");
		}
	}

	/**
	 * True when the test's JSON is no longer stored for the user (the upload removes it), so the
	 * analysis fetches it again.
	 */
	private boolean noTestJsonStored() {
		// Counts test_json rows for this test and the current user; only a count of zero yields
		// true.
		return CommonUtilities.getDBObject(this).getFullCount("test_json", "test_id = ? AND user_id = ?",
				new String[]{testId, SharedPrefManager.getPrefVal(this, "user_id")}) == 0;
	}

	/**
	 * Empty without calling super, so the back button cannot leave the screen.
	 */
	@Override
	public void onBackPressed() {

	}
}
