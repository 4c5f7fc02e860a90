/*
 * Builds the main screen: a navigation drawer with a profile header and menu list, plus a
 * ViewPager of four fragments behind custom tabs. Selecting a page tells the matching fragment to
 * send its request, passing the shared top_edge_logo view. onCreate wires the views, seeds
 * preferences on first run and queues background uploading when online; onPostCreate may then show
 * a dialog built from the launching intent's extras. A new profile picture goes from a chooser
 * dialog to the camera or gallery, then through a square crop, then to an upload task.
 * mCurrentPhotoPath carries the camera's target file across the round trip, and the logout item
 * posts a form whose reply getWebResponse handles.
 */
package com.TalviMex.android.Bank.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.Bank.LoginSignup;
import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.WelcomeScreen;
import com.TalviMex.android.Bank.adapters.NavigationDrawerAdapter;
import com.TalviMex.android.Bank.backgroundservices.BackgroundUploading;
import com.TalviMex.android.Bank.backgroundservices.Upload_image;
import com.soundcloud.android.crop.Crop;
import com.TalviMex.android.Bank.customviews.CustomTextviews;
import com.TalviMex.android.Bank.customviews.RoundedImageView;
import com.TalviMex.android.Bank.fcm.FCMMessageHandler;
import com.TalviMex.android.Bank.fragments.ExamNotificationsFragment;
import com.TalviMex.android.Bank.fragments.GkTestsFragment;
import com.TalviMex.android.Bank.fragments.GkUpdatesFragment;
import com.TalviMex.android.Bank.fragments.TestHistoryFragment;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.loadImages.Loader;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for drawer list clicks, navigation menu items, view clicks and
 * web-service replies, so each callback tells its cases apart by list position, view id or service
 * type.
 */
public class NewDashboard extends AppCompatActivity implements AdapterView.OnItemClickListener, NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, OnWebServiceResult {
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Static and reassigned in every onCreate. getWebResponse and uploadImage also use it as the
     * anchor view for their snack and no-network messages.
     */
    public static DrawerLayout drawer;
    boolean isAppinBg = false;
    ViewPagerAdapter adapter;
    TextView tv_nav_username;
    View header;
    Context context;
    RelativeLayout profilePicEditLayer;
    RoundedImageView userImg;
    CustomTextviews editPic;
    /**
     * Shared by the logout confirmation and the notification dialog, so it holds whichever was
     * built last. On a successful logout reply, getWebResponse dismisses whatever it currently
     * points to.
     */
    AlertDialog alertDialog;
    /**
     * Kept as a field, not a local, so getWebResponse can attach the same form to an error report
     * when the logout reply cannot be parsed.
     */
    FormBody.Builder param;
    ViewPager viewPager;
    TextView slider_text;
    ListView navigation_items;
    NavigationDrawerAdapter navigationDrawerAdapter;
    TabLayout tabLayout;

    ExamNotificationsFragment examNotificationsFragment;

    GkUpdatesFragment gkUpdatesFragment;

    GkTestsFragment gkTestsFragment;

    /**
     * Maps a page index to its fragment in the same order that setupViewPager adds them: 0 GK
     * updates, 1 exam notifications, 2 GK tests, 3 test history.
     */
    public ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {


        }

