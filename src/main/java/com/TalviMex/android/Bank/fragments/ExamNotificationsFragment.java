/*
 * Shows exam notification alerts, either as a paged flat list of titles or as an expandable tree
 * of categories and sub-categories, depending on the server reply. `goToPage` posts the page
 * number, search filter and, on later pages, the chosen category to the `list_notification`
 * service. `getWebResponse` sends each reply to `readCategoryJSON` or `readJSON` according to
 * `checkListType`. Scrolling to the end requests the next page, guarded by `loadMore`, while a
 * search submit, the retry image or `sendRequest` restart from page 1. Tapping a child in the tree
 * requests that category's alerts, and the `link`, `text` and `titles` lists stay parallel so a
 * row position indexes all three.
 */
package com.TalviMex.android.Bank.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.adapters.ExpandableAdapter;
import com.TalviMex.android.Bank.adapters.MenuList;
import com.TalviMex.android.Bank.classes.ExamAlerts;
import com.TalviMex.android.Bank.customviews.CustomTextviews;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamNotificationsFragment extends Fragment implements View.OnClickListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener,OnWebServiceResult, ExpandableListView.OnGroupExpandListener,ExpandableListView.OnChildClickListener{

    CallAddr webService;
    FormBody.Builder parameter;
    RelativeLayout parent;
    ImageView no_network;
    TextView no_item_text;
    private ListView simple_list;
    MenuList adapter;
    /**
     * For each group, one inner list per child, each holding only that child's name; childid has
     * the same shape holding the child's cid.
     */
    private List<ArrayList<ArrayList<String>>> childname;
    private List<ArrayList<ArrayList<String>>> childid;
    private ArrayList<String> groups;
    private ExpandableListView examAlertsCats;
    private ExpandableAdapter expandableListAdapter;
    String cid="";
    String cname="";
    /**
     * Static, so every instance of this fragment shares the last chosen alert category id and
     * name.
     */
    public static String e_alert_id;
    public static String e_alert_name;
    boolean all_cat_flag=false;
    private ArrayList<String> link;
    CustomTextviews textheading;
    private ArrayList<String> text;
    private ArrayList<String> titles;
    private String alertUri="";
    /**
     * Set false when a request starts and true when a non-empty reply arrives, so the scroll
     * listener does not fire a second request for the same page.
     */
    boolean loadMore=true;
    /**
     * Holds the last page requested or reported by the server; goToPage pre-increments it, so
     * passing 0 asks for page 1.
     */
    int current_page=0;
    int total_pages=1;
    public String Query = "";
    SearchView searchView;
    private List<String> newPresentList = new ArrayList<String>();
    ProgressBar pBar;
    /**
     * finalCat is the chosen sub-category id that later pages send again; finalPage is the page
     * number as text for the child-click request.
     */
    String finalCat, finalPage;
    TextView no_alert_message;
    /**
     * The search text sent as the title filter; an empty string sends no filter text.
     */
    String filter_text = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonUtilities.getClassNameFragment(this);
        View view = inflater.inflate(R.layout.exam_notifications_fragment, container, false);
        parent = view.findViewById(R.id.parent);
        no_network = view.findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        no_item_text =view.findViewById(R.id.no_item_text);
        no_item_text.setVisibility(View.GONE);
        link=new ArrayList<String>();
        text=new ArrayList<String>();
        titles=new ArrayList<String>();
        childid=new ArrayList<ArrayList<ArrayList<String>>>();
        childname=new ArrayList<ArrayList<ArrayList<String>>>();
        pBar = view.findViewById(R.id.loading_ealerts);
        pBar.setVisibility(View.GONE);
        simple_list =view.findViewById(android.R.id.list);
        no_alert_message = view.findViewById(R.id.no_alert_message);
        CommonUtilities.setTypeface(getActivity(), no_alert_message, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        setHasOptionsMenu(true);
        groups = new ArrayList<String>();
        examAlertsCats = view.findViewById(R.id.examalertscats);
        simple_list.setOnItemClickListener(this);
        simple_list.setOnScrollListener(this);
        no_alert_message.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Tapping the "no alerts" message reloads the list from page 1.
                current_page = 0;
                goToPage(current_page);
            }
        });
        return view;
    }

    /**
     * Styles the search action view and wires it to reload: closing clears the filter, detaching
     * the view reloads page 1 without a filter, and submitting reloads page 1 with the query.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_with_search, menu);

        final MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(item);

        AutoCompleteTextView searchTextView = searchView.findViewById(R.id.search_src_text);
        searchTextView.setTextColor(getResources().getColor(R.color.white));
        searchTextView.setHintTextColor(Color.parseColor("#dddddd"));
        searchTextView.setHint("Search..");
        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.search_edittext);

        ImageView searchBtn = searchView.findViewById(R.id.search_button);
        searchBtn.setImageResource(R.drawable.searchicon);
        ImageView searchCloseBtn = searchView.findViewById(R.id.search_close_btn);
        searchCloseBtn.setImageResource(R.drawable.search_close_icon);
        ImageView searchMagIcon = searchView.findViewById(R.id.search_mag_icon);
        searchMagIcon.setImageResource(R.drawable.searchicon);

        // A very large maximum width lets the expanded search field take the whole toolbar.
        searchView .setMaxWidth(10000);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                filter_text = "";
                searchView.clearFocus();
                searchView.setIconified(true);
                searchView.setFocusable(false);
                // Returning true overrides the default close handling, so the field is cleared of
                // focus and iconified here by hand.
                return true;
            }
        });

        searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override public void onViewAttachedToWindow(View view) {
            }
            @Override public void onViewDetachedFromWindow(View view) {
                filter_text = "";
                current_page = 0;
                goToPage(current_page);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // No live filtering happens while typing; a request is sent only on submit.
            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText == null || newText.length() == 0 ) {
                    return false;
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                CommonUtilities.hideKeyboard(getActivity());
                filter_text = query;
                current_page = 0;
                goToPage(current_page);
                return true;
            }
        });
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    }

    /**
     * Case-insensitive substring match that returns a new list; for example, the query "po" keeps
     * "Bank PO Alerts" and drops "Clerk".
     */
    private List<String> filter(List<String> model, String query) {
        query = query.toLowerCase();

        final List<String> filteredModelList = new ArrayList<>();
        for (String entry : model) {
            if (entry.toLowerCase().contains(query)){
                filteredModelList.add(entry);
            }
        }
        return filteredModelList;
    }

    /**
     * The id goes into both the static field and finalCat, so later pages of the chosen category
     * send it again; the page number is stored as text for the request form.
     */
    public void declare(String alert_link, String alert_title, int current_page)
    {
        e_alert_id=alert_link;
        e_alert_name=alert_title;
        finalCat=alert_link;
        finalPage = (current_page+"");
    }

    /**
     * The filter is cleared when the search view is iconified or empty, so a stale query is not
     * sent. Because of the pre-increment, a call made while current_page is 0 sends "1", and a
     * scroll call made after page 2 sends "3".
     */
    private void goToPage(int page) {
        loadMore=false;
        if(searchView != null){
            if(searchView.isIconified()) filter_text = "";
            if(searchView.getQuery().length() == 0) filter_text = "";
        }
        if(NetworkStatus.getInstance(getActivity()).isConnectedToInternet())
        {
            parameter=new FormBody.Builder();
            parameter.add("id","1");
            parameter.add("current_page",(++current_page)+"");
            parameter.add("title_filter", filter_text);
            // A later page of a chosen sub-category's list asks for the same category; page 1
            // starts a list of every category again.
            if(current_page == 1) finalCat = null;
            else if(finalCat != null) parameter.add("category_id", finalCat);
            webService =new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl(getActivity())+"/app/exam_prep_app_upgraded/exam_prep.php/list_notification", parameter,CommonUtilities.SERVICE_TYPE.GET_EXAM_ALERTS, this);
            // Only page 1 hides the content and shows a blocking loading dialog; later pages are
            // appended without it.
            if(current_page == 1){
                parent.setVisibility(View.GONE);
                CommonUtilities.showLoading(getContext(),"Loading", null, false);
            }
            no_network.setVisibility(View.GONE);
            webService.execute();
        } else{
            // When titles are already listed they stay on screen with a notice; otherwise the
            // content is hidden and the tappable retry image is shown.
            if (text.size()>0) {
                CommonUtilities.noNetwork(parent);
            }
            else{
                parent.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
                no_item_text.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == no_network.getId()) {
            current_page = 0;
            goToPage(current_page);
        }
    }
    int current_visible_item;
    // Loads the next page once the end of the list is visible.
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, with firstVisibleItem 10, 5 visible rows and 15 in total, lastInScreen is
        // 15, so the next page is requested.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        if(lastInScreen == totalItemCount){
            current_visible_item = firstVisibleItem;
            if(loadMore){
                // An empty flat list means nothing has been loaded yet or the tree is showing, so
                // no page request is made from scrolling.
                if(text.size() == 0) return;
                goToPage(current_page);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View itemView, int position,
                            long id) {
        // link and titles are parallel to the text list given to the adapter, so the clicked
        // position picks the matching alert id and title.
        if(NetworkStatus.getInstance(getActivity()).isOnline(getActivity()))
        {
            Intent alertIntent = new Intent(getActivity(), ExamAlerts.class);
            alertIntent.putExtra("rid", link.get(position));
            alertIntent.putExtra("title", titles.get(position));startActivity(alertIntent);
            getActivity().overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
        }else{
            CommonUtilities.noNetwork(parent);
        }
    }
    /**
     * The content is made visible again after the first page, since goToPage hid it. An empty
     * reply shows an error, and when the flat list holds more than one title the lists are
     * replaced by empty ones and an empty adapter is set. Any non-empty reply, tree or list,
     * re-enables paging.
     */
    @Override
    public void getWebResponse(String webResponse,CommonUtilities.SERVICE_TYPE type) {
        pBar.setVisibility(View.GONE);
        CommonUtilities.hideLoading();
        if(current_page == 1)
            parent.setVisibility(View.VISIBLE);
        if(webResponse.isEmpty())
        {
            parent.setVisibility(View.VISIBLE);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("Something went wrong. Please try later");
            if(text.size() > 1){
                link=new ArrayList<String>();
                text=new ArrayList<String>();
                titles=new ArrayList<String>();
                adapter = new MenuList(getActivity(), null, text, 0, Color.BLACK);
                simple_list.setAdapter(adapter);
            }

        }
        else {
            no_item_text.setVisibility(View.GONE);
            if (!checkListType(webResponse))
                readCategoryJSON(webResponse,type);
            else
                readJSON(webResponse,type);
            loadMore=true;
        }
    }

    /**
     * The page number comes from the reply and replaces the local counter. Page 1 starts new lists
     * and a new adapter, while later pages append to the same lists and only notify the adapter.
     */
    private void readJSON(String webResponse,CommonUtilities.SERVICE_TYPE type)
    {
        try {
            JSONObject jObject = new JSONObject(webResponse);
            JSONArray news_response=jObject.getJSONArray("alerts");
            current_page=Integer.parseInt(jObject.getString("current_page"));
            total_pages = jObject.getInt("total_pages");
            if(current_page == 1)
            {
                link=new ArrayList<String>();
                text=new ArrayList<String>();
                titles=new ArrayList<String>();
            }

            for(int i=0; i<news_response.length(); i++){
                JSONObject news = news_response.getJSONObject(i);
                link.add(news.getString("rid"));
                text.add(news.getString("title"));
                titles.add(news.getString("title"));
            }
            if(current_page == 1){
                adapter = new MenuList(getActivity(), null, text, 0, Color.BLACK);
                simple_list.setAdapter(adapter);

            } else {
                adapter.notifyDataSetChanged();
            }
            // At the last page the scroll listener is removed and no further pages are requested;
            // a new list with more pages (another filter) puts it back.
            simple_list.setOnScrollListener(current_page >= total_pages ? null : this);
            // The tappable "no alerts" message appears only when the whole list is empty.
            no_alert_message.setVisibility(text.size() == 0 ? View.VISIBLE : View.GONE);
            // On the last page the loading dialog is closed here as well.
            if(current_page == total_pages)
                CommonUtilities.hideLoading();
        }
        catch (JSONException e) {
            e.printStackTrace();
            noItemFound("Something went wrong! Tap to retry");
            CommonUtilities.sendErrorReport(getActivity(),type,parameter,webResponse,e);
        }
        catch (Exception e) {
            noItemFound("Something went wrong! Tap to retry");
            e.printStackTrace();
        }
        // The flat list is shown and the tree hidden even after a parse failure.
        examAlertsCats.setVisibility(View.GONE);
        simple_list.setVisibility(View.VISIBLE);
    }


    /**
     * For example, a result item with parCatName "A" and one sub-category named "x" with cid "7"
     * gives groups ["A"], childname [[["x"]]] and childid [[["7"]]]. The ids list is filled but
     * used only inside this method.
     */
    private void readCategoryJSON(String webResponse,CommonUtilities.SERVICE_TYPE type)
    {
        ArrayList<String> ids=new ArrayList<String>();
        try {
            JSONObject jObject = new JSONObject(webResponse);
            JSONArray results=jObject.getJSONArray("result");
            // Each reply replaces the tree, which also comes back after a flat list hid it.
            groups.clear();
            childname.clear();
            childid.clear();
            for(int i=0; i<results.length(); i++){
                JSONObject res=results.getJSONObject(i);
                ids.add(i,res.getString("id"));
                groups.add(i,res.getString("parCatName"));
                JSONArray array=res.getJSONArray("subcats");
                childname.add(new ArrayList<ArrayList<String>>());
                childid.add(new ArrayList<ArrayList<String>>());
                // getJSONArray throws instead of returning null, so a missing "subcats" key
                // reaches the JSONException branch rather than this check.
                if(array!=null){
                    for(int j=0;j<array.length();j++){
                        JSONObject ch=array.getJSONObject(j);
                        childname.get(i).add(new ArrayList<String>());
                        childid.get(i).add(new ArrayList<String>());
                        childname.get(i).get(j).add(ch.getString("name"));
                        childid.get(i).get(j).add(ch.getString("cid"));
                    }
                }
            }
            expandableListAdapter = new ExpandableAdapter(getActivity(), groups, childname,childid,true);
            examAlertsCats.setAdapter(expandableListAdapter);
            examAlertsCats.setVisibility(View.VISIBLE);
            // Zero bounds give the default group indicator no width.
            examAlertsCats.setIndicatorBounds(0, 0);
            examAlertsCats.setOnGroupExpandListener(this);
            examAlertsCats.setOnChildClickListener(this);
        } catch(JSONException e) {
            e.printStackTrace();
            CommonUtilities.sendErrorReport(getActivity(),type,parameter,webResponse,e);
        }catch (Exception e) {
            noItemFound("No data found");
            e.printStackTrace();
        }
    }


    // Returns false only when the response declares an expandable category list.
    private boolean checkListType(String webResponse)
    {
        try {
            JSONObject jObject = new JSONObject(webResponse);
            if(jObject.has("listType"))
                return !jObject.getString("listType").equalsIgnoreCase("expandable");
        }
        catch (Exception e) {
            noItemFound("Something went wrong!Tap to retry");
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Hides both the flat list and the tree and shows the fixed error text in place of the retry
     * image.
     */
    public void noItemFound(String message)
    {
        simple_list.setVisibility(View.GONE);
        examAlertsCats.setVisibility(View.GONE);
        no_item_text.setVisibility(View.VISIBLE);
        no_network.setVisibility(View.GONE);
        no_item_text.setText("Something went wrong. Please try later");
    }

    /**
     * Collapses every other group, so at most one category is open at a time.
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        try {
            int grpcnt=expandableListAdapter.getGroupCount();
            for(int i=0;i<grpcnt;i++)
            {
                if(i!=groupPosition)
                    examAlertsCats.collapseGroup(i);
            }
        }
        catch (Exception e) {
            CommonUtilities.showToast(getActivity(), "No sub categories found for this catgroup.");
        }
    }

    /**
     * The chosen child's id and name are stored through declare, the tree is hidden, and a request
     * for that category is sent with the current page counter as it stands. The reply arrives in
     * getWebResponse and is shown through readJSON. Returning true marks the click as handled; an
     * exception returns false after a toast.
     */
    @Override
    public boolean onChildClick(ExpandableListView listView, View view, int groupPosition, int childPosition, long id) {
        try{

            e_alert_id = expandableListAdapter.getChildAlertId(groupPosition, childPosition);
            e_alert_name = expandableListAdapter.getChildAlertName(groupPosition, childPosition);
            declare(e_alert_id, e_alert_name, current_page);

            if(NetworkStatus.getInstance(getActivity()).isConnectedToInternet())
            {
                CommonUtilities.showLoading(getContext(),"Loading",false);
                listView.setVisibility(View.GONE);
                parameter=new FormBody.Builder();
                parameter.add("id","1");
                parameter.add("category_id",finalCat);
                parameter.add("current_page",finalPage);
                webService =new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl(getActivity())+"/app/exam_prep_app_upgraded/exam_prep.php/list_notification", parameter,CommonUtilities.SERVICE_TYPE.GET_EXAM_ALERTS, ExamNotificationsFragment.this);
                webService.execute();
            }
            else
                CommonUtilities.noNetwork(listView);
            return true;
        }catch (Exception e) {
            e.printStackTrace();
            CommonUtilities.showToast(getActivity(), "No exam alerts found for this category.");
            return false;
        }
    }

    /**
     * Public entry that restarts the list from page 1 with the current search state. It does
     * nothing when the fragment has no activity, and it shows the given image when one is passed.
     */
    public void sendRequest(ImageView img){
        if(getActivity() == null) return;

        CommonUtilities.hideKeyboard(getActivity());
        if(img != null) img.setVisibility(View.VISIBLE);
        current_page=0;

        goToPage(current_page);
    }


}
