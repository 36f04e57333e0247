/*
 * Resolves an area code to its chain of ancestors in the TArea table by following each row's pcode
 * to the row with that code, up to four levels. Both methods open the database through one static
 * SQLdm helper, created by whichever method runs first and then reused. The first method returns
 * the chain as Region objects only when at least three levels exist; the second joins the found
 * names into one string for any depth from one to four.
 */
package com.dorvaren.info.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvaren.info.common.model.Region;

public class AreaUtils {
	/**
	 * Shared by both methods; null until the first lookup.
	 */
	private static SQLdm databaseHelper = null;
	
	/**
	 * Returns regions ordered from the topmost ancestor down to the region for areaCode. For
	 * example, if A has pcode B, B has pcode C and C's pcode matches no row, the result is [C, B,
	 * A]; with only one or two levels found it returns null.
	 */
	public static Region[] getRegionsFromArea(Context context,String areaCode) {
		Region[] regions = null;
		if (databaseHelper == null) {
			databaseHelper = new SQLdm();
		}
    	SQLiteDatabase database = databaseHelper.openDatabase(context);
    	String sql = "select * from TArea where code=?";
    	Cursor csr = database.rawQuery(sql, new String[]{areaCode});
    	Region region1,region2,region3,region4;
    	region1=region2=region3=region4=null;
    	// If several rows share a code, each overwrites the previous one and the last row wins;
    	// with no rows region1 stays null and no further query runs.
    	while(csr.moveToNext()) {
    		region1 = new Region();
    		region1.setCode(csr.getString(csr.getColumnIndex("code")));
    		region1.setName(csr.getString(csr.getColumnIndex("name")));
    		region1.setPcode(csr.getString(csr.getColumnIndex("pcode")));
    	}
    	// Each step runs only when the level below was found, and closes the previous cursor
    	// before querying by that region's pcode.
    	if(region1 != null) {
    		csr.close();
    		csr = database.rawQuery(sql, new String[]{region1.getPcode()});
    		while(csr.moveToNext()) {
        		region2 = new Region();
        		region2.setCode(csr.getString(csr.getColumnIndex("code")));
        		region2.setName(csr.getString(csr.getColumnIndex("name")));
        		region2.setPcode(csr.getString(csr.getColumnIndex("pcode")));
        	}
    	}
    	if(region2 != null){
    		csr.close();
    		csr = database.rawQuery(sql, new String[]{region2.getPcode()});
    		while(csr.moveToNext()) {
        		region3 = new Region();
        		region3.setCode(csr.getString(csr.getColumnIndex("code")));
        		region3.setName(csr.getString(csr.getColumnIndex("name")));
        		region3.setPcode(csr.getString(csr.getColumnIndex("pcode")));
        	}
    	}
    	if(region3 != null) {
    		csr.close();
    		csr = database.rawQuery(sql, new String[]{region3.getPcode()});
    		while(csr.moveToNext()) {
        		region4 = new Region();
        		region4.setCode(csr.getString(csr.getColumnIndex("code")));
        		region4.setName(csr.getString(csr.getColumnIndex("name")));
        		region4.setPcode(csr.getString(csr.getColumnIndex("pcode")));
        	}
    	}
    	// Closes whichever cursor is still open, including the first one when areaCode matched
    	// nothing.
    	csr.close();
    	if(region4 != null) {
    		regions = new Region[] {region4,region3,region2,region1};
    	}else if(region3 != null) {
    		regions = new Region[]{region3,region2,region1};
    	}
		return regions;
	}
	/**
	 * Same climb as the method above, but returns the names joined with no separator, topmost
	 * first; an unmatched areaCode gives an empty string rather than null.
	 */
	public static String getRegionsFromArea2(Context context,String areaCode) {
		String result = "";
		if (databaseHelper == null) {
			databaseHelper = new SQLdm();
		}
    	SQLiteDatabase database = databaseHelper.openDatabase(context);
    	String sql = "select * from TArea where code=?";
    	Cursor csr = database.rawQuery(sql, new String[]{areaCode});
    	Region region1 = null;
    	Region region2 = null;
    	Region region3 = null;
    	Region region4 = null;
    	while(csr.moveToNext()) {
    		region1 = new Region();
    		region1.setCode(csr.getString(csr.getColumnIndex("code")));
    		region1.setName(csr.getString(csr.getColumnIndex("name")));
    		region1.setPcode(csr.getString(csr.getColumnIndex("pcode")));
    	}
    	if(region1 != null) {
    		csr.close();
    		csr = database.rawQuery(sql, new String[]{region1.getPcode()});
    		while(csr.moveToNext()) {
        		region2 = new Region();
        		region2.setCode(csr.getString(csr.getColumnIndex("code")));
        		region2.setName(csr.getString(csr.getColumnIndex("name")));
        		region2.setPcode(csr.getString(csr.getColumnIndex("pcode")));
        	}
    	}
    	if(region2 != null){
    		csr.close();
    		csr = database.rawQuery(sql, new String[]{region2.getPcode()});
    		while(csr.moveToNext()) {
        		region3 = new Region();
        		region3.setCode(csr.getString(csr.getColumnIndex("code")));
        		region3.setName(csr.getString(csr.getColumnIndex("name")));
        		region3.setPcode(csr.getString(csr.getColumnIndex("pcode")));
        	}
    	}
    	if(region3 != null) {
    		csr.close();
    		csr = database.rawQuery(sql, new String[]{region3.getPcode()});
    		while(csr.moveToNext()) {
        		region4 = new Region();
        		region4.setCode(csr.getString(csr.getColumnIndex("code")));
        		region4.setName(csr.getString(csr.getColumnIndex("name")));
        		region4.setPcode(csr.getString(csr.getColumnIndex("pcode")));
        	}
    	}
    	csr.close();
    	StringBuilder stringBuilder = new StringBuilder();
    	// Only the deepest level found picks the branch; with A, B and C found as above, the text
    	// is C's name, then B's, then A's.
    	if(region4 != null) {
    		stringBuilder.append(region4.getName());
    		stringBuilder.append(region3.getName());
    		stringBuilder.append(region2.getName());
    		stringBuilder.append(region1.getName());
    	}else if(region3 != null) {
    		stringBuilder.append(region3.getName());
    		stringBuilder.append(region2.getName());
    		stringBuilder.append(region1.getName());
    	}
    	else if(region2 != null) {
    		stringBuilder.append(region2.getName());
    		stringBuilder.append(region1.getName());
    	}
    	else if(region1 != null) {
    		stringBuilder.append(region1.getName());
    	}
    	result = stringBuilder.toString();
    	return result;
	}
}
