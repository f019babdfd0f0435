/*
 * Presents a full-screen choice between boy and girl and passes the pick on to SurveyActivity.
 * onCreate reads the from-me flag from the launching intent and reports a survey view statistic
 * only when that flag is absent or false. It then wires the boy, girl and back views and
 * preselects one option from the stored default sex. Touching either option clears the other
 * option's selection, and the click that follows opens the next screen.
 */
package com.zaldeto.reader.me.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.base.BaseFragmentActivity;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.helper.StatReporter;

public class SurveyOneActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnTouchListener {

    public static final String SEX_KEY="sex";
    public static final String FROM_ME_KEY = "bundle_key_from_me";

    public final int SEX_BOY = 0;
    public final int SEX_GIRL = 1;

    private View boyView;
    private View girlView;
    private View backView;
    private boolean fromMe;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra reads as false, so a plain launch is counted by the statistic below.
        fromMe = intent.getBooleanExtra(FROM_ME_KEY,false);
        if(!fromMe){
            StatReporter.reportEventPairFlagged(this, "View", "name", "survey1", true);
        }
        initSexViews();
    }

    @Override
    protected boolean useStatusBarColor() {
        return false;
    }

    private void initSexViews() {
        boyView = findViewById(R.id.ll_sex_boy);
        girlView = findViewById(R.id.ll_sex_girl);
        backView = findViewById(R.id.survey_back);
        girlView.setOnClickListener(this);
        boyView.setOnClickListener(this);
        boyView.setOnTouchListener(this);
        girlView.setOnTouchListener(this);
        backView.setOnClickListener(this);
        // Any stored value other than 1 or 2, such as 0, leaves both options unselected.
        int defaultSex = AppConfigStore.getInstance().getDefaultSex();
        // 2 preselects girl, 1 preselects boy
        if(defaultSex==2){
            girlView.setSelected(true);
        }else if(defaultSex==1){
            boyView.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sex_boy:
                startSurveyActivity(SEX_BOY);
                break;
            case R.id.ll_sex_girl:
                startSurveyActivity(SEX_GIRL);
                break;
            case R.id.survey_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * The extra carries 0 for boy or 1 for girl, which differs from the stored default-sex codes
     * above, where boy is 1 and girl is 2.
     */
    public void startSurveyActivity(int sex){
        Intent intent=new Intent(SurveyOneActivity.this,SurveyActivity.class);
        intent.putExtra(SEX_KEY,sex);
        startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_survey_one;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(R.id.ll_sex_boy == v.getId()){
            girlView.setSelected(false);
        } else if(R.id.ll_sex_girl == v.getId()){
            boyView.setSelected(false);
        }
        return false;
    }
}
