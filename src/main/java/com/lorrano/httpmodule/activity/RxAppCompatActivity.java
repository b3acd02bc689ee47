package com.lorrano.httpmodule.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * @description：网络请求加载框绑定的activity
 */
public class RxAppCompatActivity extends AppCompatActivity {
}
