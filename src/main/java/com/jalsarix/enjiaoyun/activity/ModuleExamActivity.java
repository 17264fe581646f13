package com.jalsarix.enjiaoyun.activity;

import android.view.View;
import android.widget.TextView;

import com.jalsarix.enjiaoyun.R;
import com.jalsarix.enjiaoyun.adapter.ModuleExamAdapter;
import com.jalsarix.enjiaoyun.base.BaseActivity;
import com.jalsarix.enjiaoyun.entity.ModuleResultEntity;
import com.jalsarix.enjiaoyun.entity.QuestionEnitiy;
import com.jalsarix.enjiaoyun.interfaces.Cback;
import com.jalsarix.enjiaoyun.net.Api;
import com.jalsarix.enjiaoyun.view.VoteSubmitViewPager;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Practice screen: loads the questions for studyId and courseId and shows one pager page per
 * question.
 */
public class ModuleExamActivity extends BaseActivity {
    private TextView tv_title;
    private VoteSubmitViewPager viewPager;

    private List<View> viewItems = new ArrayList<>();
    private List<QuestionEnitiy.DataBean.QuestionListBean> dataItems = new ArrayList<>();


    private String studyId;
    private String courseId;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_module_exam);
        studyId = getIntent().getStringExtra("studyId");
        courseId = getIntent().getStringExtra("courseId");
        tv_title = findViewById(R.id.tv_title);
        viewPager = findViewById(R.id.vote_submit_viewpager);
        // Type "1" is the wrong-answer practice mode. Here it only changes the title.
        if ("1".equals(getIntent().getStringExtra("type"))) {
            tv_title.setText("错题练习");
        } else {
            tv_title.setText("练习题");
        }


        getExercisesList();
    }


    @Override
    public void clickButton(@NotNull View view) {
        switch (view.getId()) {
            case R.id.layout_left:
                finish();
                break;
        }
    }

    /**
     * Sends one answer for question id under the current studyId.
     */
    public void uploadExamination(String id, String answer) {

        Api.INSTANCE.getExercisesMistake(studyId, id, answer, new Cback<ModuleResultEntity>() {
            @Override
            public void onErr(@NotNull String code, @NotNull String msg) {

            }

            @Override
            public void onSuccess(ModuleResultEntity data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });
    }

    /**
     * 跳转到指定的视图
     */
    public void setCurrentView(int position) {
        viewPager.setCurrentItem(position);
    }


    private void getExercisesList() {
        showProgessDialog(true);
        Api.INSTANCE.getExercisesList(studyId, courseId, new Cback<QuestionEnitiy>() {
            @Override
            public void onErr(@NotNull String code, @NotNull String msg) {
                // On error only the progress dialog is closed, and the pager keeps no adapter.
                dialogCancel();
            }

            @Override
            public void onSuccess(QuestionEnitiy data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogCancel();
                        if (data.getData() != null) {
                            // Replaces the initial empty list. A null question list leaves the
                            // pager without an adapter.
                            dataItems = data.getData().getQuestionList();
                            if (dataItems != null) {
                                // one page view per question
                                for (int i = 0; i < dataItems.size(); i++) {
                                    // viewItems and dataItems must stay the same length, matched
                                    // by index. Inflating with a null parent means the root's
                                    // layout params are not taken from a parent.
                                    viewItems.add(getLayoutInflater().inflate(R.layout.lianxiti_viewpager_item, null));
                                }
                                ModuleExamAdapter adapter = new ModuleExamAdapter(ModuleExamActivity.this, viewItems, dataItems);
                                viewPager.setAdapter(adapter);
                                // False allows the parent to intercept touch events again.
                                viewPager.getParent().requestDisallowInterceptTouchEvent(false);
                                setCurrentView(0);
                            }
                        }
                    }
                });
            }
        });
    }

}
