/*
 * Verifies a mobile number with a four-character code. On creation it reads the stored
 * "mobile_num"; if that is empty it opens the change-number dialog at once. Each change in the
 * code entry reaches getTextChangedOTP, which calls verifyUser when four characters are present.
 * The resend and change-number actions go through resend_code instead. Both requests reply through
 * getWebResponse, tagged by SERVICE_TYPE. The isOTPAlreadySent flag blocks overlapping verify
 * requests until a reply or a local failure clears it. A successful verify opens NewDashboard and
 * finishes this activity.
 */
package com.TalviMex.android.Bank;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.Bank.classes.NewDashboard;
import com.TalviMex.android.Bank.customviews.OtpView;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUp2 extends AppCompatActivity implements
		View.OnClickListener, OnWebServiceResult, OtpView.OnTextChangedOTP{

	/*********************************************************************************************************************
	 * **********************************************Global Variables*****************************************************
	 * ********************************************************************************************************************
	 */

	CallAddr verifyUser;
	/**
	 * Rebuilt by each request. It is also passed to sendErrorReport, so it reflects whichever
	 * request was built last.
	 */
	FormBody.Builder params;

	// Layout Object
	ImageView change_number;
	// Variable Declaration

	RelativeLayout parent, dialog_parent;
	AlertDialog dialog;
	/**
	 * mobile is the number stored at creation. eTextString is the number typed in the dialog, or
	 * the number last sent a code.
	 */
	String mobile, strToSbmt, eTextString;
	private static String v_code = "";
	TextView entertext,resend_pin,mob_code_txt;
	private EditText entertext_dialog;
	private OtpView mOtpView;
	/**
	 * True while a verify request is pending. It is cleared by an empty code, by having no
	 * network, by an empty reply, and after every VERIFY_CODE reply.
	 */
	private boolean isOTPAlreadySent=false;
	/*********************************************************************************************************************
	 * ***************************************************Life Cycle*****************************************************
	 * ********************************************************************************************************************
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_verification);
		CommonUtilities.getClassName(this);
		parent  = findViewById(R.id.parent);
		mOtpView = findViewById(R.id.otp_view);
		// Registers this activity so each edit in the code view calls getTextChangedOTP.
		mOtpView.setCustomInterface(this);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(mOtpView, 0);
		entertext  = findViewById(R.id.entertext);

		resend_pin=findViewById(R.id.resend_pin);
		resend_pin.setOnClickListener(this);

		change_number=findViewById(R.id.change_number);
		change_number.setOnClickListener(this);
		mob_code_txt=findViewById(R.id.mob_code_txt);

		mobile= SharedPrefManager.getPrefVal(SignUp2.this,"mobile_num");
		eTextString=SharedPrefManager.getPrefVal(SignUp2.this,"mobile_num");
		entertext.setText(mobile);

		// No stored number means there is nothing to send a code to yet. The dialog opens, and the
		// field is disabled until a number is chosen.
		if (!mobile.equalsIgnoreCase("")){
			entertext.setText(mobile);
		}else {
			openDialog();
			entertext.setEnabled( false );
		}
	}

	/**********************************************************************************************************************
	 * **************************************************Verify User*******************************************************
	 * ********************************************************************************************************************
	 */
	// Send the entered verification code for the mobile number to the service
	public void verifyUser(String code){

		// Drops repeat calls while a request is in flight, for example a second length-4 callback
		// from the code view before the first reply arrives.
		if (isOTPAlreadySent){
			return;
		}
		// The flag is set before validation, so each early exit below must clear it again.
		// Otherwise later codes would be ignored.
		isOTPAlreadySent = true;

		if (code.length() == 0) {
			isOTPAlreadySent = false;
			CommonUtilities.showSnack( parent,"Please enter the verification code");
			entertext.setEnabled(true);
			entertext.setFocusable(true);
		} else {
			params = new FormBody.Builder();
			params.add("user_id", SharedPrefManager.getPrefVal(SignUp2.this,"user_id"));
			// The phone sent is whatever entertext shows: the number last confirmed by a send.
			params.add("phone", entertext.getText().toString());
			params.add("code", code);

			if (NetworkStatus.getInstance(SignUp2.this).isConnectedToInternet()){
				verifyUser=new CallAddr(SignUp2.this,
						CommonUtilities.getDomainTwoUrl( SignUp2.this ) + "/app/exam_prep_app_upgraded/exam_prep.php/verify_resend_code",
						params, CommonUtilities.SERVICE_TYPE.VERIFY_CODE, SignUp2.this);
				// The loading indicator is tied to this call and is hidden again in
				// getWebResponse.
				CommonUtilities.showLoading( SignUp2.this,"Loading...", verifyUser,false  );
				verifyUser.execute();
			} else {
				isOTPAlreadySent = false;
				CommonUtilities.noNetwork(parent);
			}
		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();

	}

	@Override
	protected void onResume(){
		super.onResume();
		CommonUtilities.hideKeyboard(SignUp2.this);
	}

	/*
	 * To open a dialog for user to ReEnter Mobile Number
	 */
	private void openDialog(){

		if (mOtpView != null){
			// Clears any partly typed code before the number changes.
			mOtpView.clearOTP();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(SignUp2.this);
		LayoutInflater inflater = LayoutInflater.from(SignUp2.this);
		View view = inflater.inflate(R.layout.dialog_resendcode, null);
		final TextView dialog_title = view.findViewById(R.id.dialog_view_title);
		dialog_title.setText("Change Mobile Number");

		dialog_parent = view.findViewById(R.id.dialog_parent);
		Button dialog_pos_btn = view.findViewById(R.id.dialog_pos_btn);
		entertext_dialog = view.findViewById(R.id.entertext);

		entertext_dialog.setText("");
		if (entertext_dialog.getText().length() > 0){
			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
				@Override
				public void run(){
					// delayed code
					String code = entertext.getText().toString();
					entertext_dialog.setText("");
					entertext_dialog.append(code);
				}
			}, 100);
		}
		builder.setView(view);
		dialog = builder.create();
		// Touches outside are ignored, so only a cancel, such as back, can close the dialog
		// without a successful send.
		dialog.setCanceledOnTouchOutside(false);
		// The cancel listener is added only when no number is known at all. Cancelling then logs
		// out and restarts LoginSignup. When a number is known, cancelling just closes the dialog.
		if (eTextString.isEmpty() && mobile.isEmpty()){
			CommonUtilities._Log(CommonUtilities.logs.e, "isbackpressSocialCheck ", " eTextString "+eTextString+" mobile "+mobile);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialogInterface){
					if (dialog != null){
						SharedPrefManager.logOut(SignUp2.this);
						Intent intent = new Intent(SignUp2.this, LoginSignup.class);
						// NEW_TASK with CLEAR_TASK empties the back stack, so back from
						// LoginSignup cannot return here.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						SignUp2.this.finish();
					}
				}
			});
		}

		dialog_pos_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v){
				eTextString = entertext_dialog.getText().toString().trim();
				// After trimming, the entry must be exactly 10 characters. A 9-character entry
				// gets the toast and the dialog stays open.
				if (eTextString.equalsIgnoreCase("") ||  eTextString.length()!=10 ) {
					CommonUtilities.showToast(SignUp2.this,"Please Enter Valid Mobile Number");
				} else {
					strToSbmt = entertext_dialog.getText().toString();
					String mob=SharedPrefManager.getPrefVal(SignUp2.this,"mobile_num");
					// Re-entering the stored number is refused, so resend_code runs only for a new
					// number. The keyboard is hidden in either case.
					if (mob.equalsIgnoreCase( eTextString )) {
						CommonUtilities.showToast(SignUp2.this,"Please Enter Another Mobile Number");
					} else
						resend_code(eTextString);
					CommonUtilities.hideKeyboard(SignUp2.this);
				}
			}
		});

		dialog.show();
	}

	/*
	 * Send the verification code to the given Mobile Number
	 */
	void resend_code(String phone){
		CommonUtilities.hideKeyboard(SignUp2.this);
		// Offline, no request is made and eTextString keeps its previous value.
		if (NetworkStatus.getInstance(SignUp2.this).isConnectedToInternet()) {
			params = new FormBody.Builder();
			params.add("user_id", SharedPrefManager.getPrefVal(SignUp2.this,"user_id"));
			params.add("phone", phone);
			CallAddr addr=new CallAddr(SignUp2.this,
					CommonUtilities.getDomainTwoUrl( SignUp2.this ) + "/app/exam_prep_app_upgraded/exam_prep.php/send_code",
					params, CommonUtilities.SERVICE_TYPE.SEND_VERIFICATION_CODE, SignUp2.this);
			CommonUtilities.showLoading(SignUp2.this,"Loading...",addr,false);
			addr.execute();
			// The field and the "mobile_num" preference take the number only when the server
			// reports success.
			eTextString = phone;
		} else {
			CommonUtilities.noNetwork(parent);
		}
	}
	/**********************************************************************************************************************
	 * **************************************************ActionBar*********************************************************
	 * ********************************************************************************************************************
	 */
	// Left side back Arrow on actionbar
	@Override
	public boolean onOptionsItemSelected(final MenuItem item){
		final int itemId = item.getItemId();
		switch (itemId) {

			case android.R.id.home:
				finish();
				break;
		}
		// Every menu item reports as handled, not only home.
		return true;
	}

	/**********************************************************************************************************************
	 * ****************************************************On Click********************************************************
	 * ********************************************************************************************************************
	 */
	@Override
	public void onClick(final View v){
		// In onCreate only resend_pin and change_number get this listener.
		switch (v.getId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.btn_sendcode:
			{
				String mob_num = entertext.getText().toString().trim();
				if (mob_num.length() > 0) {
					if (mob_num.length() != 10 ) {
						Toast.makeText( SignUp2.this , "Please Enter Valid Mobile Number", Toast.LENGTH_LONG )
								.show();
					}else{
						if (NetworkStatus.getInstance(SignUp2.this).isConnectedToInternet()) {
							strToSbmt = entertext.getText().toString().trim();
							verifyUser(strToSbmt);
						} else {
							CommonUtilities.noNetwork(parent);
						}
					}
				} else {
					Toast.makeText( SignUp2.this , "Please Enter Mobile Number", Toast.LENGTH_LONG )
							.show();
				}
				break;
			}
			case R.id.change_number: {
				openDialog();
				break;
			}
			case R.id.resend_pin:{
				// Resends to the stored number when there is one. Otherwise the dialog asks for a
				// number first.
				if (SharedPrefManager.getPrefVal(SignUp2.this,"mobile_num").length()>0){
					resend_code(SharedPrefManager.getPrefVal(SignUp2.this,"mobile_num"));
				}else {
					openDialog();
				}
				break;
			}
			default:
				break;
		}
	}

	/**********************************************************************************************************************
	 * *****************************************************WebService Response********************************************
	 * ********************************************************************************************************************
	 */
	@Override
	public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service){
		// Runs for both request types before the reply is parsed.
		CommonUtilities.hideLoading();
		CommonUtilities.hideKeyboard(SignUp2.this  );
		// An empty reply from either request shows a generic message and clears the verify flag.
		if (response.isEmpty()) {
			CommonUtilities.showSnack( parent, "Something went wrong. Please try later");
			isOTPAlreadySent = false;
		} else {
			switch (service) {

				case SEND_VERIFICATION_CODE:
					CommonUtilities.hideLoading();

					try {
						JSONObject obj = new JSONObject(response);
						// On failure the server message is shown as plain text from HTML. The
						// dialog stays open and the stored number is unchanged.
						if (obj.getInt("success") == 0) {
							CommonUtilities.showToast(SignUp2.this,""+ Html.fromHtml( obj.getString("message")));
						} else {
							// eTextString holds the number last sent. It is stored only after a
							// successful send, and the dialog closes only then.
							SharedPrefManager.setPrefVal( SignUp2.this, "mobile_num", eTextString );
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							entertext.setText(eTextString);
							CommonUtilities.showSnack( parent, "OTP is sent to registered mobile number." );
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
						// Malformed JSON is reported together with the request params and the raw
						// reply.
						CommonUtilities.sendErrorReport(SignUp2.this,service,params,response,e);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					CommonUtilities.hideKeyboard(SignUp2.this);
					break;
				case VERIFY_CODE:
					CommonUtilities.hideLoading();

					try {
						JSONObject obj = new JSONObject(response);
						// A rejected code is cleared so the user can type four new characters,
						// which triggers verifyUser again.
						if (obj.getInt("success") == 0) {
							if (mOtpView != null){
								mOtpView.clearOTP();
							}
							CommonUtilities.showToast(SignUp2.this,obj.getString("message"));
						} else {
							CommonUtilities.showToast(SignUp2.this,obj.getString("message"));

							// On success the dashboard opens, and this activity finishes so back
							// cannot return to it.
							final Intent intent = new Intent( SignUp2.this, NewDashboard.class );
							startActivity(intent);
							finish();
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
						CommonUtilities.sendErrorReport(SignUp2.this,service,params,response,e);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					// Cleared after every verify reply, including parse failures, so the next full
					// code can be sent.
					isOTPAlreadySent = false;
					CommonUtilities.hideKeyboard(SignUp2.this);
					break;

				default:
					break;
			}
		}
	}

	/**********************************************************************************************************************
	 * ************************************************** OTP text change **************************************************
	 * ********************************************************************************************************************
	 */
	@Override
	public void getTextChangedOTP(String otp){
		CommonUtilities._Log(CommonUtilities.logs.e, "String OTP", "length="+otp.length());
		// Only exactly four characters submit. With three, nothing is sent; the fourth character
		// triggers verifyUser once, and isOTPAlreadySent blocks repeats.
		if (otp.length() == 4) {
			verifyUser(otp);
			CommonUtilities._Log(CommonUtilities.logs.e, "String OTP", "submitted");
		}
	}

	/**
	 * Back is swallowed because super is not called. The screen is left through the home option, a
	 * successful verify, or cancelling the dialog when no number is known.
	 */
	@Override
	public void onBackPressed(){
	};
}
