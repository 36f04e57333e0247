/*
 * A full-screen popup with four linked wheels lets the user pick a province, city, area and street
 * from the TArea table of a local SQLite database opened through SQLdm. Provinces are the TArea
 * rows whose pcode is two characters long. Each lower level holds the rows whose pcode equals the
 * code of the region selected above it, and lists already fetched are cached per parent code.
 * Turning a wheel reloads every level below it and resets those wheels to their first entry, while
 * the strProvince, strCity, strArea and strStreet fields track the current choice. Confirming
 * stores a step code in Preferences and hands all four selections to the PopupWindowRefreshUI
 * callback.
 */
package com.dorvaren.info.common.dialog;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvaren.info.R;
import com.dorvaren.info.common.config.Preferences;
import com.dorvaren.info.common.model.PopupWindowRefreshUI;
import com.dorvaren.info.common.model.Region;
import com.dorvaren.info.common.utils.SQLdm;
import com.dorvaren.info.main.activity.BaseActivity;
import com.dorvaren.info.thirdparty.lib.wheelview.OnWheelChangedListener;
import com.dorvaren.info.thirdparty.lib.wheelview.OnWheelScrollListener;
import com.dorvaren.info.thirdparty.lib.wheelview.WheelView;
import com.dorvaren.info.thirdparty.lib.wheelview.adapter.AbstractWheelTextAdapter1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 弹窗选择地区
 */
