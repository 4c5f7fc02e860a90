/*
 * Shows the accounts handed over in the launching intent as a vertical list, or a no-network panel
 * with a retry button when the device is offline. The account list and logo list arrive as
 * serializable extras and are kept in fields. Tapping a row starts ChangePasswordOTP with the
 * tapped position and both lists, then closes this screen. Retry re-checks connectivity and builds
 * the list only when the device is back online.
 */
package com.TalviMex.android.Bank.newotp;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.customviews.CustomTextviews;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonUtilities;

import java.io.Serializable;
import java.util.List;

public class LinkingAccountScreen extends AppCompatActivity implements View.OnClickListener, LinkingAccountAdapter.ClickListener {
    RecyclerView linked_recyclerView;
    LinkingAccountAdapter adapter;
    TextView title;
    TextView message;
    TextView change_password_text;
    TextView try_again;
    ImageView image;
    View noNetwork;
    /**
     * Rows shown by the adapter, passed on unchanged to the next screen; listLogo is not displayed
     * here and is only forwarded.
     */
    List<LinkingAccountBean> list;
    List listLogo;
    String value = "";
    TextView choose_account_text;
    CustomTextviews noitemfound;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linking_account_screen);
        // The extras are read only when the intent carries "value"; otherwise list and listLogo
        // stay null and value keeps its empty default.
        if(getIntent().hasExtra("value")){
            value=getIntent().getExtras().getString("value");
            list = (List)getIntent().getSerializableExtra("list");
            listLogo = (List)getIntent().getSerializableExtra("listLogo");
        }
        noitemfound=findViewById(R.id.noitemfound);
        noNetwork = findViewById(R.id.network_layer);
        image = noNetwork.findViewById(R.id.image);
        try_again = noNetwork.findViewById(R.id.try_again);
        CommonUtilities.setTypeface(this,try_again, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        title = noNetwork.findViewById(R.id.title);
        message = noNetwork.findViewById(R.id.message);
        try_again.setOnClickListener(this);

        linked_recyclerView = findViewById(R.id.linked_recyclerView);
        choose_account_text=findViewById(R.id.choose_account_text);
        change_password_text=findViewById(R.id.change_password_text);

        // Connectivity is checked once at creation; when offline, the RecyclerView is hidden and
        // the no-network panel is filled in, so the retry click can build the list later.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            showAccountList();
        }else {
            linked_recyclerView.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            image.setImageResource(R.drawable.nonetwork_img);
            title.setText("Oops!");
            message.setText("No internet connection!");
            try_again.setText("Try Again");
        }


        CommonUtilities.setTypeface(this,choose_account_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, Typeface.BOLD);
        CommonUtilities.setTypeface(this,change_password_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, Typeface.NORMAL);
    }

    /**
     * Visibility is set both ways so this works from onCreate and from retry; each call builds a
     * fresh adapter and layout manager over the same list.
     */
    private void showAccountList() {
        linked_recyclerView.setVisibility(View.VISIBLE);
        noNetwork.setVisibility(View.GONE);
        adapter = new LinkingAccountAdapter(this, list);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        linked_recyclerView.setLayoutManager(mLayoutManager);
        linked_recyclerView.setAdapter(adapter);
        adapter.setOnClickListener(this);
    }


    @Override
    public void ItemClicked(View v, int position) {
        CommonUtilities._Log(CommonUtilities.logs.e, "LinkingAccountScreen ", "ItemClicked position= "+ position);

        // The position indexes into list, and both lists go along so the next screen can resolve
        // the chosen account; finish drops this screen from the back stack.
        startActivity(new Intent(this, ChangePasswordOTP.class).putExtra("position", position).putExtra("list", (Serializable) list).putExtra("listLogo", (Serializable) listLogo));
        finish();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // If the device is still offline, nothing changes and the no-network panel stays
            // visible.
            case R.id.try_again:
                // Retrying shows the list once the connection is back.
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                    showAccountList();
                }
                break;
            default:
                break;
        }
    }
}
