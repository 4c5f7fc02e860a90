/*
 * Builds a searchable country picker dialog from the countries.json asset and passes the picked
 * country's dial code to a callback. The constructor parses the asset into handlerList, and
 * openDialog inflates the view, snapshots that list into originalList and binds it to a
 * CountryAdapter. Each keystroke rebuilds handlerList as either the full snapshot or the name
 * matches, so the positions ItemClicked receives index the list on screen. openDialog must run
 * before any search or click handling, since both use the views and snapshot it sets up.
 */
package com.TalviMex.android.Bank.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.customviews.CustomTextviews;
import com.TalviMex.android.Bank.newotp.CountryAdapter;
import com.TalviMex.android.Bank.newotp.CountryHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonCountryDialog implements SearchView.OnQueryTextListener, CountryAdapter.ClickListener {

    private Context context;
    private CustomTextviews noitemfound;
    private View dialogView;
    private RecyclerView country_listview;
    private CountryAdapter countryAdapter;
    private CountryCodeCallBack callbackListener;
    /**
     * Full list taken when the dialog opens; every search starts again from a copy of it.
     */
    private ArrayList<CountryHandler> originalList;
    private AlertDialog alertDialog;
    /**
     * Countries the adapter currently shows, in the same order, so a clicked position is looked up
     * here; each search replaces it rather than editing it.
     */
    List<CountryHandler> handlerList = new ArrayList<>();
    RelativeLayout relative_countryCode;

    public CommonCountryDialog(CountryCodeCallBack callback, Context context) {
        this.callbackListener = callback;
        this.context = context;
        handlerList.clear();
        // Any exception while parsing, for example an entry lacking name, dial_code or code, is
        // only logged, so the picker keeps whatever entries were added before it and may be empty.
        try {
            String countriesJson = CommonUtilities.readFromAssets(context, "countries.json");
            JSONArray countries = new JSONArray(countriesJson);
            for (int i = 0; i < countries.length(); i++) {
                JSONObject country = countries.getJSONObject(i);
                CountryHandler countryHandler = new CountryHandler();
                countryHandler.setCountryName(country.getString("name"));
                countryHandler.setCountryAreaCode(country.getString("dial_code"));
                countryHandler.setCountryShortName(country.getString("code"));
                handlerList.add(countryHandler);
                CommonUtilities._Log(CommonUtilities.logs.e, "Adapter ", "count " + handlerList.size());
            }
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "countries.json ", "Exception " + e.toString());
        }

    }

    public void openDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        dialogView = LayoutInflater.from(context).inflate(R.layout.country_list_layout, null);

        CustomTextviews cross_icon = dialogView.findViewById(R.id.cross_icon);
        cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

        TextView selectText = dialogView.findViewById(R.id.selectText);

        SearchView searchView = dialogView.findViewById(R.id.searchView);
        setSearchviewTextSize(searchView, 12);

        noitemfound = dialogView.findViewById(R.id.noitemfound);

        CommonUtilities.setTypeface(context, selectText, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        // Must follow the inflation above, since it finds the list inside dialogView and takes the
        // snapshot searches rely on.
        showCountryList();

        searchView.setQueryHint("Search..");
        searchView.setOnQueryTextListener(this);

        builder.setView(dialogView);

         alertDialog = builder.create();

        cross_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Filters on every keystroke; returning true marks the change as handled.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        updateSearchQuery(newText);
        return true;
    }

    /**
     * Returns true without acting, so submitting adds nothing to the live filtering and the
     * SearchView's default submit handling is skipped.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }


    /**
     * Sets the query field's size in sp, first looking the field up by resource name; if that
     * finds nothing, or any step throws, it reaches the field through child indices 0, 2, 1 and 0
     * of the nested layouts. An exception from the walk in the catch block is not caught.
     */
    private void setSearchviewTextSize(SearchView mSearchView, int size) {
        AutoCompleteTextView mSearchTextView;
        try {
            int id = mSearchView
                    .getContext()
                    .getResources()
                    .getIdentifier("app:id/search_src_text", null, null);
            mSearchTextView = mSearchView.findViewById(id);

            if (mSearchTextView != null) {
                mSearchTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            } else {
                // Fall back to walking the SearchView's nested layouts to reach its text field
                LinearLayout linearLayout1 = (LinearLayout) mSearchView.getChildAt(0);
                LinearLayout linearLayout2 = (LinearLayout) linearLayout1.getChildAt(2);
                LinearLayout linearLayout3 = (LinearLayout) linearLayout2.getChildAt(1);
                mSearchTextView = (AutoCompleteTextView) linearLayout3.getChildAt(0);
                mSearchTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            }
        } catch (Exception e) {
            LinearLayout linearLayout1 = (LinearLayout) mSearchView.getChildAt(0);
            LinearLayout linearLayout2 = (LinearLayout) linearLayout1.getChildAt(2);
            LinearLayout linearLayout3 = (LinearLayout) linearLayout2.getChildAt(1);
            mSearchTextView = (AutoCompleteTextView) linearLayout3.getChildAt(0);
            mSearchTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * The adapter receives handlerList itself, while originalList is a separate copy of the same
     * countries.
     */
    private void showCountryList() {
        originalList = new ArrayList<>(handlerList);
        country_listview = dialogView.findViewById(R.id.country_listview);
        country_listview.setLayoutManager(new LinearLayoutManager(context));
        CommonUtilities._Log(CommonUtilities.logs.e, "Adapter ", "count " + handlerList.size());
        countryAdapter = new CountryAdapter(context, handlerList);
        countryAdapter.setClickListener(this);
        country_listview.setAdapter(countryAdapter);
    }

    /**
     * Needs openDialog to have run first, since it uses originalList and the views set up there.
     */
    public void updateSearchQuery(String search) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Query Frag=", "search=" + search);
        handlerList = new ArrayList<>(originalList);
        // An empty query restores the full list; if that list is empty, the views stay as they
        // were. A query of only spaces skips this branch but trims to an empty string, which every
        // name contains, so every country is shown.
        if (search.length() == 0) {
            if (originalList.size() > 0) {
                country_listview.setVisibility(View.VISIBLE);
                noitemfound.setVisibility(View.GONE);
                countryAdapter.animateTo(originalList);
                country_listview.scrollToPosition(0);
            }
        } else {
            // Example: the query "AN " trims and lowercases to "an", which matches a name such as
            // "Japan".
            List<CountryHandler> matches = filter(handlerList, search.trim());
            if (matches.size() > 0) {
                country_listview.setVisibility(View.VISIBLE);
                noitemfound.setVisibility(View.GONE);
                countryAdapter.animateTo(matches);
                country_listview.scrollToPosition(0);
                // Matches become the lookup list, so a tap at position 0 picks the first match,
                // not the first country overall.
                handlerList = matches;
            } else {
                // With no matches the list is hidden and handlerList stays the full copy made
                // above.
                country_listview.setVisibility(View.GONE);
                noitemfound.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Case-insensitive substring match on the country name only; dial codes and short codes are
     * not searched, and matches keep their original order.
     */
    private List<CountryHandler> filter(List<CountryHandler> models, String query) {
        query = query.toLowerCase();

        final List<CountryHandler> filteredModelList = new ArrayList<>();
        for (CountryHandler model : models) {
            final String text = model.getCountryName().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Reads position from handlerList, which updateSearchQuery keeps in step with what is shown,
     * passes that country's dial code to the callback, then closes the dialog.
     */
    @Override
    public void ItemClicked(View view, int position) {
        CommonUtilities._Log(CommonUtilities.logs.e, "adapter ", "ItemClicked= " + handlerList.get(position).getCountryAreaCode());
        callbackListener.getCountryCode(handlerList.get(position).getCountryAreaCode());
        alertDialog.dismiss();
    }

    /**
     * Because this extends View.OnClickListener, implementers must also provide onClick.
     */
    public interface CountryCodeCallBack extends View.OnClickListener {
        public void getCountryCode(String countryCode);
    }
}
