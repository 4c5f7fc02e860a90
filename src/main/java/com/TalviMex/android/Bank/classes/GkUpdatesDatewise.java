/*
 * Lists GK updates either for one day or for one heading, chosen by the function extra (1 for
 * date, 2 for heading). Both modes post to the same gk-updates endpoint with a different action,
 * and CallAddr delivers every reply to getWebResponse. getWebResponse flattens the nested reply
 * (headings, each with its posts) into one list in which each heading entry comes just before its
 * posts, then shows it through GkUpdateAdapter. In date mode, the previous and next buttons move
 * selected_date by one day and the date label opens a picker, and each of these goes through
 * loadData. loadData updates the arrow states, the label and the request. Tapping a list entry
 * opens GkDailyPost for that entry.
 */
package com.TalviMex.android.Bank.classes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.adapters.GkUpdateAdapter;
import com.TalviMex.android.Bank.customviews.CustomTextviews;
import com.TalviMex.android.Bank.customviews.DividerItemDecoration;
import com.TalviMex.android.Bank.handlers.GKUpdateCategoryHeader;
import com.TalviMex.android.Bank.handlers.GkUpdatesHandler;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonUtilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class GkUpdatesDatewise extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener,GkUpdateAdapter.ClickListener
{
	View list;
	GkUpdateAdapter adapter;
	RecyclerView gk_list;
	CustomTextviews no_item;
	CallAddr service_gkupdate;
	/**
	 * A flat list that backs the adapter, holding heading entries and post entries interleaved;
	 * ItemClicked indexes it by adapter position.
	 */
	List<GkUpdatesHandler> arrgkhandler = new ArrayList<>();
	FormBody.Builder params;
	DatePicker dPicker;
	AlertDialog dialog;
	TextView current_date;
	ImageButton next, back;
	/**
	 * The day being shown, as year-month-day text; the previous and next buttons parse it and step
	 * from it.
	 */
	String selected_date;
	Calendar calendar;
	/**
	 * received_date and headId start empty, so the retry tap can tell from whichever one is
	 * non-empty which mode to reload.
	 */
	String datedata, received_date = "",headId="";
	LinearLayout parent;
	TextView no_item_text, view_all;
	ImageView no_network;
	/**
	 * 1 loads by date, 2 loads by heading; other values start no request.
	 */
	int function;
	RelativeLayout exam_alert_footer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gk_sorted);
		CommonUtilities.getClassName(this);
		calendar = Calendar.getInstance();
		Toolbar toolbar = findViewById(R.id.gk_header);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("GK Updates - Top Stories");
		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
		Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator(upArrow);
		list = findViewById(R.id.gk_list);
		next = findViewById(R.id.next_date);
		back = findViewById(R.id.prev_date);
		current_date = findViewById(R.id.current_date);
		parent = findViewById(R.id.parent);
		no_network = findViewById(R.id.no_network);
		no_network.setOnClickListener(this);
		no_item_text = findViewById(R.id.no_item_text_new);
		// This is the default for modes other than 1; date mode replaces it with the date extra
		// below.
		selected_date = calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.DATE);
		CommonUtilities.setTypeface(this, current_date, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI,Typeface.NORMAL);
		exam_alert_footer = findViewById(R.id.exam_alert_footer);
		// If the extra is absent, getInt returns 0 and neither branch below runs.
		function = getIntent().getExtras().getInt("function");
		if (function == 1) {
			received_date = getIntent().getExtras().getString("date");
			selected_date = received_date;
			// The date extra is expected as year-month-day. The month part is reduced by one
			// because Calendar months count from zero: a month part of 3 becomes Calendar.MONTH 2.
			String[] dateParts = selected_date.split("-");
			calendar.set(Calendar.YEAR, Integer.parseInt(dateParts[0]));
			calendar.set(Calendar.MONTH, (Integer.parseInt(dateParts[1]) - 1));
			calendar.set(Calendar.DATE, Integer.parseInt(dateParts[2]));
			loadData(received_date);
		}
		else if(function==2)
		{
			headId = getIntent().getExtras().getString("headid");
			getGkUpdatesbycat(headId);
			// Heading mode hides the footer; loadData shows it again whenever a date is loaded.
			exam_alert_footer.setVisibility(View.GONE);

		}
		// The list and its empty-state text are looked up inside the included list view, not in
		// the activity's top-level layout.
		gk_list = list.findViewById(R.id.common_list);
		no_item = list.findViewById(R.id.no_item_text);
		no_item.setVisibility(View.GONE);
		next.setOnClickListener(this);
		back.setOnClickListener(this);
		current_date.setOnClickListener(this);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		finish();
		overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
	}

	public void getGkUpdatesbycat(String headId)
	{
		if(NetworkStatus.getInstance(this).isConnectedToInternet())
		{
			params = new FormBody.Builder();
			// headingWise asks for every post under the given heading id, instead of for one day.
			params.add("action","headingWise");
			params.add("headId",headId);
			String url= CommonUtilities.getDomainTwoUrl(this)+"/app/utils/gk-updates.php";
			CommonUtilities.showLoading(this,"Loding...",false);
			parent.setVisibility(View.GONE);
			no_network.setVisibility(View.GONE);
			service_gkupdate = new CallAddr(this,url,params, CommonUtilities.SERVICE_TYPE.GK_UPDATES,this);
			service_gkupdate.execute();
		}
		else
		{
			CommonUtilities.hideLoading();
			// With items already listed, they stay on screen and CommonUtilities.noNetwork(parent)
			// is called; with an empty list, the full-screen retry image replaces the content.
			if(arrgkhandler.size()>0)
			{
				CommonUtilities.noNetwork(parent);
			}
			else
			{
				parent.setVisibility(View.GONE);
				no_network.setVisibility(View.VISIBLE);
				no_item_text.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void getWebResponse(String webresponse, CommonUtilities.SERVICE_TYPE service_type) {
		CommonUtilities.hideLoading();
		parent.setVisibility(View.VISIBLE);
		// An empty reply keeps the layout visible but swaps the list for the generic failure text.
		if (webresponse.isEmpty()) {
			parent.setVisibility(View.VISIBLE);
			gk_list.setVisibility(View.GONE);
			no_item_text.setVisibility(View.VISIBLE);
			no_item_text.setText("Something went wrong. Please try later");
		} else
		{
			switch (service_type)
			{
				case GK_UPDATES:
					CommonUtilities.hideLoading();
					try
					{
						JSONObject jobj = new JSONObject(webresponse);
						// The list is emptied before success is checked, so a failure reply leaves
						// an empty list; the adapter, if one exists, is told to redraw.
						arrgkhandler.clear();
						if (jobj.getInt("success") == 0)
						{
							String message = Html.fromHtml(jobj.getString("message")).toString();
							CommonUtilities.showDialog(this, "Information", "" + message);
							arrgkhandler.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} else
						{
							arrgkhandler.clear();
							// Expected shape: gk_updates is an array of headings, each with an id,
							// a title and its own gk_updates array of posts, and each post has an
							// id, logo, title and date.
							JSONArray gkarr = jobj.getJSONArray("gk_updates");
							for (int l = 0; l < gkarr.length(); l++)
							{
								JSONObject gkobj = gkarr.getJSONObject(l);
								// Each heading becomes its own entry before its posts. For
								// example, headings with 3 and 1 posts give 6 entries: H, P, P, P,
								// H, P.
								GKUpdateCategoryHeader gkheaderhandler = new GKUpdateCategoryHeader();
								gkheaderhandler.setId(gkobj.getString("id"));
								gkheaderhandler.setTitle(gkobj.getString("title"));
								GkUpdatesHandler gkupdateshandlerobj = new GkUpdatesHandler();
								gkupdateshandlerobj.setHeaderDataObject(gkheaderhandler);
								arrgkhandler.add(gkupdateshandlerobj);
								JSONArray gkarrobj = gkobj.getJSONArray("gk_updates");
								for (int i = 0; i < gkarrobj.length(); i++)
								{
									JSONObject gkobjdet = gkarrobj.getJSONObject(i);
									GkUpdatesHandler handler = new GkUpdatesHandler();
									// Each post keeps its heading title, which ItemClicked passes
									// on as the post screen's title.
									handler.setHeadername(gkobj.getString("title"));
									handler.setId(gkobjdet.getString("id"));
									handler.setLogo(gkobjdet.getString("logo"));
									handler.setTitle(gkobjdet.getString("title"));
									handler.setDate(gkobjdet.getString("date"));

									arrgkhandler.add(handler);
								}

							}
							// A new adapter with type 2 is built for each successful reply, over
							// the same list object.
							adapter = new GkUpdateAdapter(this, arrgkhandler, 2);
							adapter.setClickListener(this);
							gk_list.setAdapter(adapter);
							gk_list.setVisibility(View.VISIBLE);
							no_item_text.setVisibility(View.GONE);
							gk_list.setLayoutManager(new LinearLayoutManager(this));
							gk_list.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this,R.drawable.line), false, false));
						}
					}
					catch (Exception e) {
						// Any failure while parsing, JSON errors included, hides the layout and
						// shows the generic text, with the retry image kept hidden.
						e.printStackTrace();
						parent.setVisibility(View.GONE);
						no_item_text.setVisibility(View.VISIBLE);
						no_item_text.setText("Something went wrong. Please try later");
						no_network.setVisibility(View.GONE);
					}
					break;
				default:
					break;
			}
		}
	}

	public void showDatePicker()
	{
		dPicker = new DatePicker(this);
		dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle("Select Date");
		dialog.setView(dPicker);
		// The calendar view and the date limits are applied only from Honeycomb on. The earliest
		// selectable day is the fixed date in the code and the latest is today.
		if (CommonUtilities.currentSDK() >= Build.VERSION_CODES.HONEYCOMB)
		{
			dPicker.setCalendarViewShown(false);
			dPicker.setMinDate(CommonUtilities.convertDate("2014-10-25"));
			dPicker.setMaxDate(CommonUtilities.getCurrDate());
		}
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Submit",
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// getMonth counts from zero, hence the +1. Parts are not zero-padded, so
						// month index 2 with day 5 gives a month of 3 and a day of 5.
						String currentDate = dPicker.getYear() + "-"
								+ (dPicker.getMonth()+ 1) + "-"
								+ dPicker.getDayOfMonth();

						dialog.dismiss();
						// Picks later than today are refused with a dialog, and nothing is loaded.
						if (CommonUtilities.convertDate(currentDate) > CommonUtilities.getCurrDate()) {
							CommonUtilities.showDialog(GkUpdatesDatewise.this, "", "Please select a date less than or equal to "+CommonUtilities.getCurrDate());
						}
						else
						{
							loadData(currentDate);
							// Saved so the previous and next buttons step from the picked day.
							// Their yyyy-MM-dd parser accepts the unpadded month and day.
							selected_date = currentDate;
						}
					}
				});
		dialog.show();
	}
	/**
	 * Sends a dateWise request for the given year-month-day text, after updating the footer, the
	 * arrow buttons and the date label.
	 */
	private void loadData(String displayCurrentDate) {
		params = new FormBody.Builder();
		exam_alert_footer.setVisibility(View.VISIBLE);
		datedata = displayCurrentDate;
		params.add("action", "dateWise");
		String url = CommonUtilities.getDomainTwoUrl(this) + "/app/utils/gk-updates.php";
		params.add("date", displayCurrentDate);

			// The arrows are set by comparing convertDate values. The fixed earliest day disables
			// the back arrow, today disables the next arrow, and any other day enables both.
			if (CommonUtilities.convertDate(displayCurrentDate) == CommonUtilities.convertDate("2014-10-25")) {
				back.setEnabled(false);
				next.setEnabled(true);
				back.setImageResource(R.drawable.gk_left_disabled);
				next.setImageResource(R.drawable.gk_right);
			} else if (CommonUtilities.convertDate(displayCurrentDate) == CommonUtilities.convertDate(CommonUtilities.getCurrentDate())) {
				back.setEnabled(true);
				next.setEnabled(false);
				back.setImageResource(R.drawable.gk_left);
				next.setImageResource(R.drawable.gk_right_disabled);
			} else {
				next.setEnabled(true);
				back.setEnabled(true);
				next.setImageResource(R.drawable.gk_right);
				back.setImageResource(R.drawable.gk_left);
			}
		// The label is shown as "MMM dd, yyyy". If parsing fails, the label keeps its old text and
		// the request is still sent.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date d;
		try
		{
			d = sdf.parse(datedata);
			SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");
			String formatdate = format.format(d);
			current_date.setText(formatdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(NetworkStatus.getInstance(this).isConnectedToInternet())
		{
			service_gkupdate =
					new CallAddr(this, url, params, CommonUtilities.SERVICE_TYPE.GK_UPDATES, this);
			CommonUtilities.showLoading(this,"Please wait...",service_gkupdate,false);
			parent.setVisibility(View.GONE);
			no_network.setVisibility(View.GONE);
			service_gkupdate.execute();
		}
        else
        {
			CommonUtilities.hideLoading();
            // As in heading mode, items already listed stay and noNetwork is called; otherwise the
            // retry image replaces the content.
            if(arrgkhandler.size()>0)
            {
                CommonUtilities.noNetwork(parent);
            }
            else
            {
                parent.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
            }
        }
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.prev_date:
				SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
				try {
					// If parsing fails, the calendar keeps its previous value and the one-day step
					// applies to that value.
					calendar.setTime(dateFormatter.parse(selected_date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Calendar.add carries over month and year limits, so stepping back from the first
				// day of a month lands on the last day of the month before.
				calendar.add(Calendar.DAY_OF_MONTH, -1);
				selected_date = dateFormatter.format(calendar.getTime());
				Date d;
				try
				{
					d = dateFormatter.parse(selected_date);
					SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");
					String formatdate = format.format(d);
					// The label is set here and then set again by loadData from the same date.
					current_date.setText(formatdate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				loadData(selected_date);
				break;
			case R.id.next_date:
				SimpleDateFormat dateFormatter1 = new SimpleDateFormat("yyyy-MM-dd");
				try {
					calendar.setTime(dateFormatter1.parse(selected_date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				selected_date = dateFormatter1.format(calendar.getTime());

				try
				{
					Date d1 = dateFormatter1.parse(selected_date);
					SimpleDateFormat format1 = new SimpleDateFormat("MMM dd, yyyy");
					String formatdate1 = format1.format(d1);
					current_date.setText(formatdate1);
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
				loadData(selected_date);
				break;
			case R.id.current_date:
				showDatePicker();
				break;
			case R.id.no_network:
				// Retry repeats the mode's starting request: date mode reloads the date passed in
				// at start, and heading mode reloads the heading. If both are empty, nothing
				// happens.
				if(received_date.length()>0)
				{
					loadData(received_date);
				}
				else if(headId.length()>0)
				{
					getGkUpdatesbycat(headId);
				}
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.action_home:
				Intent intent = new Intent(this,NewDashboard.class);
				// CLEAR_TOP returns to an existing dashboard instance and closes the activities
				// above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menuwithhome, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void ItemClicked(View view, int pos, int type)
	{
		Intent intent=new Intent(this,GkDailyPost.class);
		// pos indexes arrgkhandler directly. The extras match what GkDailyPost reads: postId for
		// its request, title for its toolbar and date.
		intent.putExtra("postId",arrgkhandler.get(pos).getId());
		intent.putExtra("date",arrgkhandler.get(pos).getDate());
		intent.putExtra("title",arrgkhandler.get(pos).getHeadername());
		startActivity(intent);
	}
}
