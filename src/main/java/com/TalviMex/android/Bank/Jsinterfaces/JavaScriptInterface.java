package com.TalviMex.android.Bank.Jsinterfaces;

import android.webkit.JavascriptInterface;

import androidx.fragment.app.FragmentActivity;

import com.TalviMex.android.Bank.analytics.TestViewFragment;
import com.TalviMex.android.Bank.utils.CommonUtilities;

/**
 * The object a question page's script calls as Android_Normal_Test. Each answer the page reports
 * becomes the answer to the question on screen (selectedOption[ansCounter]), "u" meaning none;
 * the fragment's timer stores the answers for resuming. The script calls in on a thread of the
 * WebView's own, so the answer is written on the UI thread, where the fragment reads it.
 */
public class JavaScriptInterface {

    FragmentActivity activity;
    TestViewFragment fragment;

    public JavaScriptInterface(FragmentActivity activity, TestViewFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * A single choice: the option's number, or "u" when it is unselected.
     */
    @JavascriptInterface
    public void setSelectedOption(String option) {
        setAnswer(option);
    }

    /**
     * Multiple choice: the checked options' numbers run together, e.g. "13"; "" when none is
     * checked.
     */
    @JavascriptInterface
    public void setCheckedOption(String options) {
        setAnswer("".equals(options) ? "u" : options);
    }

    /**
     * Fill in the blanks: the chosen option of each blank joined with "^" (0 for an empty blank),
     * or "u".
     */
    @JavascriptInterface
    public void insertAns(String answer) {
        setAnswer(answer);
    }

    @JavascriptInterface
    public String getSelectedOption(String option) {
        return fragment.selectedOption[fragment.ansCounter];
    }

    @JavascriptInterface
    public void showToast(final String toast) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommonUtilities.showToast(activity, toast);
            }
        });
    }

    private void setAnswer(final String answer) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.selectedOption[fragment.ansCounter] = answer;
            }
        });
    }
}
