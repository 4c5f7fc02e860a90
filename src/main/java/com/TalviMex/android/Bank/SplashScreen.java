/*
 * Runs the launch sequence: each onResume fetches the server domains, compares the backend version
 * code with the installed one, asks for the required permissions, and only then decides where to
 * go. With no stored user_id, init waits briefly and opens LoginSignup. Otherwise it replays the
 * stored user name, password and push token against the login endpoint, and the reply routes to
 * NewDashboard or back to LoginSignup. Every network reply comes back through getWebResponse,
 * keyed by service type, so each step starts the next from that callback.
 */
package com.TalviMex.android.Bank;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.TalviMex.android.Bank.classes.NewDashboard;
import com.TalviMex.android.Bank.database.DBHelper;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonPermission;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;
import com.TalviMex.android.Bank.utils.UrlConstants;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity implements OnWebServiceResult {

	View splashView;
	Handler handler;
	DBHelper dbHelper;
	/**
	 * Form of the most recent request; getDomain and init each replace it, and an error report
	 * sends whatever it holds when a reply fails to parse.
	 */
	FormBody.Builder params;
	// Takes the "registrationComplete" and "pushNotification" broadcasts while the splash shows;
	// the splash has nothing to do with them (FCMMessageHandler posts the notification itself).
	private BroadcastReceiver mRegistrationBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private boolean isCheckedVersion;
	/**
	 * Backend version code from the domain reply, or the installed version when the reply has
	 * none, so the version check then passes.
	 */
	int latestVersion;
	private AlertDialog dialog;
	boolean permissionGranted = true;
	int count = 0;
	/**
	 * Keeps repeated onResume rounds from re-requesting permissions; it turns true again only when
	 * the user chooses to open app settings from the denial dialog, so the next resume asks again.
	 */
	boolean askPermissions = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		CommonUtilities.getClassName(SplashScreen.this);

		// Written on every launch, before any login state is checked.
		SharedPrefManager.setPrefVal(SplashScreen.this, "main_cat_id", "100379");
		splashView = findViewById(R.id.splash);
		handler = new Handler();

		dbHelper =CommonUtilities.getDBObject(SplashScreen.this);
	}

	private void init(){

		CommonUtilities.getPackageInfo(this);

		if (SharedPrefManager.getPrefVal(SplashScreen.this, "user_id").equals("")) {

			// Not logged in: hold the splash briefly, then go to the login screen
			new Thread(){

				public void run(){

					// Each pass adds 500 but sleeps 200 ms: waited goes 500, 1000, 1500, 2000,
					// 2500, so the loop sleeps five times, about one second in all.
					int waited = 0;
					try {
						while (waited <= 2000){

							waited = waited + 500;
							sleep(200);
						}
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
					finally{

						startActivity(new Intent(SplashScreen.this, LoginSignup.class));
						finish();
					}
				}
			}.start();
		}
		else{

			// A stored user_id means a returning user; logging in again refreshes the profile
			// fields below before the dashboard opens.
			params = new FormBody.Builder();
			params.add("user_name", SharedPrefManager.getPrefVal(SplashScreen.this, "user_name"));
			params.add("password", SharedPrefManager.getSecretPrefVal(SplashScreen.this, "password"));
			params.add("regId", SharedPrefManager.getPrefVal(SplashScreen.this, "gcmToken"));

			if(NetworkStatus.getInstance(SplashScreen.this).isConnectedToInternet()){

				new CallAddr(SplashScreen.this, CommonUtilities.getDomainTwoUrl(SplashScreen.this) +
						"/app/exam_prep_app_upgraded/exam_prep.php/login", params, CommonUtilities.SERVICE_TYPE.LOGIN_SERVICE, SplashScreen.this).execute();
			}
			else{

				// The splash stays up with a message; this path offers no retry.
				CommonUtilities.noNetwork(splashView);
			}
		}
	}

	@Override
	public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE serviceType) {

		Intent intent;

		// An empty reply stops the sequence on the splash with a message; nothing is retried.
		if (response.isEmpty()){

			CommonUtilities.showSnackLong(splashView, "Something went wrong. Please try later.");
		}
		else{

			switch (serviceType){

				case LOGIN_SERVICE:

					try{
						JSONObject jObj = new JSONObject(response);

						// Credential errors get a dialog whose button sends the user to
						// LoginSignup; any other failure message leaves them on the splash.
						if (jObj.getInt("success") == 0) {

							if(jObj.getString("message").contains("Invalid username/password")
									||jObj.getString("message").contains("Invalid Argument")){

								CommonUtilities.showDialog(SplashScreen.this, "", jObj.getString("message"), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										CommonUtilities.dialog.dismiss();
										Intent intent = new Intent(SplashScreen.this, LoginSignup.class);
										startActivity(intent);
										finish();
									}
								}, 1);
							}
							else{

								CommonUtilities.showDialog(SplashScreen.this, "", jObj.getString("message"));
							}
						}
						else {

							// These values are read by other screens, for example name_of_user by
							// WelcomeScreen.
							SharedPrefManager.setPrefVal(SplashScreen.this, "user_id", jObj.getString("user_id"));
							SharedPrefManager.setPrefVal(SplashScreen.this, "user_profile_img", jObj.getString("profile_pic"));
							SharedPrefManager.setPrefVal(SplashScreen.this, "name_of_user", jObj.getString("name"));
							SharedPrefManager.setPrefVal(SplashScreen.this, "email", jObj.getString("email"));
							SharedPrefManager.setPrefVal(SplashScreen.this, "mobile_num", jObj.getString("phone"));
							SharedPrefManager.setPrefVal(SplashScreen.this, "image", jObj.getString("image"));
							SharedPrefManager.setPrefVal(SplashScreen.this, "description", jObj.getString("description"));
							SharedPrefManager.setIntPrefVal(SplashScreen.this, "show_refer", jObj.getInt("show_refer"));

							// An unverified mobile number clears the stored session, so the next
							// launch takes the not-logged-in path.
							if (jObj.getInt("mobile_verification") == 0) {

								SharedPrefManager.logOut(SplashScreen.this);
								intent = new Intent(SplashScreen.this, LoginSignup.class);
								startActivity(intent);
								finish();
							} else {

								intent = new Intent(SplashScreen.this, NewDashboard.class);
								startActivity(intent);
								finish();
							}
						}
					}catch (JSONException e) {
						e.printStackTrace();
						// Only parse failures are reported, together with the current params;
						// other exceptions are just printed.
						CommonUtilities.sendErrorReport(SplashScreen.this, serviceType, params, response, e);
					}catch (Exception e){
						e.printStackTrace();
					}
					break;

				case COMMON_URL:

					try {
						JSONObject jObj = new JSONObject(response);

						// The four domains are stored before the version check, so later requests
						// such as the login URL can build on them.
						if (jObj.getInt("success") > 0) {

							SharedPrefManager.setPrefVal(SplashScreen.this, "domain1", jObj.getString("domain1"));
							SharedPrefManager.setPrefVal(SplashScreen.this, "domain2", jObj.getString("domain2"));
							SharedPrefManager.setPrefVal(SplashScreen.this, "domain3", jObj.getString("domain3"));
							SharedPrefManager.setPrefVal(SplashScreen.this, "domain4", jObj.getString("domain4"));

							if(jObj.has("version_code")){
								latestVersion = jObj.getInt("version_code");
							}
							else{
								latestVersion = CommonUtilities.getAppVersion(SplashScreen.this);
							}
							// An outdated app shows the update dialog and stops here; otherwise
							// the permission step runs once per askPermissions round.
							isCheckedVersion = checkVersion();

							if (isCheckedVersion) {
								if(askPermissions){
									askPermission();
									askPermissions = false;
								}
							}
						}
						else {

							CommonUtilities.showSnack(splashView, CommonUtilities.checkErrorMessage(response));
						}
					}catch (JSONException e){
						e.printStackTrace();
						CommonUtilities.sendErrorReport(SplashScreen.this, serviceType, params, response, e);
					}catch (Exception e){
						e.printStackTrace();
					}
					break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The same receiver takes both actions; onPause removes it from both.
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
				new IntentFilter("registrationComplete"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
				new IntentFilter("pushNotification"));

		if(NetworkStatus.getInstance(SplashScreen.this).isConnectedToInternet()){

			getDomain();
		}
		else{

			CommonUtilities.noNetworkRetry(splashView, SplashScreen.this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Retrying simply repeats the resume logic, including the receiver
					// registration and the domain request.
					onResume();
				}
			});
		}

	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
		super.onPause();
	}


	public void getDomain(){

		params = new FormBody.Builder();
		// The domain request is the first network call and gates everything else on this screen.
		params.add("platform", "android");

		new CallAddr(SplashScreen.this, UrlConstants.COMMON_URL,
				params, CommonUtilities.SERVICE_TYPE.COMMON_URL, this).execute();
	}

	public boolean checkVersion() {
		int frontendVersion = CommonUtilities.getAppVersion(SplashScreen.this);
		CommonUtilities._Log(CommonUtilities.logs.e, "version", "backend= " + latestVersion + " frontend= " + frontendVersion);
		// For example, a backend code of 12 and an installed code of 11 opens the update dialog
		// and returns false; equal codes return true.
		if (latestVersion > frontendVersion) {
			updateApp();
			return false;
		} else {
			return true;
		}
	}

	private void updateApp() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(SplashScreen.this).inflate(R.layout.update_dialog, null);
		Button alert_dialog_yes = view.findViewById(R.id.update);
		Button alert_dialog_no = view.findViewById(R.id.later);
		TextView update_txt = view.findViewById(R.id.update_txt);
		CommonUtilities.setTypeface(SplashScreen.this, update_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);
		CommonUtilities.setTypeface(SplashScreen.this, alert_dialog_yes, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
		CommonUtilities.setTypeface(SplashScreen.this, alert_dialog_no, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
		alertDialogBuilder.setView(view);
		dialog = alertDialogBuilder.create();
		// Neither an outside touch nor back closes the dialog, so the user has to pick update or
		// later.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		alert_dialog_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String appPackageName = getPackageName();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
					CommonUtilities._Log(CommonUtilities.logs.e, "reached", "market://details?id=" + appPackageName);
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
							+ appPackageName)));
				}
				dialog.dismiss();
			}
		});
		alert_dialog_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Later continues straight to init, without going through askPermission.
				init();
			}
		});
		dialog.show();
	}

	public void askPermission(){

		// Below Marshmallow, permissions are granted at install, so init runs directly.
		if(CommonPermission.checkGrantResults(SplashScreen.this, CommonPermission.requiredPermissions)||CommonPermission.isOSLowerThanMarshmallow()){

			init();
		}
		else{
			count++;
			ActivityCompat.requestPermissions(SplashScreen.this, CommonPermission.requiredPermissions, CommonPermission.PERMISSION_REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Reset on each result; a single denial fails the whole set, and an empty grantResults
		// array leaves it true, so checkGrantResults then decides.
		permissionGranted = true;
		for(int i=0; i<grantResults.length; i++){

			if(grantResults[i] == PackageManager.PERMISSION_DENIED)
				permissionGranted=false;
		}

		if(permissionGranted){

			if(requestCode==CommonPermission.PERMISSION_REQUEST_CODE){

				if(CommonPermission.checkGrantResults(SplashScreen.this, permissions)) {

					init();
				}
			}
		}
		else{
			AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreen.this);

			String message = "GK app needs permissions to work efficiently. For smooth functioning, please click OK and give GK app the permissions under the Permissions option.";

			builder.setMessage(message);
			builder.setTitle("Request for Permissions");
			builder.setCancelable(false);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					askPermissions = true;
					Intent intent = new Intent();
					// Opens this app's details page in system settings; when the user returns,
					// onResume runs the sequence again and asks once more.
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					startActivity(intent);
				}
			});
			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Refusing closes the app, since the sequence cannot continue without the
					// permissions.
					finish();
				}
			});
			AlertDialog permissionsDialog = builder.create();
			permissionsDialog.show();
		}
	}

	public static void printHashKey(Context pContext) {
		try {
			PackageInfo info = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), PackageManager.GET_SIGNATURES);

			for (Signature signature : info.signatures) {
				// Hashes each signing certificate and logs it Base64-encoded; any failure is only
				// logged.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
				Log.i("TESTVIEW", "printHashKey() Hash Key: " + hashKey);
			}
		} catch (NoSuchAlgorithmException e) {
			Log.e("TESTVIEW", "printHashKey()", e);
		} catch (Exception e) {
			Log.e("TESTVIEW", "printHashKey()", e);
		}
	}
}
