/*
 * Robolectric tests of the activity's photo flow, with native graphics so bitmaps really encode
 * and decode. choosePhoto asks for a pick with request 3, the picked image goes through the app's
 * FileProvider to a crop with request 4, and the cropped file is shrunk and reported to Unity as
 * UploadPhoto. The second test covers the storage-permission path: refusal, the settings page, an
 * interrupted request and a final grant.
 */
package com.renvovia.hooked.chat.books.samsara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest extends UnityHostTest {

    /**
     * Writes a blank JPEG of the given size, creating any missing parent directories first.
     */
    private static void writeJpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void pickedPhotoIsCroppedShrunkAndReported() throws Exception {
        // Granting read permission up front lets choosePhoto start the pick at once.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        UnityPlayerActivity activity = launch(launcherIntent());
        activity.choosePhoto("head");
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/cover.jpg");
        writeJpeg(picked, 300, 400);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4, crop.requestCode);
        String provider = "content://" + PACKAGE + ".provider/";
        // Both the crop input and its output are provider content URIs, so the crop app needs no
        // file access.
        assertTrue(crop.intent.getDataString(), crop.intent.getDataString().startsWith(provider));
        assertTrue(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString().startsWith(provider));
        // The crop is asked for a 3 by 4 aspect.
        assertEquals(3, crop.intent.getIntExtra("aspectX", 0));
        assertEquals(4, crop.intent.getIntExtra("aspectY", 0));

        File clipped = new File(activity.getExternalFilesDir(""), "ClipPhoto/photo0.jpg");
        // The crop output is written where the activity reads it back from, at 1400 by 1866.
        writeJpeg(clipped, 1400, 1866);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        Bitmap shrunk = BitmapFactory.decodeFile(clipped.getPath());
        // 525 by 700 keeps the shape: 1400 × 700 / 1866 ≈ 525.2, truncated to 525.
        assertEquals(525, shrunk.getWidth());
        assertEquals(700, shrunk.getHeight());
        assertEquals(Collections.singletonList("true_###_head"), unity("UploadPhoto"));

        clipped.delete();
        // After the file is deleted, one OK and one cancelled crop result together add a single
        // false report.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("true_###_head", "false_###_head"), unity("UploadPhoto"));

        // Newer galleries answer with a content URI that has no file path column.
        activity.choosePhoto("head");
        pick = shadowOf(activity).getNextStartedActivityForResult();
        // A provider URI has no file-path column. The crop input must therefore be built from the
        // stream, and its bytes are checked against the picked file.
        Uri content = FileProvider.getUriForFile(activity, PACKAGE + ".provider", picked);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(content));
        crop = shadowOf(activity).getNextStartedActivityForResult();
        try (InputStream source = activity.getContentResolver().openInputStream(crop.intent.getData())) {
            assertArrayEquals(IoUtil.readFile(picked), source.readAllBytes());
        }
    }

    @Test
    public void refusedReadPermissionOpensSettingsAndGrantStartsPick() {
        UnityPlayerActivity activity = launch(launcherIntent());
        answerPermissions(activity, false);
        activity.choosePhoto("cover");
        // A refusal at launch makes choosePhoto ask again with request code 3.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);

        // A second refusal shows a toast and opens this app's details page in settings.
        answerPermissions(activity, false);
        assertEquals("Please open storage read permission", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + PACKAGE, settings.getDataString());

        activity.choosePhoto("cover");
        // Android answers an interrupted request with empty arrays.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 3, Activity.RESULT_CANCELED, null);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        activity.choosePhoto("cover");
        answerPermissions(activity, true);
        // Once read permission is granted, the pick starts with request code 3.
        assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
