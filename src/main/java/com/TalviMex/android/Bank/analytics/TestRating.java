/*
 * Builds the dialog's views in showRateTestDialog, rebuilds the feedback checkboxes each time the
 * stars change, and on Submit checks the input, joins the ticked options and the comment into one
 * review and posts it through CallAddr with this object as the callback. The options list and
 * params carry state between these steps: submit reads the ticks that showOptions wired up, and
 * getWebResponse reuses params for the error report. showRateTestDialog must run first, since the
 * other methods use the views it finds.
 */
package com.TalviMex.android.Bank.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.handlers.RateTestHandler;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.RateTestConstantList;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rate-this-test dialog the analysis opens for an attempt the service has no rating of: stars,
 * the feedback options of the chosen rating (RateTestConstantList, the mock lists for a mock test),
 * a comment, and Submit, which posts the rating to test_rating as RateTest does. The ticked
 * options go first in the comment.
 */
public class TestRating implements OnWebServiceResult {

    Activity activity;
    String testId, categoryId, ttakenId;
    boolean isMock;
    AlertDialog dialog;
    View parent;
    RatingBar stars;
    LinearLayout optionsLayout;
    EditText comment;
    /**
     * Starts empty and is replaced on every star change, so a rating of 1 or 2 adds no ticked
     * options to the review.
     */
    List<RateTestHandler> options = new ArrayList<>();
    /**
     * Kept as a field because getWebResponse passes the same form to the error report when the
     * reply cannot be parsed.
     */
    FormBody.Builder params;

    public TestRating(Activity activity, String testId, String categoryId, String ttakenId, boolean isMock) {
        this.activity = activity;
        this.testId = testId;
        this.categoryId = categoryId;
        this.ttakenId = ttakenId;
        this.isMock = isMock;
    }

    public void showRateTestDialog() {
        // Inflated without a parent view because the AlertDialog places it; the views found below
        // are kept in fields for showOptions and submit.
        parent = LayoutInflater.from(activity).inflate(R.layout.test_rating_dialog, null);
        stars = parent.findViewById(R.id.rate_test_stars);
        optionsLayout = parent.findViewById(R.id.rate_test_options);
        comment = parent.findViewById(R.id.rate_test_comment);

        stars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Stars are rounded to a whole rating before the options are chosen, so 3.5 stars
                // show the options for 4.
                showOptions(Math.round(rating));
            }
        });
        parent.findViewById(R.id.rate_test_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        parent.findViewById(R.id.rate_test_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dialog is read at click time, after create below has set it.
                dialog.dismiss();
            }
        });

        dialog = new AlertDialog.Builder(activity).setView(parent).create();
        dialog.show();
    }

    /**
     * Ratings 1 and 2 have no options: they ask for a comment instead.
     */
    private void showOptions(int rating) {
        // Any rating other than 3 to 5, including 0 when the stars are cleared, gets an empty
        // list, so the earlier boxes disappear.
        switch (rating) {
            case 3:
                options = isMock ? RateTestConstantList.getMockRatingThree() : RateTestConstantList.getRatingThree();
                break;
            case 4:
                options = isMock ? RateTestConstantList.getMockRatingFour() : RateTestConstantList.getRatingFour();
                break;
            case 5:
                options = isMock ? RateTestConstantList.getMockRatingFive() : RateTestConstantList.getRatingFive();
                break;
            default:
                options = new ArrayList<>();
        }
        // Old checkboxes are removed first, so switching ratings never shows two sets at once.
        optionsLayout.removeAllViews();
        for (final RateTestHandler option : options) {
            CheckBox box = new CheckBox(activity);
            box.setText(option.getFeedback_txt());
            // Each box writes its tick straight into its RateTestHandler, which is what submit
            // later reads; the boxes themselves are not kept.
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    option.setChecked(checked);
                }
            });
            optionsLayout.addView(box);
        }
    }

    private void submit() {
        // The raw float is sent as the rating while the checks use its rounded value, so 3.5 stars
        // post "3.5" but are checked as a 4.
        float rating = stars.getRating();
        String text = comment.getText().toString().trim();
        int roundedVal = Math.round(rating);
        // A rating below 0.5 rounds to 0 and counts as no rating at all.
        if (roundedVal <= 0) {
            CommonUtilities.showToast(activity, "Please rate this test to continue");
        } else if (roundedVal < 3 && text.length() < 10) {
            CommonUtilities.showToast(activity, "Please add your review about test in few words.");
        } else {
            // Ticked options are joined with ", " and the comment follows after ". ", so ticks A
            // and B with comment "ok" give "A, B. ok"; with no ticks the comment stands alone.
            StringBuilder review = new StringBuilder();
            for (RateTestHandler option : options) {
                if (option.isChecked()) {
                    review.append(review.length() > 0 ? ", " : "").append(option.getFeedback_txt());
                }
            }
            if (text.length() > 0) {
                review.append(review.length() > 0 ? ". " : "").append(text);
            }

            params = new FormBody.Builder();
            params.add("test_id", testId);
            params.add("category_id", categoryId);
            params.add("user_id", SharedPrefManager.getPrefVal(activity, "user_id"));
            params.add("ttakenid", ttakenId);
            params.add("rating", rating + "");
            params.add("comment", review.toString());
            // Without a connection nothing is posted and the dialog stays open, showing the
            // no-network notice on its view.
            if (NetworkStatus.getInstance(activity).isConnectedToInternet()) {
                // The reply comes back to getWebResponse on this object, which also hides the
                // loading indicator shown next.
                CallAddr callWeb = new CallAddr(activity,
                        CommonUtilities.getDomainTwoUrl(activity) + "/app/exam_prep_app_upgraded/exam_prep.php/test_rating",
                        params, CommonUtilities.SERVICE_TYPE.TEST_TYPE, this);
                CommonUtilities.showLoading(activity, "Loading", null, false);
                callWeb.execute();
            } else {
                CommonUtilities.noNetwork(parent);
            }
        }
    }

    /**
     * On success the service's message is shown and the dialog closes; otherwise the dialog stays
     * for another try.
     */
    @Override
    public void getWebResponse(String res, CommonUtilities.SERVICE_TYPE type) {
        CommonUtilities.hideLoading();
        // An empty reply leaves the dialog open for another try.
        if (res.isEmpty()) {
            CommonUtilities.showSnack(parent, "Something went wrong. Please try later");
            return;
        }
        try {
            JSONObject jobj = new JSONObject(res);
            if (jobj.getInt("success") == 1) {
                // The message may carry HTML, so it is turned into plain text for the toast.
                CommonUtilities.showToast(activity, "" + Html.fromHtml(jobj.getString("message")));
                dialog.dismiss();
            } else {
                CommonUtilities.showToast(activity, jobj.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // An unreadable reply is reported together with the posted form and the raw reply, and
            // the dialog is then closed instead of being left open for another try.
            CommonUtilities.sendErrorReport(activity, type, params, res, e);
            dialog.dismiss();
        }
    }
}
