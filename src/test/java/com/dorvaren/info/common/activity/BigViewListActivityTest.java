/*
 * Drives the picture pager screen under Robolectric with two entries: a local picture that does
 * not exist and a document address. The screen starts on the second entry. The test checks that
 * the page counter follows the current page and that clicking the document page opens the file
 * viewer with that address. It also checks that the back control finishes the screen.
 */
package com.dorvaren.info.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dorvaren.info.AppTest;
import com.dorvaren.info.R;
import com.dorvaren.info.common.view.BigImageView;
import com.dorvaren.info.common.view.FileImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BigViewListActivityTest extends AppTest {

    @Test
    public void pagesPicturesAndFilesWithCounterAndOpensFileInViewer() {
        String doc = "http://127.0.0.1/files/report.docx";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BigViewListActivity.class)
                .putExtra("bigPics", new String[]{"/no/such/picture.jpg", doc})
                .putExtra("index", 1);
        // setup() takes the activity through create, start and resume, so the pager and counter
        // are ready before the first assertion; index 1 picks the second entry, hence the counter
        // reads 2/2.
        BigViewListActivity activity = Robolectric.buildActivity(BigViewListActivity.class, intent).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        TextView counter = activity.findViewById(R.id.item_count);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", counter.getText().toString());

        assertNotNull(find(pager, BigImageView.class));
        // A non-picture entry is shown as a FileImageView, and clicking it must start
        // FileDisplayActivity with the same address under "path".
        find(pager, FileImageView.class).performClick();
        assertEquals(doc, started(activity, FileDisplayActivity.class).getStringExtra("path"));

        pager.setCurrentItem(0);
        assertEquals("1/2", counter.getText().toString());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the first child view of the pager that has the given type, or null if there is none;
     * only pages the pager currently holds as children are searched.
     */
    private static <T> T find(ViewPager pager, Class<T> type) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (type.isInstance(pager.getChildAt(i))) {
                return type.cast(pager.getChildAt(i));
            }
        }
        return null;
    }
}
