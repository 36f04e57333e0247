package com.dorvaren.info.common.utils;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvaren.info.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SQLdmTest extends AppTest {

    /** Every province, city and district the wheels offer leads down to at least one street. */
    @Test
    public void everyProvinceReachesStreetLevel() {
        SQLiteDatabase db = new SQLdm().openDatabase(RuntimeEnvironment.getApplication());
        List<String> provinces = codes(db, "select code from TArea where length(pcode)=2", null);
        assertTrue(provinces.size() >= 3);
        for (String province : provinces) {
            for (String city : children(db, province)) {
                for (String area : children(db, city)) {
                    assertTrue(area, children(db, area).size() > 0);
                }
            }
        }
    }

    private static List<String> children(SQLiteDatabase db, String code) {
        List<String> children = codes(db, "select code from TArea where pcode=?", new String[]{code});
        assertTrue(code, children.size() > 0);
        return children;
    }

    private static List<String> codes(SQLiteDatabase db, String sql, String[] args) {
        List<String> codes = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            codes.add(cursor.getString(0));
        }
        cursor.close();
        return codes;
    }
}
