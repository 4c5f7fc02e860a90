/*
 * Shows the analysis of one finished test as pages of a ViewPager: a brief summary, a
 * question-wise test view, sectional analysis, time analysis and, for tests whose id lacks "gen",
 * a comparative page. onCreate reads the launching intent's extras, builds the fragments through
 * getFragments, and hands them to GeneralAnalysisAdapter in a fixed order. That order is what the
 * page indexes in onClick and onPageSelected rely on. The row of buttons restyles itself and moves
 * the pager. Each page change then calls the matching fragment's load method, so every page
 * fetches its data when it is selected rather than when it is created.
 */
package com.TalviMex.android.Bank.analytics;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.adapters.GeneralAnalysisAdapter;
import com.TalviMex.android.Bank.classes.NewDashboard;
import com.TalviMex.android.Bank.customviews.NonSwipeableViewPager;
import com.TalviMex.android.Bank.database.DBHelper;
import com.TalviMex.android.Bank.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the five option buttons and its own page-change listener for
 * the pager, so both button taps and page changes are handled in this class.
 */
public class GeneralAnalysis extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    //Declaring the toolbar
    Toolbar analysis_toolbar;

    //Declaring the viewpager
    public static NonSwipeableViewPager analysisPager;

    //Declaring the pager adapter
    GeneralAnalysisAdapter adapter;
    /**
     * Pager order is 0 brief, 1 test view, 2 sectional, 3 time and 4 comparative; index 4 exists
     * only when the comparative fragment was added in getFragments.
     */
    private List<Fragment> fragments = new ArrayList<>();

    //Declaring the BriefAnalysisFragment
    BriefAnalysisFragment briefAnalysisFragment;
    ComparativeAnalysisFragment comparativeAnalysisFragment;
    TestViewFragment testFrag;
    /**
     * Filled in getFragments and passed only to the test view fragment; it must be created before
     * getFragments runs.
     */
    Bundle testBundle;
    SectionalAnalysisFragment sectionalAnalysisFragment;
    TimeAnalysisFragment timeAnalysisFragment;
    /**
     * Static and public, so the page root can be reached through the class rather than an
     * instance; it holds the view of whichever GeneralAnalysis instance last ran onCreate.
     */
    public static LinearLayout generalAnalysis;
    public static String testattempted_res = "";
    Button brief_btn,que_wise_btn,sectional_btn,time_btn,comparative_btn;
    String path;
    //Declaring the dbhelper class
    DBHelper dbHelper;

    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.general_analysis);
        // Created here because getFragments, called later in onCreate, writes keys into this
        // bundle; without it that call would throw a NullPointerException.
        testBundle = new Bundle();

        path = CommonUtilities.externalPath(GeneralAnalysis.this);
        dbHelper = CommonUtilities.getDBObject(GeneralAnalysis.this);

        //Initializing the viewpager
        analysisPager = findViewById(R.id.analysisPager);

        //Initializing the toolbar
        analysis_toolbar = findViewById(R.id.analysis_toolbar);

        generalAnalysis = findViewById(R.id.general_analysis_page);

        setSupportActionBar(analysis_toolbar);

        // Guards the title and subtitle lookups, so a missing extras bundle only leaves the
        // default toolbar title; the "test_id" and "show_sectional_analysis" lookups further down
        // have no such guard.
        try {
            setTitle(getIntent().getExtras().getString("test_name"));
            analysis_toolbar.setSubtitle(getIntent().getExtras().getString("date"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        analysis_toolbar.setTitleTextColor(ContextCompat.getColor(GeneralAnalysis.this, R.color.title_color));
        analysis_toolbar.setSubtitleTextColor(ContextCompat.getColor(GeneralAnalysis.this, R.color.title_color));

        // SRC_ATOP keeps the arrow's shape and alpha but paints its pixels white, so the back
        // indicator matches the toolbar text.
        final Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        brief_btn = findViewById(R.id.brief_analysis);
        que_wise_btn = findViewById(R.id.que_wise);
        sectional_btn = findViewById(R.id.section_wise);
        time_btn = findViewById(R.id.time_wise);
        comparative_btn = findViewById(R.id.comparative_btn);

        //Hiding the comparative button for "gen" tests
        if(getIntent().getExtras().getString("test_id").contains("gen"))
            comparative_btn.setVisibility(View.GONE);

        //showing or hiding sectional analysis based on the intent flag
        boolean showSectional = getIntent().getExtras().getBoolean("show_sectional_analysis");
        // getBoolean returns false when the extra is absent, so sectional is hidden by default;
        // the sectional fragment still stays at pager index 2, and only its button is hidden.
        if (showSectional)
            sectional_btn.setVisibility(View.VISIBLE);
        else
            sectional_btn.setVisibility(View.GONE);

        //Defining the adapter
        fragments.addAll(getFragments());
        // The adapter receives the list already filled, so its page count is 4 or 5, depending on
        // whether the test id contains "gen".
        adapter = new GeneralAnalysisAdapter(getSupportFragmentManager(),fragments);
        analysisPager.setAdapter(adapter);
        pd = new ProgressDialog(GeneralAnalysis.this);

        brief_btn.setOnClickListener(this);
        que_wise_btn.setOnClickListener(this);
        sectional_btn.setOnClickListener(this);
        time_btn.setOnClickListener(this);
        comparative_btn.setOnClickListener(this);

        //adding the brief analysis data within the fragment
        BriefAnalysisFragment briefAnalysisFragment = (BriefAnalysisFragment) adapter.getItem(0);
        // The first page is loaded by hand here because the page listener is only registered on
        // the next line and does not fire for the page shown at start.
        briefAnalysisFragment.setData();

        // Registered after the adapter and the first load, so from now on every page change calls
        // the matching fragment's fetch method in onPageSelected.
        analysisPager.addOnPageChangeListener(this);
    }

    /**
     * Builds the fragments in pager order. The brief, sectional, time and comparative fragments
     * share one bundle (test id, attempt id, category id and name, isMock), so a key added to
     * briefBundle reaches all four. The test view gets its own bundle with language settings,
     * test_mode 1 and boolFlag false. The comparative fragment is always created but only put in
     * the list for non-"gen" tests.
     */
    private List<Fragment> getFragments(){
        List<Fragment> fragList = new ArrayList<>();
        briefAnalysisFragment = new BriefAnalysisFragment();
        Bundle briefBundle = new Bundle();
        briefBundle.putString("test_id", getIntent().getStringExtra("test_id"));
        briefBundle.putString("ttakenId", getIntent().getStringExtra("ttakenId"));
        briefBundle.putString("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
        briefBundle.putString("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
        briefBundle.putInt("isMock", getIntent().getExtras().getInt("isMock"));
        briefAnalysisFragment.setArguments(briefBundle);

        testFrag = new TestViewFragment();
        testBundle.putString("test_id", getIntent().getStringExtra("test_id"));
        testBundle.putString("ttakenId", getIntent().getStringExtra("ttakenId"));
        testBundle.putInt("lang", getIntent().getExtras().getInt("lang"));
        testBundle.putBoolean("languageFlag", getIntent().getExtras().getBoolean("languageFlag"));
        testBundle.putInt("test_mode", 1);
        CommonUtilities._Log(CommonUtilities.logs.e, "General Analysis", "lang=" + getIntent().getExtras().getInt("lang") + " lang_flag=" + getIntent().getExtras().getBoolean("languageFlag"));
        testBundle.putBoolean("boolFlag", false);
        testBundle.putString("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
        testBundle.putString("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
        testBundle.putBoolean("no_entry_in_database", getIntent().getExtras().getBoolean("no_entry_in_database"));
        testFrag.setArguments(testBundle);

        sectionalAnalysisFragment = new SectionalAnalysisFragment();
        sectionalAnalysisFragment.setArguments(briefBundle);
        timeAnalysisFragment = new TimeAnalysisFragment();
        timeAnalysisFragment.setArguments(briefBundle);
        comparativeAnalysisFragment = new ComparativeAnalysisFragment();
        comparativeAnalysisFragment.setArguments(briefBundle);

        fragList.add(briefAnalysisFragment);
        fragList.add(testFrag);
        fragList.add(sectionalAnalysisFragment);
        fragList.add(timeAnalysisFragment);
        // Same "gen" check as the button hiding in onCreate; together they keep the comparative
        // button from pointing at a page index that was never added.
        if(!getIntent().getExtras().getString("test_id").contains("gen"))
            fragList.add(comparativeAnalysisFragment);
        return fragList;
    }

    /**
     * Resets all five buttons to the unselected drawable and blue text; onClick calls this first
     * and then restyles only the tapped button, so exactly one button looks selected. Below
     * JELLY_BEAN setBackgroundDrawable is used because setBackground only exists from API 16.
     */
    private void setButtonColors(){

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            comparative_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
            time_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
            brief_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
            sectional_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
            que_wise_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.analysis_option_selected));
        } else {
            comparative_btn.setBackground(getResources().getDrawable(R.drawable.analysis_option_selected));
            time_btn.setBackground(getResources().getDrawable(R.drawable.analysis_option_selected));
            brief_btn.setBackground(getResources().getDrawable(R.drawable.analysis_option_selected));
            sectional_btn.setBackground(getResources().getDrawable(R.drawable.analysis_option_selected));
            que_wise_btn.setBackground(getResources().getDrawable(R.drawable.analysis_option_selected));
        }
        brief_btn.setTextColor(Color.parseColor("#0086c5"));
        que_wise_btn.setTextColor(Color.parseColor("#0086c5"));
        time_btn.setTextColor(Color.parseColor("#0086c5"));
        sectional_btn.setTextColor(Color.parseColor("#0086c5"));
        comparative_btn.setTextColor(Color.parseColor("#0086c5"));

    }

    @SuppressWarnings("ResourceAsColor")
    @Override
    public void onClick(View v) {
        // Each case follows the same three steps: reset all buttons, highlight the tapped one with
        // white text, then move the pager. The data load is not done here; it comes from
        // onPageSelected when the page actually changes.
        int sdk = Build.VERSION.SDK_INT;
        switch (v.getId()){
            case R.id.brief_analysis:
                setButtonColors();
                if(sdk < Build.VERSION_CODES.JELLY_BEAN)
                    brief_btn.setBackgroundDrawable( getResources().getDrawable(R.drawable.pack_selected_btn_states) );
                else
                    brief_btn.setBackground( getResources().getDrawable(R.drawable.pack_selected_btn_states) );
                brief_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(0);
                break;
            case R.id.comparative_btn:
                setButtonColors();
                if(sdk < Build.VERSION_CODES.JELLY_BEAN)
                    comparative_btn.setBackgroundDrawable( getResources().getDrawable(R.drawable.pack_selected_btn_states) );
                else
                    comparative_btn.setBackground( getResources().getDrawable(R.drawable.pack_selected_btn_states) );
                comparative_btn.setTextColor(Color.WHITE);
                // Index 4 is only in the adapter for non-"gen" tests; for "gen" tests this button
                // is hidden in onCreate, so this case is not reached from the screen.
                analysisPager.setCurrentItem(4);
                break;
            case R.id.que_wise:
                setButtonColors();
                if(sdk < Build.VERSION_CODES.JELLY_BEAN)
                    que_wise_btn.setBackgroundDrawable( getResources().getDrawable(R.drawable.pack_selected_btn_states) );
                else
                    que_wise_btn.setBackground( getResources().getDrawable(R.drawable.pack_selected_btn_states) );
                que_wise_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(1);
                break;
            case R.id.section_wise:
                setButtonColors();
                if(sdk < Build.VERSION_CODES.JELLY_BEAN)
                    sectional_btn.setBackgroundDrawable( getResources().getDrawable(R.drawable.pack_selected_btn_states) );
                else
                    sectional_btn.setBackground( getResources().getDrawable(R.drawable.pack_selected_btn_states) );
                sectional_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(2);
                break;
            case R.id.time_wise:
                setButtonColors();
                if(sdk < Build.VERSION_CODES.JELLY_BEAN)
                    time_btn.setBackgroundDrawable( getResources().getDrawable(R.drawable.pack_selected_btn_states) );
                else
                    time_btn.setBackground( getResources().getDrawable(R.drawable.pack_selected_btn_states) );
                time_btn.setTextColor(Color.WHITE);
                analysisPager.setCurrentItem(3);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        // Adds the home action handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_home:

                Intent home = new Intent(GeneralAnalysis.this, NewDashboard.class);
                // NEW_TASK together with CLEAR_TOP brings an existing dashboard to the front and
                // finishes the activities stacked above it, this one included, instead of piling a
                // new dashboard on top.
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

            case android.R.id.home:
                // The toolbar's up arrow behaves like the back key, and the same slide animation
                // is used as for the home action.
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

        }
        // The super call's result is returned for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    //implementing the viewpager listener
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Runs on each selection, so coming back to a page fetches its data again. The positions
        // match the list order built in getFragments; position 4 only occurs when the comparative
        // fragment is in the list.
        switch (position){
            case 0:
                briefAnalysisFragment.setData();
                break;
            case 1:
                testFrag.getInfo();
                break;
            case 2:
                sectionalAnalysisFragment.getSectionalAnalysis();
                break;
            case 3:
                timeAnalysisFragment.getTimeAnalysis();
                break;
            case 4:
                comparativeAnalysisFragment.getData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
