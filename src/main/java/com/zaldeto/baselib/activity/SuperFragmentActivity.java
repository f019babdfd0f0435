package com.zaldeto.baselib.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Root of the app's fragment screens (through BaseFragmentActivity).
 */
public abstract class SuperFragmentActivity extends AppCompatActivity {
}
