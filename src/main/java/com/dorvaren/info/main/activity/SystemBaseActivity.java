package com.dorvaren.info.main.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * 描述：所有页面的基类，提供 AppCompat 的标题栏与 Fragment 管理
 */
public class SystemBaseActivity extends AppCompatActivity {
}