public class AddressChoosePopupWindow2 extends PopupWindow implements
        View.OnClickListener {

    private Context context;
    /**
     * Created in initProvinces and reused by initCitys, initAreas and initStreets, so
     * initProvinces must run before any of them.
     */
    private SQLdm database;
    private AddressTextAdapter provinceAdapter;
    private AddressTextAdapter cityAdapter;
    private AddressTextAdapter areaAdapter;
    private AddressTextAdapter streetAdapter;
    /**
     * Caches keyed by the parent region's code; each value is a separate copy of a child list, so
     * clearing the arr lists below does not empty it. An empty result is cached too, because only
     * a missing key triggers a new query.
     */
    private Map<String, ArrayList<Region>> mCitisDatasMap = new HashMap<String, ArrayList<Region>>();
    private Map<String, ArrayList<Region>> mAreaDatasMap = new HashMap<String, ArrayList<Region>>();
    private Map<String, ArrayList<Region>> mStreetDatasMap = new HashMap<String, ArrayList<Region>>();
    private ArrayList<Region> arrProvinces = new ArrayList<Region>();
    /**
     * These lists are refilled in place on each reload and are the very lists the current adapters
     * read, so an adapter's count and items follow every clear and refill.
     */
    private ArrayList<Region> arrCitys = new ArrayList<Region>();
    private ArrayList<Region> arrAreas = new ArrayList<Region>();
    private ArrayList<Region> arrStreets = new ArrayList<Region>();

    private WheelView wvProvince;
    private WheelView wvCitys;
    private WheelView wvArea;
    private WheelView wvStreet;
    /**
     * Current choice per level. After init each level with rows has a default here; a level with
     * no rows leaves its field null.
     */
    private Region strProvince; // 省份
    private Region strCity; // 城市
    private Region strArea; // 地区
    private Region strStreet; // 街道
    private PopupWindowRefreshUI refresh;
    private TextView btnSure;
    private TextView btnCancel;
    private LinearLayout top_layout;
    /**
     * Text sizes in sp for the highlighted item and for every other visible item.
     */
    private int maxsize = 16;
    private int minsize = 14;

    public AddressChoosePopupWindow2(final Context context, Region[] region,
                                     PopupWindowRefreshUI refresh) {
        super(context);
        this.context = context;
        this.refresh = refresh;
        init();
    }

    /**
     * 初始化数据
     */
    private void init() {
        // Order matters here: provinces load first, and each lower level is loaded from the
        // selection just made above it. Since all four selection fields start null, initCitys and
        // initAreas fall back to the first row of the level above and store it, so after init
        // strProvince, strCity and strArea point at first entries. The listeners are added only
        // after the initial setCurrentItem calls, so those calls do not start the cascading
        // reloads.
        final View view = View.inflate(context,
                R.layout.popupwindow_address_choose2, null);
        wvProvince = (WheelView) view.findViewById(R.id.wv_address_province);
        wvCitys = (WheelView) view.findViewById(R.id.wv_address_city);
        wvArea = (WheelView) view.findViewById(R.id.wv_address_area);
        wvStreet = (WheelView) view.findViewById(R.id.wv_address_street);
        btnSure = (TextView) view.findViewById(R.id.btn_myinfo_sure);
        btnCancel = (TextView) view.findViewById(R.id.btn_myinfo_cancel);
        top_layout = (LinearLayout) view.findViewById(R.id.top_layout);

        // 设置视图
        this.setContentView(view);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);

        // Semi-transparent black in ARGB form; because the window is full-size, it dims the whole
        // screen behind the wheels.
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));

        // Tapping the area around the wheels closes the popup the same way as cancel; see onClick.
        top_layout.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // 初始化省份信息
        initProvinces();
        // getProvinceItem(null) is 0, so the first province is both highlighted and shown as
        // current.
        provinceAdapter = new AddressTextAdapter(context, arrProvinces,
                getProvinceItem(strProvince), maxsize, minsize);
        wvProvince.setVisibleItems(5);
        wvProvince.setViewAdapter(provinceAdapter);
        wvProvince.setCurrentItem(getProvinceItem(strProvince));

        // 初始化城市信息
        initCitys(strProvince);
        // initCitys has just made the first province current, and strCity is still null, so
        // getCityItem returns 0 and the city wheel starts at its first entry.
        cityAdapter = new AddressTextAdapter(context, arrCitys,
                getCityItem(strCity), maxsize, minsize);
        wvCitys.setVisibleItems(5);
        wvCitys.setViewAdapter(cityAdapter);
        wvCitys.setCurrentItem(getCityItem(strCity));

        // 初始化地级信息
        initAreas(strCity);
        // initAreas(null) above took the first city as strCity, and getAreaItem(null) is 0.
        areaAdapter = new AddressTextAdapter(context, arrAreas,
                getAreaItem(strArea), maxsize, minsize);
        wvArea.setVisibleItems(5);
        wvArea.setViewAdapter(areaAdapter);
        wvArea.setCurrentItem(getAreaItem(strArea));

        // 初始化街道信息
        initStreets(strArea);
        streetAdapter = new AddressTextAdapter(context, arrStreets,
                getStreetItem(strStreet), maxsize, minsize);
        wvStreet.setVisibleItems(5);
        wvStreet.setViewAdapter(streetAdapter);
        wvStreet.setCurrentItem(getStreetItem(strStreet));
        // initStreets chooses no default street, so the first street is picked here; with no
        // streets strStreet stays null.
        if (strStreet == null && arrStreets.size() > 0) {
            strStreet = arrStreets.get(0);
        }

        // 给省份添加滚动事件
        wvProvince.addChangingListener(new OnWheelChangedListener() {
            // A province change rebuilds the city, area and street levels top-down. Each is reset
            // to index 0 with its first row as the selection, or null when that level has no rows.
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                strProvince = provinceAdapter.getItem(wheel.getCurrentItem());
                setTextviewSize(strProvince.getName(), provinceAdapter);
                // 初始化城市信息列表及最新选中的城市
                initCitys(strProvince);
                // Set to null first so that, when the new province has no cities, initAreas
                // receives null, finds arrCitys empty and leaves the area and street lists empty.
                strCity = null;
                cityAdapter = new AddressTextAdapter(context, arrCitys, 0,
                        maxsize, minsize);
                wvCitys.setVisibleItems(5);
                wvCitys.setViewAdapter(cityAdapter);
                wvCitys.setCurrentItem(0);
                if (arrCitys.size() > 0) {
                    strCity = arrCitys.get(0);
                    setTextviewSize(strCity.getName(), cityAdapter);
                }
                // 初始化地级信息
                initAreas(strCity);
                strArea = null;
                areaAdapter = new AddressTextAdapter(context, arrAreas, 0,
                        maxsize, minsize);
                wvArea.setVisibleItems(5);
                wvArea.setViewAdapter(areaAdapter);
                wvArea.setCurrentItem(0);
                if (arrAreas.size() > 0) {
                    strArea = arrAreas.get(0);
                    setTextviewSize(strArea.getName(), areaAdapter);
                }
                // 初始化街道信息
                initStreets(strArea);
                strStreet = null;
                streetAdapter = new AddressTextAdapter(context, arrStreets, 0,
                        maxsize, minsize);
                wvStreet.setVisibleItems(5);
                wvStreet.setViewAdapter(streetAdapter);
                wvStreet.setCurrentItem(0);
                if (arrStreets.size() > 0) {
                    strStreet = arrStreets.get(0);
                    setTextviewSize(strStreet.getName(), streetAdapter);
                }
            }
        });
        // 给省滚动时间添加滚动事件
        wvProvince.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            // A finished scroll only refreshes this level's selection and highlight; reloading the
            // lower levels is left to the changing listener. The count check skips the update when
            // the current index is past the end of the list.
            @Override
            public void onScrollingFinished(WheelView wheel) {
                if (provinceAdapter.getItemsCount() > wheel.getCurrentItem()) {
                    strProvince = provinceAdapter.getItem(wheel
                            .getCurrentItem());
                    setTextviewSize(strProvince.getName(), provinceAdapter);
                }
            }
        });
        // 给城市添加滚动事件
        wvCitys.addChangingListener(new OnWheelChangedListener() {
            // Same cascade as for the province, starting one level lower; strProvince is left as
            // it was.
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                strCity = cityAdapter.getItem(wheel.getCurrentItem());
                setTextviewSize(strCity.getName(), cityAdapter);
                // 初始化地级信息
                initAreas(strCity);
                strArea = null;
                areaAdapter = new AddressTextAdapter(context, arrAreas, 0,
                        maxsize, minsize);
                wvArea.setVisibleItems(5);
                wvArea.setViewAdapter(areaAdapter);
                wvArea.setCurrentItem(0);
                if (arrAreas.size() > 0) {
                    strArea = arrAreas.get(0);
                    setTextviewSize(strArea.getName(), areaAdapter);
                }
                // 初始化街道信息
                initStreets(strArea);
                strStreet = null;
                streetAdapter = new AddressTextAdapter(context, arrStreets, 0,
                        maxsize, minsize);
                wvStreet.setVisibleItems(5);
                wvStreet.setViewAdapter(streetAdapter);
                wvStreet.setCurrentItem(0);
                if (arrStreets.size() > 0) {
                    strStreet = arrStreets.get(0);
                    setTextviewSize(strStreet.getName(), streetAdapter);
                }
            }
        });
        // 给城市滚动时间添加滚动事件
        wvCitys.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                if (cityAdapter.getItemsCount() > wheel.getCurrentItem()) {
                    strCity = cityAdapter.getItem(wheel.getCurrentItem());
                    setTextviewSize(strCity.getName(), cityAdapter);
                }
            }
        });
        // 给地级添加滚动事件
        wvArea.addChangingListener(new OnWheelChangedListener() {
            // An area change rebuilds only the street wheel.
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                strArea = areaAdapter.getItem(wheel.getCurrentItem());
                setTextviewSize(strArea.getName(), areaAdapter);
                // 初始化街道信息
                initStreets(strArea);
                strStreet = null;
                streetAdapter = new AddressTextAdapter(context, arrStreets, 0,
                        maxsize, minsize);
                wvStreet.setVisibleItems(5);
                wvStreet.setViewAdapter(streetAdapter);
                wvStreet.setCurrentItem(0);
                if (arrStreets.size() > 0) {
                    strStreet = arrStreets.get(0);
                    setTextviewSize(strStreet.getName(), streetAdapter);
                }
            }
        });
        // 给地级滚动时间添加滚动事件
        wvArea.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                if (areaAdapter.getItemsCount() > wheel.getCurrentItem()) {
                    strArea = areaAdapter.getItem(wheel.getCurrentItem());
                    setTextviewSize(strArea.getName(), areaAdapter);
                }
            }
        });
        // 给街道添加滚动事件
        wvStreet.addChangingListener(new OnWheelChangedListener() {
            // The street is the lowest level, so nothing below it needs reloading.
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                strStreet = streetAdapter.getItem(wheel.getCurrentItem());
                setTextviewSize(strStreet.getName(), streetAdapter);
            }
        });
        // 给街道滚动时间添加滚动事件
        wvStreet.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                if (streetAdapter.getItemsCount() > wheel.getCurrentItem()) {
                    strStreet = streetAdapter.getItem(wheel.getCurrentItem());
                    setTextviewSize(strStreet.getName(), streetAdapter);
                }
            }
        });
    }

    /**
     * 显示popupWindow
     */
    public void showPopupWindow(final View parent) {
        // Called while the popup is showing, this closes it instead, so the method toggles the
        // popup.
        if (!this.isShowing()) {
            // 隐藏软键盘
            final InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard attached to the parent's window before the popup appears.
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(parent.getWindowToken(), 0);
            }
            // The popup is shown 200 ms later through the handler of BaseActivity, placed at the
            // top-left corner of the parent's window; with MATCH_PARENT size it covers the screen.
            BaseActivity.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setFocusable(true);
                    showAtLocation(parent, Gravity.LEFT | Gravity.TOP, 0, 0);
                }
            }, 200);
        } else {
            this.dismiss();
        }
    }

    /**
     * 设置选中的Item的字体大小
     */
    public void setTextviewSize(String curriteItemText,
                                AddressTextAdapter curriteAdapter) {
        // The match is by displayed text, so every visible item with the same name gets the larger
        // size.
        ArrayList<View> arrayList = curriteAdapter.getTestViews();
        // Only the views the adapter returns from getTestViews are resized. Example: with visible
        // names A, B and C and the name B passed in, B gets 16 sp and A and C get 14 sp.
        int size = arrayList.size();
        TextView textvew = null;
        for (int i = 0; i < size; i++) {
            textvew = (TextView) arrayList.get(i);
            String currentText2 = textvew.getText().toString();
            if (curriteItemText.equals(currentText2)) {
                textvew.setTextSize(TypedValue.COMPLEX_UNIT_SP, maxsize);
            } else {
                textvew.setTextSize(TypedValue.COMPLEX_UNIT_SP, minsize);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The step code prefers the street and falls back to the area; with neither, Preferences
        // is left unchanged. The callback always receives all four fields, and any of them may be
        // null.
        if (v == btnSure) {
            //填写数据
            if (strStreet != null) {
                Preferences.setStepcode(strStreet.getCode());
            } else if (strArea != null) {
                Preferences.setStepcode(strArea.getCode());
            }
            refresh.refreshViewUI(strProvince, strCity, strArea, strStreet);
            dismiss();
        } else if (v == btnCancel) {
            dismiss();
        } else if (v == top_layout) {
            dismiss();
        }
    }

    /**
     * 初始化省份信息
     */
    public void initProvinces() {

        // Appends to arrProvinces; init calls this once, and the SQLdm it creates is what the
        // other loaders open their database through.
        database = new SQLdm();
        Region region = new Region();
        Cursor cursor = null;

        SQLiteDatabase mDatabase = database.openDatabase(context);

        // Provinces are the rows whose pcode is exactly two characters long; the order the query
        // returns becomes the order on the wheel.
        cursor = mDatabase.rawQuery("select * from TArea where length(pcode)=2 ", null);

        while (cursor.moveToNext()) {
            region = new Region();
            region.setCode(cursor.getString(cursor.getColumnIndex("code")));
            region.setName(cursor.getString(cursor.getColumnIndex("name")));
            region.setPcode(cursor.getString(cursor.getColumnIndex("pcode")));
            arrProvinces.add(region);
        }
        cursor.close();
    }

    /**
     * 初始化城市信息
     */
    public void initCitys(Region province) {
        // Cleared in place because the city adapter holds this same list object.
        arrCitys.clear();
        // With no province given, the first province becomes current; this needs arrProvinces to
        // hold at least one row, since get(0) on an empty ArrayList throws
        // IndexOutOfBoundsException.
        if (province == null) {
            province = arrProvinces.get(0);
            this.strProvince = province;
        }
        // A cached list is copied in with addAll, so the cache keeps its own list.
        if (mCitisDatasMap.get(province.getCode()) != null) {
            arrCitys.addAll(mCitisDatasMap.get(province.getCode()));
        } else {
            Region region = new Region();
            Cursor cursor = null;

            SQLiteDatabase mDatabase = database.openDatabase(context);
            cursor = mDatabase.rawQuery("select * from TArea where pcode=?", new String[]{province.getCode()});

            while (cursor.moveToNext()) {
                region = new Region();
                region.setCode(cursor.getString(cursor.getColumnIndex("code")));
                region.setName(cursor.getString(cursor.getColumnIndex("name")));
                region.setPcode(cursor.getString(cursor.getColumnIndex("pcode")));
                arrCitys.add(region);
            }
            cursor.close();

            // clone makes a shallow copy: the Region objects are shared, but a later
            // arrCitys.clear() leaves the cached list intact.
            mCitisDatasMap.put(province.getCode(),
                    (ArrayList<Region>) arrCitys.clone());
        }
    }

    /**
     * 初始化地级信息
     */
    public void initAreas(Region city) {
        arrAreas.clear();
        // Unlike initCitys, a null city with no cities available just leaves arrAreas empty.
        if (city == null) {
            if (arrCitys.size() > 0) {
                city = arrCitys.get(0);
                this.strCity = city;
            }
        }
        if (city != null) {
            if (mAreaDatasMap.get(city.getCode()) != null) {
                arrAreas.addAll(mAreaDatasMap.get(city.getCode()));
            } else {
                Region region = new Region();
                Cursor cursor = null;

                SQLiteDatabase mDatabase = database.openDatabase(context);
                cursor = mDatabase.rawQuery("select * from TArea where pcode=?", new String[]{city.getCode()});

                while (cursor.moveToNext()) {
                    region = new Region();
                    region.setCode(cursor.getString(cursor.getColumnIndex("code")));
                    region.setName(cursor.getString(cursor.getColumnIndex("name")));
                    region.setPcode(cursor.getString(cursor.getColumnIndex("pcode")));
                    arrAreas.add(region);
                }
                cursor.close();

                // Stored as a copy for the same reason as in initCitys, keyed by the city's code.
                mAreaDatasMap
                        .put(city.getCode(),
                                (ArrayList<Region>) arrAreas.clone());
            }
        }
    }

    /**
     * 初始化街道信息
     */
    public void initStreets(Region area) {
        arrStreets.clear();
        // Falls back to the first area, which also becomes strArea; no street default is chosen
        // here.
        if (area == null) {
            if (arrAreas.size() > 0) {
                area = arrAreas.get(0);
                this.strArea = area;
            }
        }
        if (area != null) {
            if (mStreetDatasMap.get(area.getCode()) != null) {
                arrStreets.addAll(mStreetDatasMap.get(area.getCode()));
            } else {
                Region region = new Region();
                Cursor cursor = null;

                SQLiteDatabase mDatabase = database.openDatabase(context);
                cursor = mDatabase.rawQuery("select * from TArea where pcode=?", new String[]{area.getCode()});

                while (cursor.moveToNext()) {
                    region = new Region();
                    region.setCode(cursor.getString(cursor.getColumnIndex("code")));
                    region.setName(cursor.getString(cursor.getColumnIndex("name")));
                    region.setPcode(cursor.getString(cursor.getColumnIndex("pcode")));
                    arrStreets.add(region);
                }
                cursor.close();

                mStreetDatasMap
                        .put(area.getCode(),
                                (ArrayList<Region>) arrStreets.clone());
            }
        }
    }

    /**
     * 加载原有地址
     * The wheels turn to each given level; a turned wheel reloads the levels below it, and the
     * street becomes the first of the area.
     */
    public void setAddress(Region province, Region city, Region area) {
        // The order province, city, area matters: getCityItem and getAreaItem search arrCitys and
        // arrAreas, which hold the lists of the new province or city only after the wheel above
        // has been turned. For city and area a code that is not found gives index 0.
        if (province != null) {
            this.strProvince = province;
            wvProvince.setCurrentItem(getProvinceItem(province));
        }
        if (city != null) {
            this.strCity = city;
            wvCitys.setCurrentItem(getCityItem(city));
        }

        if (area != null) {
            this.strArea = area;
            wvArea.setCurrentItem(getAreaItem(area));
        }
    }

    /**
     * 获取wheelView默认选中的数据，未找到时返回列表长度
     */
    public int getProvinceItem(Region province) {
        // Counts mismatches until a match. Example with codes A, B, C: searching for B mismatches
        // once and returns 1; searching for D mismatches three times and returns 3.
        int item = 0;
        if (province == null) {
            return item;
        }
        int size = arrProvinces.size();
        for (int i = 0; i < size; i++) {
            if (province.getCode().equals(arrProvinces.get(i).getCode())) {
                item = i;
                break;
            } else {
                item++;
            }
        }
        return item;
    }

    /**
     * 获取wheelView默认的选中项，未找到时返回0
     */
    public int getCityItem(Region city) {
        // Matches by code rather than by object identity, so a Region built elsewhere, as one
        // passed to setAddress, still finds its entry.
        int item = 0;
        if (city == null) {
            return item;
        }
        int size = arrCitys.size();
        for (int i = 0; i < size; i++) {
            if (city.getCode().equals(arrCitys.get(i).getCode())) {
                return i;
            }
        }
        return item;
    }

    /**
     * 获取wheelView默认的选中项，未找到时返回0
     */
    public int getAreaItem(Region area) {
        // Searches arrAreas, so it reflects whatever city the areas were last loaded for.
        int item = 0;
        if (area == null) {
            return item;
        }
        int size = arrAreas.size();
        for (int i = 0; i < size; i++) {
            if (area.getCode().equals(arrAreas.get(i).getCode())) {
                return i;
            }
        }
        return item;
    }

    /**
     * 获取wheelView默认的选中项，未找到时返回0
     */
    public int getStreetItem(Region street) {
        // Searches arrStreets, which holds the streets of the area last loaded.
        int item = 0;
        if (street == null) {
            return item;
        }
        int size = arrStreets.size();
        for (int i = 0; i < size; i++) {
            if (street.getCode().equals(arrStreets.get(i).getCode())) {
                return i;
            }
        }
        return item;
    }

    /**
     * 地址选择器Adapter
     */
    private class AddressTextAdapter extends AbstractWheelTextAdapter1 {
        /**
         * Points at one of the shared arr lists, not a copy, so clears and refills of that list
         * show through getItemsCount and getItem.
         */
        ArrayList<Region> list;

        protected AddressTextAdapter(Context context,
                                     ArrayList<Region> list, int currentItem, int maxsize, int minsize) {
            // Each row is inflated from item_address_choose and the name is written into its view
            // with id tempValue; currentItem, maxsize and minsize are passed on to the base
            // adapter.
            super(context, R.layout.item_address_choose, 0, currentItem,
                    maxsize, minsize);
            this.list = list;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Appending "" turns the name into a String, so a null name is displayed as the text
            // "null".
            return list.get(index).getName() + "";
        }

        /**
         * This overload returns the Region itself and is what the listeners use; the
         * three-argument getItem returns the row view.
         */
        public Region getItem(int index) {
            return list.get(index);
        }
    }
}
