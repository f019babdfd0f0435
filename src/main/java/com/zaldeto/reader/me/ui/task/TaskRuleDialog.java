/*
 * Shows a full-screen rules page whose text comes from a JSON array of strings passed at
 * construction; show parses it and fills six text views from the first five entries, splitting the
 * fifth entry across the last two views.
 */
package com.zaldeto.reader.me.ui.task;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.reader.R;

import java.util.List;

public class TaskRuleDialog extends FullScreenDialog {

    private TextView ruleText1;
    private TextView ruleText2;
    private TextView ruleText3;
    private TextView ruleText4;
    private TextView ruleText5;
    private TextView ruleText6;
    private String ruleJson;

    public TaskRuleDialog(Context context, String json) {
        super(context);

        ruleJson = json;
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskRuleDialog.this.dismiss();
            }
        });

        ruleText1 = (TextView) findViewById(R.id.tv_rule1);
        ruleText2 = (TextView) findViewById(R.id.tv_rule2);
        ruleText3 = (TextView) findViewById(R.id.tv_rule3);
        ruleText4 = (TextView) findViewById(R.id.tv_rule4);
        ruleText5 = (TextView) findViewById(R.id.tv_rule5);
        ruleText6 = (TextView) findViewById(R.id.tv_rule6);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_new_user_task_rule;
    }

    private List<String> parseRules() {
        // Null or empty JSON yields null, which show handles like a list that is too short.
        if (TextUtils.isEmpty(ruleJson))
            return null;

        return JsonUtils.parseList(ruleJson, String.class);
    }

    @Override
    public void show() {
        super.show();
        List<String> rules = parseRules();
        // With fewer than five rules every text view keeps its layout text; entries after the
        // fifth are ignored.
        if (rules == null || rules.size() < 5)
            return;

        ruleText1.setText(rules.get(0));
        ruleText2.setText(rules.get(1));
        ruleText3.setText(rules.get(2));
        ruleText4.setText(rules.get(3));

        String text = rules.get(4);
        // Splits after 17 characters: a 25-character fifth rule puts characters 0 to 16 in the
        // fifth view and the last 8 in the sixth, while a rule of 17 or fewer stays whole and the
        // sixth view is hidden.
        if (text.length() > 17) {
            ruleText5.setText(text.substring(0, 17));
            ruleText6.setText(text.substring(17));
        } else {
            ruleText5.setText(text);
            ruleText6.setVisibility(View.GONE);
        }
    }
}
