/*
 * Robolectric tests that drive a signed-in dashboard end to end against the stub data in DATA.
 * They switch its tabs, read the drawer header, open each menu row and walk the logout dialog,
 * then change the profile photo from the gallery and from the camera. Most steps go through the
 * helpers: signIn gives the dashboard, open clicks a drawer row, startedForResult takes the wanted
 * request off the shadow's queue, crop runs the crop screen and returns its result, and
 * assertShows polls the drawer image. State outlives single calls: SharedPrefManager holds user_id
 * and user_profile_img, NewDashboard.mCurrentPhotoPath is static, and FileProvider keeps a static
 * cache that the photo test clears before any photo URI is built.
 */
package com.TalviMex.android.Bank.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.Bank.AppRun;
import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.utils.SharedPrefManager;
import com.google.android.material.tabs.TabLayout;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/**
 * The dashboard of a signed-in user: the four tabs, the drawer and its menu, and
 * the profile photo taken or picked, cropped square, uploaded and shown in the drawer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewDashboardTest {

    /**
     * Stub JSON that sign-in reads here and that PushNotificationsTest passes to AppRun.useServer,
     * so both test classes see the same users.
     */
    static final String DATA = "src/test/resources/stub/dash.json";
    /**
     * Robolectric's application, used for preferences, the shadow content resolver and the package
     * manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the app for a remembered user, as a login leaves it, and lands on the dashboard. */
    static NewDashboard signIn(String userId, String user, String password) {
        // Delegates entirely to AppRun.signIn with the stub data; the tests then click on the
        // dashboard it returns.
        return AppRun.signIn(DATA, userId, user, password);
    }

    /** The texts shown under the view. */
    static String shownText(View v) {
        StringBuilder out = new StringBuilder();
        // isShown is false when this view or any ancestor is not VISIBLE or not attached, so text
        // on hidden views is left out.
        if (v instanceof TextView && v.isShown()) {
            out.append(((TextView) v).getText()).append('\n');
        }
        // Depth first in child order, so texts come out in layout order; for a view that is not a
        // ViewGroup the loop never runs. Example: a page holding visible TextViews "A" then "B"
        // gives "A\nB\n".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.append(shownText(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    /** Opens the drawer's menu row (0 Feedback, 1 Contact Us, 2 Settings, 3 Logout) and the screen it starts. */
    static <T extends Activity> T open(NewDashboard dashboard, int row, Class<T> screen) {
        ((DrawerLayout) dashboard.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // getChildAt(row) is the row's view only while the list is laid out and not scrolled,
        // because child indexes count from the first visible row.
        ListView menu = dashboard.findViewById(R.id.lst_menu_items);
        menu.performItemClick(menu.getChildAt(row), row, row);
        // A null screen stands for Logout, which shows a dialog rather than starting a screen; for
        // the other rows AppRun.follow returns the screen of that class.
        return screen == null ? null : AppRun.follow(screen);
    }

    /**
     * Sets the text directly without key events; field is a view id on the given screen.
     */
    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** The next Activity the screen started for a result, skipping any other it started before. */
    static IntentForResult startedForResult(Activity from, String action) {
        // Each poll removes the entry it returns, so any request skipped here can no longer be
        // found by a later call.
        IntentForResult next;
        do {
            // A request matches on its action, or on its component's class name when it has no
            // action, as for the explicit crop intent; an intent with neither would throw here.
            next = shadowOf(from).getNextStartedActivityForResult();
        } while (next != null && !action.equals(next.intent.getAction() != null ? next.intent.getAction()
                : next.intent.getComponent().getClassName()));
        // Null means the queue ran out without a match; the failure message is the action sought.
        assertNotNull(action, next);
        return next;
    }

    @Test
    public void tabsLoadTheirContentAndTheDrawerOpensItsScreens() {
        // Stub user 9101, whose id the logout step later expects to find still stored.
        NewDashboard dashboard = signIn("9101", "ravi@example.com", "ravi123");
        TabLayout tabs = dashboard.findViewById(R.id.tabs);
        ViewPager pager = dashboard.findViewById(R.id.viewpager);
        String[] titles = {"GK Updates", "Exam Alerts", "GK Tests", "History"};
        String[] content = {"New rail corridor approved", "Clerk recruitment 2026", "Basic GK", "You have not taken any test yet"};
        // Tabs are clicked in order 0 to 3, and each click must move the pager to the same index.
        for (int i = 0; i < 4; i++) {
            tabs.getTabAt(i).view.performClick();
            AppRun.settle();
            assertEquals(i, pager.getCurrentItem());
            // The title comes from the tab's custom view, from its tab_title TextView.
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_title)).getText());
            View page = pager.getChildAt(i);
            // The tab title is the failure message, so a miss names the tab whose page lacked its
            // text.
            assertTrue(titles[i], shownText(page).contains(content[i]));
        }

        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);
        // Opened without animation, so the header is reachable straight away.
        drawer.openDrawer(GravityCompat.START, false);
        AppRun.settle();
        assertEquals("Ravi Kumar", ((TextView) dashboard.findViewById(R.id.user_name)).getText().toString());
        ImageView picture = dashboard.findViewById(R.id.profile_pic);
        // The centre of this user's stub picture is expected to be mid grey, within assertShows'
        // tolerance.
        assertShows(picture, Color.rgb(120, 120, 120));

        // Rows 0 to 2 each start a screen of the given class, and open reopens the drawer before
        // every click.
        open(dashboard, 0, Feedback.class);
        open(dashboard, 1, ContactUs.class);
        open(dashboard, 2, Settings.class);
        // Logout asks first; No keeps the user signed in
        open(dashboard, 3, null);
        // The latest dialog is the logout question that row 3 just showed.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to Logout?", ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
        ask.findViewById(R.id.dialog_neg_btn).performClick();
        AppRun.settle();
        assertFalse(ask.isShowing());
        // user_id is unchanged, so No logged nothing out.
        assertEquals("9101", SharedPrefManager.getPrefVal(RuntimeEnvironment.getApplication(), "user_id"));

        // Yes for an account the service no longer knows: its message, and the loader is gone
        SharedPrefManager.setPrefVal(app, "user_id", "9199");
        // 9199 stands for an account the stub data does not know, so the logout request fails on
        // the service side.
        open(dashboard, 3, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pos_btn).performClick();
        AppRun.settle();
        // The error appears in a platform AlertDialog, read through android.R.id.message.
        assertEquals("You are not logged in", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
        // Every dialog shown during the test is checked, so a progress dialog still showing after
        // any step fails it.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
    }

    @Test
    public void profilePhotoIsCroppedSquareUploadedAndShownInTheDrawer() throws Exception {
        // User 9103; this id starts the uploaded file name checked below.
        NewDashboard dashboard = signIn("9103", "kiran@example.com", "kiran123");
        ImageView picture = dashboard.findViewById(R.id.profile_pic);
        // the public Pictures folder lies in the external storage, as on a phone; FileProvider keeps the
        // folders it resolved in a static cache, which outlives a test's temporary folders
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // The private static sCache is cleared by reflection so FileProvider resolves its roots
        // against the external storage set just above.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The Pictures folder does not exist in a fresh test environment; the gallery files are
        // written into it.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();

        // from the gallery: a file that is no picture is refused, a 300x200 red picture is taken
        File notes = new File(pictures, "notes.txt");
        // A .txt file that no decoder accepts; picked as a file URI it gives the "Exception
        // Unsupported file" toast.
        Files.write(notes.toPath(), "not a picture".getBytes());
        dashboard.findViewById(R.id.profile_pic_edit_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_image_text).performClick();
        IntentForResult pick = startedForResult(dashboard, Intent.ACTION_PICK);
        // receiveResult delivers to the dashboard's onActivityResult under the pick request's own
        // code.
        shadowOf(dashboard).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        assertEquals("Exception Unsupported file", ShadowToast.getTextOfLatestToast());
        // A content URI whose bytes come from the shadow resolver; picked this way the same bad
        // data gives the shorter "Unsupported file" toast.
        Uri photos = Uri.parse("content://com.google.android.apps.photos.content/-1/1/notes");
        shadowOf(app.getContentResolver()).registerInputStream(photos, new ByteArrayInputStream("not a picture".getBytes()));
        dashboard.findViewById(R.id.profile_pic_edit_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_image_text).performClick();
        pick = startedForResult(dashboard, Intent.ACTION_PICK);
        shadowOf(dashboard).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photos));
        assertEquals("Unsupported file", ShadowToast.getTextOfLatestToast());
        File beach = new File(pictures, "beach.png");
        try (OutputStream out = new FileOutputStream(beach)) {
            // 300x200, not square, so the crop has to change its shape.
            picture(Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        dashboard.findViewById(R.id.profile_pic_edit_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.upload_image_text).performClick();
        pick = startedForResult(dashboard, Intent.ACTION_PICK);
        shadowOf(dashboard).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(beach)));
        crop(dashboard);
        assertShows(picture, Color.RED);
        // Only the bounds are decoded: the picked file itself now has equal sides, so the square
        // crop was written over it (300x200 in, equal width and height out).
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(beach.getPath(), size);
        assertEquals(size.outWidth, size.outHeight);
        String url = SharedPrefManager.getPrefVal(app, "user_profile_img");
        // The uploaded picture's URL is kept in preferences and names the file after user 9103
        // followed by an underscore.
        assertTrue(url, url.startsWith("http://www.examprep.example/app/profile_pics/9103_"));

        // from the camera: the camera app writes a blue picture to the file it is given
        ResolveInfo camera = new ResolveInfo();
        // Robolectric's package manager knows no camera app; this entry makes ACTION_IMAGE_CAPTURE
        // resolvable.
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        dashboard.findViewById(R.id.profile_pic_edit_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_image_text).performClick();
        IntentForResult capture = startedForResult(dashboard, MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT is where the dashboard expects the photo; its authority shows it is a
        // FileProvider content URI of this app.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.TalviMex.android.Bank.provider", output.getAuthority());
        // The test plays the camera app by writing through the resolver to that URI, which needs
        // the cleared FileProvider cache.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            picture(Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // An empty result, so the dashboard has to read the photo from the file it chose.
        shadowOf(dashboard).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        crop(dashboard);
        assertShows(picture, Color.BLUE);
        // A new upload must store a different URL than the gallery photo did.
        assertTrue(!url.equals(SharedPrefManager.getPrefVal(app, "user_profile_img")));

        // the process goes while the camera app is open: the dashboard made again from its saved
        // state takes the green picture
        ActivityController<NewDashboard> before = Robolectric.buildActivity(NewDashboard.class).setup();
        before.get().findViewById(R.id.profile_pic_edit_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_image_text).performClick();
        output = startedForResult(before.get(), MediaStore.ACTION_IMAGE_CAPTURE).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bundle state = new Bundle();
        // The bundle holds whatever the dashboard saves while the camera app is open.
        before.pause().stop().saveInstanceState(state).destroy();
        // Clearing the static path leaves the saved bundle as the only record of where the photo
        // goes.
        NewDashboard.mCurrentPhotoPath = null;
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            picture(Color.GREEN).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The new dashboard is built from the saved state only.
        NewDashboard again = Robolectric.buildActivity(NewDashboard.class).setup(state).get();
        // Called directly because the new instance never started the capture, so no started
        // request exists to answer.
        again.onActivityResult(2, Activity.RESULT_OK, new Intent());
        crop(again);
        assertShows(again.findViewById(R.id.profile_pic), Color.GREEN);
    }

    private static Bitmap picture(int color) {
        // eraseColor fills every pixel, so the centre pixel always has the chosen colour.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Runs the crop screen the dashboard started, taps Done and hands its result back. */
    private static void crop(NewDashboard dashboard) {
        // The crop screen is found by class name, since its intent is explicit.
        IntentForResult request = startedForResult(dashboard, CropImageActivity.class.getName());
        // The crop result must come back under this request code.
        assertEquals(6709, request.requestCode);
        // Built from the same intent, so the crop screen reads its source and output from the
        // dashboard's extras.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        // Done is clicked again until the crop screen finishes or 10 seconds pass, because it may
        // not finish before its image is ready.
        AppRun.waitFor(() -> {
            crop.findViewById(R.id.btn_done).performClick();
            return crop.isFinishing();
        }, 10000);
        // The crop's own result code and data go back to the dashboard as the answer to the crop
        // request.
        shadowOf(dashboard).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        AppRun.settle();
    }

    /** Waits until the drawer's picture is the uploaded one, as the server serves it. */
    private static void assertShows(ImageView picture, int color) {
        // Polls for up to 15 seconds, as the picture appears only after it has been loaded.
        AppRun.waitFor(() -> {
            Drawable d = picture.getDrawable();
            // Until a bitmap is set the drawable can be of another type, so the check fails and is
            // retried.
            if (!(d instanceof BitmapDrawable)) {
                return false;
            }
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            // Only the centre pixel is compared, which avoids rounded or cropped edges.
            int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            // The sum of the channel differences must be under 30, which lets JPEG noise pass.
            // Example: (250, 5, 5) against red (255, 0, 0) sums to 15 and passes.
            return Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                    + Math.abs(Color.blue(p) - Color.blue(color)) < 30;
        }, 15000);
    }
}
