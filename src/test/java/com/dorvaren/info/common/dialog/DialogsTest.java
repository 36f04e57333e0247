/*
 * Exercises the app's dialogs and popup windows on a BaseActivity hosted by Robolectric, with its
 * decor view as the anchor. One PopupWindowRefreshUI collects whatever a popup hands back into
 * picked, so popups that report through a callback are checked through that list. The tests cover
 * the loading dialog, confirm and notice dialogs, the list picker, and the plate keyboard in three
 * uses. They also cover the date stepper, the picture source sheet, the address wheels with their
 * stored step code, and toasts raised from a worker thread.
 */
package com.dorvaren.info.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvaren.info.AppTest;
import com.dorvaren.info.R;
import com.dorvaren.info.common.config.Preferences;
import com.dorvaren.info.common.model.BaseItem;
import com.dorvaren.info.common.model.PopupWindowRefreshUI;
import com.dorvaren.info.common.model.Region;
import com.dorvaren.info.common.view.WinToast;
import com.dorvaren.info.main.activity.BaseActivity;
import com.dorvaren.info.thirdparty.lib.wheelview.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DialogsTest extends AppTest {

    private BaseActivity activity;
    private View parent;
    /**
     * Filled in call order by refreshViewUI; every argument becomes its own element, so a call
     * with four values adds four entries.
     */
    private final List<Object> picked = new ArrayList<>();
    private final PopupWindowRefreshUI refresh = new PopupWindowRefreshUI() {
        public void refreshViewUI(Object... show) {
            picked.addAll(Arrays.asList(show));
        }

        public void onShowView() {
        }

        public void onDismissView() {
        }
    };

    @Before
    public void host() {
        // Each test gets a new activity; parent is used only as the anchor for popups.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        parent = activity.getWindow().getDecorView();
    }

    @Test
    public void loadingDialogShowsAndDismisses() {
        LoadingDialog dialog = LoadingDialog.showProgressDialog(activity, "加载中");
        assertTrue(dialog.isShowing());
        assertEquals("加载中", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // dismissProgressDialog takes no argument yet closes this dialog, so the dialog class
        // itself keeps track of the one it showed.
        LoadingDialog.dismissProgressDialog();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void confirmAndNoticeDialogsHandTheirDialogToTheListener() {
        // The dialogs put themselves in the clicked view's tag, which is how this listener reaches
        // the dialog to dismiss it.
        View.OnClickListener dismiss = v -> ((Dialog) v.getTag()).dismiss();
        ShowSystemDialog.ShowUpdateDialog(activity, "删除这辆车?", "删除", "取消", dismiss, null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("删除这辆车?", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        TextView positive = confirm.findViewById(R.id.positive_button);
        assertEquals("删除", positive.getText().toString());
        positive.performClick();
        assertFalse(confirm.isShowing());

        // An empty title hides the title view instead of showing a blank line.
        ShowSystemDialog2.ShowUpdateDialog(activity, "", "已提交", dismiss);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, notice.findViewById(R.id.title).getVisibility());
        assertEquals("已提交", ((TextView) notice.findViewById(R.id.message)).getText().toString());
        notice.findViewById(R.id.sure).performClick();
        assertFalse(notice.isShowing());
    }

    @Test
    public void listPickerWritesKeyAsTextAndValueAsTag() {
        // refreshData is overridden to parse a fixed two-row JSON list; "key" and "value" name the
        // fields that go to the row text and tag.
        BasePopupWindow2<BaseItem> popup = new BasePopupWindow2<BaseItem>(activity, refresh, null, BaseItem.class, "key", "value") {
            public void refreshData() {
                parsingData("", "[{key:'京A12345',value:'7'},{key:'沪B67890',value:'9'}]");
            }
        };
        TextView field = new TextView(activity);
        popup.showPopupWindow(parent, field);
        LinearLayout rows = popup().findViewById(R.id.content_layout);
        assertEquals(2, rows.getChildCount());
        // Clicking the second row writes its key into the field's text and its value into the
        // field's tag, then closes the popup.
        rows.getChildAt(1).performClick();
        assertEquals("沪B67890", field.getText().toString());
        assertEquals("9", field.getTag());
        assertFalse(popup.isShowing());
    }

    @Test
    public void plateKeyboardFillsPrefixThenPlate() {
        CarNoPopupWindow popup = new CarNoPopupWindow(activity);
        TextView prefix = new TextView(activity);
        TextView plate = new TextView(activity);
        // Shown with two fields, the keyboard fills the prefix first; each key's tag has the form
        // region-face/plate-face, so one key types either a region character or a plate character
        // depending on the layout shown.
        popup.showPopupWindow(parent, prefix, plate);
        View keys = popup();
        keys.findViewWithTag("京/1").performClick();
        assertEquals("京", prefix.getText().toString());
        // After the prefix is set, the keys type plate characters: Q, 1, 2, 1, 3, 4, 5, 6 would
        // make eight, but the result Q121345 has seven, so the eighth press is dropped.
        for (String key : new String[]{"皖/Q", "京/1", "津/2", "京/1", "沪/3", "渝/4", "冀/5", "豫/6"}) {
            keys.findViewWithTag(key).performClick();
        }
        assertEquals("Q121345", plate.getText().toString());
        // The delete key removes only the last plate character.
        keys.findViewWithTag("删除").performClick();
        assertEquals("Q12134", plate.getText().toString());
        // ABC/地区 switches back to the region layout; with the prefix already set, 粤/K types 粤 into
        // the plate rather than the prefix.
        keys.findViewWithTag("ABC/地区").performClick();
        keys.findViewWithTag("粤/K").performClick();
        assertEquals("Q12134粤", plate.getText().toString());
    }

    @Test
    public void plateKeyboardWithCallbackHandsOnPrefixAndPlate() {
        CarNoPopupWindow popup = new CarNoPopupWindow(activity, refresh);
        popup.showPopupWindow(parent, new TextView(activity), new TextView(activity));
        View keys = popup();
        keys.findViewWithTag("京/1").performClick();
        keys.findViewWithTag("皖/Q").performClick();
        keys.findViewWithTag("删除").performClick();
        // The prefix press alone reports nothing; each plate change reports prefix plus plate, so
        // Q gives 京Q and delete gives 京.
        assertEquals(Arrays.asList("京Q", "京"), picked);
    }

    @Test
    public void plateOnlyKeyboardAfterAnUnusedPrefixKeyboardTypesIntoThePlate() {
        CarNoPopupWindow popup = new CarNoPopupWindow(activity);
        TextView prefix = new TextView(activity);
        TextView plate = new TextView(activity);
        popup.showPopupWindow(parent, prefix, plate);
        // The first keyboard is built and then dismissed with no key pressed; showing it again
        // with only the plate field must send 京/1 as 1 to the plate and leave prefix empty.
        popup();
        popup.dismiss();
        popup.showPopupWindow(parent, plate);
        popup().findViewWithTag("京/1").performClick();
        assertEquals("", prefix.getText().toString());
        assertEquals("1", plate.getText().toString());
    }

    @Test
    public void datePickerStepsAndWritesTheChosenDate() {
        DateChoosePopupWindow popup = new DateChoosePopupWindow(activity);
        // With setType(2) the chosen date is written to the field as yyyy-MM-dd, as asserted
        // below.
        popup.setType(2);
        TextView field = new TextView(activity);
        popup.showPopupWindow(parent, field);
        View view = popup();
        view.findViewById(R.id.year_grow).performClick();
        view.findViewById(R.id.day_reduce).performClick();
        view.findViewById(R.id.sure).performClick();
        // The expected date is today plus one year, then minus one day, in the same order as the
        // clicks.
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.YEAR, 1);
        expected.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(expected.getTime()), field.getText().toString());
        assertFalse(popup.isShowing());
    }

    @Test
    public void datePickerWithCallbackStartsFromTodayAgainAfterDismiss() {
        // With a callback and no field, the date is handed back as yyyyMMdd; the year step taken
        // before dismiss must be forgotten, so the picker shown again starts from today.
        DateChoosePopupWindow popup = new DateChoosePopupWindow(activity, refresh);
        popup.showPopupWindow(parent);
        View view = popup();
        view.findViewById(R.id.year_grow).performClick();
        popup.dismiss();
        popup.showPopupWindow(parent);
        popup().findViewById(R.id.sure).performClick();
        assertEquals(Arrays.asList(new SimpleDateFormat("yyyyMMdd").format(new Date())), picked);
    }

    @Test
    public void pictureSourceOffersAlbumAndCancels() {
        PictureChoosePopupWindow popup = new PictureChoosePopupWindow(activity);
        popup.setTitle("选择图片");
        // The album action comes from the caller; the popup only forwards the click to this
        // listener.
        popup.setPhotoAlbumOnClickListener(v -> picked.add("album"));
        popup.showPopupWindow(parent);
        View view = popup();
        assertEquals("选择图片", ((TextView) view.findViewById(R.id.title)).getText().toString());
        view.findViewById(R.id.photo_album).performClick();
        assertEquals(Arrays.asList("album"), picked);
        view.findViewById(R.id.cancel).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void addressWheelsCascadeOnDragAndStoreStepCode() {
        AddressChoosePopupWindow2 popup = new AddressChoosePopupWindow2(activity, null, refresh);
        popup.showPopupWindow(parent);
        View view = popup();
        // Measuring and laying out at 1080x1920 gives the wheel a real height, which the drag
        // distance below depends on.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        WheelView provinces = view.findViewById(R.id.wv_address_province);
        // Five child rows are visible, so one row is a fifth of the wheel's height; dragging one
        // pixel past that moves the wheel to item 1.
        assertEquals(5, provinces.getChildCount());
        drag(provinces, provinces.getHeight() / 5 + 1);
        assertEquals(1, provinces.getCurrentItem());

        // Confirming reports province, city, district and street as Region objects, with the lower
        // wheels following the new province, and stores the street's code as the step code.
        view.findViewById(R.id.btn_myinfo_sure).performClick();
        assertEquals(Arrays.asList("浙江省", "杭州市", "上城区", "清波街道"), names(picked));
        assertEquals("330102001", Preferences.getStepcode());
    }

    @Test
    public void savedAddressTurnsTheWheelsAndIsConfirmedWithAStreetOfItsArea() {
        AddressChoosePopupWindow2 popup = new AddressChoosePopupWindow2(activity, null, refresh);
        // The three saved regions turn the upper wheels; the street wheel is then filled from that
        // district, so the stored code 440305001 begins with the district code 440305.
        popup.setAddress(region("440000", "广东省"), region("440300", "深圳市"), region("440305", "南山区"));
        popup.showPopupWindow(parent);
        popup().findViewById(R.id.btn_myinfo_sure).performClick();
        assertEquals(Arrays.asList("广东省", "深圳市", "南山区", "南头街道"), names(picked));
        assertEquals("440305001", Preferences.getStepcode());
    }

    @Test
    public void toastsFromAnotherThreadShowOnTheMainThreadAndTheThreadEnds() throws Exception {
        // A plain new Thread has no Looper; the toasts raised from it must not keep it alive past
        // two seconds, and they appear only after idle() runs the main looper.
        Thread thread = new Thread(() -> {
            WinToast.toast(activity, R.string.http_exception);
            WinToast.toast(activity, "已提交");
        });
        thread.start();
        thread.join(2000);
        assertFalse(thread.isAlive());
        idle();
        // Both the resource toast and the text toast count; toast() gives the latest one.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("已提交", toast());
    }

    private static Region region(String code, String name) {
        Region region = new Region();
        region.setCode(code);
        region.setName(name);
        return region;
    }

    /**
     * A down, a move upward by distance and an up at the same x, 10 ms apart, scroll the wheel
     * forward by that distance.
     */
    private static void drag(View wheel, float distance) {
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 300 - distance, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 300 - distance, 0));
    }

    /**
     * Casts every picked value to Region, so it suits only the address callbacks.
     */
    private static List<String> names(List<Object> regions) {
        List<String> names = new ArrayList<>();
        for (Object region : regions) {
            names.add(((Region) region).getName());
        }
        return names;
    }
}
