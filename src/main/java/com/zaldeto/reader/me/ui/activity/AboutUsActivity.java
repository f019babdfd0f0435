/*
 * Shows the app's about screen: the version line is filled from the display version name, tapping
 * the statement text opens the service terms in a web view, and a long press on the launcher icon
 * opens the assist information screen.
 */
package com.zaldeto.reader.me.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.reader.R;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.base.OpenWebViewActivity;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.common.helper.AppInfoUtils;

/**
 * Function:关于我们
 */

public class AboutUsActivity extends BaseToolbarFragmentActivity implements View.OnClickListener {

    private TextView versionText;

    private TextView statementText;

    private ImageView launcherIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.about_us_tool_bar_title));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initViews() {
        versionText = (TextView) findViewById(R.id.tv_version_info);
        statementText = (TextView) findViewById(R.id.tv_statement);
        launcherIcon = (ImageView) findViewById(R.id.iv_launcher);

        String displayVersionName = AppInfoUtils.getDisplayVersionName(this);
        // The version resource is used as a String.format pattern, and its placeholder receives
        // the display version name.
        versionText.setText(String.format(getResources().getString(R.string.about_us_version_placeholder_text), displayVersionName));
    }

    @Override
    public void initData() {
        statementText.setOnClickListener(this);
        launcherIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AssistInforActivity.start(AboutUsActivity.this);
                // Returning true consumes the long press, so the icon does not also fire a normal
                // click.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_statement:
                Intent webIntent = new Intent(this, OpenWebViewActivity.class);
                Bundle bundle = new Bundle();
                // OpenWebViewActivity receives its page title and address through the "title" and
                // "url" extras of one bundle.
                bundle.putString("title", getResources().getString(R.string.about_us_protocol));
                bundle.putString("url", ServerUrls.serviceTermsUrl);
                webIntent.putExtras(bundle);
                startActivity(webIntent);
                break;
        }
    }
}
