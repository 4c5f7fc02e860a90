/*
 * Shows the subcategories of one exam level as tabs over a ViewPager, one fragment per
 * subcategory, loaded from a web service. onCreate takes the exam level from the intent and the
 * main category from shared preferences, then getSubcategories posts them through CallAddr. The
 * reply comes back in getWebResponse, which refills the subcategory list and rebuilds the adapter,
 * the tabs and their custom views in that order. Whenever a page becomes current, including the
 * first page when the pager is built, the matching fragment is asked to load its product list. The
 * action bar search box does not filter here; it passes submitted keywords to SearchTests.
 */
package com.TalviMex.android.Bank.classes;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.adapters.SubCatFragmentAdapter;
import com.TalviMex.android.Bank.fragments.ExamLevelsSubCatFragment;
import com.TalviMex.android.Bank.handlers.ExamLevelSubcatHandler;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.Constants;
import com.TalviMex.android.Bank.utils.SharedPrefManager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamLevelSubCategories extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, OnWebServiceResult, SearchView.OnQueryTextListener {
    TabLayout tabLayout;
    ViewPager viewPager;
    SubCatFragmentAdapter mAdapter;
    FormBody.Builder  params;
    CallAddr subcatsCall;
    /**
     * Subcategories in tab order. Index i is tab i and also adapter position i, and onPageSelected
     * relies on that to pick the id for a fragment. It is cleared and refilled on each GET_SUBCATS
     * reply.
     */
    List<ExamLevelSubcatHandler> arrexamlevelsubcat;
    RelativeLayout parent;
    /**
     * Main category id from shared preferences. It is sent with the subcategory request and passed
     * on to every fragment's product load.
     */
    String category_id;
    ImageView no_network;
    TextView no_item_text;

    String exam_level_id;
    // boolean flag - to check whether app is in background
    boolean isAppinBg = true;
    boolean ischallenge;
    SearchView searchView;
    String keywords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_level_ids_secondlevel);
        CommonUtilities.getClassName(ExamLevelSubCategories.this);

        parent = findViewById(R.id.subcategory_class);
        Toolbar toolbar = findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(ExamLevelSubCategories.this, R.color.title_color));
        // The intent must carry extras with "exam_level_name" and "exam_level_id", because
        // getExtras() returns null when there are none and the call here would then throw.
        getSupportActionBar().setTitle(getIntent().getExtras().getString("exam_level_name"));

        exam_level_id =getIntent().getExtras().getString("exam_level_id");

        category_id= SharedPrefManager.getPrefVal(ExamLevelSubCategories.this,"main_cat_id");

        no_item_text= findViewById(R.id.no_item_text);
        no_network= findViewById(R.id.no_network);
        // Tapping the no-network image retries the fetch through onClick.
        no_network.setOnClickListener(this);

        arrexamlevelsubcat = new ArrayList<>();


        tabLayout =  findViewById(R.id.test_tab_layout);
        viewPager = findViewById(R.id.test_viewpager);
        // The listener is registered before any data arrives, so every later page change triggers
        // that page's product load.
        viewPager.addOnPageChangeListener(this);
        // The first fetch runs last because getSubcategories uses parent, no_network and the list,
        // which are all set up above.
        getSubcategories();

    }

    /**
     * Initalise the menu on action bar
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_with_search_and_home, menu);

        MenuItem search = menu.findItem(R.id.action_search);
        // Kept in a field because onBackPressed and onQueryTextSubmit read it, so both depend on
        // the menu having been created.
        this.searchView=(SearchView)search.getActionView();

        EditText searchEditText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);

        // set color for search bar text
        searchEditText.setTextColor(getResources().getColor(R.color.white));

        // set color for search bar hint text
        searchEditText.setHintTextColor(Color.parseColor("#dddddd"));

        // set hint text for search bar
        searchEditText.setHint("Search for Tests..");

        // set background for edittext
        View searchplate = searchView.findViewById(androidx.appcompat.R.id.search_plate);
        searchplate.setBackgroundResource(R.drawable.search_edittext);

        // set image for serach icon
        ImageView searchButton = searchView.findViewById(androidx.appcompat.R.id.search_button);
        searchButton.setImageResource(R.drawable.searchicon);

        // set image for close icon
        ImageView closeButton = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.search_close_icon);

        // set image for searched icon
        ImageView magImage = searchView.findViewById(androidx.appcompat.R.id.search_mag_icon);
        magImage.setImageResource(R.drawable.searchicon);

        // A very large maximum width lets the expanded search field fill the whole toolbar.
        searchView.setMaxWidth(10000);


        // listening to search query text change
        searchView.setOnQueryTextListener(ExamLevelSubCategories.this);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false leaves SearchView to do its default collapse when it is closed.
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

         return true;
    }

    /**
     * When online, sends user_id, category_id, exam_level_id and ischallenge to the sub_cats
     * endpoint under a blocking loader, and the reply arrives in getWebResponse as GET_SUBCATS.
     * When offline with tabs already built, the tabs stay and only a no-network notice is shown on
     * parent. When offline with no tabs, the content is hidden and the tappable no_network image
     * is shown instead.
     */
    public  void getSubcategories()
    {
        if(NetworkStatus.getInstance(ExamLevelSubCategories.this).isConnectedToInternet()) {
            // defining params to get subcategories
            params = new FormBody.Builder();
            params.add("user_id",SharedPrefManager.getPrefVal(ExamLevelSubCategories.this,"user_id"));
            params.add("category_id", category_id);
            params.add("exam_level_id", exam_level_id);
            // ischallenge is always sent as the literal string "false".
            params.add("ischallenge","false");
            parent.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);
            CommonUtilities.showLoading(ExamLevelSubCategories.this,"Loading",null,false);
            subcatsCall = new CallAddr(ExamLevelSubCategories.this, CommonUtilities.getDomainTwoUrl(ExamLevelSubCategories.this) + "/app/exam_prep_app_upgraded/exam_prep.php/sub_cats", params, CommonUtilities.SERVICE_TYPE.GET_SUBCATS, ExamLevelSubCategories.this);
            subcatsCall.execute();
        }else {
            if(arrexamlevelsubcat.size()>0){
                CommonUtilities.noNetwork(parent);
            }else{
                parent.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        //to close search bar and not activity on back click
        if (!searchView.isIconified()) {
            // While the search is expanded, back only closes it: the query is cleared without
            // submitting (false), focus is dropped and the view collapses. A second back then
            // leaves the screen.
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchView.setIconified(true);
        } else {

            // check if app is in background, if so - go to dashboard, else simply pressing back button will suffice
            if (!isAppinBg) {
                // CLEAR_TOP with SINGLE_TOP reuses a dashboard already in the task and removes the
                // activities above it. finish() then closes this screen in any case.
                Intent i = new Intent(ExamLevelSubCategories.this, NewDashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                finish();
            } else {
                super.onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow takes the same path as back, so it also collapses an open search
                // first.
                onBackPressed();
                break;
            case R.id.action_home:
                Intent i = new Intent(ExamLevelSubCategories.this, NewDashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        // The shared static flag asks for a refresh when this screen comes back into view. It is
        // reset before fetching, so each time it is set causes exactly one reload.
        if(Constants.flagtohandlesubcat) {
            Constants.flagtohandlesubcat=false;
            getSubcategories();
        }
        super.onRestart();

    }

    /**
     * Adds all Fragments to ViewPager
     *
     * @param viewPager
     */
    private void setUpViewPager(ViewPager viewPager) {
        // A new adapter is built on every reply, so a refetch replaces all fragments. They are
        // added in list order with the subcategory name as the page title.
        mAdapter = new SubCatFragmentAdapter(getSupportFragmentManager());

        for (int i = 0; i < arrexamlevelsubcat.size(); i++) {
            mAdapter.addFragment(new ExamLevelsSubCatFragment(), arrexamlevelsubcat.get(i).getSubcatName());

        }
        //in case of one viewpager item hide the tab indicator and make the mode FIXED
        if (mAdapter.getCount() == 1) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setSelectedTabIndicatorHeight(0);
        }
        viewPager.setAdapter(mAdapter);

        // Page 0 is loaded here directly because product loads are otherwise started only from
        // onPageSelected. getSubcatId() + "" turns the int id into a string.
        if (mAdapter.getCount() > 0) {
            //for first case <tab index> is provided 0 by default
            ((ExamLevelsSubCatFragment) mAdapter.getItem(0)).getProductList(ExamLevelSubCategories.this, arrexamlevelsubcat.get(0).getSubcatId() + "",category_id,exam_level_id);

        }
    }

    /**
     * Initializes tabs name
     */
    private void initTabsName() {
        // Must run after setupWithViewPager, which makes one tab per page titled from the adapter.
        // Each tab gets the custom layout showing the same text. The separator is hidden on tab 0,
        // so separators appear only between tabs.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Inflated with attachToRoot false because setCustomView attaches the view to the tab
            // itself.
            RelativeLayout tab_layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.subcat_custom_tab, tabLayout, false);
            View separator = tab_layout.findViewById(R.id.tab_seperator);
            TextView tabTitle = tab_layout.findViewById(R.id.tab_title);
            tabTitle.setText(tab.getText());
            tab.setCustomView(tab_layout);

            // if 0th tab hide separator
            if(i==0){
                separator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only no_network registers this listener, so any click here means "retry".
        getSubcategories();
    }

    @Override
    public void onPageSelected(int tabPosition) {
        /**
         * Get product list of subcategory on which tab is clicked/selected
         */

        if (arrexamlevelsubcat.size() != 0) {
            ((ExamLevelsSubCatFragment) mAdapter.getItem(tabPosition)).getProductList(ExamLevelSubCategories.this, arrexamlevelsubcat.get(tabPosition).getSubcatId() + "",category_id,exam_level_id);

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    // search listener callbacks
    @Override
    public boolean onQueryTextSubmit(String query) {
        keywords = query;

        // A blank or whitespace-only query shows a dialog and stays on this screen. Otherwise the
        // search collapses, so it is closed when the user returns, and SearchTests opens with the
        // keywords and ischallenge false.
        if (keywords.trim().length() == 0) {
            CommonUtilities.showDialog(ExamLevelSubCategories.this,"","Please write keyword to search.");
        } else {
            if (!searchView.isIconified()) {
                searchView.setQuery("", false);
                searchView.clearFocus();
                searchView.setIconified(true);
            }

            Intent search_test = new Intent(ExamLevelSubCategories.this, SearchTests.class);
            search_test.putExtra("key", keywords);
            search_test.putExtra("ischallenge",false);
            startActivity(search_test);
        }
        // Returning true marks the submit as handled by this listener.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Text changes are ignored, so searching happens only on submit.
        return true;
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {
        CommonUtilities.hideLoading();
        parent.setVisibility(View.VISIBLE);
        // An empty reply hides the content and shows a generic error in place of the tabs.
        if(result.isEmpty()){
            parent.setVisibility(View.GONE);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("Something went wrong. Please try later");
        }
        else {
            switch (service_type){
                case GET_SUBCATS:
                    // The list is cleared before parsing. If the server reports success 0, the
                    // pager is rebuilt with no pages. If parsing fails partway, the pager keeps
                    // whatever items were added before the failure.
                    arrexamlevelsubcat.clear();
                    try {

                        JSONObject jsonObject = new JSONObject(result);
                        int success = jsonObject.getInt("success");
                        if(success==0) {
                            parent.setVisibility(View.GONE);
                            no_item_text.setVisibility(View.VISIBLE);
                            no_item_text.setText(jsonObject.getString("message"));
                        }else {

                            JSONArray allSubCategories = jsonObject.getJSONArray("sub_categories");
                            // looping through All  SubCategories
                            for (int i = 0; i < allSubCategories.length(); i++) {
                                JSONObject subcategoryobj = allSubCategories.getJSONObject(i);
                                ExamLevelSubcatHandler subcatitem = new ExamLevelSubcatHandler();
                                subcatitem.setSubcatName(subcategoryobj.getString("name"));

                                subcatitem.setSubcatId(subcategoryobj.getInt("id"));

                                arrexamlevelsubcat.add(subcatitem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // JSON failures are reported together with the request params and the raw
                        // reply. Any other exception shows the generic message instead.
                        CommonUtilities.sendErrorReport(ExamLevelSubCategories.this, service_type, params, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        no_item_text.setVisibility(View.VISIBLE);
                        no_item_text.setText("Something went wrong. Please try later");
                    }
                    // Runs after every parse outcome, so the tabs always match the current list.
                    // The adapter must exist before setupWithViewPager, and the tabs must exist
                    // before initTabsName.
                    setUpViewPager(viewPager);
                    tabLayout.setupWithViewPager(viewPager);
                    initTabsName();
                    break;
            }

        }


    }
}
