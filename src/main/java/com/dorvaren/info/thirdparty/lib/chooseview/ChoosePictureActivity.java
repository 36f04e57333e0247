/*
 * Reads the path of every picture in the device's media store, newest first, shows them three to a
 * row and keeps tapped paths in selected, in tap order. Tapping toggles a path, up to max, and the
 * title bar's done text returns selected with RESULT_OK and closes the screen.
 */
package com.dorvaren.info.thirdparty.lib.chooseview;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dorvaren.info.R;
import com.dorvaren.info.common.utils.ScreenUtil;
import com.dorvaren.info.common.view.WinToast;
import com.dorvaren.info.main.activity.BaseActivity;

import java.util.ArrayList;

/**
 * Picture chooser: lists the pictures on the device, lets the user pick up to the extra "max" of them and
 * returns their file paths as the extra "data" (ArrayList&lt;String&gt;).
 */
public class ChoosePictureActivity extends BaseActivity {

    /**
     * Paths in grid order; a cell's position is its index here.
     */
    private ArrayList<String> pictures = new ArrayList<String>();
    /**
     * Paths chosen so far; contains and remove compare strings, so a path is held at most once.
     */
    private ArrayList<String> selected = new ArrayList<String>();
    private int max;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_picture, true);
        setTitle(getString(R.string.choose_picture_title));
        setRightText(getString(R.string.choose_picture_done));
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // Sent even when nothing is chosen, as an empty list.
                data.putStringArrayListExtra("data", selected);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Without the extra, only one picture can be chosen.
        max = getIntent().getIntExtra("max", 1);

        // Only the DATA column is asked for, so getString(0) below reads the file path;
        // DATE_MODIFIED desc puts the newest first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " desc");
        // A null cursor leaves the grid empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                pictures.add(cursor.getString(0));
            }
            cursor.close();
        }

        // Each cell is a square a third of the screen width; a 1080 px screen gives 360 px cells.
        final int size = ScreenUtil.getDisplayWidth() / 3;
        final int padding = ScreenUtil.dip2px(4);
        GridView gridView = (GridView) findViewById(R.id.grid_view);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return pictures.size();
            }

            @Override
            public Object getItem(int position) {
                return pictures.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                // Only a new view gets its size, scaling and padding; a recycled one keeps them.
                if (imageView == null) {
                    imageView = new ImageView(ChoosePictureActivity.this);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The 4dp padding leaves a frame where the background colour shows as the
                    // selection border.
                    imageView.setPadding(padding, padding, padding, padding);
                }
                // 选中的图片显示边框
                imageView.setBackgroundResource(selected.contains(pictures.get(position))
                        ? R.color.system_text_color : android.R.color.transparent);
                bind(imageView, pictures.get(position));
                return imageView;
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = pictures.get(position);
                // A chosen path can always be removed, even at the limit; with max 3 and three
                // chosen, tapping a fourth only shows the tip.
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() >= max) {
                    WinToast.toast(ChoosePictureActivity.this, R.string.choose_picture_tips);
                    return;
                } else {
                    selected.add(path);
                }
                // Redraws the grid so each cell's border matches selected again.
                adapter.notifyDataSetChanged();
            }
        });
    }
}
