package org.cocos2dx.javascript;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.jaltano.bnsmallsdk.small.BnSmallSdk;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app starts with the permissions refused; init waits for them. */
public class PermissionJobTest extends AppTestBase {

    private static final String[] DANGEROUS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected boolean grantPermissions() {
        // Nothing is granted, so AppActivity's startup asks for the permissions and init waits.
        return false;
    }

    /** Answers the last request as Android does after the user chose; returns the fail dialog if one came. */
    private AlertDialog answer(int result) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Request code 1 is the one AppActivity's permission request uses.
        assertEquals(1, request.requestCode);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // Robolectric only records the request, so the user's answer is delivered by calling the
        // activity directly.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusedAsksAgainAndInitStartsOnceGranted() throws Exception {
        PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // Compared as sets because the order of the request is not fixed.
        assertEquals(new HashSet<>(Arrays.asList(DANGEROUS)), new HashSet<>(Arrays.asList(first.requestedPermissions)));
        AlertDialog dialog = answer(PackageManager.PERMISSION_DENIED);
        assertTrue(dialog.isShowing());
        assertNull(initLog());

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // A new request object shows that the positive button asked again.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        // Granted before answering, because the activity may check the granted state itself rather
        // than trust the results array.
        shadowOf(app).grantPermissions(DANGEROUS);
        answer(PackageManager.PERMISSION_GRANTED);
        waitFor(() -> initLog() != null);
        assertTrue(initLog(), initLog().startsWith("init result 1 "));
    }

    @Test
    public void backFromSettingsChecksAgain() throws Exception {
        // The negative button sends the user to the app's settings page.
        click(answer(PackageManager.PERMISSION_DENIED), DialogInterface.BUTTON_NEGATIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getData().toString());

        shadowOf(app).grantPermissions(DANGEROUS);
        // Pause then resume stands for the user returning from settings; resume is where the grant
        // is checked again.
        controller.pause().resume();
        waitFor(() -> initLog() != null);
        assertTrue(initLog(), initLog().startsWith("init result 1 "));
    }

    @Test
    public void manifestContactsAndCallPermissionsAreAsked() throws Exception {
        // The mutable package info changes what the app reads as the manifest's declared
        // permissions.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Two slots are appended after the declared permissions.
        String[] declared = Arrays.copyOf(info.requestedPermissions, info.requestedPermissions.length + 2);
        declared[declared.length - 2] = Manifest.permission.READ_CONTACTS;
        declared[declared.length - 1] = Manifest.permission.CALL_PHONE;
        info.requestedPermissions = declared;
        BnSmallSdk.getInstance().onRequestRunPermission(activity, null, (code, data) -> { });
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE)));
    }
}
