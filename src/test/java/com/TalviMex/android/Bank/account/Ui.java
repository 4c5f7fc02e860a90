package com.TalviMex.android.Bank.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.TalviMex.android.Bank.AppRun;
import com.TalviMex.android.Bank.LoginSignup;
import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.fragments.Login;
import com.TalviMex.android.Bank.utils.CommonPermission;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** What a person does on the account screens: type, tap, read what a screen or dialog shows. */
final class Ui {

    static final String SEED = "src/test/resources/stub/account.json";

    private Ui() {
    }

    /**
     * The account tests' server (stub/account.json), the start's permissions granted and the domains
     * common_url gives (for screens a test opens without SplashScreen).
     */
    static void start() {
        AppRun.useServer(SEED);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(CommonPermission.requiredPermissions);
        for (int i = 1; i <= 4; i++) {
            SharedPrefManager.setPrefVal(app, "domain" + i, "http://www.examprep.example");
        }
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
        AppRun.settle();
    }

    static void tap(View root, int id) {
        root.findViewById(id).performClick();
        AppRun.settle();
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : d.getWindow().getDecorView();
    }

    /** Every text the view tree shows, joined by " | ". */
    static String texts(View v) {
        StringBuilder out = new StringBuilder();
        collect(v, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The text of the newest snackbar in v's window ("" when none), once the one before has made way. */
    static String snack(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        String[] last = {""};
        lastSnack(v.getRootView(), last);
        return last[0];
    }

    private static void lastSnack(View v, String[] last) {
        if (v.getId() == com.google.android.material.R.id.snackbar_text) {
            last[0] = ((TextView) v).getText().toString();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                lastSnack(((ViewGroup) v).getChildAt(i), last);
            }
        }
    }

    /** The view of LoginSignup's page of the given fragment class (Login or SignUpStep1). */
    static View page(LoginSignup login, Class<? extends Fragment> cls) {
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + cls);
    }

    /** LoginSignup, the username typed and Go tapped (the password panel opens for a known name). */
    static View username(LoginSignup login, String name) {
        View r = page(login, Login.class);
        type(r, R.id.field_username, name);
        tap(r, R.id.go_btn);
        return r;
    }

    /** Logs in on LoginSignup with the two steps. */
    static void logIn(LoginSignup login, String name, String password) {
        View r = username(login, name);
        type(r, R.id.field_password, password);
        tap(r, R.id.login_btn);
    }
}
