/*
 * Shows one GK update post fetched by its id, and lets the user share its link or move on to the
 * list of posts under the same heading. onCreate reads the postId, title and date extras, sets up
 * the toolbar and starts the request through getGkdailyPost. That request posts action singlePost
 * and postId to the gk-updates endpoint through CallAddr, which calls back into getWebResponse. A
 * successful reply fills the WebView and stores share_link and headId, which the share and View
 * More buttons read later in onClick. When offline, only the no-network image shows, and tapping
 * it repeats the request.
 */
package com.TalviMex.android.Bank.classes;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonUtilities;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class GkDailyPost extends AppCompatActivity implements OnWebServiceResult,View.OnClickListener
{
	WebView post;
	Button share_frnds,view_more;
	CallAddr service_gkupdate;
	Bundle bundle;
	String share_link;
	RelativeLayout parent;
	/**
	 * Kept as a field so the JSONException handler can send the same request parameters with its
	 * error report.
	 */
	FormBody.Builder param;
	TextView no_item_text;
	TextView view_all;
	ImageView no_network;
	String headId = "";
	String received_date;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gk_daily_post);
		CommonUtilities.getClassName(this);
		bundle = getIntent().getExtras();
		received_date = CommonUtilities.simpleDateFormatterNewReverse(bundle.getString("date"));
		post = findViewById(R.id.daily_post);
		share_frnds = findViewById(R.id.share_friends);
		view_more = findViewById(R.id.view_more);
		parent = findViewById(R.id.parent);
		no_item_text = findViewById(R.id.no_item_text);
		no_network = findViewById(R.id.no_network);
		// The no-network image doubles as a retry button; onClick sends its tap back to
		// getGkdailyPost.
		no_network.setOnClickListener(this);
		CommonUtilities.setTypeface(this,share_frnds, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI,Typeface.NORMAL);
		CommonUtilities.setTypeface(this,view_more, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI,Typeface.NORMAL);
		Toolbar toolbar = findViewById(R.id.gk_post_header);
		setSupportActionBar(toolbar);
		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(bundle.getString("title"));
		Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		// SRC_ATOP keeps the arrow's shape and alpha but paints its pixels white.
		upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
		view_more.setOnClickListener(this);
		share_frnds.setOnClickListener(this);
		getGkdailyPost();
	}

	public void getGkdailyPost()
	{
		// Offline, no request is made and no loading dialog is shown; only the retry image is
		// visible.
		if(NetworkStatus.getInstance(this).isConnectedToInternet())
		{
			param = new FormBody.Builder();
			param.add("action","singlePost");
			param.add("postId",bundle.getString("postId"));
			String url= CommonUtilities.getDomainTwoUrl(this)+"/app/utils/gk-updates.php";
			CommonUtilities.showLoading(this,getString(R.string.loading), false);
			// The content stays hidden until a reply arrives; getWebResponse makes it visible
			// again.
			parent.setVisibility(View.GONE);
			no_network.setVisibility(View.GONE);
			// The activity is passed both as context and as the OnWebServiceResult listener, so
			// the reply arrives in getWebResponse tagged GK_UPDATES.
			service_gkupdate = new CallAddr(this,url,param, CommonUtilities.SERVICE_TYPE.GK_UPDATES,this);
			service_gkupdate.execute();
		}
		else
		{
			parent.setVisibility(View.GONE);
			no_network.setVisibility(View.VISIBLE);
			no_item_text.setVisibility(View.GONE);
		}
	}

	@Override
	public void getWebResponse(String webresponse, CommonUtilities.SERVICE_TYPE sertype)
	{
		// The loading dialog is hidden first for every reply, empty or not.
		CommonUtilities.hideLoading();
		parent.setVisibility(View.VISIBLE);
		// An empty reply is treated as a failed call: the content is hidden and a generic message
		// is shown instead.
		if(webresponse.isEmpty())
		{
			parent.setVisibility(View.GONE);
			no_item_text.setVisibility(View.VISIBLE);
			no_item_text.setText("Something went wrong. Please try later");
		}
		else
		{
			switch(sertype)
			{
				case GK_UPDATES:
					try
					{
						JSONObject jobj=new JSONObject(webresponse);
						// Only success equal to 1 renders the post; any other value shows the
						// server's message in a dialog and leaves the WebView as it was.
						if(jobj.getInt("success") == 1)
						{
							JSONObject gk_updates = jobj.getJSONObject("gk_updates");
							// Html.fromHtml(...).toString() turns HTML entities in the link into
							// plain characters, so the shared text carries a usable link.
							share_link= Html.fromHtml(gk_updates.getString("share_link")).toString();
							// headId is set only by a successful response (empty before). View More
							// passes it on to list the other posts under this heading.
							headId=gk_updates.getString("headId");
							Log.e("GK Post Head id",headId);
							// The post body is HTML and is rendered directly, not through a URL, so
							// its '%' and '#' stay text.
							post.loadDataWithBaseURL(null, gk_updates.get("html").toString(),"text/html","UTF-8", null);
						}
						else
						{
							String message = Html.fromHtml(jobj.getString("message")).toString();
							CommonUtilities.showDialog(this, "Information", ""+message);
						}
					}
					catch(JSONException e)
					{
						// A malformed reply is reported with the request parameters and the raw
						// reply, while the layout stays visible.
						e.printStackTrace();
						CommonUtilities.sendErrorReport(this,sertype,param,webresponse,e);
					}
					catch(Exception e)
					{
						e.printStackTrace();
						// Any other exception hides the content and shows the generic failure text
						// instead.
						parent.setVisibility(View.GONE);
						no_item_text.setVisibility(View.VISIBLE);
						no_item_text.setText("Something went wrong. Please try later");
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
			case R.id.action_home:
				Intent intent = new Intent(this, NewDashboard.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				break;
			case R.id.no_network:
				getGkdailyPost();
				break;
			case R.id.share_friends:
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Latest GK Update");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hey! Get Latest GK questions for Your Exam.\nCheck out:"+share_link+"\n"+"TalviMex");
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(shareIntent, "Share Via"));
				break;
			case R.id.view_more:
				Intent view_more_intent=new Intent(this, GkUpdatesDatewise.class);
				// Function 2 tells GkUpdatesDatewise to load by heading id rather than by date.
				view_more_intent.putExtra("headid",headId);
				view_more_intent.putExtra("function",2);
				Log.e("Head ID",headId);
				// Finishing before starting removes this post from the back stack, so Back from
				// the list skips over it.
				finish();
				startActivity(view_more_intent);
				break;
		}
	}
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
		overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
				// The toolbar's up arrow goes through onBackPressed, so it behaves the same as the
				// system Back button.
				onBackPressed();
				break;
			case R.id.action_home:
				Intent intent = new Intent(this, NewDashboard.class);
				// CLEAR_TOP returns to an existing dashboard instance and closes the activities
				// above it in the task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				break;
		}
		// The parent's result is returned even for items handled above.
		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The inflated menu supplies the action_home item handled in onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.menuwithhome, menu);
		return super.onCreateOptionsMenu(menu);
	}
}