        @Override
        public void onPageSelected(int i) {
            Log.e("Position", i + "");
            pos = i;
            if (i == 0) {

                // Each fragment gets the same top_edge_logo view. If the order of addFrag calls
                // changes, these branches must change with it, or a page will trigger another
                // page's request.
                gkUpdatesFragment.sendRequest(top_edge_logo);
            } else if (i == 1) {
                examNotificationsFragment.sendRequest(top_edge_logo);
            } else if (i == 2) {
                {
                    gkTestsFragment.sendRequest(top_edge_logo);
                }
            } else if (i == 3) {
                testHistoryFragment.sendRequest(top_edge_logo);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };
    /**
     * Filled only in the TAKE_PICTURE branch, with the same path as mCurrentPhotoPath.
     */
    private String selectedImagePath;
    /**
     * Request codes for startActivityForResult. They share one switch in onActivityResult with
     * Crop.REQUEST_CROP, so all three values must differ.
     */
    private static final int SELECT_PICTURE = 1;
    private static final int TAKE_PICTURE = 2;
    /**
     * Folder name under the external storage root that getFilename creates and writes compressed
     * JPEGs into.
     */
    private static final String COMPRESSED_IMAGE_DIRECTORY_NAME = "Compressed Image";
    private int pos;
    private ImageView top_edge_logo;
   static String mCurrentPhotoPath;
    TestHistoryFragment testHistoryFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtilities.getClassName(this);
        // The camera may outlive this process; the photo's path then comes back with the state.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath", mCurrentPhotoPath);
        }
        CommonUtilities._Log(CommonUtilities.logs.e, "fcm =", SharedPrefManager.getPrefVal(NewDashboard.this, "gcmToken"));
        // Runs only while the WELCOME_SCREEN flag is false, and sets it at once so the welcome
        // screen shows one time. The font choice depends on screen density: 320 dpi gives font 2,
        // while 400 or 480 dpi gives font 1.
        if (!SharedPrefManager.getBooleanPrefVal(NewDashboard.this, "WELCOME_SCREEN")) {
            startActivity(new Intent(NewDashboard.this, WelcomeScreen.class));
            SharedPrefManager.setBooleanPrefVal(NewDashboard.this, "WELCOME_SCREEN", true);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            if (displayMetrics.densityDpi < 400) {
                SharedPrefManager.setIntPrefVal(NewDashboard.this, "selected_font", 2);
            } else
                SharedPrefManager.setIntPrefVal(NewDashboard.this, "selected_font", 1);
        }


        // Must come before every findViewById below, because those lookups search the inflated
        // layout.
        setContentView(R.layout.activity_new_dashboard);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        top_edge_logo = findViewById(R.id.top_edge_logo);
        // The upload work is queued only when a connection exists; offline launches skip it until
        // a later onCreate.
        if (NetworkStatus.getInstance(NewDashboard.this).isConnectedToInternet()) {

            BackgroundUploading.enqueueWork(this, new Intent(this, BackgroundUploading.class));

        }


        // Written on every create, so any other main category stored earlier is replaced while
        // this screen starts.
        SharedPrefManager.setPrefVal(NewDashboard.this, "main_cat_id", "100379");
        SharedPrefManager.setPrefVal(NewDashboard.this, "main_cat_name", "General Knowledge");


