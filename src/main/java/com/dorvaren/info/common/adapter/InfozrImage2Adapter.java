/*
 * Builds square cells for an image grid, each a RelativeLayout holding the picture and a corner
 * delete button, with the cell width worked out once from the screen width. An item of type -1 is
 * drawn as an add tile whose click asks the hosting activity to refresh its UI; type 0 items are
 * local files decoded with downsampling, and other types are loaded by URL through xUtils. Tapping
 * a picture opens BigViewListActivity with the paths of type 0 and 1 items, and the delete button
 * confirms in a dialog before removing the item and, where it applies, its local file.
 */
package com.dorvaren.info.common.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorvaren.info.R;
import com.dorvaren.info.common.activity.BigViewListActivity;
import com.dorvaren.info.common.dialog.ShowSystemDialog;
import com.dorvaren.info.common.model.ImageInfo;
import com.dorvaren.info.common.model.PopupWindowRefreshUI;
import com.dorvaren.info.common.utils.ImageUtils;
import com.dorvaren.info.common.utils.ScreenUtil;
import com.dorvaren.info.common.view.WinToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class InfozrImage2Adapter extends BaseAdapter {
    /**
     * 上下文环境
     */
    private Activity mContext;

    /**
     * Limit on the number of cells. The add tile is hidden once its position reaches size - 1, and
     * its click is refused once the list, add tile included, holds size items.
     */
    private int size = 10;

    private ArrayList<ImageInfo> imageList = new ArrayList<ImageInfo>();

    /**
     * Comma-joined paths of removed items that are not local files. Removing "a" then "b" leaves
     * "a,b". It is read back through getDeleteHttpImageStr.
     */
    private String deleteHttpImageStr = "";
    /**
     * 视图宽度
     */
    private int viewWidth = 0;

    /**
     * When true, getView hides the delete button on every picture cell.
     */
    private boolean isDelete = false;

    /**
     * Handed to refreshViewUI(tag) when the add tile is clicked; when null, the no-argument
     * refreshViewUI() is called instead.
     */
    private Object tag;

    /**
     * Shared options for remote loads: center-crop placeholder, the default icon while loading and
     * on failure, memory cache and fade-in. build() is called for each bind.
     */
    private ImageOptions.Builder courseBuilder;


    /**
     * context must be an Activity because it is cast. marginWidth is the total outer margin in dp,
     * columnSpacing is the gap between columns, and columnCount is the column count, which must be
     * above zero.
     */
    public InfozrImage2Adapter(Context context, int marginWidth, int columnSpacing,
                               int columnCount) {
        this.mContext = (Activity) context;
        courseBuilder = new ImageOptions.Builder();
        courseBuilder.setPlaceholderScaleType(ImageView.ScaleType.CENTER_CROP);
        courseBuilder.setFailureDrawableId(R.mipmap.default_item_icon);
        courseBuilder.setLoadingDrawableId(R.mipmap.default_item_icon);
        courseBuilder.setUseMemCache(true);
        courseBuilder.setFadeIn(true);

        // 计算viewWidth宽度
        DisplayMetrics dm = new DisplayMetrics();
        // The default display's metrics supply widthPixels and density, which turn the dp margins
        // into pixels below.
        mContext.getWindowManager().getDefaultDisplay()
                .getMetrics(dm);
        // Example: marginWidth 20, columnSpacing 5 and columnCount 4 give 35 dp of margin. With a
        // width of 1080 px and density 3, each cell is (1080 - 105) / 4 = 243 px.
        int gridMargin = marginWidth + columnSpacing * (columnCount - 1);
        this.viewWidth = (int) ((dm.widthPixels - gridMargin * dm.density) / columnCount);
    }

    public ArrayList<ImageInfo> getImageList() {
        return imageList;
    }

    /**
     * The adapter keeps this reference and removes items from it on delete, so the caller's list
     * changes too.
     */
    public void setImageList(ArrayList<ImageInfo> imageList) {
        this.imageList = imageList;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    public String getDeleteHttpImageStr() {
        return deleteHttpImageStr;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public Object getItem(int position) {
        return imageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after a removal.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView my_view_1;
        ImageView my_view_2;

        // A new cell is built only when there is no recycled view. The child ids set here let a
        // recycled cell find its two image views again through findViewById.
        if (convertView == null) {
            my_view_1 = new ImageView(mContext);
            my_view_1.setId(R.id.my_view_1);

            my_view_2 = new ImageView(mContext);
            my_view_2.setId(R.id.my_view_2);
            my_view_2.setImageResource(R.mipmap.pic_delete);

            RelativeLayout relativeLayout = new RelativeLayout(mContext);
            // The outer layout gets AbsListView params because it is the direct child of the list
            // or grid; both sides are viewWidth, so the cell is square.
            relativeLayout.setLayoutParams(new AbsListView.LayoutParams(
                    viewWidth, viewWidth));
            my_view_1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            relativeLayout.addView(my_view_1, new RelativeLayout.LayoutParams(
                    viewWidth, viewWidth));

            // The delete icon is 25 dp square, pinned to the top-right corner over the picture.
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                    ScreenUtil.dip2px(25), ScreenUtil.dip2px(25));
            params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relativeLayout.addView(my_view_2, params2);

            convertView = relativeLayout;
        } else {
            my_view_1 = (ImageView) convertView.findViewById(R.id.my_view_1);
            my_view_2 = (ImageView) convertView.findViewById(R.id.my_view_2);
        }
        // A recycled cell may still be GONE or carry listeners from the item it showed before, so
        // visibility and click handlers are reset before binding.
        convertView.setVisibility(View.VISIBLE);
        my_view_1.setOnClickListener(null);
        my_view_1.setOnLongClickListener(null);
        final ImageInfo imageInfo = imageList.get(position);
        // 添加项显示为默认图，并隐藏删除按钮
        if (-1 == imageInfo.getType()) {
            // With size 10, an add tile at position 9 or later is hidden, because by then nine
            // items sit before it.
            if (position >= size - 1) {
                convertView.setVisibility(View.GONE);
            }
            my_view_2.setVisibility(View.GONE);
            my_view_1.setImageResource(R.mipmap.add_pic);
            my_view_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // imageList.size() counts the add tile itself, so with size 10 the click is
                    // refused once ten items, add tile included, are in the list.
                    if (imageList.size() >= size) {
                        WinToast.toast(mContext, R.string.choose_picture_tips);
                        return;
                    }
                    // The refresh request is sent only if the hosting activity implements
                    // PopupWindowRefreshUI; otherwise the click does nothing.
                    if (mContext instanceof PopupWindowRefreshUI) {
                        if (tag != null) {
                            ((PopupWindowRefreshUI) mContext).refreshViewUI(tag);
                        } else {
                            ((PopupWindowRefreshUI) mContext)
                                    .refreshViewUI();
                        }
                    }
                }
            });
        } else {
            if (isDelete) {
                my_view_2.setVisibility(View.GONE);
            } else {
                my_view_2.setVisibility(View.VISIBLE);
            }

            my_view_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 0 paths are used as they are. For type 1, "s_images" is swapped for
                    // "b_images", so ".../s_images/p.jpg" becomes ".../b_images/p.jpg" before
                    // getImageUrl. Any other type, including the add tile, is skipped.
                    ArrayList<String> list = new ArrayList<String>();
                    for (ImageInfo imageInfo : imageList) {
                        if (imageInfo.getType() == 0) {
                            list.add(imageInfo.getPath());
                        } else if (imageInfo.getType() == 1) {
                            if (imageInfo.getPath().contains("s_images")) {
                                String imageUrl = ImageUtils.getImageUrl(imageInfo.getPath().replaceAll("s_images", "b_images"));
                                list.add(imageUrl);
                            } else {
                                String imageUrl = ImageUtils.getImageUrl(imageInfo.getPath());
                                list.add(imageUrl);
                            }
                        }
                    }
                    Intent intent = new Intent(mContext, BigViewListActivity.class);
                    // The index is the tapped cell's adapter position, which counts every item,
                    // while bigPics holds only type 0 and 1 paths.
                    intent.putExtra("index", position);
                    intent.putExtra("bigPics", list.toArray(new String[list.size()]));
                    mContext.startActivity(intent);
                }
            });
            // 显示图片
            if (imageInfo.getType() == 0) {

                Bitmap bitmap = null;
                try {
                    File file = new File(imageInfo.getPath());
                    // Size in whole KB: 25 600 bytes gives 25, so inSampleSize is 2. A missing
                    // file gives 0, and FileNotFoundException as it is opened.
                    long fileLength = file.length() / 1024;
                    FileInputStream in = new FileInputStream(file);
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // inJustDecodeBounds false makes decodeStream return real pixels instead of
                    // only reading the bounds.
                    opts.inJustDecodeBounds = false;
                    // The sample factor grows with file size. Above 20 and under 40 KB it is 2,
                    // from 40 to 59 it is 3, and 60 or more gives 4. A file of 20 KB or less is
                    // decoded at full size.
                    if (fileLength > 20 && fileLength < 40) {
                        /*如果图片大小超过20K*/
                        opts.inSampleSize = 2;
                        bitmap = BitmapFactory.decodeStream(in, null, opts);
                    } else if (fileLength >= 40 && fileLength < 60) {
                        /*如果图片大小超过40K*/
                        opts.inSampleSize = 3;
                        bitmap = BitmapFactory.decodeStream(in, null, opts);
                    } else if (fileLength >= 60) {
                        /*如果图片大小超过60K*/
                        opts.inSampleSize = 4;
                        bitmap = BitmapFactory.decodeStream(in, null, opts);
                    } else {
                        /*如果图片不超过20K*/
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError error) {
                    error.printStackTrace();
                }

                if (bitmap != null) {
                    my_view_1.setImageBitmap(bitmap);
                } else {
                    my_view_1.setImageResource(R.mipmap.default_item_icon);
                }
            } else {
                // Items that are not local files are bound through xUtils, using the path turned
                // into a URL by ImageUtils and the shared options.
                x.image().bind(my_view_1, ImageUtils.getImageUrl(imageInfo.getPath()), courseBuilder.build());
            }

            my_view_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View.OnClickListener okListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (imageInfo.getType() == 0) {
                                // Counts the items that share this local path. The file is deleted
                                // only when this item is its sole user, so duplicates keep it on
                                // disk.
                                int count = 0;
                                for (ImageInfo info : imageList) {
                                    if (info.getPath() != null) {
                                        if (info.getPath().equals(
                                                imageInfo.getPath())) {
                                            count++;
                                        }
                                    }
                                }
                                if (count == 1) {
                                    File file = new File(
                                            imageInfo.getPath());
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                            } else {
                                // The first remote path is stored alone, and each later one is
                                // appended after a comma.
                                if (TextUtils.isEmpty(deleteHttpImageStr)) {
                                    deleteHttpImageStr = imageInfo.getPath();
                                } else {
                                    deleteHttpImageStr = deleteHttpImageStr + "," + imageInfo.getPath();
                                }
                            }
                            // position was captured when the cell was bound. The bounds check
                            // skips removal if the list has since shrunk below it, and
                            // notifyDataSetChanged rebinds the cells so their positions are
                            // current again.
                            if (position < imageList.size()) {
                                imageList.remove(position);
                                notifyDataSetChanged();
                            }
                            // The dialog is read from the clicked button's tag; if that tag is
                            // null, no dismiss happens.
                            Dialog dialog = (Dialog) v.getTag();
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    };

                    View.OnClickListener cancleListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = (Dialog) v.getTag();
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    };
                    // Shows the confirmation dialog; removal happens only in okListener, and
                    // cancelling just closes the dialog.
                    ShowSystemDialog.ShowUpdateDialog(mContext,
                            "是否删除?", "确定", "取消", okListener, cancleListener);

                }
            });

        }
        return convertView;
    }

}
