package com.caltetor.yb.activity;

import android.app.Activity;

/**
 * 应用内页面的公共父类
 */
public class BaseActivity extends Activity {
}
