/*
 * Drives two fine-payment screens without a server: the question page's fold-out answers, and the
 * add form's two help links. The first test toggles four icon and answer pairs twice each, so each
 * pair must start folded and end folded. The second builds the add form from an intent carrying
 * AddFaDanTest.CODE under "data", then follows the intent each link starts.
 */
package com.dorvaren.info.fadan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.dorvaren.info.AppTest;
import com.dorvaren.info.R;
import com.dorvaren.info.common.activity.BigViewListActivity;
import com.dorvaren.info.fadan.activity.AddFaDanActivity;
import com.dorvaren.info.fadan.activity.FaDanProblemActivity;
import com.dorvaren.info.fadan.activity.FaDanTipsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FaDanPagesTest extends AppTest {

    @Test
    public void eachQuestionUnfoldsAndFoldsItsAnswer() {
        FaDanProblemActivity activity = Robolectric.setupActivity(FaDanProblemActivity.class);
        // Each entry pairs a clickable arrow icon with the answer view it shows or hides, so
        // adding a question means adding its pair here.
        int[][] items = {{R.id.tips_one_image, R.id.tips_one}, {R.id.tips_two_image, R.id.tips_two},
                {R.id.tips_three_image, R.id.tips_three}, {R.id.tips_four_image, R.id.tips_four}};
        for (int[] item : items) {
            ImageView icon = activity.findViewById(item[0]);
            View answer = activity.findViewById(item[1]);
            assertEquals(View.GONE, answer.getVisibility());
            icon.performClick();
            assertEquals(View.VISIBLE, answer.getVisibility());
            // An open answer shows the gd9 arrow and a folded one gd2, checked through the
            // resource the drawable was built from.
            assertEquals(R.mipmap.gd9, shadowOf(icon.getDrawable()).getCreatedFromResId());
            icon.performClick();
            assertEquals(View.GONE, answer.getVisibility());
            assertEquals(R.mipmap.gd2, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void theFormOpensTheUserNoticeAndTheSamplePicture() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddFaDanActivity.class).putExtra("data", AddFaDanTest.CODE);
        AddFaDanActivity form = Robolectric.buildActivity(AddFaDanActivity.class, intent).setup().get();
        form.findViewById(R.id.tips).performClick();
        Intent notice = started(form, FaDanTipsActivity.class);
        // Building the notice from the started intent alone, and getting a menu from it after
        // setup, shows the intent carries all the notice needs.
        assertNotNull(Robolectric.buildActivity(FaDanTipsActivity.class, notice).setup().get().getMenu());

        form.findViewById(R.id.tips1).performClick();
        Intent sample = started(form, BigViewListActivity.class);
        // The sample is a single picture, and the viewer is told to open on index 0.
        assertArrayEquals(new String[]{"http://images.example/com/img/img7.jpg"}, sample.getStringArrayExtra("bigPics"));
        assertEquals(0, sample.getIntExtra("index", -1));
    }
}
