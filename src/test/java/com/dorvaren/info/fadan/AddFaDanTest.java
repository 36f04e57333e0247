/*
 * Runs the add-fine form end to end against the test server, logging in a new user for each test
 * and opening the form with a 15-character decision number in the data extra. One test fills every
 * field through the plate keyboard, date stepper, text fields and a camera photo, then saves and
 * reads the stored fine back from the server. Another checks that the album picker is limited to
 * one picture. The last walks through the validation messages in order, then shows the server
 * refusing a decision number that is already stored.
 */
package com.dorvaren.info.fadan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dorvaren.info.AppTest;
import com.dorvaren.info.R;
import com.dorvaren.info.fadan.activity.AddFaDanActivity;
import com.dorvaren.info.fadan.activity.ViewFaDanActivity;
import com.dorvaren.info.thirdparty.lib.chooseview.ChoosePictureActivity;
import com.dorvaren.info.user.model.User;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AddFaDanTest extends AppTest {
    /**
     * Sent as the data extra and expected back as the stored fineCode.
     */
    static final String CODE = "110101202612160";
    private User user;
    private AddFaDanActivity activity;

    @Before
    public void openFromTheFinesTab() throws Exception {
        useServer();
        // The nanoTime suffix makes the login code differ on each run, so fines stored by earlier
        // runs do not meet this user.
        user = login("fadan-add-" + System.nanoTime());
        // what the fines tab sends with a decision number of 15 characters
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddFaDanActivity.class).putExtra("data", CODE);
        activity = Robolectric.buildActivity(AddFaDanActivity.class, intent).setup().get();
    }

    @Test
    public void fillsTheFormWithAPhotoTakenAndStoresTheFine() throws Exception {
        click(activity, R.id.prefix_layout);
        View keys = popup();
        // The first key fills the prefix with 京; the remaining six type Q12345 into the plate.
        for (String key : new String[]{"京/1", "皖/Q", "京/1", "津/2", "沪/3", "渝/4", "冀/5"}) {
            keys.findViewWithTag(key).performClick();
        }
        assertEquals("京", text(activity, R.id.prefix));
        assertEquals("Q12345", text(activity, R.id.plateNumber));

        click(activity, R.id.fineDate);
        View date = popup();
        // One month step back gives today minus a month, written as yyyy-MM-dd, the same form
        // LocalDate.toString produces.
        date.findViewById(R.id.month_reduce).performClick();
        date.findViewById(R.id.sure).performClick();
        String fineDate = LocalDate.now().minusMonths(1).toString();
        assertEquals(fineDate, text(activity, R.id.fineDate));

        type(activity, R.id.fineAmount, "200");
        type(activity, R.id.fineName, "张三");
        type(activity, R.id.mobile, "13800138000");

        takePhoto(activity, R.id.ticketImage);
        // The upload finishes later; the image view's tag then holds the server path, which must
        // start with uploads/.
        waitFor(() -> activity.findViewById(R.id.ticketImage).getTag() != null);
        String image = activity.findViewById(R.id.ticketImage).getTag().toString();
        assertTrue(image, image.startsWith("uploads/"));

        // The notice box must be ticked before saving, or the form refuses with the last message
        // in the refusal list below.
        click(activity, R.id.is_check);
        click(activity, R.id.btn_save);
        waitFor(activity::isFinishing);
        // A successful save finishes the form and opens ViewFaDanActivity with the new fine's id.
        Intent view = started(activity, ViewFaDanActivity.class);

        JSONObject ticket = post("/index/carserver/getTicketInfo", "openid", user.getOpenId(),
                "unionid", user.getUnionId(), "id", view.getStringExtra("id")).getJSONObject("tickets");
        // The amount comes back as fakuan with two decimals, so 200 is expected as 200.00, and
        // prefix and plate are joined as on screen.
        assertEquals(CODE + " 京Q12345 " + fineDate + " 张三 13800138000 200.00 " + image,
                String.join(" ", ticket.getString("fineCode"), ticket.getString("prefix") + ticket.getString("plateNumber"),
                        ticket.getString("fineDate"), ticket.getString("fineName"), ticket.getString("mobile"),
                        ticket.getString("fakuan"), ticket.getString("ticketImage")));
    }

    @Test
    public void aPictureChosenFromTheAlbumIsUploadedOneOnly() throws Exception {
        String file = photoFile();
        click(activity, R.id.ticketImage);
        popup().findViewById(R.id.photo_album).performClick();
        Intent choose = started(activity, ChoosePictureActivity.class);
        // The picker is asked for at most one picture.
        assertEquals(1, choose.getIntExtra("max", 0));

        ArrayList<String> two = new ArrayList<>(Arrays.asList(file, file));
        // Two chosen paths are turned away with a tip toast; one path is then accepted and
        // uploaded.
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", two));
        assertEquals(activity.getString(R.string.choose_picture_tips_2), toast());

        ArrayList<String> one = new ArrayList<>(Arrays.asList(file));
        shadowOf(activity).receiveResult(choose, Activity.RESULT_OK, new Intent().putStringArrayListExtra("data", one));
        waitFor(() -> activity.findViewById(R.id.ticketImage).getTag() != null);
        assertTrue(activity.findViewById(R.id.ticketImage).getTag().toString().startsWith("uploads/"));
    }

    @Test
    public void eachMissingFieldIsRefusedThenTheServersRefusalIsShown() throws Exception {
        String[] refusals = {"车牌号码不能为空!", "认罚日期不能为空!", "处罚金额不能为空!", "处罚人姓名不能为空!",
                "手机号格式不正确!", "手机号格式不正确!", "罚款拍照不能为空!", "请阅读用户须知!"};
        // fills[i] supplies exactly the field named by refusals[i], so each save fails on the next
        // field; the mobile first gets ten digits to trip the format check, then a valid
        // eleven-digit number.
        Runnable[] fills = {
                () -> { type(activity, R.id.prefix, "京"); type(activity, R.id.plateNumber, "Q12345"); },
                () -> type(activity, R.id.fineDate, LocalDate.now().toString()),
                () -> type(activity, R.id.fineAmount, "200"),
                () -> type(activity, R.id.fineName, "张三"),
                () -> type(activity, R.id.mobile, "1380013800"),
                () -> type(activity, R.id.mobile, "13800138000"),
                () -> activity.findViewById(R.id.ticketImage).setTag("uploads/1.jpg"),
                () -> click(activity, R.id.is_check)};
        for (int i = 0; i < refusals.length; i++) {
            click(activity, R.id.btn_save);
            assertEquals(refusals[i], toast());
            fills[i].run();
        }
        // None of the refused saves may have opened another screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the same decision number stored before: the server refuses it and the form stays
        post("/index/carserver/ticket_confirm", "openid", user.getOpenId(), "unionid", user.getUnionId(),
                "fineCode", CODE, "fineDate", LocalDate.now().toString(), "fineAmount", "100", "prefix", "京",
                "plateNumber", "Q12345", "fineName", "张三", "mobile", "13800138000", "ticketImage", "uploads/1.jpg");
        click(activity, R.id.btn_save);
        // The refusal arrives asynchronously, and its toast begins with this fixed text that may
        // be followed by more.
        waitFor(() -> toast().startsWith("该处罚决定书已提交"));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
