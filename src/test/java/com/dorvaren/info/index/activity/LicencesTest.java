/*
 * Covers the licence hub and the licence edit screen. The hub's banner shows an add page first and
 * then one page per licence, and its bottom button opens either the add screen or the replacement
 * order, depending on the page shown. Other tests delete a licence on the server and resume the
 * hub, walk the add form's validation through to a saved type and start date, and edit and then
 * delete an existing licence. Each opened screen is identified through its intent's data extra,
 * whose licence id tells which licence the screen was opened for.
 */
package com.dorvaren.info.index.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvaren.info.R;
import com.dorvaren.info.index.CarsTest;
import com.dorvaren.info.main.model.Card;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class LicencesTest extends CarsTest {

    /** Checks the screen started next; the id of the licence it was given. */
    private static String startedFor(Activity a, Class<?> screen) {
        // A missing extra means the screen was opened to add a new licence, so callers compare the
        // result with null for the add case.
        Card card = (Card) started(a, screen).getSerializableExtra("data");
        return card == null ? null : card.getId();
    }

    /** The banner page now shown (the pager holds its neighbours too). */
    private static View page(ViewPager pager) {
        // A ViewPager keeps neighbouring pages laid out side by side, and the page shown is the
        // child whose left edge equals the scroll offset. For example, with pages at left 0 and
        // 480 and a scrollX of 480, the second page is returned.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void hubShowsTheAddPageThenTheLicencesAndItsButtonFollowsThePage() throws Exception {
        String id = addLicence().getId();
        HuanZhengActivity a = Robolectric.buildActivity(HuanZhengActivity.class).setup().get();
        // The banner holds its ViewPager as its first child, so the pager is reached through the
        // view tree.
        ViewPager pager = (ViewPager) ((ViewGroup) a.findViewById(R.id.convenientBanner)).getChildAt(0);
        // The adapter is filled asynchronously, so the test waits for a count of 2: the add page
        // plus the one licence.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        TextView button = a.findViewById(R.id.btn_huan_zheng);
        assertEquals(View.VISIBLE, page(pager).findViewById(R.id.two_layout).getVisibility());
        page(pager).findViewById(R.id.add_card).performClick();
        // On the add page, both the page's own button and the shared bottom button open the add
        // screen without a licence.
        assertEquals(null, startedFor(a, AddCardActivity.class));
        button.performClick();
        assertEquals(null, startedFor(a, AddCardActivity.class));

        // Passing false skips the scroll animation, and idle lets the hub react to the page change
        // before the button text is read.
        pager.setCurrentItem(1, false);
        idle();
        assertEquals("去办理补换证", button.getText().toString());
        View page = page(pager);
        assertEquals("110101199001011234", ((TextView) page.findViewById(R.id.cardName)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.examine_lang)).getText().toString().startsWith("有效期"));
        page.findViewById(R.id.editCard).performClick();
        // On a licence page, the edit button passes that licence's id to the edit screen and the
        // bottom button passes the same id to the replacement order.
        assertEquals(id, startedFor(a, AddCardActivity.class));
        button.performClick();
        assertEquals(id, startedFor(a, AddHuanZhengActivity.class));

        // Checks the tips dialog title, then the two tabs: choosing one tab shows its layout and
        // hides the other.
        a.findViewById(R.id.show_tips).performClick();
        assertEquals("用户须知", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        a.findViewById(R.id.tab_two_tv).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tab_two_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tab_one_layout).getVisibility());
        a.findViewById(R.id.tab_one_tv).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tab_one_layout).getVisibility());
    }

    @Test
    public void afterItsLicenceIsDeletedTheHubButtonAddsALicenceAgain() throws Exception {
        addLicence();
        ActivityController<HuanZhengActivity> controller = Robolectric.buildActivity(HuanZhengActivity.class).setup();
        HuanZhengActivity a = controller.get();
        ViewPager pager = (ViewPager) ((ViewGroup) a.findViewById(R.id.convenientBanner)).getChildAt(0);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        pager.setCurrentItem(1, false);
        // Deletes the licence directly on the server; pause and resume then make the hub reload,
        // and the pager drops to the add page alone.
        post("/index/carserver/deleteLicense", "unionid", user.getUnionId(), "id", licences().getJSONObject(0).getString("id"));
        controller.pause().resume();
        waitFor(() -> pager.getAdapter().getCount() == 1);
        // Although page 1 was chosen before the deletion, the button now opens the add screen with
        // no licence.
        a.findViewById(R.id.btn_huan_zheng).performClick();
        assertEquals(null, startedFor(a, AddCardActivity.class));
    }

    @Test
    public void addingALicenceChecksItsFieldsAndSavesItsTypeAndDate() throws Exception {
        AddCardActivity a = Robolectric.buildActivity(AddCardActivity.class).setup().get();
        View save = a.findViewById(R.id.btn_save);
        // A fresh add screen has no delete button, and validation reports the licence number, then
        // the name, then the date, one per tap.
        assertEquals(View.GONE, a.findViewById(R.id.btn_delete).getVisibility());
        save.performClick();
        assertEquals("驾驶证号不能为空!", toast());
        type(a, R.id.licensenumber, "110101199001011234");
        save.performClick();
        assertEquals("姓名不能为空!", toast());
        type(a, R.id.realname, "张三");
        save.performClick();
        assertEquals("请选择日期!", toast());

        // Picks child 1 of the type popup, which the saved record is expected to store as type C2.
        a.findViewById(R.id.type).performClick();
        ((ViewGroup) popup().findViewById(R.id.content_layout)).getChildAt(1).performClick();
        a.findViewById(R.id.startdate).performClick();
        View dates = popup();
        // One year_reduce tap moves the picker one year back from today, so the expected text is
        // today minus a year in yyyy-MM-dd form.
        dates.findViewById(R.id.year_reduce).performClick();
        dates.findViewById(R.id.sure).performClick();
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(lastYear.getTime());
        assertEquals(date, text(a, R.id.startdate));
        save.performClick();
        // The screen finishes once the save is done, so the server record is read only after that.
        waitFor(a::isFinishing);
        assertEquals("保存成功", toast());
        org.json.JSONObject saved = licences().getJSONObject(0);
        assertEquals("C2", saved.getString("type"));
        // The server stores startdate in seconds; multiplying by 1000 gives milliseconds, so the
        // same format yields the picked day.
        assertEquals(date, new SimpleDateFormat("yyyy-MM-dd").format(saved.getLong("startdate") * 1000));
    }

    @Test
    public void editingFillsInTheLicenceAndDeletingRemovesIt() throws Exception {
        Card card = addLicence();
        AddCardActivity a = open(AddCardActivity.class, card).get();
        TextView realname = a.findViewById(R.id.realname);
        // The edit form fills in asynchronously, so the name field is polled until it has text.
        waitFor(() -> realname.length() > 0);
        assertEquals("张三", realname.getText().toString());
        // This is the start date expected for the licence that addLicence creates.
        assertEquals("2015-06-01", text(a, R.id.startdate));
        realname.setText("李四");
        a.findViewById(R.id.btn_save).performClick();
        waitFor(a::isFinishing);
        assertEquals("李四", licences().getJSONObject(0).getString("realname"));

        // Opens a new screen instance for the same licence; deleting asks for confirmation in a
        // dialog before the record is removed.
        a = open(AddCardActivity.class, card).get();
        a.findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        waitFor(a::isFinishing);
        assertEquals("删除成功", toast());
        assertEquals(0, licences().length());
    }
}
