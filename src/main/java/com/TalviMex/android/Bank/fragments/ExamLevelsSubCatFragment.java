/*
 * Loads and lists the products for one category, sub-category and exam level, and opens a
 * product's tests when a row is tapped. `getProductList` saves the three ids and posts them to the
 * `exam_level_products` service through `CallAddr`. The reply comes back in `getWebResponse`,
 * which turns the JSON into `ProductListHandler` rows in `model` and binds a new
 * `SubcategoriesTopicsAdapter`. `ItemClicked` and the retry tap reuse the saved ids and `model`,
 * so `onCreateView` must have run before `getProductList`, because that method uses the views it
 * finds.
 */
package com.TalviMex.android.Bank.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.adapters.SubcategoriesTopicsAdapter;
import com.TalviMex.android.Bank.classes.Tests;
import com.TalviMex.android.Bank.handlers.ProductListHandler;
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

public class ExamLevelsSubCatFragment extends Fragment implements OnWebServiceResult, SubcategoriesTopicsAdapter.ClickListener,View.OnClickListener {

    SubcategoriesTopicsAdapter adapter;

    RecyclerView mRecycler;

    /**
     * Filled only from a successful reply and read by row position in ItemClicked; while offline,
     * its size decides between a notice and the retry image.
     */
    List<ProductListHandler> model = new ArrayList<ProductListHandler>();
    RelativeLayout parent;
    View root;
    ImageView no_network;
    String exam_level_id;
    TextView no_item;
    String category_id;
    String subcat;
    /**
     * Kept after the request is sent so that a JSON failure in getWebResponse can include the
     * request in the error report.
     */
    FormBody.Builder params;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonUtilities.getClassNameFragment(this);
        root = inflater.inflate(R.layout.subcat_inner_view, container, false);
        mRecycler = root.findViewById(R.id.exam_level);
        // Emptied each time the view is rebuilt, so going offline before the first reply shows the
        // retry image rather than keeping an old list.
        model.clear();
        parent = root.findViewById(R.id.parent);
        no_item = root.findViewById(R.id.no_item);
        no_network = root.findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        return root;
    }

    /**
     * The ids are saved before the network check, so a tap on the retry image later repeats the
     * request with the same values. Any exception thrown here is swallowed, and the screen then
     * stays as it was.
     */
    public void getProductList(Context context,String subcat,String category_id,String examLevelId)
    {
        try {
            this.category_id =category_id;
            this.subcat = subcat;
            this.exam_level_id = examLevelId;
            if(NetworkStatus.getInstance(context).isConnectedToInternet()) {
                params = new FormBody.Builder();
                // The user id comes from shared preferences; challenge mode is always sent as
                // false from here.
                params.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
                params.add("category_id", category_id);
                params.add("exam_level_id", examLevelId);
                params.add("sub_cat_id", subcat);
                params.add("ischallenge", "false");
                CallAddr callAddr = new CallAddr(context, CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/exam_level_products", params,
                        CommonUtilities.SERVICE_TYPE.TEST_LIST, this);
                // The list and both message views stay hidden behind the loading dialog until
                // getWebResponse decides which one to show.
                CommonUtilities.showLoading(getActivity(), "Loading", false);
                mRecycler.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                no_item.setVisibility(View.GONE);
                callAddr.execute();
            }else {
                // With rows already on screen they are kept and only a no-network notice is shown
                // on the parent; with none, the tappable retry image replaces the list.
                if (model.size() > 0) {
                    CommonUtilities.noNetwork(parent);
                } else {
                    mRecycler.setVisibility(View.GONE);
                    no_item.setVisibility(View.GONE);
                    no_network.setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * The position is used directly as an index into model, which is the same list the adapter was
     * built from, so row order matches. The challenge flag is taken from the host activity's
     * intent extras, not from the value sent in the request.
     */
    @Override
    public void ItemClicked(View view, int position) {

        Intent intent = new Intent(getActivity(),Tests.class);
        intent.putExtra("test_name",model.get(position).getProductName());
        intent.putExtra("product_id",model.get(position).getProductId());
        intent.putExtra("ischallenge",getActivity().getIntent().getExtras().getBoolean("ischallenge"));
        intent.putExtra("category_id",category_id);
        intent.putExtra("exam_level_id",exam_level_id);
        intent.putExtra("sub_cat_id",subcat);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
    }

    /**
     * An empty reply string means the call failed and shows a generic message. A reply with
     * success 0 shows the server's message instead. Any other reply rebuilds the list.
     */
    @Override
    public void getWebResponse(String webResponse, CommonUtilities.SERVICE_TYPE service_type) {
        CommonUtilities.hideLoading();
        if(webResponse.isEmpty())
        {
            parent.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
            no_item.setText("Something went wrong. Please try later");
            no_item.setVisibility(View.VISIBLE);
        }else {
            switch (service_type) {
                case TEST_LIST:
                    try {
                        JSONObject jsonObject = new JSONObject(webResponse);
                        if (jsonObject.getInt("success") == 0) {
                            no_item.setText(jsonObject.getString("message"));
                            no_item.setVisibility(View.VISIBLE);
                            mRecycler.setVisibility(View.GONE);
                            parent.setVisibility(View.VISIBLE);
                            CommonUtilities.hideLoading();
                        } else {
                            // Cleared before refilling so that a repeated load does not add the
                            // same products twice.
                            model.clear();
                            no_item.setVisibility(View.GONE);
                            mRecycler.setVisibility(View.VISIBLE);
                            CommonUtilities.hideLoading();
                            JSONArray product_list = jsonObject.getJSONArray("product_list");
                            for (int i = 0; i < product_list.length(); i++) {
                                JSONObject product = product_list.getJSONObject(i);
                                ProductListHandler productListHandler = new ProductListHandler();
                                productListHandler.setProductName(product.getString("name"));
                                productListHandler.setProductId(product.getString("id"));
                                // getInt and getString throw when a key is missing, which skips
                                // the whole list and reaches the JSONException branch that sends
                                // an error report.
                                productListHandler.setTotalAttempted(product.getInt("total_attempted"));
                                productListHandler.setTotalTests(product.getInt("total_tests"));
                                model.add(productListHandler);
                            }
                            // A fresh adapter and layout manager are set on every successful load
                            // instead of notifying the old adapter.
                            adapter = new SubcategoriesTopicsAdapter(getActivity(), model);
                            mRecycler.setVisibility(View.VISIBLE);
                            adapter.SetClickListener(this);
                            mRecycler.setAdapter(adapter);
                            mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(getActivity(), service_type, params, webResponse, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A retry reuses the ids saved by the last getProductList call.
        if (v.getId() == no_network.getId()) {
            getProductList(getActivity(),subcat,category_id,exam_level_id);
        }
    }
}
