package com.zaldeto.baselib.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Root of the app's plain screens (through BaseActivity).
 */
public class SuperActivity extends AppCompatActivity {
}
