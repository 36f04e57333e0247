/*
 * Tests ChoosePictureActivity with a picture store stubbed in by a content provider that always
 * lists two paths. The test registers that provider, opens the chooser with a limit of one
 * picture, and tries to pick both. It then confirms and checks that only the first pick comes back
 * as the result.
 */
package com.dorvaren.info.thirdparty.lib.chooseview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.GridView;

import com.dorvaren.info.AppTest;
import com.dorvaren.info.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ChoosePictureActivityTest extends AppTest {

    /** The device's picture store, holding two pictures. */
    public static class Media extends ContentProvider {
        /**
         * Returning true marks the provider as loaded, so it can answer queries.
         */
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the URI, selection and sort order, and builds rows over whatever projection the
         * caller passes. Each row holds one value, so MatrixCursor.addRow throws
         * IllegalArgumentException unless the projection has exactly one column.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/sdcard/DCIM/a.jpg"});
            cursor.addRow(new Object[]{"/sdcard/DCIM/b.jpg"});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void picksUpToMaxAndReturnsPaths() {
        // "media" is the authority of the platform's MediaStore content URIs, so the chooser's
        // gallery queries reach Media.
        Robolectric.buildContentProvider(Media.class).create("media");
        // The "max" extra of 1 limits the selection to a single picture.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoosePictureActivity.class).putExtra("max", 1);
        ChoosePictureActivity activity = Robolectric.buildActivity(ChoosePictureActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.grid_view);
        assertEquals(2, grid.getAdapter().getCount());

        // Position 1 (b.jpg) is picked first. Picking position 0 would then exceed the limit of
        // one, so the chooser shows the tip toast instead.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 0, 0);
        assertEquals(activity.getString(R.string.choose_picture_tips), toast());

        // Confirming finishes the screen with RESULT_OK, and "data" holds only b.jpg, which proves
        // the refused pick was never added.
        activity.findViewById(R.id.right_tv).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("/sdcard/DCIM/b.jpg"), shadowOf(activity).getResultIntent().getStringArrayListExtra("data"));
    }
}
