/*
 * Shows a dialog listing the comments posted on one test, fetched from a web service one page at a
 * time. The constructor copies the test id, name, rating and comment count from the search result.
 * onCreate binds the views, shows a loading indicator and requests page 1. Scrolling to the last
 * row requests the next page while current_page is below total_pages, and the loadingPage flag
 * blocks a second request until getWebResponse clears it. Each response appends its comments to
 * the adapter and updates the shared comment count, the empty-state views and the review field.
 */
package com.TalviMex.android.Bank.customviews;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.adapters.CommentsAdapter;
import com.TalviMex.android.Bank.handlers.CommentDataSet;
import com.TalviMex.android.Bank.handlers.SearchResultDataSet;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.utils.CommonUtilities;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentsDialog extends AlertDialog implements AbsListView.OnScrollListener, View.OnClickListener, OnWebServiceResult {

	String userId, rating, testName;
	/**
	 * Static so that getCommentCount can read it without an instance; every dialog shares it, so
	 * the last constructor call or loaded page sets it.
	 */
	static String totalComments;
	CommentsAdapter adapter;
	/**
	 * current_page and total_pages start at 0 and are set only by a parsed response, so onScroll
	 * requests no further page until page 1 has returned.
	 */
	int list_pos, current_page, total_pages;
	int currentFirstVisibleItem, currentVisibleItemCount;
	// true while a comment page request is in flight
	boolean loadingPage = false;
	ListView commentList;
	String testId;
	Context mContext;
	ProgressBar progress;
	LinearLayout no_comment_layout, close_cmnt_box;
	TextView title, comment_count, rating_view, add_comment, noCommentFound;
	CustomTextviews close;
	boolean attempted = false, rated = false;
	CallAddr callAddr, langCheck;

	public CommentsDialog(Context context, int position, String userId, SearchResultDataSet resultDataSet, int theme) {
		super(context, theme);
		testId = resultDataSet.getTestId();
		this.userId = userId;
		rating = resultDataSet.getRating();
		list_pos = position;
		mContext = context;
		testName = resultDataSet.getTestName();
		totalComments = resultDataSet.getComments();
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_dialog);
		commentList = findViewById(R.id.commentList);
		no_comment_layout = findViewById(R.id.no_comment_layout);
		progress = findViewById(R.id.loading_comments);
		progress.setVisibility(View.GONE);
		title = findViewById(R.id.cmnt_box_title);
		comment_count = findViewById(R.id.total_cmnt_count);
		rating_view = findViewById(R.id.rating_of_test);
		close_cmnt_box = findViewById(R.id.close_cmnt_box);
		noCommentFound = findViewById(R.id.noCommentFound);
		add_comment = findViewById(R.id.add_comment);
		close = findViewById(R.id.cross_icon);
		close.setTypeface(CommonUtilities.getTypeface(mContext, CommonUtilities.TYPE_FACE.ICON_FONT), Typeface.NORMAL);

		// This indicator is hidden in getWebResponse, or by onScroll when the last row is not
		// visible.
		CommonUtilities.showLoading(mContext, "Loading", null, false);
		title.setText(testName);
		comment_count.setText(totalComments);
		rating_view.setText(rating);
		adapter = new CommentsAdapter(mContext);
		commentList.setAdapter(adapter);
		close_cmnt_box.setOnClickListener(this);
		commentList.setOnScrollListener(this);
		loadComments(1, testId);
	}

	/**
	 * Sends the action, user id, test id and page number through CallAddr, with this dialog as the
	 * OnWebServiceResult listener for GET_COMMENTS. Calls made while loadingPage is true do
	 * nothing.
	 */
	private void loadComments(int page, String testId) {
		if (!loadingPage) {
			FormBody.Builder builder = new FormBody.Builder();
			builder.add("action", "comment_list");
			builder.add("uId", userId);
			builder.add("testId", testId);
			builder.add("pg", "" + page);
			// Set before execute so that the many onScroll callbacks fired during the request do
			// not start duplicate requests for the same page.
			loadingPage = true;
			callAddr = new CallAddr(mContext, CommonUtilities.getDomainTwoUrl(mContext) + "/app/utils/mobapp_search.php", builder, CommonUtilities.SERVICE_TYPE.GET_COMMENTS, this);
			callAddr.execute();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.currentFirstVisibleItem = firstVisibleItem;
		this.currentVisibleItemCount = visibleItemCount;
		// For example, with firstVisibleItem 10, visibleItemCount 5 and totalItemCount 15, the
		// last row is shown; if current_page is 1 and total_pages is 3, page 2 is requested.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			if (current_page < total_pages) {
				CommonUtilities.showLoading(mContext, "Loading", null, false);
				loadComments(current_page + 1, testId);
			}
		} else {
			// Hides the indicator whenever the last row is off screen, even while a request is
			// still pending.
			CommonUtilities.hideLoading();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close_cmnt_box:
				dismiss();
				break;

			default:
				break;
		}
	}

	public static String getCommentCount() {
		return totalComments;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
		// Cleared before parsing, so a response that fails to parse still allows the next page to
		// be requested.
		loadingPage = false;
		switch (serviceType) {
			case GET_COMMENTS:
				try {
					CommonUtilities.hideLoading();
					JSONObject mainObject = new JSONObject(result);
					// A reply with a "message" key carries no comments; noCommentFound is shown
					// only when the text, after caseSmall, contains "no comments yet".
					if (mainObject.has("message")) {
						String reason = CommonUtilities.caseSmall(mainObject.getString("message"));
						if (reason.contains("no comments yet")) {
							noCommentFound.setVisibility(View.VISIBLE);
						}
					} else {
						// The value is discarded, but a reply without testId throws and jumps to
						// the catch before anything else is read.
						mainObject.getString("testId");
						current_page = mainObject.getInt("current_page");
						total_pages = mainObject.getInt("total_pages");
						// Overwrites the static count that getCommentCount returns.
						totalComments = mainObject.getString("total_comments");
						if (mainObject.has("attempted")) {
							attempted = mainObject.getBoolean("attempted");
						}
						if (mainObject.has("rated")) {
							rated = mainObject.getBoolean("rated");
						}
						comment_count.setText(totalComments);
						JSONArray mainArray = mainObject.getJSONArray("comments");
						// Each page's comments are appended after those already in the adapter.
						for (int i = 0; i < mainArray.length(); i++) {
							JSONObject object = mainArray.getJSONObject(i);
							CommentDataSet commentDataSet = new CommentDataSet();
							commentDataSet.setUid(object.getString("uid"));
							commentDataSet.setImage(object.getString("image"));
							commentDataSet.setUname(object.getString("uname"));
							commentDataSet.setPostedOn(object.getString("postedon"));
							commentDataSet.setCommentText(object.getString("comment"));
							adapter.addItem(commentDataSet);
						}
					}

					commentList.setVisibility(View.VISIBLE);

					// Checked after every response, so an empty adapter hides the list and shows
					// no_comment_layout.
					if (adapter.getCount() <= 0) {
						commentList.setVisibility(View.GONE);
						no_comment_layout.setVisibility(View.VISIBLE);
					}
					// attempted is never reset, so once a response marks it true the review field
					// stays enabled.
					if (attempted) {
						add_comment.setHint("Type your review here");
						add_comment.setEnabled(true);
					}
				} catch (Exception e) {
					// Any parse error is only printed; the views keep their previous state.
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}
}
