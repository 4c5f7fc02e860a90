/*
 * Checks for and requests the camera and external-storage runtime permissions. The static helpers
 * find which permissions in a list are not yet granted. askPermission uses them either to report
 * "1" to PermissionListener or to start the system request with PERMISSION_REQUEST_CODE, whose
 * result goes to the Activity's onRequestPermissionsResult rather than to this class.
 * noPermissionRetry shows a snackbar with a retry action.
 */
package com.TalviMex.android.Bank.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.Bank.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class CommonPermission {

    Context context;
    PermissionListener permissionListener;
    /**
     * Cleared by the first askPermission call whichever branch it takes, which makes every later
     * call answer "0".
     */
    boolean askPending = true;

    public CommonPermission(Context context, PermissionListener permissionListener) {
        this.context = context;
        this.permissionListener = permissionListener;
    }

    public interface PermissionListener {
        void getPermission(String flag);
    }

    int count = 0;
    final public static int PERMISSION_REQUEST_CODE = 191;
    public static boolean permissionGranted = true;

    public static String[] requiredPermissions = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    public static boolean checkPermission(Context context, String permission) {
        return (ContextCompat.checkSelfPermission(context,
                permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns the ungranted permissions in input order; the list is empty when all are granted or
     * the input is empty.
     */
    public static List<String> getNeededGrantPermissionsList(Context context, String[] permissions) {
        List<String> needGrantPermissions = new ArrayList<>();

        // if permission not granted, add it in List
        for (String permission : permissions) {
            if (!checkPermission(context, permission)) {
                needGrantPermissions.add(permission);
            }
        }

        return needGrantPermissions;

    }

    /**
     * True only when nothing is left to grant, so an empty permissions array also yields true.
     */
    public static boolean checkGrantResults(Context context, String[] permissions) {
        List<String> needGrantPermissions = getNeededGrantPermissionsList(context, permissions);

        // only grant if all permission granted.
        return (needGrantPermissions.size() <= 0);
    }

    public static boolean isOSLowerThanMarshmallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * Only the first call acts. Every later call reports "0" because askPending stays false. Below
     * API 23 permissions are granted at install, so it reports "1".
     */
    public void askPermission() {
        if (askPending) {
            if (checkGrantResults(context, requiredPermissions) || isOSLowerThanMarshmallow()) {
                permissionListener.getPermission("1");
            } else {
                // Incremented only on the first call, because askPending is cleared afterwards, so
                // it reaches at most 1 per instance.
                count++;
                // context must be an Activity here. No listener call is made on this path, so the
                // outcome has to be handled in that Activity's permission-result callback.
                ActivityCompat.requestPermissions((Activity) context, requiredPermissions, PERMISSION_REQUEST_CODE);
            }
            askPending = false;
        } else {
            permissionListener.getPermission("0");
        }
    }


    /**
     * The snackbar stays until it is dismissed or RETRY is tapped; snackbar_text is the Material
     * message view, recoloured white for contrast.
     */
    public static void noPermissionRetry(View view, View.OnClickListener retry) {
        Snackbar snackbar = Snackbar.make(view, "GK needs some permissions in order to work.", Snackbar.LENGTH_INDEFINITE).setAction("RETRY", retry);
        snackbar.setActionTextColor(Color.RED);

        View snackBarView = snackbar.getView();
        TextView textView = snackBarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        snackbar.show();
    }



}
