/*
 * Reading-preference survey with two question pages chosen by an index, where the list adapter
 * shows one page and option ids are toggled into a selected-id set. Survey content comes first
 * from a cached JSON file under the config directory, or from the bundled asset when that file is
 * absent; the server copy then replaces the adapter's data if a page is already shown and is
 * written back to the cache file. Selections are kept per page in savedSelections, restored from
 * AppConfigStore, and submitted as a sorted comma-separated id string. The modified and submitted
 * flags decide whether leaving asks to save first.
 */
package com.zaldeto.reader.me.ui.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.SdCardFileUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.MainActivity;
import com.zaldeto.reader.common.tabconst.TabConstants;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config.AppConstants;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.me.adapter.SurveyListAdapter;
import com.zaldeto.reader.me.mapping.survey.SurveyListParam;
import com.zaldeto.reader.me.mapping.survey.SurveyListResult;
import com.zaldeto.reader.me.api.SurveyApi;
import com.zaldeto.reader.me.ui.commonview.SaveSurveyDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class SurveyActivity extends BaseToolbarFragmentActivity {

    public static final String EXTRA_FROM_ME = "bundle_key_from_me"; // 是否来自我的页面
    /**
     * One name is used for both the bundled asset and the cache file under AppConstants.configDir.
     */
    public static final String SURVEY_FILE = "survey.json";
    private static final String TAG = "SurveyActivity";
    /**
     * The "sex" extra is compared with these codes, and the same value is also used as the
     * dataJson page index in showPage and handleSurveyResult.
     */
    private static final int SEX_MALE = 1;  //1代表男
    private static final int SEX_FEMALE = 2;      //2代表女
    private SurveyListResult surveyData; // 所有类型的问题类表
    private int sex;
    private RecyclerView surveyList;
    private SurveyListAdapter adapter;
    private HashSet<Integer> selectedIds;
    private boolean fromMe;
    /**
     * Each page index maps to its own HashSet, and selectedIds points at the set of the page now
     * shown.
     */
    private SparseArray<HashSet<Integer>> savedSelections = null;    // 按页面索引保存的已选项
    private SurveyListResult remoteSurveyData;  // 从远端获取的问卷数据
    private View rootView;
    private boolean modified = false;  //是否点击了选项
    private boolean submitted = false; //是否提交了问卷


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.survey_toolbar_title));
        // The toolbar subtitle is styled as a 50x26 dp save button; initData attaches its click
        // handler.
        setSubTitle(getResources().getString(R.string.survey_save));
        getSubTitleView().setGravity(Gravity.CENTER);
        getSubTitleView().setWidth(DeviceUtils4.dipToPx(this, 50));
        getSubTitleView().setHeight(DeviceUtils4.dipToPx(this, 26));
        getSubTitleView().setBackgroundResource(R.drawable.btn_survey_save_bg);
        // Local data is loaded synchronously before the network fetch, so onResume can show a page
        // without waiting for the server.
        initPage();
        fetchSurveyData();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_survey;
    }

    private void initPage() {
        fromMe = true;
        // When the extra is absent, the value defaults to 0, which is page index 0.
        sex = getIntent().getIntExtra("sex", 0);
        initViews();
        loadSurveyData();

        //如果没来自我的页面，上传问卷调查阅览数据
        if (!fromMe) {
            StatReporter.reportEventPairFlagged(this, "View", "name", "survey1", true);
        }
    }

    @Override
    public void initViews() {
        surveyList = (RecyclerView) findViewById(R.id.survey_list);
        surveyList.setLayoutManager(new LinearLayoutManager(SurveyActivity.this));
        if (surveyList != null) {
            surveyList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Adds an 8 dp gap below every item, and nothing on the other sides.
                    outRect.set(0, 0, 0, DeviceUtils4.dipToPx(SurveyActivity.this, 8));
                }
            });
        }
        rootView = findViewById(R.id.survey_root);

    }

    @Override
    public void initData() {
        setSubTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving is allowed only after at least one toggle; submitSurvey(2) keeps the
                // screen open, because only 1 triggers an exit.
                if (modified) {
                    submitSurvey(2);
                } else if (!modified) {
                    ToastUtils.showToast(SurveyActivity.this, getString(R.string.survey_not_modify_hint));
                }
            }
        });
    }

    private void loadSurveyData() {
        // A fresh set and map are created on every load, so earlier page state is discarded.
        selectedIds = new HashSet<>();
        savedSelections = new SparseArray<>();
        try {
            String localSurveyData = "";
            // The cache file written after a successful fetch takes priority; the asset is used
            // only when no cache exists yet.
            if (!SdCardFileUtils.sdFileExists(this.getLocalSurveyPath())) {
                InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(SURVEY_FILE));
                BufferedReader bufReader = new BufferedReader(inputReader);
                String line = "";
                // readLine strips line terminators, so each line gets its "\n" added back.
                while ((line = bufReader.readLine()) != null) {
                    localSurveyData += line;
                    localSurveyData += "\n";
                }
                DebugLog.error(TAG, "load survey from asset");
            } else {
                byte[] data = SdCardFileUtils.readSdFileBytes(this.getLocalSurveyPath());
                // new String(byte[]) decodes with the platform default charset.
                localSurveyData = new String(data);
                DebugLog.error(TAG, "load survey from file");
            }
            surveyData = JsonUtils.parseObject(localSurveyData, SurveyListResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (fromMe) {
            if (surveyData != null) {
                //加载本地保存的调查结果
                int defaultSex = AppConfigStore.getInstance().getDefaultSex();
                // Picks the stored string by comparing the page's sex with the default sex that
                // submitSurvey sets to the opposite. After a submit on sex 1, the default becomes
                // 2: reopening sex 1 reads surveyInfo (that latest submit), while sex 2 reads
                // subSurveyInfo (the submit before it).
                String idListStr = sex == SEX_MALE ? (defaultSex == SEX_FEMALE ? AppConfigStore.getInstance().getSurveyInfo() : AppConfigStore.getInstance().getSubSurveyInfo())
                        : (defaultSex == SEX_MALE ? AppConfigStore.getInstance().getSurveyInfo() : AppConfigStore.getInstance().getSubSurveyInfo());
                if (!TextUtils.isEmpty(idListStr)) {
                    for (String str : idListStr.split(",")) {
                        // The tokens are parsed as ints, matching the comma-joined format that
                        // submitSurvey stores.
                        selectedIds.add(Integer.parseInt(str));
                    }
                    // The restored ids go to page 0 if they contain the first page's own id, and
                    // to page 1 otherwise; the stored set is the same object as selectedIds.
                    int boyId = surveyData.dataJson.get(0).id;
                    int index = selectedIds.contains(boyId) ? 0 : 1;
                    savedSelections.put(index, selectedIds);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page is rebuilt on every resume, using the sex value as the page index.
        showPage(sex);
    }

    private void fetchSurveyData() {
        HttpResponseListener<SurveyListResult> listener = new HttpResponseListener<SurveyListResult>(SurveyListResult.class,
                new HttpResponseListener.ResponseCallback() {
                    @Override
                    public void onSuccessResponse(Object result) {
                        handleSurveyResult((SurveyListResult) result);
                    }

                    public void handleSurveyResult(final SurveyListResult result) {
                        // The response can arrive after the activity is finishing or destroyed, so
                        // the UI work is skipped in that case.
                        if (ActivityUtils.isActivityInvalid(SurveyActivity.this)) {
                            return;
                        }
                        DebugLog.info(TAG, "result: " + result.toString());
                        if (result != null) {
                            remoteSurveyData = result;
                            // The adapter is replaced only when a page is already displayed;
                            // otherwise showPage uses remoteSurveyData later.
                            if(adapter!=null){
                                adapter = new SurveyListAdapter(SurveyActivity.this, remoteSurveyData == null ? null : remoteSurveyData.dataJson.get(sex), surveyData.dataJson.get(sex), sex);
                                surveyList.setAdapter(adapter);
                            }
                            DefaultThreadPool.execute(
                                    new Runnable(){
                                        @Override
                                        public void run() {
                                            // The server JSON is written to the cache file off the
                                            // main thread, so the next launch loads it instead of
                                            // the asset.
                                            SdCardFileUtils.writeSdFileBytes(getLocalSurveyPath(), JSON.toJSONString(result).getBytes());
                                        }
                                    }
                            );
                        }
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                        if (ActivityUtils.isActivityInvalid(SurveyActivity.this)) {
                            return;
                        }
                        DebugLog.error(TAG, "onFailedResponse: getSurveyData failed.");
                    }
                });
        SurveyApi.getSurveyList(listener, ZaldeToApplication.getInstance());
    }

    private String getLocalSurveyPath() {
        // Plain concatenation, so configDir must already end with a path separator.
        return AppConstants.configDir + SURVEY_FILE;
    }

    public void showPage(int currentIndex) {
        if (surveyData == null) {
            if (remoteSurveyData == null) {
                //surveyData和remoteSurveyData都获取不到时，只记录默认选项
                selectedIds.add(currentIndex + 1);
                return;
            } else {
                // Remote data stands in for local content from this point on, including later
                // calls.
                surveyData = remoteSurveyData;
            }

        }

        // 两个页面互相切换，保存各自的已选状态
        selectedIds = savedSelections.get(currentIndex);
        if (selectedIds == null) {
            selectedIds = new HashSet<>();
            selectedIds.add(surveyData.dataJson.get(currentIndex).id);
            savedSelections.put(currentIndex, selectedIds);
        }

        // The adapter gets the remote page, which may be null, along with the local page and the
        // index.
        adapter = new SurveyListAdapter(this, remoteSurveyData == null ? null : remoteSurveyData.dataJson.get(currentIndex), surveyData.dataJson.get(currentIndex), currentIndex);
        surveyList.setAdapter(adapter);
    }

    private void submitSurvey(final int isExit) {
        StringBuilder idList = new StringBuilder();
        // Ascending order makes the stored string stable: {12, 3, 7} becomes ",3,7,12" and then
        // "3,7,12".
        List<Integer> idListInt = getSortedSelectedIds();
        if (idListInt != null) {
            for (int id : idListInt) {
                idList.append("," + id);
            }
        }

        final SurveyListParam param = new SurveyListParam();

        //去掉idlist结果开头的逗号
        param.result = idList.toString().replaceFirst(",", "");
        final int oppositeSex = sex == SEX_MALE ? SEX_FEMALE : SEX_MALE;
        // Stored before the request is sent, whatever its outcome; loadSurveyData uses it to
        // choose between surveyInfo and subSurveyInfo.
        AppConfigStore.getInstance().setDefaultSex(oppositeSex);
        HttpResponseListener<HttpBaseResult> responseListener = new HttpResponseListener<HttpBaseResult>(HttpBaseResult.class,
                new HttpResponseListener.ResponseCallback() {
                    @Override
                    public void onSuccessResponse(Object result) {
                        handleSubmitResult((HttpBaseResult) result);
                    }

                    public void handleSubmitResult(HttpBaseResult result) {
                        // Set before the validity check, so a success marks the survey submitted
                        // even if the screen has gone.
                        submitted = true;
                        if (ActivityUtils.isActivityInvalid(SurveyActivity.this)) {
                            return;
                        }
                        DebugLog.error(TAG, "submitSurveyData result: " + result.status);
                        ToastUtils.showToast(SurveyActivity.this, getString(R.string.survey_save_success));

                        // 保存成功后，把之前的结果存为subSurveyInfo，再保存本次的结果
                        AppConfigStore.getInstance().setSubSurveyInfo(AppConfigStore.getInstance().getSurveyInfo());
                        AppConfigStore.getInstance().setSurveyInfo(param.result);
                        AppConfigStore.getInstance().setSurveyResult(param.result);
                        AppConfigStore.getInstance().setSurveySubmit(true);
                        AppConfigStore.getInstance().setSurveyChanged(true);
                        // With 1, the exit dialog's confirm leaves only after a successful save; a
                        // failure keeps the user on the page.
                        if (isExit == 1) {
                            exitSurvey();
                        }
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                        if (ActivityUtils.isActivityInvalid(SurveyActivity.this)) {
                            return;
                        }
                        DebugLog.error(TAG, "submitSurveyData result: " + result.getReason());
                        // 保存失败，标记为未提交
                        AppConfigStore.getInstance().setSurveySubmit(false);
                        ToastUtils.showToast(SurveyActivity.this, getString(R.string.survey_save_failed));
                    }
                });
        SurveyApi.submitSurvey(responseListener, param, ZaldeToApplication.getInstance());
    }

    private List<Integer> getSortedSelectedIds() {
        ArrayList<Integer> result = new ArrayList<Integer>();
        // The ids are copied into a list so sorting does not touch the live set, which is also
        // stored in savedSelections.
        for (Integer i : selectedIds) {
            result.add(i);
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Flips the id in the current page's set; because that set is shared with savedSelections, the
     * change lasts across page switches. Resetting submitted makes back-press ask to save again.
     */
    public void toggleSelection(int id) {
        modified = true;
        submitted = false;
        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
        } else {
            selectedIds.add(id);
        }
    }

    /**
     * Returns the live set, not a copy, so its contents follow later toggles and page switches.
     */
    public HashSet<Integer> getSelectedIds() {
        return this.selectedIds;
    }

    @Override
    public void onBackPressed() {
        // Exits directly when nothing changed or the changes were saved; only unsaved changes open
        // the save dialog.
        if (!modified) {
            exitSurvey();
        } else if (modified && !submitted) {
            showExitDialog();
        } else if (modified && submitted) {
            exitSurvey();
        }
    }

    private void showExitDialog() {
        SaveSurveyDialog dialog = new SaveSurveyDialog(this);
        dialog.setTitle(getString(R.string.survey_dialog_title));
        dialog.setMessage(getString(R.string.survey_dialog_text));
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel leaves without saving; confirm saves and leaves only after success.
                exitSurvey();
            }
        });

        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSurvey(1);
            }
        });
        dialog.show();
    }

    public void exitSurvey() {
        // Returns to the main activity's ME tab before finishing; when fromMe is false, back-press
        // and the dialog buttons do nothing.
        if (fromMe) {
            //来自我的页面时，退出后回到主页面
            MainActivity.start(SurveyActivity.this, TabConstants.TAB_ID_ME);
            finish();
        }
    }
}
