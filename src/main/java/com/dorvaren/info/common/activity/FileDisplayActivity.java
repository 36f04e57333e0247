/*
 * Displays one document in a SuperFileView, taking it from the "path" extra. init stores the path
 * and registers a listener before calling show(), and the listener resolves the path. A local path
 * is shown directly. An address starting with http is downloaded with xUtils into a per-address
 * cache folder, or shown straight from that folder if it is already saved.
 */
package com.dorvaren.info.common.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dorvaren.info.DorvarenContext;
import com.dorvaren.info.R;
import com.dorvaren.info.common.dialog.LoadingDialog;
import com.dorvaren.info.common.utils.MD5;
import com.dorvaren.info.common.view.SuperFileView;
import com.dorvaren.info.common.view.WinToast;
import com.dorvaren.info.main.activity.BaseActivity;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FileDisplayActivity extends BaseActivity {

    SuperFileView mSuperFileView;
    private String TAG = "InfozrFileDisplayActivity";
    String filePath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_display);
        init();
    }

    public void init() {
        mSuperFileView = (SuperFileView) findViewById(R.id.mSuperFileView);
        mSuperFileView.setOnGetFilePathListener(new SuperFileView.OnGetFilePathListener() {
            @Override
            public void onGetFilePath(SuperFileView mSuperFileView) {
                getFilePathAndShowFile(mSuperFileView);
            }
        });

        String path = getIntent().getStringExtra("path");
        // With an empty or missing extra, filePath stays null, but getFilePathAndShowFile expects
        // a non-empty path.
        if (!TextUtils.isEmpty(path)) {
            this.setFilePath(path);
        }

        mSuperFileView.show();
    }


    private void getFilePathAndShowFile(final SuperFileView mSuperFileView) {
        // Matches both http and https addresses; anything else is taken as a local file path.
        if (filePath.startsWith("http")) {
            // 远程文件缓存到本地cache目录，已缓存则直接显示
            // Each address has its own folder there (its MD5), so two documents of the same name
            // are kept apart.
            String path = DorvarenContext.getInstance().getFileSysDir("cache/" + MD5.hexMD5(filePath))+filePath.substring(filePath.lastIndexOf("/"));
            // The file name is the text from the last slash on, slash included. An address ending
            // in /docs/plan.pdf is saved as .../cache/<MD5 of the full address>/plan.pdf. A file
            // already at that path is shown without any request.
            File pathFile = new File(path);
            if(pathFile.exists()){
                mSuperFileView.displayFile(pathFile);
                return;
            }
            // Each of onSuccess, onError and onCancelled dismisses this dialog.
            LoadingDialog.showProgressDialog(this);

            RequestParams params = new RequestParams(filePath);
            // xUtils writes the response body to this path and passes that File to onSuccess, so
            // the next visit finds the file in the cache.
            params.setSaveFilePath(path);
            x.http().get(params, new Callback.CommonCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    LoadingDialog.dismissProgressDialog();
                    mSuperFileView.displayFile(result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    LoadingDialog.dismissProgressDialog();
                    // The failure toast also shows the cache folder path.
                    WinToast.toast(FileDisplayActivity.this,"加载失败,"+DorvarenContext.getInstance().getFileSysDir("cache"));
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    LoadingDialog.dismissProgressDialog();
                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            mSuperFileView.displayFile(new File(getFilePath()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSuperFileView != null) {
            // Stops the view's display when the screen goes away. The null check covers a view
            // that was never found.
            mSuperFileView.onStopDisplay();

        }
    }

    public static void show(Context context, String filePath) {
        Intent intent = new Intent(context, FileDisplayActivity.class);
        Bundle bundle = new Bundle();
        // Stored as a Serializable under "path"; a String stored this way is read back by
        // getStringExtra in init.
        bundle.putSerializable("path", filePath);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private File getCacheDir(String fileType) {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/007/");
    }

    /**
     * Returns the text after the last dot, or an empty string for a null, empty or dot-free name.
     * For example, "a.b.pdf" gives "pdf" and "notes." gives "".
     */
    private String getFileType(String fileName) {
        String str = "";

        if (TextUtils.isEmpty(fileName)) {
            return str;
        }
        int i = fileName.lastIndexOf('.');
        if (i <= -1) {
            return str;
        }
        str = fileName.substring(i + 1);
        return str;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    private String getFilePath() {
        return filePath;
    }
}
