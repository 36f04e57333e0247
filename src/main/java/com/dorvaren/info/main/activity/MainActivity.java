/*
 * Main screen, opened through start with optional extras; since onCreate also runs after
 * recreation, the version check starts again each time the activity is built.
 */
package com.dorvaren.info.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvaren.info.R;
import com.dorvaren.info.common.utils.UpdateApp;

/**
 * 主界面：底部 TabsFragment（footer_tab）切换 fragment_container 中的五个页面
 */
public class MainActivity extends BaseActivity {

    public static void start(Context context, Bundle extras) {
        Intent intent = new Intent(context, MainActivity.class);
        // Null extras are skipped, so the screen can be opened with no arguments.
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main, true);
        setLeftLinearLayoutVisibility(View.GONE);
        // 检查版本更新
        UpdateApp.checkUpdate(this);
    }
}
