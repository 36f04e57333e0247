/*
 * Checks the main screen's five tabs and its update prompt. Clicking a tab shows its fragment,
 * hides the rest, sets the title, and colours that tab's label alone, and going back reuses the
 * home fragment. Recreating the activity restores the home tab's title and label colour. An
 * installed version of 0 makes the server's version count as newer, so the update dialog appears
 * and opens the market page, while the real version shows no dialog.
 */
package com.dorvaren.info.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.dorvaren.info.R;
import com.dorvaren.info.common.utils.UpdateApp;
import com.dorvaren.info.main.fragment.FaDanFragment;
import com.dorvaren.info.main.fragment.IndexFragment;
import com.dorvaren.info.main.fragment.MyFragment;
import com.dorvaren.info.main.fragment.NianJianFragment;
import com.dorvaren.info.main.fragment.VipFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends MainScreens {
    /**
     * The five arrays are parallel: index i gives a tab's fragment tag, click target, label, title
     * and fragment class, so they must stay in the same order.
     */
    private static final String[] TAGS = {"tab_one", "tab_two", "tab_three", "tab_four", "tab_five"};
    private static final int[] TABS = {R.id.tab_onebg, R.id.tab_twobg, R.id.tab_threebg, R.id.tab_fourbg, R.id.tab_fivebg};
    private static final int[] LABELS = {R.id.tab_one_tv, R.id.tab_two_tv, R.id.tab_three_tv, R.id.tab_four_tv, R.id.tab_five_tv};
    private static final String[] TITLES = {"首页", "罚单缴费", "车辆年检", "违章提醒", "我的"};
    private static final Class<?>[] PAGES = {IndexFragment.class, FaDanFragment.class, NianJianFragment.class,
            VipFragment.class, MyFragment.class};

    /** Only the chosen tab's page is shown, the title is its title, its label alone has the chosen colour. */
    private void assertTab(int chosen) {
        assertEquals(TITLES[chosen], ((TextView) main.getMenu().findViewById(R.id.title)).getText().toString());
        for (int i = 0; i < TAGS.length; i++) {
            Fragment page = main.getSupportFragmentManager().findFragmentByTag(TAGS[i]);
            if (i == chosen) {
                assertTrue(PAGES[i].isInstance(page));
                assertTrue(page.isVisible());
            } else {
                // A tab that has never been opened has no fragment yet, so a null page counts as
                // not shown.
                assertTrue(page == null || page.isHidden());
            }
            // The chosen label takes system_text_color_22, and every other label takes
            // system_text_color_11.
            int colour = main.getResources().getColor(i == chosen ? R.color.system_text_color_22 : R.color.system_text_color_11);
            assertEquals(colour, ((TextView) main.findViewById(LABELS[i])).getCurrentTextColor());
        }
    }

    @Test
    public void opensOnTheHomeTabAndSwitchesTabs() throws Exception {
        startMain();
        assertTab(0);
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("tab_one");
        for (int i = 1; i < TABS.length; i++) {
            main.findViewById(TABS[i]).performClick();
            idle();
            assertTab(i);
        }
        main.findViewById(TABS[0]).performClick();
        idle();
        assertTab(0);
        // Returning to home gives back the same fragment, which shows that tabs are hidden and
        // shown rather than replaced.
        assertSame(home, main.getSupportFragmentManager().findFragmentByTag("tab_one"));
    }

    @Test
    public void afterRotationTheHomeTabHasItsTitleAndChosenLabelAgain() throws Exception {
        startMain();
        // recreate rebuilds the activity as a rotation would, and main has to be fetched again
        // because the old instance is gone.
        controller.recreate();
        main = controller.get();
        idle();
        assertTab(0);
    }

    @Test
    public void newerVersionOnTheServerOffersTheUpdate() throws Exception {
        // UpdateApp.dialog is static, so it is cleared first to keep a dialog from an earlier test
        // out of this one; setting versionCode to 0 then makes the server's version count as
        // newer.
        UpdateApp.dialog = null;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 0;
        startMain();
        waitFor(() -> UpdateApp.dialog != null);
        AlertDialog dialog = (AlertDialog) UpdateApp.dialog;
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本1.0", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Confirming opens the store page for this package through a market URI.
        assertEquals("market://details?id=com.dorvaren.info", market.getDataString());

        controller.pause().stop().destroy(); // the screen that showed the dialog takes it down
        assertFalse(UpdateApp.dialog.isShowing());
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        UpdateApp.dialog = null;
        startMain();
        // The version check runs asynchronously, so the test waits 1.5 s and runs the looper
        // before checking that no dialog was made.
        Thread.sleep(1500);
        idle();
        assertNull(UpdateApp.dialog);
    }
}
