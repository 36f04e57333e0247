package com.dorvaren.info.common.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dorvaren.info.AppTest;
import com.dorvaren.info.common.config.ServerConfig;
import com.dorvaren.info.common.constant.ServerConstant;
import com.dorvaren.info.common.utils.MD5;
import com.dorvaren.info.user.model.User;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The app's requests against the server stand-in, and the rules the screens rest on. */
public class ServerTest extends AppTest {

    private static JSONObject addCar(User u, String prefix, String plate, String vin, String reminders) throws Exception {
        post("/index/carserver/add", "openid", u.getOpenId(), "unionid", u.getUnionId(), "carid", "0", "prefix", prefix,
                "plateNumber", plate, "model", "02", "vin", vin, "engine", "A83721", "mobile", "13800138000",
                "violationMsg", reminders, "register_time", "", "examine_time", "2030-01-31");
        JSONArray cars = post("/index/carserver/getcarlist", "openid", u.getOpenId(), "unionid", u.getUnionId()).getJSONArray("cars");
        return cars.getJSONObject(cars.length() - 1);
    }

    @Test
    public void signedPostsAndUploadsGoToTheServerSetInServerConfig() throws Exception {
        useServer();
        User user = login("http-classes");
        JSONObject[] got = new JSONObject[2];
        String t = String.valueOf(System.currentTimeMillis());
        HttpManager.IndexHttp().getVinlen("川A24680", t, MD5.hexMD5(t), new ResultCallback(null) {
            @Override
            public void onSuccess(JSONObject result) {
                got[0] = result;
            }
        });
        File file = File.createTempFile("pic", ".jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        HttpManager.IndexHttp().upload(user.getOpenId(), user.getUnionId(), file.getPath(), new ResultCallback(null) {
            @Override
            public void onSuccess(JSONObject result) {
                got[1] = result;
            }
        });
        waitFor(() -> got[0] != null && got[1] != null);
        assertEquals(4, got[0].getInt("vinlen"));
        try (InputStream in = new URL(ServerConfig.url(ServerConstant.HOST_IMAGE + got[1].getString("url"))).openStream()) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
    }

    @Test
    public void badSignIsRefusedAndUsersSeeOnlyTheirOwn() throws Exception {
        User a = login("isolation-a"), b = login("isolation-b");
        assertEquals("签名错误", post("/index/carserver/getcarlist", "openid", a.getOpenId(), "sign", "x").getString("msg"));
        String car = addCar(a, "京", "A12345", "183456", "2").getString("id");
        assertEquals(0, post("/index/carserver/getcarlist", "openid", b.getOpenId()).getJSONArray("cars").length());
        assertEquals("车辆不存在", post("/index/carserver/queryWz", "openid", b.getOpenId(), "id", car).getString("msg"));
        assertEquals("车辆不存在", post("/index/carserver/del", "unionid", b.getUnionId(), "id", car).getString("msg"));
    }

    @Test
    public void anOrderIsStoredUnpaidAndItsPayAnswersAPrepay() throws Exception {
        User u = login("orders");
        String car = addCar(u, "沪", "B67890", "041188", "1").getString("id");
        JSONObject made = post("/index/carserver/examine", "openid", u.getOpenId(), "unionid", u.getUnionId(), "carid", car,
                "cartype", "1", "xsz_zm", "a.jpg", "xsz_fm", "b.jpg", "clqzbxd_zp", "c.jpg", "name", "李四",
                "mobile", "13900139000", "area", "上海市浦东新区", "address", "世纪大道1号");
        JSONObject pay = post("/index/carserver/examinepay", "openid", u.getOpenId(), "unionid", u.getUnionId(),
                "id", made.getString("id")).getJSONObject("requestPayment");
        assertEquals("Sign=WXPay", pay.getString("package"));
        assertEquals(7, pay.length());
        JSONArray unpaid = post("/index/carserver/examineOrderlist", "openid", u.getOpenId(), "type", "1").getJSONArray("list");
        assertEquals(made.getString("id"), unpaid.getJSONObject(0).getString("id"));
        assertEquals("0", unpaid.getJSONObject(0).getString("ispay"));
        assertEquals("199.00", unpaid.getJSONObject(0).getString("amount"));
        assertEquals(0, post("/index/carserver/examineOrderlist", "openid", u.getOpenId(), "type", "2").getJSONArray("list").length());
        assertEquals("个人车辆", post("/index/carserver/getExamineData", "openid", u.getOpenId(), "carid", car).getString("cartype"));
    }

    @Test
    public void ticketFeesAddTheServiceFeeAndALateFeeFromThe13thDayCappedAtTheFine() throws Exception {
        User u = login("tickets");
        String[][] cases = {{"5", "0.00", "120.00"}, {"20", "27.00", "147.00"}, {"60", "100.00", "220.00"}};
        for (String[] c : cases) {
            String id = post("/index/carserver/ticket_confirm", "openid", u.getOpenId(), "unionid", u.getUnionId(),
                    "fineAmount", "100", "fineDate", LocalDate.now().minusDays(Long.parseLong(c[0])).toString(),
                    "fineCode", "11010120241120000" + c[0], "prefix", "京", "plateNumber", "A12345", "fineName", "张三",
                    "mobile", "13800138000", "ticketImage", "uploads/t.jpg").getJSONObject("tickets").getString("id");
            JSONObject ticket = post("/index/carserver/getTicketInfo", "openid", u.getOpenId(), "id", id).getJSONObject("tickets");
            assertEquals("20.00", ticket.getString("fwf"));
            assertEquals(c[1], ticket.getString("zhinajin"));
            assertEquals(c[2], ticket.getString("amount"));
        }
    }

    @Test
    public void queryWzAnswersTheHeldViolationsThenTheFreeReminderOrTheVipPrompt() throws Exception {
        User u = login("violations");
        assertEquals("1", post("/index/carserver/queryWz", "openid", u.getOpenId(), "id",
                addCar(u, "粤", "B54321", "999999", "2").getString("id")).getString("ismodify"));
        JSONObject car = addCar(u, "京", "A12345", "183456", "2");
        assertEquals("4", car.getString("wzts"));
        JSONObject first = post("/index/carserver/queryWz", "openid", u.getOpenId(), "id", car.getString("id"));
        assertEquals(4, first.getJSONArray("data").length());
        JSONObject order = post("/index/carserver/checkWzOrder", "openid", u.getOpenId(), "carid", car.getString("id"),
                "clbhs", "100101,100102").getJSONObject("cars");
        assertEquals("400.00", order.getString("heji"));
        post("/index/carserver/queryWz", "openid", u.getOpenId(), "id", car.getString("id"));
        post("/index/carserver/queryWz", "openid", u.getOpenId(), "id", car.getString("id"));
        JSONObject reminder = post("/index/carserver/queryWz", "openid", u.getOpenId(), "id", car.getString("id"));
        assertEquals("217", reminder.getString("code"));
        assertEquals("3", reminder.getString("localnum"));
        JSONObject quiet = addCar(u, "川", "A99999", "123456", "1");
        for (int i = 0; i < 3; i++) {
            post("/index/carserver/queryWz", "openid", u.getOpenId(), "id", quiet.getString("id"));
        }
        assertEquals("-2", post("/index/carserver/queryWz", "openid", u.getOpenId(), "id", quiet.getString("id")).getString("code"));
    }
}
