/*
 * Lets the user pick at most two exam categories from a list fetched from a server, filter that
 * list by search text, and submit the chosen ids. onCreate posts a category-list request, and
 * getWebResponse handles both that reply and the later submit reply, told apart by service type.
 * Parsed categories are stored in a local table, matched by id against the user's previously
 * chosen categories, and shown through SelectCatAdapter. After loading, mModels and finallist
 * point to the same list, and its "Y"/"N" status flags drive the adapter callbacks, the cross
 * buttons and checkToShow, which redraws the two-name summary and the count button. A successful
 * submit saves the two returned category slots to shared preferences and replaces this screen with
 * NewDashboard.
 */
package com.TalviMex.android.Bank.classes;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.adapters.SelectCatAdapter;
import com.TalviMex.android.Bank.database.DBHelper;
import com.TalviMex.android.Bank.handlers.CategoriesHandler;
import com.TalviMex.android.Bank.handlers.SelectMainCatHandler;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectMainCat extends AppCompatActivity implements OnWebServiceResult, SearchView.OnQueryTextListener, SelectCatAdapter.ClickListener, View.OnClickListener {

    Menu menu;
    /**
     * Set from the "first_time" intent extra and passed back unchanged to NewDashboard after a
     * successful submit; stays false when the extra is absent.
     */
    boolean first_time = false;
    SearchView searchView;
    RecyclerView cats;
    /**
     * Latest search text. Empty means the list is unfiltered, so an adapter position indexes
     * finallist directly in Selected and UnSelected.
     */
    String searchQuery = "";
    /**
     * Form of the most recent request. sendErrorReport receives it, so after a submit it carries
     * the submit fields rather than the list request's.
     */
    FormBody.Builder params;
    CallAddr catListCall;
    /**
     * Categories parsed from the server reply. After loading, finallist is this same list object,
     * so a status set through either name is seen through both.
     */
    private List<SelectMainCatHandler> mModels;
    private List<SelectMainCatHandler> finallist;
    DBHelper dbHelper;
    /**
     * Latest filter result. While searchQuery is non-empty, an adapter position indexes this list
     * and is mapped back to finallist by id.
     */
    private List<SelectMainCatHandler> newPresentList;
    private SelectCatAdapter mAdapter;
    TextView tv1, tv2;
    ImageView cross1, cross2;
    Button btn_cats,submit;
    View viewId;
    LinearLayout tvContainer, tv1Line, tv2Line;
    RelativeLayout dialog_parent;
    RelativeLayout container;
    RelativeLayout common_recycler_view;
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_cat_page);
        CommonUtilities.getClassName(SelectMainCat.this);

        container = findViewById(R.id.container);
        common_recycler_view = findViewById(R.id.select_catpage);
        Toolbar toolbar = findViewById(R.id.common_header);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("Appearing for which exams ?");
        // getExtras() returns null when the activity starts without extras; the exception from
        // calling getBoolean on it is caught and first_time stays false.
        try {

            if (getIntent().getExtras().getBoolean("first_time")){
                first_time = true;
            }else{
                first_time = false;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.title_color));

        submit=findViewById(R.id.submit);
        btn_cats = findViewById(R.id.btn_cats);
        tv1=findViewById(R.id.tv1);
        tv2=findViewById(R.id.tv2);
        tvContainer=findViewById(R.id.tvContainer);
        tv1Line=findViewById(R.id.tv1Line);
        tv2Line=findViewById(R.id.tv2Line);
        cross1=findViewById(R.id.cross1);
        cross2=findViewById(R.id.cross2);
        cross2.setOnClickListener(this);
        cross1.setOnClickListener(this);
        submit.setOnClickListener(this);
        btn_cats.setOnClickListener(this);
        viewId=findViewById(R.id.viewId);



        cats = findViewById(R.id.common_recycler);
        cats.setLayoutManager(new LinearLayoutManager(this));
        // These lists must exist before getCatList runs, because getFilledData inserts into
        // finallist by index.
        mModels = new ArrayList<>();
        finallist = new ArrayList<>();
        newPresentList = new ArrayList<>();
        dbHelper = CommonUtilities.getDBObject(this);
        // Only starts the request; the list appears once getWebResponse receives the reply.
        getCatList();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu_vals) {
        // Saved before getSearchBackgroundWork, which inflates into this field.
        menu = menu_vals;
        getSearchBackgroundWork();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home and every other item fall through, and returning true reports each selection as
        // handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                break;
        }
        return true;
    }

    public void getCatList() {

        // Form for the list request: an action name plus the stored user id. The reply reaches
        // getWebResponse tagged MAIN_CAT_LIST.
        params = new FormBody.Builder();
        params.add("action", "writeMainCatJson");
        params.add("user_id", SharedPrefManager.getPrefVal(SelectMainCat.this, "user_id"));

        catListCall = new CallAddr(this, CommonUtilities.getDomainTwoUrl(SelectMainCat.this) + "/app/exam_prep_app_upgraded/exam_prep.php/categories", params, CommonUtilities.SERVICE_TYPE.MAIN_CAT_LIST, this);
        CommonUtilities.showLoading(SelectMainCat.this, "Loading",catListCall,false);
        // The content stays hidden until getWebResponse makes it visible again.
        container.setVisibility(View.GONE);
        catListCall.execute();
    }

    void getSearchBackgroundWork() {

        // Needs the menu saved by onCreateOptionsMenu, so this must run after that assignment.
        getMenuInflater().inflate(R.menu.menu_select_cat, menu);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        // These ids are the support SearchView's own child views; text colour, hint, background
        // and icons are restyled through them.
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.white));
        searchEditText.setHintTextColor(Color.parseColor("#dddddd"));
        searchEditText.setHint("Search..");
        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.search_edittext);
        ImageView searchButton = searchView.findViewById(R.id.search_button);
        searchButton.setImageResource(R.drawable.searchicon);
        ImageView searchCloseButton = searchView.findViewById(R.id.search_close_btn);
        searchCloseButton.setImageResource(R.drawable.search_close_icon);
        ImageView searchMagIcon = searchView.findViewById(R.id.search_mag_icon);
        searchMagIcon.setImageResource(R.drawable.searchicon);
        // A width far beyond any screen lifts the SearchView's width cap, so the expanded field
        // can span the toolbar.
        searchView.setMaxWidth(10000);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets SearchView carry out its default close behaviour.
                return false;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView; filtering already happens on every text
        // change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Until the category list has loaded, or if it loaded empty, typing does nothing. searchQuery is
        // not updated either, and mAdapter is not touched while it may still be unset.
        if (mModels == null)
            return false;
        if (mModels.size() == 0)
            return false;

        // Always filters the full mModels list, so narrowing and widening the query both work from
        // the complete set.
        final List<SelectMainCatHandler> filteredModelList = filter(mModels, newText);
        searchQuery = newText;
        mAdapter.animateTo(filteredModelList);
        cats.scrollToPosition(0);
        // Kept so that a later tap, whose position refers to this filtered list, can be matched
        // back to finallist by id.
        newPresentList = filteredModelList;

        return true;
    }

    /**
     * Case-insensitive substring match on the category name that keeps the input order; an empty
     * query keeps every model. Example: "BAN" becomes "ban", which keeps "Bank Clerk" but drops
     * "Railway".
     */
    private List<SelectMainCatHandler> filter(List<SelectMainCatHandler> models, String query) {
        query = query.toLowerCase();

        final List<SelectMainCatHandler> filteredModelList = new ArrayList<>();
        for (SelectMainCatHandler model : models) {
            final String text = model.getCat_name().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }



    /**
     * Reloads the categories from the local database, marks as "Y" those whose id matches one the
     * user chose before, and builds an adapter over them. getFilledData calls it once the rows are
     * inserted.
     */
    private void setCatsfromDb() {

        int selectedCount = 0;
        mModels = dbHelper.getCategories();

        // When this is null, every category stays "N" and the count button text is left as it was.
        List<CategoriesHandler> chosencategories = CommonUtilities.getUserSelectedCategories();

        if (chosencategories != null) {

            // Each model is compared, ignoring case, with every chosen category. Example: model
            // ids "7", "12", "30" against chosen "12" and "7" mark the first two "Y", and the
            // button shows "2".
            for (int i = 0; i < mModels.size(); i++) {
                for (int in = 0; in < chosencategories.size(); in++) {
                    if (mModels.get(i).getId().equalsIgnoreCase(chosencategories.get(in).getCat_id())) {
                        selectedCount++;
                        mModels.get(i).setStatus("Y");
                    }
                }
            }


            btn_cats.setText(""+selectedCount);
        }

        // Same object as mModels, so status changes made through finallist are visible through
        // mModels.
        finallist =  mModels;
        mAdapter = new SelectCatAdapter(this, finallist);
        mAdapter.setClickListener(SelectMainCat.this);
        cats.setAdapter(mAdapter);
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE type) {

        // Runs for both request types: loading is hidden and the content shown before the reply is
        // checked.
        CommonUtilities.hideLoading();
        container.setVisibility(View.VISIBLE);
        // An empty reply leaves the current list untouched and only shows a message.
        if (response.isEmpty()) {
            CommonUtilities.showSnack(common_recycler_view,"Something went wrong. Please try later");
        } else {

            switch (type) {
                case MAIN_CAT_LIST:
                    try {

                        // getFilledData also builds an adapter from the database through
                        // setCatsfromDb; the lines below replace it with one over this parsed
                        // list, after the same id matching.
                        mModels = getFilledData(response);
                        int selectedCount = 0;

                        List<CategoriesHandler> chosencategories = CommonUtilities.getUserSelectedCategories();

                        if (chosencategories != null) {

                            for (int i = 0; i < mModels.size(); i++) {
                                for (int in = 0; in < chosencategories.size(); in++) {
                                    if (mModels.get(i).getId().equalsIgnoreCase(chosencategories.get(in).getCat_id())) {
                                        selectedCount++;
                                        mModels.get(i).setStatus("Y");
                                    }
                                }
                            }


                            btn_cats.setText(""+selectedCount);
                        }

                        finallist =  mModels;
                        mAdapter = new SelectCatAdapter(this, finallist);
                        mAdapter.setClickListener(SelectMainCat.this);
                        cats.setAdapter(mAdapter);


                    } catch (Exception e) {
                        // Any failure while marking or building the adapter is reported together
                        // with the list request's form.
                        e.printStackTrace();

                        CommonUtilities.sendErrorReport(SelectMainCat.this,type,params,response,e);

                    }
                    break;
                case ADD_MAINCAT:
                    try {

                        JSONObject jsonObject = new JSONObject(response);

                        // success 0 means the server refused the selection; its message is shown
                        // and the screen stays open.
                        if (jsonObject.getInt("success") == 0) {

                            CommonUtilities.showDialog(SelectMainCat.this, "", jsonObject.getString("message"));

                        } else {

                            // The reply carries two category slots, and each one's id, name and
                            // show_gk value is saved to preferences. A missing key throws
                            // JSONException at that point: the keys before it are already saved
                            // and no navigation happens.
                            JSONObject cat = jsonObject.getJSONObject("categories");


                            SharedPrefManager.setPrefVal(SelectMainCat.this, "cat1_id", cat.getString("cat1_id"));
                            SharedPrefManager.setPrefVal(SelectMainCat.this, "cat1_name", cat.getString("cat1_name"));
                            SharedPrefManager.setPrefVal(SelectMainCat.this, "cat2_id", cat.getString("cat2_id"));
                            SharedPrefManager.setPrefVal(SelectMainCat.this, "cat2_name", cat.getString("cat2_name"));
                            SharedPrefManager.setIntPrefVal(SelectMainCat.this, "cat1_show_gk", cat.getInt("cat1_show_gk"));
                            SharedPrefManager.setIntPrefVal(SelectMainCat.this, "cat2_show_gk", cat.getInt("cat2_show_gk"));

                            // Both branches start NewDashboard the same way and differ only in the
                            // first_time extra, which echoes this screen's flag; CLEAR_TOP with
                            // finish removes this screen from the back stack.
                            if (first_time){
                                Intent intent = new Intent(SelectMainCat.this,NewDashboard.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("first_time", true);
                                startActivity(intent);
                                SelectMainCat.this.finish();
                                SelectMainCat.this.overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                            }else{
                                Intent intent = new Intent(SelectMainCat.this,NewDashboard.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("first_time", false);
                                startActivity(intent);
                                SelectMainCat.this.finish();
                                SelectMainCat.this.overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                            }

                        }

                    } catch (JSONException e) {
                        // JSON errors are reported; any other exception is only printed.
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(SelectMainCat.this,type,params,response,e);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

    }

    /**
     * Reads the "categories" array and sets id and name only when present, with status "N". Each
     * entry is inserted into All_Cat_table, and a separate copy goes into finallist. If parsing
     * fails partway, the entries read so far are returned after a report and a snack.
     */
    public List<SelectMainCatHandler> getFilledData(String response) {

        List<SelectMainCatHandler> model = new ArrayList<>();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);

            JSONArray cat_Array = jsonObject.getJSONArray("categories");
            for (int i = 0; i < cat_Array.length(); i++) {
                JSONObject exams = cat_Array.getJSONObject(i);
                ContentValues cv = new ContentValues();
                SelectMainCatHandler cat = new SelectMainCatHandler();
                SelectMainCatHandler cat_copy = new SelectMainCatHandler();

                if (exams.has("id")) {
                    cv.put("cat_id", exams.getString("id"));
                    cat.setId(exams.getString("id"));
                    cat_copy.setId(exams.getString("id"));

                }
                if (exams.has("name")) {
                    cv.put("cat_name", exams.getString("name"));
                    cat.setCat_name(exams.getString("name"));
                    cat_copy.setCat_name(exams.getString("name"));

                }

                cat.setStatus("N");
                cat_copy.setStatus("N");
                model.add(cat);
                dbHelper.insertContentVals("All_Cat_table", cv);
                // add(i, …) needs i to be at most finallist's size; starting from the empty list
                // made in onCreate, each copy is appended in reply order.
                finallist.add(i,cat_copy);


            }

            // Reached only when the whole array parsed.
            setCatsfromDb();


        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtilities.sendErrorReport(SelectMainCat.this, CommonUtilities.SERVICE_TYPE.MAIN_CAT_LIST, params, response, e);
            CommonUtilities.showSnack(common_recycler_view, "Something went wrong. Please try later");
        }
        return model;
    }

    @Override
    public void Selected(View v, int pos) {

        // Counts the current "Y" flags; at two the tap is refused with a toast, so a tap can never
        // select a third category.
        int selectedCount = 0;

        for (int i = 0; i < finallist.size(); i++) {

            if (finallist.get(i).getStatus().equalsIgnoreCase("Y")) {
                selectedCount++;
            }

        }


        if (selectedCount == 2) {
            CommonUtilities.showToast(this, "Select max 2 categories");
            return;
        }


        // With no search text, pos is a finallist index; otherwise it indexes newPresentList.
        // Example: with three rows shown, tapping row 1 marks the finallist entry whose id equals
        // newPresentList.get(1).getId().
        if (searchQuery.isEmpty()){
            finallist.get(pos).setStatus("Y");
        } else {
            for (int i = 0; i< finallist.size(); i++){

                if (finallist.get(i).getId().equalsIgnoreCase(newPresentList.get(pos).getId())){
                    finallist.get(i).setStatus("Y");
                }
            }
        }

        // Redraws every row, then refreshes the summary and the count.
        mAdapter.notifyDataSetChanged();
        checkToShow();

    }

    @Override
    public void UnSelected(View v, int pos) {


        // Uses the same position mapping as Selected, but unselecting has no limit.
        if (searchQuery.isEmpty()){
            finallist.get(pos).setStatus("N");
        } else {
            for (int i = 0; i< finallist.size(); i++){

                if (finallist.get(i).getId().equalsIgnoreCase(newPresentList.get(pos).getId())){
                    finallist.get(i).setStatus("N");
                }
            }
        }

        mAdapter.notifyDataSetChanged();
        checkToShow();

    }

    /**
     * Walks mModels in list order: the first "Y" goes into tv1, and the second goes into tv2 with
     * its line and divider. Any further "Y" entries are counted but not shown. It hides
     * tvContainer at zero but never shows it; that is left to btn_cats. The button text always
     * becomes the count.
     */
    public void checkToShow() {

        int selectedCount = 0;
        String name = "";
        String name1 = "";
        for (int i = 0; i < mModels.size(); i++) {
            if (mModels.get(i).getStatus().equalsIgnoreCase("Y")) {
                selectedCount = selectedCount + 1;
                if (selectedCount == 1) {
                    tv1Line.setVisibility(View.VISIBLE);
                    viewId.setVisibility(View.GONE);
                    tv2Line.setVisibility(View.GONE);
                    name = mModels.get(i).getCat_name();
                    tv1.setText(name);
                } else if (selectedCount == 2) {
                    tv1Line.setVisibility(View.VISIBLE);
                    viewId.setVisibility(View.VISIBLE);
                    tv2Line.setVisibility(View.VISIBLE);
                    name1 = mModels.get(i).getCat_name();
                    tv2.setText(name1);
                }

            }

        }

        if (selectedCount == 0) {
            tvContainer.setVisibility(View.GONE);
        }

        btn_cats.setText("" + selectedCount);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.cross1) {
            // Clears every category whose name equals tv1's text, ignoring case. Example: with A
            // and B selected, removing A makes B the first match in checkToShow, so B moves into
            // tv1 and tv2Line is hidden.
            for (int i = 0; i < mModels.size(); i++) {
                if (mModels.get(i).getCat_name().equalsIgnoreCase(tv1.getText().toString())) {
                    mModels.get(i).setStatus("N");
                    tv1Line.setVisibility(View.GONE);
                    viewId.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                }

            }
            checkToShow();

        } else if (v.getId() == R.id.cross2) {

            // Same as cross1, but keyed on tv2's text; after checkToShow only the remaining first
            // selection stays in tv1.
            for (int j = 0; j < mModels.size(); j++) {
                if (mModels.get(j).getCat_name().equalsIgnoreCase(tv2.getText().toString())) {
                    mModels.get(j).setStatus("N");
                    tv2Line.setVisibility(View.GONE);
                    viewId.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                }

            }

            checkToShow();

        } else if (v.getId() == R.id.btn_cats) {
            // Toggles the summary panel. Opening it with nothing selected has no lasting effect,
            // because checkToShow hides it again at zero.
            if (tvContainer.getVisibility() == View.GONE) {
                tvContainer.setVisibility(View.VISIBLE);

            } else {
                tvContainer.setVisibility(View.GONE);
                tv1Line.setVisibility(View.GONE);
                viewId.setVisibility(View.GONE);
                tv2Line.setVisibility(View.GONE);
            }
            checkToShow();
        }

        // A separate check from the chain above; a view has one id, so only one branch acts.
        if (v.getId() == R.id.submit) {

            int selectedCount = 0;

            for (int i = 0; i < mModels.size(); i++) {

                if (mModels.get(i).getStatus().equalsIgnoreCase("Y")) {
                    selectedCount = selectedCount + 1;
                }
            }

            if (selectedCount == 0) {
                CommonUtilities.showToast(this, "Please select atleast one category");

            } else if (NetworkStatus.getInstance(this).isConnectedToInternet()) {

                // Comma-separated ids of the selected categories
                String catids = "";
                // Counts the selected entries appended so far; the comma is left off after the
                // last one. Example: ids 4 and 9 give "4,9", and a single id gives "4".
                int appended = 0;
                for (int i = 0; i < mModels.size(); i++) {

                    if (mModels.get(i).getStatus().equalsIgnoreCase("Y")) {

                        appended = appended + 1;
                        if (appended == selectedCount) {
                            catids = catids + mModels.get(i).getId();
                        } else {
                            catids = catids + mModels.get(i).getId() + ",";
                        }


                    }
                }


                // A fresh form replaces the list request's, so error reports for the submit carry
                // user_id and catids.
                params = new FormBody.Builder();

                params.add("user_id", SharedPrefManager.getPrefVal(SelectMainCat.this, "user_id"));
                params.add("catids", catids);

                // The reply reaches getWebResponse tagged ADD_MAINCAT.
                CallAddr addExams = new CallAddr(this, CommonUtilities.getDomainTwoUrl(SelectMainCat.this) + "/app/exam_prep_app_upgraded/exam_prep.php/addcats", params, CommonUtilities.SERVICE_TYPE.ADD_MAINCAT, this);
                addExams.execute();

                CommonUtilities.showLoading(SelectMainCat.this, "Loading..", false);
                // The content stays hidden until getWebResponse shows it again.
                container.setVisibility(View.GONE);


            } else {
                // Offline, no request is sent and the current selection is kept.
                CommonUtilities.noNetwork(common_recycler_view);
            }

        }

    }

}