        drawer = findViewById(R.id.drawer_layout);
        // syncState sets the toolbar's drawer icon to match whether the drawer is open or closed
        // when the screen is built.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigation_items = findViewById(R.id.lst_menu_items);
        navigationDrawerAdapter = new NavigationDrawerAdapter(this);
        navigation_items.setAdapter(navigationDrawerAdapter);
        navigation_items.setOnItemClickListener(this);
        header = findViewById(R.id.header);
        editPic = header.findViewById(R.id.pencil_icon);
        CommonUtilities.setTypeface(NewDashboard.this, editPic, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        slider_text = findViewById(R.id.slider_text);
        tv_nav_username = header.findViewById(R.id.user_name);

        profilePicEditLayer = header.findViewById(R.id.profile_pic_edit_icon);
        userImg = header.findViewById(R.id.profile_pic);
        tv_nav_username.setText(SharedPrefManager.getPrefVal(NewDashboard.this, "name_of_user"));
        profilePicEditLayer.setOnClickListener(this);

        if (!SharedPrefManager.getPrefVal(NewDashboard.this, "user_profile_img").equals(null)) {
            // The current time in milliseconds is added as a query string, so each load asks for a
            // different URL for the same stored picture.
            new Loader(NewDashboard.this).DisplayImage(SharedPrefManager.getPrefVal(NewDashboard.this, "user_profile_img") + "?" + new Date().getTime(), userImg);
        }
        viewPager = findViewById(R.id.viewpager);
        // Must run before setupWithViewPager and setupTabIcons. The tabs are made from the
        // adapter's pages, and setupTabIcons calls getTabAt for indices 0 to 3, so four pages must
        // exist first.
        setupViewPager(viewPager);

        // With four pages, a limit of 3 keeps every page alive once it has been created, so
        // switching tabs does not destroy fragment views.
        viewPager.setOffscreenPageLimit(3);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        setupTabIcons();


        try {
            Intent intent = getIntent();
            if (intent.getExtras() != null) {
                if (intent.getExtras().containsKey("type")) {
                    // Type 14 only selects the first page. onPostCreate returns early for the same
                    // type, so no dialog is shown for it.
                    if (intent.getExtras().getInt("type") == 14) {
                        viewPager.setCurrentItem(0);
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Replaces each of the four tabs' views with an inflated custom_tab layout and its title. Only
     * the first tab hides its separator. It needs exactly four tabs to exist, because getTabAt
     * with a missing index yields no tab to configure.
     */
    private void setupTabIcons() {

        RelativeLayout tabOne = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, tabLayout, false);
        TextView txt1 = tabOne.findViewById(R.id.tab_title);
        txt1.setText("GK Updates");
        tabOne.findViewById(R.id.tab_seperator).setVisibility(View.GONE);
        tabLayout.getTabAt(0).setCustomView(tabOne);

        RelativeLayout tabTwo = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, tabLayout, false);
        TextView txt2 = tabTwo.findViewById(R.id.tab_title);
        txt2.setText("Exam Alerts");
        tabLayout.getTabAt(1).setCustomView(tabTwo);

        RelativeLayout tabThree = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, tabLayout, false);
        TextView txt3 = tabThree.findViewById(R.id.tab_title);
        txt3.setText("GK Tests");
        tabLayout.getTabAt(2).setCustomView(tabThree);

        RelativeLayout tabFour = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.custom_tab, tabLayout, false);
        TextView txt4 = tabFour.findViewById(R.id.tab_title);
        txt4.setText("History");
        tabLayout.getTabAt(3).setCustomView(tabFour);
        wrapTabIndicatorToTitle(tabLayout, 5, 5);

    }

    /**
     * Reaches into the TabLayout's first child, the strip that holds the tab views, and does
     * nothing if that child is not a ViewGroup. Margins are set directly in pixels. The first tab
     * gets external on its start and internal on its end, the last tab gets the reverse, and the
     * middle tabs get internal on both sides. With a single tab, the first-tab branch wins. Here
     * (5, 5) gives every tab 5 px on both sides.
     */
    public void wrapTabIndicatorToTitle(TabLayout tabLayout, int externalMargin, int internalMargin) {
        View tabStrip = tabLayout.getChildAt(0);
        if (tabStrip instanceof ViewGroup) {
            ViewGroup tabStripGroup = (ViewGroup) tabStrip;
            int childCount = ((ViewGroup) tabStrip).getChildCount();
            for (int i = 0; i < childCount; i++) {
                View tabView = tabStripGroup.getChildAt(i);
                //set minimum width to 0 for instead for small texts, indicator is not wrapped as expected
                tabView.setMinimumWidth(0);
                // set padding to 0 for wrapping indicator as title
                tabView.setPadding(0, tabView.getPaddingTop(), 0, tabView.getPaddingBottom());
                // setting custom margin between tabs
                if (tabView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tabView.getLayoutParams();
                    if (i == 0) {
                        // left
                        settingMargin(params, externalMargin, internalMargin);
                    } else if (i == childCount - 1) {
                        // right
                        settingMargin(params, internalMargin, externalMargin);
                    } else {
                        // internal
                        settingMargin(params, internalMargin, internalMargin);
                    }
                }
            }

            // Margins changed on existing layout params take effect only after a new layout pass,
            // which this call requests.
            tabLayout.requestLayout();
        }
    }

    /**
     * On API 17 and above, start and end margins follow the layout direction, so they mirror in
     * right-to-left locales. Older versions only have fixed left and right margins.
     */
    private void settingMargin(ViewGroup.MarginLayoutParams layoutParams, int start, int end) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.setMarginStart(start);
            layoutParams.setMarginEnd(end);
        } else {
            layoutParams.leftMargin = start;
            layoutParams.rightMargin = end;
        }
    }

    /**
     * The four fragments are built here and kept in fields, so the page listener can call
     * sendRequest on the same instances the adapter shows. The order of addFrag sets each page's
     * index.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new ViewPagerAdapter(getSupportFragmentManager()
        );

        gkUpdatesFragment = new GkUpdatesFragment();
        examNotificationsFragment = new ExamNotificationsFragment();
        gkTestsFragment = new GkTestsFragment();
        testHistoryFragment = new TestHistoryFragment();

        adapter.addFrag(gkUpdatesFragment, "GK Updates");
        adapter.addFrag(examNotificationsFragment, "Exam Alerts");
        adapter.addFrag(gkTestsFragment, "GK Tests");
        adapter.addFrag(testHistoryFragment, "History");
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(mPageChangeListener);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    @Override
    public void onBackPressed() {
        // The back key closes an open drawer first, and leaves the screen only when the drawer is
        // already closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        item.getItemId();
        return super.onOptionsItemSelected(item);

    }


    /**
     * Closes the drawer, then acts by list position: 0 starts Feedback, 1 ContactUs, 2 Settings,
     * and 3 opens the logout confirmation. Other positions only close the drawer. These positions
     * must stay in line with the item order in NavigationDrawerAdapter.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        if (position == 0) {
            startActivity(new Intent(NewDashboard.this, Feedback.class));
        } else if (position == 1) {
            startActivity(new Intent(NewDashboard.this, ContactUs.class));

        } else if (position == 2) {
            startActivity(new Intent(NewDashboard.this, Settings.class));

        } else if (position == 3) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater adbInflater = LayoutInflater.from(this);
            View dialogLayout = adbInflater.inflate(R.layout.alert_dialog, null);
            TextView title = dialogLayout.findViewById(R.id.dialog_title_text);
            TextView msg = dialogLayout.findViewById(R.id.dialog_message);
            Button btnYes = dialogLayout.findViewById(R.id.dialog_pos_btn);
            btnYes.setBackgroundColor(ContextCompat.getColor(this, R.color.green));
            btnYes.setTextColor(ContextCompat.getColor(this, R.color.white));
            Button btnNo = dialogLayout.findViewById(R.id.dialog_neg_btn);
            title.setText("Logout");

            msg.setText("Do you want to Logout?");
            btnYes.setText("Yes");
            btnNo.setText("No");
            builder.setView(dialogLayout);
            alertDialog = builder.create();
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A new form is built on each Yes tap, holding the stored user_id as the only
                    // field.
                    param = new FormBody.Builder();
                    param.add("user_id", SharedPrefManager.getPrefVal(NewDashboard.this, "user_id"));
                    // When offline, the dialog stays open and a toast appears. When online, the
                    // loader shows, the request runs, the dialog closes, and the reply arrives in
                    // getWebResponse tagged LOGOUT.
                    if (NetworkStatus.getInstance(NewDashboard.this).isConnectedToInternet()) {
                        CallAddr call = new CallAddr(NewDashboard.this, CommonUtilities.getDomainTwoUrl(NewDashboard.this) + "/app/exam_prep_app_upgraded/exam_prep.php/logout", param, CommonUtilities.SERVICE_TYPE.LOGOUT, NewDashboard.this);
                        CommonUtilities.showLoading(NewDashboard.this, getString(R.string.loading), false);
                        call.execute();
                        alertDialog.dismiss();
                    } else CommonUtilities.showToast(NewDashboard.this, "No internet connection!");


                }
            });
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();

        }


    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        item.getItemId();
        // Close the navigation drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void onClick(View v) {
        // Only the profile picture edit layer is handled. Clicks from any other view registered
        // here do nothing.
        if (v.getId() == profilePicEditLayer.getId()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater adbInflater = LayoutInflater.from(this);
            View dialogLayout = adbInflater.inflate(R.layout.change_profile, null);

            View header = dialogLayout.findViewById(R.id.choose_profile_header);
            final CustomTextviews cancel_button = header.findViewById(R.id.cross_icon);
            TextView take_image = dialogLayout.findViewById(R.id.take_image_text);
            CommonUtilities.setTypeface(NewDashboard.this, take_image, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
            TextView upload_image = dialogLayout.findViewById(R.id.upload_image_text);
            CommonUtilities.setTypeface(NewDashboard.this, upload_image, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);


            cancel_button.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
            take_image.setText(getString(R.string.take_image));
            builder.setView(dialogLayout);
            final AlertDialog photoDialog = builder.create();


            take_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    photoDialog.dismiss();


                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
// Ensure that there's a camera activity to handle the intent
                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
// Create the File where the photo should go
                        File photoFile = null;
                        try {
                            photoFile = createImageFile();
                        } catch (IOException ex) {
// Error occurred while creating the File

                        }
// Continue only if the File was successfully created
                        if (photoFile != null) {
                            // Static, and kept in the saved state, so the path survives until the
                            // camera result arrives. With EXTRA_OUTPUT set, the result intent
                            // carries no path, so TAKE_PICTURE reads it from here.
                            mCurrentPhotoPath = photoFile.getAbsolutePath();
                            // The camera app gets a content URI from FileProvider rather than a
                            // raw file path. The authority string must match the provider declared
                            // in the app manifest, or this call throws.
                            Uri photoURI = FileProvider.getUriForFile(NewDashboard.this, "com.TalviMex.android.Bank.provider", photoFile);

                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            startActivityForResult(takePictureIntent, TAKE_PICTURE);
                        }
                    }
                }
            });

            upload_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picked image's URI comes back in onActivityResult under SELECT_PICTURE.
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    photoDialog.dismiss();
                    startActivityForResult(intent, SELECT_PICTURE);


                }

            });


            cancel_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    photoDialog.dismiss();
                }
            });
            photoDialog.show();
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = "author_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {

        switch (service_type) {
            case LOGOUT:
                // Every reply hides the loader. An empty result shows a snack, a "success" of 0
                // shows the server's message, and anything else clears the stored session and
                // replaces the task with LoginSignup.
                if (result.isEmpty()) {
                    CommonUtilities.hideLoading();
                    CommonUtilities.showSnack(drawer, "Something went wrong. Please try later");
                } else {
                    CommonUtilities.hideLoading();
                    JSONObject resp = null;
                    try {
                        resp = new JSONObject(result);
                        // A reply without a numeric "success" field throws JSONException. That
                        // case is logged and reported together with the form and the raw reply.
                        if (resp.getInt("success") == 0) {
                            CommonUtilities.showDialog(this, "", resp.getString("message"));
                        } else {
                            SharedPrefManager.logOut(NewDashboard.this);
                            // CLEAR_TOP with NEW_TASK starts the login screen in a fresh task, and
                            // finish removes this dashboard, so back does not return to the
                            // signed-out screen.
                            startActivity(new Intent(NewDashboard.this, LoginSignup.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                            alertDialog.dismiss();
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, service_type, param, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        try {
            Intent intent = getIntent();

            if (intent.getExtras() != null) {
                if (intent.getExtras().containsKey("type")) {
                    // Read from the extras here, and not read again in the code shown.
                    isAppinBg = getIntent().getExtras().getBoolean("app_in_bg");

                    int from_noti = getIntent().getExtras().getInt("came_from_notifications");
                    if (from_noti == 1) {
                        FCMMessageHandler.clearNotifications();
                    }

                    final LayoutInflater adbInflater = LayoutInflater.from(this);
                    final int type = intent.getExtras().getInt("type");
                    if (type == 14) {
                        return;

                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    View dialogLayout = adbInflater.inflate(R.layout.alert_dialog, null);
                    TextView titleText = dialogLayout.findViewById(R.id.dialog_title_text);
                    final TextView messageText = dialogLayout.findViewById(R.id.dialog_message);
                    Button positiveButton = dialogLayout.findViewById(R.id.dialog_pos_btn);
                    Button close_button = dialogLayout.findViewById(R.id.dialog_neg_btn);

                    View header_separator = dialogLayout.findViewById(R.id.header_separator);
                    titleText.setText(intent.getStringExtra("title"));

                    if (type == 11) {
                        messageText.setText(Html.fromHtml(intent.getStringExtra("message")));
                    } else
                        messageText.setText(intent.getStringExtra("message"));

                    if (type == 2) {
                        positiveButton.setText("Ok");
                        close_button.setVisibility(View.VISIBLE);
                    } else if (type == 11) {
                        positiveButton.setVisibility(View.GONE);
                        close_button.setVisibility(View.GONE);
                    } else {
                        positiveButton.setText("OK");
                        close_button.setVisibility(View.GONE);
                    }

                    CommonUtilities.setTypeface(this, titleText, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
                    CommonUtilities.setTypeface(this, messageText, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
                    CommonUtilities.setTypeface(this, positiveButton, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);


                    builder.setView(dialogLayout);
                    // Because the dialog cannot be cancelled, back and outside taps do nothing.
                    // For type 11, with both buttons hidden, tapping the message is the only way
                    // to close it.
                    builder.setCancelable(false);
                    alertDialog = builder.create();
                    messageText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            messageText.setMovementMethod(LinkMovementMethod.getInstance());

                        }
                    });
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();

                            if (type == 2) {
                                // The package name builds a store-page fallback, used only when no
                                // installed app can open the "link" extra.
                                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("link"))));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }

                            }
                        }
                    });
                    close_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();

                        }
                    });
                    alertDialog.show();


                }
            }
        } catch (Exception e) {
            // Any failure while reading the extras or building the dialog is only printed, and the
            // dashboard stays up with no dialog.
            e.printStackTrace();
        }
    }

    /**
     * Cancelled or failed results return at once. OK results are routed by request code: a picked
     * image and a camera photo each go to the square crop, and the crop's output goes to upload.
     */
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case SELECT_PICTURE:
                if (data.getData().toString().startsWith("file:///")) {
                    String imgPath = data.getData().getPath();
                    getImageFromGallery(imgPath);
                } else {
                    String imgPath = null;
                    Uri selectedImgUri = data.getData();
                    if (data.getData().toString().startsWith("content://com.google.android.apps.photos.content")) {
                        try {

                            InputStream is = getContentResolver().openInputStream(Uri.parse(selectedImgUri.toString()));

                            Bitmap selectedImgBitmap = BitmapFactory.decodeStream(is);
                            File image = storeImage(selectedImgBitmap);

                            imgPath = image.getAbsolutePath();


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else imgPath = getPath(selectedImgUri, SELECT_PICTURE);

                    // Covers a null DATA column, and a Photos item that could not be decoded or
                    // stored, as well, so the user sees "Unsupported file" instead of a crash.
                    if (imgPath == null) {
                        CommonUtilities.showToast(this, "Unsupported file");
                    } else {

                        getImageFromGallery(imgPath);

                    }
                }
                break;
            case TAKE_PICTURE:


                // The scan broadcast makes the new photo visible to gallery apps. The crop uses
                // the same URI as source and output, so the cropped square overwrites the original
                // photo file.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File f = new File(mCurrentPhotoPath);
                Uri contentUri;
                selectedImagePath = mCurrentPhotoPath;
                contentUri = Uri.fromFile(new File(selectedImagePath));
                mediaScanIntent.setData(contentUri);
                this.sendBroadcast(mediaScanIntent);
                Crop.of(contentUri, contentUri).asSquare().start(this);


                break;

            // result of the crop screen
            case Crop.REQUEST_CROP:


                // The crop output path is what gets uploaded. Upload_image receives that path
                // along with the stored user_id.
                CommonUtilities._Log(CommonUtilities.logs.e, "handleCrop ", " Crop.getOutput(result) " + Crop.getOutput(data).getPath());
                uploadImage(Crop.getOutput(data).getPath());
                break;
        }
    }

    /**
     * When offline, nothing is uploaded and noNetwork shows its message against the drawer view.
     */
    private void uploadImage(String path) {
        if (NetworkStatus.getInstance(NewDashboard.this).isConnectedToInternet()) {
            new Upload_image(NewDashboard.this, path, SharedPrefManager.getPrefVal(NewDashboard.this, "user_id")).execute();
        } else CommonUtilities.noNetwork(drawer);
    }


    private void getImageFromGallery(String imgPath) {
        try {

            // RGB_565 uses 2 bytes per pixel instead of the default 4, which halves the memory for
            // a decode made only to check that the file is an image.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap image = BitmapFactory.decodeFile(imgPath, options);

            // fails here when the file cannot be decoded as an image
            image.getWidth();

            Uri contentUri = Uri.fromFile(new File(imgPath));

            // As with camera photos, the crop writes back over the chosen file, and the result
            // returns as Crop.REQUEST_CROP.
            Crop.of(contentUri, contentUri).asSquare().start(this);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilities.showToast(this, "Exception Unsupported file");
        }
    }

    private File getOutputMediaFile() {
        // Storage directory
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/TCY");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // File name with time stamp
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
        String mImageName = "MI_" + timeStamp + ".jpg";

        return new File(mediaStorageDir.getPath() + File.separator + mImageName);
    }

    /**
     * Returns null only when the folder cannot be created. If the write itself fails, the file
     * object is still returned. PNG is lossless, so the quality value 90 has no effect.
     */
    private File storeImage(Bitmap image) {
        File pictureFile = getOutputMediaFile();
        if (pictureFile == null) {

            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            image.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        }
        return pictureFile;
    }


    public String compressImage(String imgPath) {

        // loading original bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeFile returns no bitmap and only fills outWidth and
        // outHeight, so the size is known without loading the pixels.
        options.inJustDecodeBounds = true;
        Bitmap original_bitmap = BitmapFactory.decodeFile(imgPath, options);
        int original_bitmap_height = options.outHeight;
        int original_bitmap_width = options.outWidth;
        float factor = (float) original_bitmap_width / original_bitmap_height;

        // resizing original bitmap if its size is more than 2000(assuming), to avoid OOM Error
        int bitmap_height = original_bitmap_height, bitmap_width = original_bitmap_width;

        // Fits the image into a 1600 by 2000 box, keeping its proportions. A 3000x4000 image has
        // factor 0.75, below 0.8, so it becomes 1500x2000. A 4000x3000 image has factor 1.33 and
        // becomes 1600x1200. A factor of exactly 0.8, such as 2400x3000, gives 1600x2000.
        if (original_bitmap_height > 2000 || original_bitmap_width > 1600) {
            if (factor < 0.8) {
                bitmap_width = (int) (2000f / original_bitmap_height * original_bitmap_width);
                bitmap_height = 2000;
            } else {
                if (factor > 0.8)
                    bitmap_height = (int) (1600f / original_bitmap_width * original_bitmap_height);
                else
                    bitmap_height = 2000;
                bitmap_width = 1600;
            }
        }

        // The sample size lets the full decode load a smaller bitmap. For 3000x4000 into
        // 1500x2000, both ratios are 2, which gives a sample size of 2 and a decode of about
        // 1500x2000.
        options.inSampleSize = calculateInSampleSize(options, bitmap_width, bitmap_height);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];
        try {
            original_bitmap = BitmapFactory.decodeFile(imgPath, options);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }
        Bitmap resizedBitmap = null;
        try {
            resizedBitmap = Bitmap.createBitmap(bitmap_width, bitmap_height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }

        // After the full decode, outWidth and outHeight hold the sampled size. These ratios
        // stretch the decoded bitmap onto the target size, scaling around its centre so the image
        // stays centred.
        float ratioX = bitmap_width / (float) options.outWidth;
        float ratioY = bitmap_height / (float) options.outHeight;
        float middleX = bitmap_width / 2.0f;
        float middleY = bitmap_height / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(resizedBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(original_bitmap, middleX - original_bitmap.getWidth() / 2, middleY - original_bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        ExifInterface exif;
        try {
            exif = new ExifInterface(imgPath);
            // These are the standard EXIF orientation values: 6 rotates 90 degrees, 3 rotates 180
            // and 8 rotates 270. Any other value keeps an identity matrix, so the copy made below
            // is not rotated.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
            } else if (orientation == 3) {
                matrix.postRotate(180);
            } else if (orientation == 8) {
                matrix.postRotate(270);
            }
            resizedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix, true); // rotating bitmap
        } catch (IOException e) {
            e.printStackTrace();
        }


        // The output is a JPEG at quality 80, saved under a millisecond-stamped name in the
        // Compressed Image folder. That path is what the method returns.
        String strMyImagePath = getFilename();
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(strMyImagePath);
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return strMyImagePath;
    }

    /**
     * Starts from the smaller of the rounded height and width ratios, then raises the value until
     * the sampled pixel count is at most twice the requested count. Example: a 1000x200 image with
     * a 100x100 request starts at 2. At 2, 200000/4 = 50000 exceeds the cap of 20000; at 3 it is
     * 22222, still over; at 4 it is 12500, so the result is 4.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Math.round rounds halves up. A ratio of 2.5, such as 3000 against 1200, becomes 3.
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

        }
        final float totalPixels = width * height;

        // Anything more than 2x the requested pixels we'll sample down further
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }


        return inSampleSize;
    }

    /**
     * Creates the folder if needed and builds a name from the current time in milliseconds. It
     * asks the media scanner to index that path and returns it for the caller to write to.
     */
    public String getFilename() {
        File file = new File(Environment.getExternalStorageDirectory(), COMPRESSED_IMAGE_DIRECTORY_NAME);
        if (!file.exists()) {
            file.mkdirs();
        }
        String strMyImagePath = file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
        MediaScannerConnection.scanFile(this, new String[]{strMyImagePath}, null, null);

        return strMyImagePath;
    }


    public String getPath(Uri uri, int selectImage) {
        // Reads the DATA column from the first row of the query. The value can be null, which the
        // SELECT_PICTURE branch turns into an "Unsupported file" toast.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(projection[0]);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }


    /**
     * Posts its work to the UI thread, so it can be called from a background thread. An empty URL
     * shows the placeholder icon; any other URL is loaded with a time-based query string so the
     * request differs each time.
     */
    public void refreshImage(final String fileurl) {

        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (fileurl.equalsIgnoreCase("")) {

                        userImg.setImageResource(R.drawable.no_image_icon);

                    } else {
                        new Loader(NewDashboard.this).DisplayImage(fileurl + "?" + new Date().getTime(), userImg);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adapter for the viewpager using FragmentPagerAdapter
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Two parallel lists: index i in each belongs to the same page. addFrag is the only writer
         * and adds to both, which keeps them the same length for getCount and getPageTitle.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in setupViewPager, not a new one, so the page listener
            // and the pager work with the same fragment object.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

}
