/*
 * Runs a timed exam screen. It fetches a question list from the API and shows each question as a
 * page in a ViewPager. The user's choices go into a per-question answer map and a list of skipped
 * positions, and are submitted when the user hands in or the countdown reaches zero. For a formal
 * exam (type "1") it also pushes the camera to a live stream in a draggable window, reports stream
 * state through a socket Client, and uploads screenshots. The flow is initViews, then
 * getExamTestList, then startTimerAndExam, which starts the preview, the socket and a one-second
 * Timer whose ticks run handlerTime on the main thread.
 */
package com.jalsarix.enjiaoyun.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.jalsarix.enjiaoyun.R;
import com.jalsarix.enjiaoyun.base.BaseActivity;
import com.jalsarix.enjiaoyun.dialog.ComToastDialog;
import com.jalsarix.enjiaoyun.dialog.NotDoneDialog;
import com.jalsarix.enjiaoyun.dialog.SingleToastDialog;
import com.jalsarix.enjiaoyun.dialog.StudyFaceResultDialog;
import com.jalsarix.enjiaoyun.entity.BaseEntity;
import com.jalsarix.enjiaoyun.entity.ExamResultEntity;
import com.jalsarix.enjiaoyun.entity.QuestionEnitiy;
import com.jalsarix.enjiaoyun.interfaces.Cback;
import com.jalsarix.enjiaoyun.interfaces.ResponseListener;
import com.jalsarix.enjiaoyun.net.Api;
import com.jalsarix.enjiaoyun.utils.Client;
import com.jalsarix.enjiaoyun.utils.SPUtils;
import com.jalsarix.enjiaoyun.utils.StudyAuthUtils;
import com.jalsarix.enjiaoyun.utils.Utils;
import com.jalsarix.enjiaoyun.view.DragView;
import com.jalsarix.enjiaoyun.view.MixtureTextView;
import com.jalsarix.enjiaoyun.view.VoteSubmitViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import me.lake.librestreaming.core.listener.RESConnectionListener;
import me.lake.librestreaming.core.listener.RESScreenShotListener;
import me.lake.librestreaming.filter.hardvideofilter.BaseHardVideoFilter;
import me.lake.librestreaming.filter.hardvideofilter.HardVideoGroupFilter;
import me.lake.librestreaming.ws.StreamAVOption;
import me.lake.librestreaming.ws.StreamLiveCameraView;

import org.jetbrains.annotations.NotNull;

/**
 * Implements AuthCallBack so StudyAuthUtils can report the identity check started before a formal
 * submission. authSuccess is the only callback that goes on to upload; the others rebuild the live
 * session and leave the user on the exam.
 */
public class LiveExaminationActivity extends BaseActivity implements StudyAuthUtils.AuthCallBack {

    //考试倒计时
    private int minute = 0;
    /**
     * Countdown state. minute is loaded from the server's exam time and second starts at 0, so the
     * first tick borrows a minute. handlerTime decrements both once per tick, and onDestroy parks
     * them at -1.
     */
    private int second = 0;

    /**
     * "1" selects the formal exam with live stream and authentication; any other value is the mock
     * exam. It is sent to both API calls and passed on to the result screens.
     */
    public String type = "";

    private VoteSubmitViewPager viewPager;
    /**
     * One pre-inflated page per question, index-aligned with dataItems; the adapter adds and
     * removes these same View objects rather than creating new ones.
     */
    private List<View> viewItems = new ArrayList<>();
    /**
     * Replaced wholesale by the server list in getExamTestList; each bean's selectAnswer holds the
     * option letters the user has chosen for that question.
     */
    private List<QuestionEnitiy.DataBean.QuestionListBean> dataItems = new ArrayList<>();

    /**
     * Index of the page the buttons act on; in this class it changes only in the previous/next
     * handlers and in the NotDoneDialog callback.
     */
    private int currentPosition = 0;
    /**
     * Pager positions the user left with an empty selection. Entries are boxed Integers, so
     * removal must use the Object overload.
     */
    private ArrayList<Integer> notSelectAnswer = new ArrayList<>();
    /**
     * questionId to current answer letters, written on every option click. A multi-choice question
     * whose options are all deselected keeps an entry with an empty string, and that entry still
     * counts for the hand-in check.
     */
    private Map<String, String> questionAnswer = new HashMap<>();

    private TextView tv_live_count, tv_time, tv_next_xyt, tv_not_done;
    /**
     * Exam start time from the server, echoed back unchanged with the submission.
     */
    private String timeStamp;

    private StudyAuthUtils studyAuthUtils;
    /**
     * studyUuid arrives with the question list; until then silentPictures skips uploads. studyId
     * comes from the intent.
     */
    private String studyUuid, studyId;
    /**
     * playCurrentType and authMode are the arguments passed to chooseAuthMethod; authMode keeps
     * its default of 4 unless the exam rule maps it to another value in getExamTestList.
     */
    private int playCurrentType = 2;
    private int authMode = 4;

    /***********************直播相关************************/
    private StreamLiveCameraView mLiveCameraView;
    /**
     * Socket connection created in startTimerAndExam; its incoming messages go to handler, and
     * stream state is reported back on it with code 102.
     */
    private Client client;
    /**
     * Both are set only for the formal exam in initViews; the stream URL ends with the ID card
     * value, so each examinee pushes to a separate path.
     */
    private String idCard, rtmpUrl;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Receives messages from Client. What 0 starts pushing to rtmpUrl; the isStreaming check
        // keeps a repeated message from starting a second push while one is live.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    try {
                        if (mLiveCameraView != null && !mLiveCameraView.isStreaming()) {
                            mLiveCameraView.startStreaming(rtmpUrl);
                        }
                    } catch (Exception e) {
                        // Errors are swallowed so a failed start does not end the exam; a later
                        // what 0 message can retry.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Stream state listener registered in initLiveConfig; it relays the outcome of opening the
     * connection to the socket.
     */
    RESConnectionListener resConnectionListener = new RESConnectionListener() {
        @Override
        public void onOpenConnectionResult(int result) {
            // Result 0 counts as success and is sent as state 1; any other result is sent as state
            // -1. idCard is concatenated straight into the JSON text.
            if (result == 0) {
                client.sendMsg(102, "{\"idcard\": \"" + idCard + "\", \"state\": 1, \"tips\": \"视频启动成功，请稍候\"}");
            } else {
                client.sendMsg(102, "{\"idcard\": \"" + idCard + "\", \"state\": -1, \"tips\": \"视频启动失败，请重试\"}");
            }
        }

        @Override
        public void onWriteError(int error) {
            // On a write error the push is stopped; it restarts only when handler receives another
            // what 0 message.
            try {
                if (mLiveCameraView != null && mLiveCameraView.isStreaming()) {
                    mLiveCameraView.stopStreaming();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCloseConnectionResult(int result) {

        }
    };

    /**
     * Runs once per second on the main thread, posted by the TimerTask in startTime. It updates
     * the label, triggers screenshots and submits at zero.
     */
    @SuppressLint("HandlerLeak")
    Handler handlerTime = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Checked before decrementing. second reads 30 once per minute, and minute % 5 == 0
            // limits that to every fifth minute; for example at 10:30 and again at 05:30 a
            // screenshot is taken, and also at 00:30.
            if (second == 30 && minute % 5 == 0) startPhoto();
            // Turns red once fewer than two whole minutes remain, e.g. at 01:59. Nothing here
            // resets the colour.
            if (minute < 2) tv_time.setTextColor(Color.RED);
            // While minutes remain, seconds borrow from minutes; once minute is 0 only seconds
            // count down, in the else branch.
            if (minute != 0) {
                // Borrow step: 05:00 becomes 04:59 (minute 4, second 59). Only the minute needs
                // zero padding here because the second is always 59.
                if (second == 0) {
                    second = 59;
                    minute--;

                    if (minute >= 10) {
                        tv_time.setText("倒计时 " + minute + ":" + second);
                    } else {
                        tv_time.setText("倒计时 0" + minute + ":" + second);
                    }
                } else {
                    // Normal step: minute 12, second 8 becomes second 7 and shows "12:07"; both
                    // parts are padded to two digits when below 10.
                    second--;
                    if (second >= 10) {
                        if (minute >= 10) {
                            tv_time.setText("倒计时 " + minute + ":" + second);
                        } else {
                            tv_time.setText("倒计时 0" + minute + ":" + second);

                        }
                    } else {
                        if (minute >= 10) {
                            tv_time.setText("倒计时 " + minute + ":" + "0" + second);

                        } else {
                            tv_time.setText("倒计时 0" + minute + ":" + "0" + second);

                        }
                    }
                }
            } else {
                // Reaching 00:00 submits the exam and stops the timer.
                if (second == 0) {
                    // isFirst counts arrivals at 00:00, so the submission below runs only on the
                    // first arrival even if another tick is still delivered.
                    isFirst++;
                    if (isFirst == 1) {
                        // A formal exam with a non-zero rule mode tears the live view down first,
                        // then asks for authentication; the upload happens later in authSuccess.
                        if (type.equals("1") && mode != 0) {
                            clearLive();
                            studyAuthUtils.chooseAuthMethod(authMode, playCurrentType, "0", "考试结束需要认证", null);
                        } else {
                            uploadExamination();
                        }
                    }

                    tv_time.setText("倒计时 00:00");
                    // Timer.cancel discards the scheduled task, so the task is only dropped here,
                    // not cancelled separately; nulling both lets startTime build fresh ones.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (timerTask != null) {
                        timerTask = null;
                    }

                } else {
                    // Last minute: minute is 0, so the fixed "0" prefix yields "00"; for example
                    // second 10 becomes 9 and shows "00:09".
                    second--;
                    if (second >= 10) {
                        tv_time.setText("倒计时 0" + minute + ":" + second);
                    } else {
                        tv_time.setText("倒计时 0" + minute + ":" + "0" + second);
                    }
                }
            }
        }
    };
    /**
     * Count of times the countdown reached 00:00; only the value 1 triggers submission.
     */
    private int isFirst;

    /**
     * The Timer thread never touches views; its task only posts a message to handlerTime.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Starts and stops the countdown through messages: what 0 calls stopTime and what 1 calls
     * startTime. startTimerAndExam sends what 1.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerStopTime = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    stopTime();
                    break;
                case 1:
                    startTime();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_live_exam);
        studyId = getIntent().getStringExtra("studyId");
        type = getIntent().getStringExtra("type");
        tv_live_count = findViewById(R.id.tv_live_count);
        tv_not_done = findViewById(R.id.tv_not_done);
        tv_time = findViewById(R.id.tv_time);
        TextView activity_title = findViewById(R.id.activity_title);
        viewPager = findViewById(R.id.vote_submit_viewpager);
        tv_next_xyt = findViewById(R.id.tv_next_xyt);

        // Only the formal exam assigns mDragView, idCard and rtmpUrl; for a mock exam they stay
        // null.
        if (type.equals("1")) {
            mDragView = findViewById(R.id.dragview);
            activity_title.setText("正式考试");
            idCard = (String) SPUtils.Companion.get(context, "idCard", "");
            rtmpUrl = "rtmp://live.stream.example:1935/live/" + idCard;
        } else {
            activity_title.setText("模拟考试");
        }
        // Registers this activity as the auth callback under a tag derived from the helper's hash
        // code.
        studyAuthUtils = new StudyAuthUtils(this, studyId, 2);
        studyAuthUtils.setAuthCallBack(this, studyAuthUtils.hashCode() + "");
        getExamTestList();
    }

    /**
     * mDragView hosts the floating camera window. my_self_view is the frame inside it that stacks
     * the camera view and an inflated text overlay.
     */
    DragView mDragView;
    FrameLayout my_self_view;

    /**
     * 启动直播
     */
    public void initLiveConfig() {
        // Builds a new camera view each time it runs, places it in the drag container, binds it to
        // rtmpUrl and attaches the connection listener. It is called at exam start and again by
        // restartLive after clearLive has destroyed the previous view. Exceptions are swallowed,
        // so a partial setup leaves the exam running without a preview.
        try {
            my_self_view = new FrameLayout(this);
            // Inflated without a parent, then added above the camera view, so it draws on top of
            // the preview.
            View mTextView = LayoutInflater.from(this).inflate(R.layout.textview_layout, null);
            mLiveCameraView = new StreamLiveCameraView(this);
            my_self_view.addView(mLiveCameraView);
            my_self_view.addView(mTextView);
            mDragView.addDragView(my_self_view, 0, 300, 350, 730, true, false);
            StreamAVOption streamAVOption = new StreamAVOption();
            streamAVOption.streamUrl = rtmpUrl;
            // init must see the stream URL already set in the option; the listener and filter
            // group are attached afterwards.
            mLiveCameraView.init(this, streamAVOption);
            mLiveCameraView.addStreamStateListener(resConnectionListener);
            // The filter group is created with an empty list, so no filters are added to the
            // camera output.
            LinkedList<BaseHardVideoFilter> mFilters = new LinkedList<>();
            mLiveCameraView.setHardVideoFilter(new HardVideoGroupFilter(mFilters));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 直播截图
     */
    public void startPhoto() {
        // Asks the camera view for a screenshot asynchronously; the callback turns a non-null
        // bitmap into Base64 and uploads it. Without a camera view nothing happens.
        try {
            if (mLiveCameraView != null) {
                mLiveCameraView.takeScreenShot(new RESScreenShotListener() {
                    @Override
                    public void onScreenShotResult(Bitmap bitmap) {
                        if (bitmap != null) {
                            String base64Result = Utils.bitmapToBase64(bitmap);
                            silentPictures(base64Result);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads one screenshot for the current exam session; success and error results are both
     * ignored.
     */
    private void silentPictures(String base64Result) {
        if (studyUuid == null) return;
        Api.INSTANCE.silentPictures(studyUuid, base64Result, new Cback<BaseEntity>() {

            @Override
            public void onSuccess(BaseEntity data) {
            }

            @Override
            public void onErr(@NotNull String code, @NotNull String errDesc) {
            }
        });
    }

    @Override
    public void clickButton(@NotNull View v) {
        switch (v.getId()) {
            case R.id.activity_prepare_test_upLayout:
                // The page being left is recorded before the move, even when there is no previous
                // page and the method returns.
                updateSelectedData();
                if (currentPosition - 1 < 0) {
                    showMessage("没有上一题");
                    return;
                }
                currentPosition -= 1;
                viewPager.setCurrentItem(currentPosition);
                tv_live_count.setText((currentPosition + 1) + "/" + dataItems.size());

                // Mock exam only: arriving back at an answered page reveals the correct answer and
                // disables all six option rows, so a revisited answer can no longer change.
                if (!type.equals("1")) {
                    if (dataItems == null || dataItems.size() < 1)
                        return;
                    String selectAnswer = dataItems.get(currentPosition).getSelectAnswer();

                    View view = viewItems.get(currentPosition);
                    TextView explainDetailTv = view.findViewById(R.id.activity_prepare_test_explaindetail);
                    if (explainDetailTv.getVisibility() != View.VISIBLE && selectAnswer != null && selectAnswer.length() > 0) {
                        explainDetailTv.setVisibility(View.VISIBLE);
                        explainDetailTv.setText("正确答案：" + dataItems.get(currentPosition).getAnswers());
                        view.findViewById(R.id.activity_prepare_test_layout_a).setEnabled(false);
                        view.findViewById(R.id.activity_prepare_test_layout_b).setEnabled(false);
                        view.findViewById(R.id.activity_prepare_test_layout_c).setEnabled(false);
                        view.findViewById(R.id.activity_prepare_test_layout_d).setEnabled(false);
                        view.findViewById(R.id.activity_prepare_test_layout_e).setEnabled(false);
                        view.findViewById(R.id.activity_prepare_test_layout_f).setEnabled(false);
                    }
                }
                break;
            case R.id.activity_prepare_test_nextLayout:
                // With no questions loaded the next button does nothing.
                if (dataItems == null || dataItems.size() < 1)
                    return;

                String selectAnswer = dataItems.get(currentPosition).getSelectAnswer();
                // Exactly one letter on a multi-choice question blocks moving on; an empty
                // selection passes and is recorded as not done by updateSelectedData.
                if ("3".equals(dataItems.get(currentPosition).getQuestionType()) && selectAnswer.length() == 1) {
                    showMessage("多选题至少选择2个答案");
                    return;
                }
                // Mock exam: the first press on an answered page only reveals the correct answer
                // and locks the options, then returns. A second press finds the explanation
                // visible and goes on to advance.
                if (!type.equals("1")) {
                    //加载正确答案
                    View view = viewItems.get(currentPosition);
                    TextView explainDetailTv = view.findViewById(R.id.activity_prepare_test_explaindetail);
                    if (explainDetailTv.getVisibility() != View.VISIBLE && selectAnswer != null && selectAnswer.length() > 0) {
                        explainDetailTv.setVisibility(View.VISIBLE);
                        explainDetailTv.setText("正确答案：" + dataItems.get(currentPosition).getAnswers());
                        view.findViewById(R.id.activity_prepare_test_layout_a).setEnabled(false);
                        view.findViewById(R.id.activity_prepare_test_layout_b).setEnabled(false);
                        view.findViewById(R.id.activity_prepare_test_layout_c).setEnabled(false);
                        view.findViewById(R.id.activity_prepare_test_layout_d).setEnabled(false);
                        view.findViewById(R.id.activity_prepare_test_layout_e).setEnabled(false);
                        view.findViewById(R.id.activity_prepare_test_layout_f).setEnabled(false);
                        return;
                    }
                }
                // The current page is recorded before the bounds check, so pressing next on the
                // last page still updates the not-done count.
                updateSelectedData();
                if (currentPosition + 1 >= dataItems.size()) {
                    showMessage("没有下一题");
                    return;
                }
                currentPosition += 1;
                viewPager.setCurrentItem(currentPosition);
                tv_live_count.setText((currentPosition + 1) + "/" + dataItems.size());
                break;
            case R.id.tv_exam_tender:
                // Hand-in needs at least one entry in questionAnswer; an entry left empty by
                // deselecting every multi-choice option still counts.
                if (questionAnswer.size() < 1) {
                    showMessage("您还未答题");
                    return;
                }

                ComToastDialog comToastDialog = ComToastDialog.Companion.newInstance("确定要交卷吗?");
                comToastDialog.setRsp(new ResponseListener<Boolean>() {
                    @Override
                    public void response(Boolean success) {
                        if (success) {
                            // Same route as the timeout: authentication first for a formal exam
                            // with a non-zero mode, otherwise upload straight away.
                            if (type.equals("1") && mode != 0) {
                                clearLive();
                                studyAuthUtils.chooseAuthMethod(authMode, playCurrentType, "0", "考试中用户主动交卷需要认证", null);
                            } else {
                                uploadExamination();
                            }
                        }
                    }
                });
                comToastDialog.show(getSupportFragmentManager(), "");

                break;
            case R.id.tv_not_done:
                // Lists the skipped positions; picking one jumps the pager and currentPosition
                // there. The next button is greyed only if the chosen page is the last.
                NotDoneDialog notDoneDialog = NotDoneDialog.Companion.newInstance(notSelectAnswer);
                notDoneDialog.setResp(new ResponseListener<Integer>() {
                    @Override
                    public void response(Integer position) {
                        viewPager.setCurrentItem(position);
                        currentPosition = position;
                        tv_live_count.setText((position + 1) + "/" + dataItems.size());
                        if (currentPosition + 1 >= dataItems.size()) {
                            tv_next_xyt.setTextColor(getResources().getColor(R.color.ff999));
                            tv_next_xyt.setBackgroundDrawable(getResources().getDrawable(R.drawable.stroke_gray_999));
                        } else {
                            tv_next_xyt.setTextColor(getResources().getColor(R.color.home));
                            tv_next_xyt.setBackgroundDrawable(getResources().getDrawable(R.drawable.stroke_green_bj));
                        }
                    }
                });

                // The dialog is built on every click but shown only when there is at least one
                // skipped position.
                if (notSelectAnswer.size() > 0) {
                    notDoneDialog.show(getSupportFragmentManager(), "");
                }
                break;
        }
    }

    /**
     * 更新答案数据
     */
    private void updateSelectedData() {
        // Syncs the skipped list for currentPosition, restyles the next button and refreshes the
        // not-done counter. Callers run it before changing currentPosition, so it always describes
        // the page being left.
        if (dataItems == null || dataItems.size() < 1)
            return;

        String selectAnswer = dataItems.get(currentPosition).getSelectAnswer();
        Log.v("++++++selectAnswer1", selectAnswer);
        // A non-empty selection removes the position from the skipped list; an empty one adds it
        // once, because contains guards against duplicates.
        if (selectAnswer.length() > 0) {
            if (notSelectAnswer.contains(currentPosition)) {
                // The cast selects remove(Object); remove(int) would delete by list index instead
                // of by value.
                notSelectAnswer.remove((Integer) currentPosition);
            }
        } else {
            if (!notSelectAnswer.contains(currentPosition)) {
                notSelectAnswer.add(currentPosition);
            }
        }

        // Greys the next button when the page being left is the last one.
        if (currentPosition + 1 >= dataItems.size()) {
            tv_next_xyt.setTextColor(getResources().getColor(R.color.gray6));
            tv_next_xyt.setBackgroundDrawable(getResources().getDrawable(R.drawable.stroke_gray_delete));
        } else {
            tv_next_xyt.setTextColor(getResources().getColor(R.color.home));
            tv_next_xyt.setBackgroundDrawable(getResources().getDrawable(R.drawable.stroke_green_bj));
        }

        // The counter appears once the user is within the last six questions: with 20 questions,
        // position 14 gives 20 - 14 = 6 < 7 and shows it, while position 13 gives 7 and does not.
        // This method never hides it again.
        if (dataItems.size() - currentPosition < 7 && notSelectAnswer.size() > 0) {
            tv_not_done.setVisibility(View.VISIBLE);
        }
        tv_not_done.setText("未做题（" + notSelectAnswer.size() + "）");
    }


    /**
     * Builds two parallel comma-separated lists, question ids and answers, and submits them with
     * the start time. The result decides which result screen opens, and the exam screen then
     * closes.
     */
    public void uploadExamination() {
        StringBuilder questionIds = new StringBuilder();
        StringBuilder answers = new StringBuilder();
        // HashMap order is arbitrary, but ids and answers are appended in the same pass, so the
        // nth id still pairs with the nth answer. Each answer is normalised through
        // Utils.stringSort, since multi-choice letters are stored in click order.
        for (Map.Entry<String, String> entry : questionAnswer.entrySet()) {
            questionIds.append(entry.getKey()).append(",");
            answers.append(Utils.stringSort(entry.getValue(), true)).append(",");
        }

        // Positions the user left with nothing selected are sent with an empty answer, unless the
        // question is already in questionAnswer (answered later, or cleared). Questions never
        // visited are in neither collection and are not sent.
        for (Integer i : notSelectAnswer) {
            if (questionAnswer.containsKey(dataItems.get(i).getQuestionId())) continue;
            questionIds.append(dataItems.get(i).getQuestionId()).append(",");
            answers.append(",");
        }

        // Drops the trailing comma. Example: map {q1 -> "AB"} plus one empty position with id q3
        // gives ids "q1,q3," -> "q1,q3" and answers "AB,," -> "AB,". Keep the trailing empty field
        // when splitting, or q3 is lost. A lone "," (one empty answer) becomes "".
        if (questionIds.length() > 0) {
            questionIds = new StringBuilder(questionIds.substring(0, questionIds.length() - 1));
        }
        if (answers.length() > 0) {
            answers = new StringBuilder(answers.substring(0, answers.length() - 1));
        }

        // On error only a message is shown and the screen stays open; when the countdown triggered
        // the upload, the timer is already stopped.
        Api.INSTANCE.getExamResult(studyId, type, timeStamp + "", questionIds.toString(), answers.toString(), new Cback<ExamResultEntity>() {
            @Override
            public void onSuccess(ExamResultEntity data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A passing result opens the pass screen with extra fields (study id, sign
                        // flag, description); a fail opens the plain result screen. Both get type,
                        // score, time and name.
                        if (data.getData().isPass()) {
                            startActivity(new Intent(context, KaoSiResultPassActivity.class)
                                    .putExtra("type", type)
                                    .putExtra("score", data.getData().getScore())
                                    .putExtra("time", data.getData().getWhen())
                                    .putExtra("studyId", data.getData().getStudyId())
                                    .putExtra("sign", data.getData().getIsSign())
                                    .putExtra("description", data.getData().getDescription())
                                    .putExtra("name", data.getData().getStudyName()));
                        } else {
                            startActivity(new Intent(context, KaoSiResultActivity.class)
                                    .putExtra("type", type)
                                    .putExtra("score", data.getData().getScore())
                                    .putExtra("time", data.getData().getWhen())
                                    .putExtra("name", data.getData().getStudyName()));
                        }
                        finish();
                    }
                });
            }

            @Override
            public void onErr(@NotNull String code, @NotNull String errDesc) {
                showErrMsg(code, errDesc);
            }
        });
    }

    /**
     * Exam rule mode from the server; 0 means submission skips the live teardown and the
     * authentication step.
     */
    public int mode = 0;//1：人脸认证，2：视频考勤

    /**
     * 获取试题列表
     */
    private void getExamTestList() {
        // Loads the questions and exam rule, then builds the pages and adapter, maps the rule to
        // authMode, and starts the timer and live session. On failure it shows the error and
        // closes the screen when the dialog is acknowledged.
        showProgessDialog(false);

        Api.INSTANCE.getExamTest(studyId, type, new Cback<QuestionEnitiy>() {
            @Override
            public void onSuccess(QuestionEnitiy data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timeStamp = data.getData().getStartTime();
                        studyUuid = data.getData().getStudyUuid();
                        // The server time is taken as whole minutes; second stays 0, so an exam
                        // time of 60 starts the label at 59:59 after the first tick.
                        minute = data.getData().getExamTime();
                        dataItems = data.getData().getQuestionList();
                        // One page view is inflated per question before the adapter is set, so
                        // getCount matches the question count from the start.
                        for (int i = 0; i < dataItems.size(); i++) {
                            View view = getLayoutInflater().inflate(R.layout.exam_viewpager_item, null);
                            viewItems.add(view);
                        }

                        tv_live_count.setText("1/" + dataItems.size());
                        LiveExaminationAdapter viewpagerAdapter = new LiveExaminationAdapter();
                        viewPager.setAdapter(viewpagerAdapter);
                        // Passing false lets the pager's parent keep intercepting touch events.
                        viewPager.getParent().requestDisallowInterceptTouchEvent(false);

                        mode = data.getData().getExamsRule().getMode();
                        // Only a formal exam with a non-zero mode changes authMode. Mode 1 with
                        // provider 1 gives 4 and provider 2 gives 1; any other provider keeps the
                        // current value. Mode 2 gives 2.
                        if (type.equals("1") && mode != 0) {
                            int serviceProvider = data.getData().getExamsRule().getServiceProvider();
                            if (mode == 1) {//人脸
                                if (serviceProvider == 1) {
                                    authMode = 4;
                                } else if (serviceProvider == 2) {
                                    authMode = 1;
                                }
                            } else if (mode == 2) {//视频
                                authMode = 2;
                            }
                        }
                        // Runs for mock exams too, so the timer, socket and camera setup start in
                        // both modes.
                        startTimerAndExam();

                        dialogCancel();
                    }
                });
            }

            @Override
            public void onErr(@NotNull String code, @NotNull String errDesc) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The inner runOnUiThread is nested inside one that already runs on the UI
                        // thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialogCancel();
                                SingleToastDialog singleToastDialog = SingleToastDialog.Companion.newInstance(errDesc, "我知道了");
                                // commitAllowingStateLoss lets the dialog be added even after the
                                // activity state has been saved.
                                getSupportFragmentManager().beginTransaction().add(singleToastDialog, "tag").commitAllowingStateLoss();
                                singleToastDialog.setRsp(new ResponseListener<Boolean>() {
                                    @Override
                                    public void response(Boolean success) {
                                        finish();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The pager adapter serves the pre-inflated views from viewItems. Each instantiation binds the
     * question text, picture, visible options and click listeners onto the same View again; views
     * removed by destroyItem are kept for reuse.
     */
    class LiveExaminationAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in viewItems with its checked states, so a page
            // that comes back keeps its marks.
            container.removeView(viewItems.get(position));
        }

        @Override
        public int getCount() {
            return viewItems == null ? 0 : viewItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object returned by instantiateItem is the view itself, so identity is the
            // match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh holder per instantiation; the click listeners below capture it and the
            // question bean for this position.
            final ViewHolder holder = new ViewHolder();

            final View item = viewItems.get(position);

            holder.questionType = item.findViewById(R.id.activity_prepare_test_no);
            holder.question = item.findViewById(R.id.activity_prepare_test_question);
            holder.explainDetailTv = item.findViewById(R.id.activity_prepare_test_explaindetail);
            holder.layoutA = item.findViewById(R.id.activity_prepare_test_layout_a);
            holder.layoutB = item.findViewById(R.id.activity_prepare_test_layout_b);
            holder.layoutC = item.findViewById(R.id.activity_prepare_test_layout_c);
            holder.layoutD = item.findViewById(R.id.activity_prepare_test_layout_d);
            holder.layoutE = item.findViewById(R.id.activity_prepare_test_layout_e);
            holder.layoutF = item.findViewById(R.id.activity_prepare_test_layout_f);
            holder.ivA = item.findViewById(R.id.vote_submit_select_image_a);
            holder.ivB = item.findViewById(R.id.vote_submit_select_image_b);
            holder.ivC = item.findViewById(R.id.vote_submit_select_image_c);
            holder.ivD = item.findViewById(R.id.vote_submit_select_image_d);
            holder.ivE = item.findViewById(R.id.vote_submit_select_image_e);
            holder.ivF = item.findViewById(R.id.vote_submit_select_image_f);

            holder.tvA = item.findViewById(R.id.vote_submit_select_text_a);
            holder.tvB = item.findViewById(R.id.vote_submit_select_text_b);
            holder.tvC = item.findViewById(R.id.vote_submit_select_text_c);
            holder.tvD = item.findViewById(R.id.vote_submit_select_text_d);
            holder.tvE = item.findViewById(R.id.vote_submit_select_text_e);
            holder.tvF = item.findViewById(R.id.vote_submit_select_text_f);
            holder.vote_submit_pic = item.findViewById(R.id.vote_submit_pic);

            // Every instantiation hides the explanation again, including pages where the mock exam
            // had revealed it.
            holder.explainDetailTv.setVisibility(View.GONE);

            QuestionEnitiy.DataBean.QuestionListBean question = dataItems.get(position);

            List<QuestionEnitiy.DataBean.QuestionListBean.OptionListBean> dataList = question.getOptionList();
            holder.question.setText(question.getSubject());
            String pic = question.getPictureUrl();

            // The picture view is shown only for a non-empty URL; load failures fall back to the
            // error drawable.
            if (pic != null && question.getPictureUrl().length() > 0) {
                holder.vote_submit_pic.setVisibility(View.VISIBLE);
                Glide.with(context).load(question.getPictureUrl()).error(R.mipmap.mine_touxiang_pic).into(holder.vote_submit_pic);
            }

            //显示操作的选项
            if (dataList.size() > 0) {
                // Each option reveals every row whose letter appears in its operationNo, so an
                // operationNo containing several letters reveals and fills several rows.
                for (QuestionEnitiy.DataBean.QuestionListBean.OptionListBean optionBean : dataList) {
                    if (optionBean.getOperationNo().contains("A")) {
                        holder.layoutA.setVisibility(View.VISIBLE);
                        holder.tvA.setText(optionBean.getOption());
                    }
                    if (optionBean.getOperationNo().contains("B")) {
                        holder.layoutB.setVisibility(View.VISIBLE);
                        holder.tvB.setText(optionBean.getOption());
                    }
                    if (optionBean.getOperationNo().contains("C")) {
                        holder.layoutC.setVisibility(View.VISIBLE);
                        holder.tvC.setText(optionBean.getOption());
                    }
                    if (optionBean.getOperationNo().contains("D")) {
                        holder.layoutD.setVisibility(View.VISIBLE);
                        holder.tvD.setText(optionBean.getOption());
                    }
                    if (optionBean.getOperationNo().contains("E")) {
                        holder.layoutE.setVisibility(View.VISIBLE);
                        holder.tvE.setText(optionBean.getOption());
                    }
                    if (optionBean.getOperationNo().contains("F")) {
                        holder.layoutF.setVisibility(View.VISIBLE);
                        holder.tvF.setText(optionBean.getOption());
                    }
                }
            }
            String questionType = question.getQuestionType();
            // "1" (single choice) and "2" (true/false) share radio behaviour; "3" toggles letters.
            // Any other type gets no click listeners.
            switch (questionType) {
                case "1":
                case "2":
                    if ("1".equals(questionType)) {
                        holder.questionType.setText("单选题");
                    } else {
                        holder.questionType.setText("判断题");
                    }
                    holder.layoutA.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Radio pattern used for all six rows: clicking an unchecked option
                            // makes it the whole answer, stores it in questionAnswer, checks only
                            // that row and highlights its text. Clicking the checked option does
                            // nothing, so a single-choice answer cannot be cleared.
                            if (!holder.ivA.isChecked()) {
                                question.setSelectAnswer("A");
                                questionAnswer.put(question.getQuestionId(), question.getSelectAnswer());

                                holder.ivA.setChecked(true);
                                holder.ivB.setChecked(false);
                                holder.ivC.setChecked(false);
                                holder.ivD.setChecked(false);
                                holder.ivE.setChecked(false);
                                holder.ivF.setChecked(false);
                                holder.tvA.setTextColor(Color.parseColor("#3296FA"));
                                holder.tvB.setTextColor(Color.parseColor("#FF333333"));
                                holder.tvC.setTextColor(Color.parseColor("#FF333333"));
                                holder.tvD.setTextColor(Color.parseColor("#FF333333"));
                                holder.tvE.setTextColor(Color.parseColor("#FF333333"));
                                holder.tvF.setTextColor(Color.parseColor("#FF333333"));
                            }
                        }
                    });
                    holder.layoutB.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!holder.ivB.isChecked()) {
                                question.setSelectAnswer("B");
                                questionAnswer.put(question.getQuestionId(), question.getSelectAnswer());

                                holder.ivA.setChecked(false);
                                holder.ivB.setChecked(true);
                                holder.ivC.setChecked(false);
                                holder.ivD.setChecked(false);
                                holder.ivE.setChecked(false);
                                holder.ivF.setChecked(false);
                                holder.tvA.setTextColor(Color.parseColor("#FF333333"));
                                holder.tvB.setTextColor(Color.parseColor("#3296FA"));
                                holder.tvC.setTextColor(Color.parseColor("#FF333333"));
                                holder.tvD.setTextColor(Color.parseColor("#FF333333"));
                                holder.tvE.setTextColor(Color.parseColor("#FF333333"));
                                holder.tvF.setTextColor(Color.parseColor("#FF333333"));
                            }
                        }
                    });

                    holder.layoutC.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!holder.ivC.isChecked()) {
                                question.setSelectAnswer("C");
                                questionAnswer.put(question.getQuestionId(), question.getSelectAnswer());

                                holder.ivA.setChecked(false);
                                holder.ivB.setChecked(false);
                                holder.ivC.setChecked(true);
                                holder.ivD.setChecked(false);
                                holder.ivE.setChecked(false);
                                holder.ivF.setChecked(false);
                                holder.tvA.setTextColor(Color.parseColor("#FF333333"));
                                holder.tvB.setTextColor(Color.parseColor("#FF333333"));
                                holder.tvC.setTextColor(Color.parseColor("#3296FA"));
                                holder.tvD.setTextColor(Color.parseColor("#FF333333"));
                                holder.tvE.setTextColor(Color.parseColor("#FF333333"));
                                holder.tvF.setTextColor(Color.parseColor("#FF333333"));
                            }
                        }
                    });

                    holder.layoutD.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!holder.ivD.isChecked()) {
                                question.setSelectAnswer("D");
                                questionAnswer.put(question.getQuestionId(), question.getSelectAnswer());

                                holder.ivA.setChecked(false);
                                holder.ivB.setChecked(false);
                                holder.ivC.setChecked(false);
                                holder.ivD.setChecked(true);
                                holder.ivE.setChecked(false);
                                holder.ivF.setChecked(false);
                                holder.tvA.setTextColor(Color.parseColor("#FF333333"));
                                holder.tvB.setTextColor(Color.parseColor("#FF333333"));
                                holder.tvC.setTextColor(Color.parseColor("#FF333333"));
                                holder.tvD.setTextColor(Color.parseColor("#3296FA"));
                                holder.tvE.setTextColor(Color.parseColor("#FF333333"));
                                holder.tvF.setTextColor(Color.parseColor("#FF333333"));
                            }
                        }
                    });

                    holder.layoutE.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!holder.ivE.isChecked()) {
                                question.setSelectAnswer("E");
                                questionAnswer.put(question.getQuestionId(), question.getSelectAnswer());

                                holder.ivA.setChecked(false);
                                holder.ivB.setChecked(false);
                                holder.ivC.setChecked(false);
                                holder.ivD.setChecked(false);
                                holder.ivE.setChecked(true);
                                holder.ivF.setChecked(false);
                                holder.tvA.setTextColor(Color.parseColor("#FF333333"));
                                holder.tvB.setTextColor(Color.parseColor("#FF333333"));
                                holder.tvC.setTextColor(Color.parseColor("#FF333333"));
                                holder.tvD.setTextColor(Color.parseColor("#FF333333"));
                                holder.tvE.setTextColor(Color.parseColor("#3296FA"));
                                holder.tvF.setTextColor(Color.parseColor("#FF333333"));
                            }
                        }
                    });

                    holder.layoutF.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!holder.ivF.isChecked()) {
                                question.setSelectAnswer("F");
                                questionAnswer.put(question.getQuestionId(), question.getSelectAnswer());

                                holder.ivA.setChecked(false);
                                holder.ivB.setChecked(false);
                                holder.ivC.setChecked(false);
                                holder.ivD.setChecked(false);
                                holder.ivE.setChecked(false);
                                holder.ivF.setChecked(true);

                                holder.tvA.setTextColor(Color.parseColor("#FF333333"));
                                holder.tvB.setTextColor(Color.parseColor("#FF333333"));
                                holder.tvC.setTextColor(Color.parseColor("#FF333333"));
                                holder.tvD.setTextColor(Color.parseColor("#FF333333"));
                                holder.tvE.setTextColor(Color.parseColor("#FF333333"));
                                holder.tvF.setTextColor(Color.parseColor("#3296FA"));
                            }
                        }
                    });
                    break;
                case "3":
                    // Multi-choice pages switch all six indicators to the multi-select drawable
                    // before the toggle listeners are set.
                    holder.ivA.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_dx_anser));
                    holder.ivB.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_dx_anser));
                    holder.ivD.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_dx_anser));
                    holder.ivC.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_dx_anser));
                    holder.ivE.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_dx_anser));
                    holder.ivF.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_dx_anser));

                    holder.questionType.setText("多选题");
                    holder.layoutA.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggle pattern used for all six rows: a checked letter is removed
                            // with replace, an unchecked one is appended. For example, "A" then C
                            // gives "AC", and A again gives "C". The map is updated on every
                            // click, and deselecting everything leaves "".
                            if (holder.ivA.isChecked()) {
                                holder.ivA.setChecked(false);
                                question.setSelectAnswer(question.getSelectAnswer().replace("A", ""));
                                questionAnswer.put(question.getQuestionId(), question.getSelectAnswer());

                                holder.tvA.setTextColor(Color.parseColor("#FF333333"));
                            } else {
                                holder.ivA.setChecked(true);
                                question.setSelectAnswer(question.getSelectAnswer() + "A");
                                questionAnswer.put(question.getQuestionId(), question.getSelectAnswer());
                                holder.tvA.setTextColor(Color.parseColor("#3296FA"));
                            }

                        }
                    });


                    holder.layoutB.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (holder.ivB.isChecked()) {
                                holder.ivB.setChecked(false);
                                question.setSelectAnswer(question.getSelectAnswer().replace("B", ""));
                                questionAnswer.put(question.getQuestionId(), question.getSelectAnswer());

                                holder.tvB.setTextColor(Color.parseColor("#FF333333"));
                            } else {
                                holder.ivB.setChecked(true);
                                question.setSelectAnswer(question.getSelectAnswer() + "B");
                                questionAnswer.put(question.getQuestionId(), question.getSelectAnswer());
                                holder.tvB.setTextColor(Color.parseColor("#3296FA"));
                            }
                            // Logs the multi-choice answer after each click on option B.
                            Log.v("+++++ste", question.getSelectAnswer());
                        }
                    });

                    holder.layoutC.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (holder.ivC.isChecked()) {
                                holder.ivC.setChecked(false);
                                question.setSelectAnswer(question.getSelectAnswer().replace("C", ""));
                                questionAnswer.put(question.getQuestionId(), question.getSelectAnswer());

                                holder.tvC.setTextColor(Color.parseColor("#FF333333"));
                            } else {
                                holder.ivC.setChecked(true);
                                question.setSelectAnswer(question.getSelectAnswer() + "C");
                                questionAnswer.put(question.getQuestionId(), question.getSelectAnswer());

                                holder.tvC.setTextColor(Color.parseColor("#3296FA"));
                            }

                        }
                    });

                    holder.layoutD.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (holder.ivD.isChecked()) {
                                holder.ivD.setChecked(false);
                                question.setSelectAnswer(question.getSelectAnswer().replace("D", ""));
                                questionAnswer.put(question.getQuestionId(), question.getSelectAnswer());

                                holder.tvD.setTextColor(Color.parseColor("#FF333333"));
                            } else {
                                holder.ivD.setChecked(true);
                                question.setSelectAnswer(question.getSelectAnswer() + "D");
                                questionAnswer.put(question.getQuestionId(), question.getSelectAnswer());

                                holder.tvD.setTextColor(Color.parseColor("#3296FA"));
                            }

                        }
                    });

                    holder.layoutE.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (holder.ivE.isChecked()) {
                                holder.ivE.setChecked(false);
                                question.setSelectAnswer(question.getSelectAnswer().replace("E", ""));
                                questionAnswer.put(question.getQuestionId(), question.getSelectAnswer());

                                holder.tvE.setTextColor(Color.parseColor("#FF333333"));
                            } else {
                                holder.ivE.setChecked(true);
                                question.setSelectAnswer(question.getSelectAnswer() + "E");
                                questionAnswer.put(question.getQuestionId(), question.getSelectAnswer());

                                holder.tvE.setTextColor(Color.parseColor("#3296FA"));
                            }

                        }
                    });


                    holder.layoutF.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (holder.ivF.isChecked()) {
                                holder.ivF.setChecked(false);
                                question.setSelectAnswer(question.getSelectAnswer().replace("F", ""));
                                questionAnswer.put(question.getQuestionId(), question.getSelectAnswer());

                                holder.tvF.setTextColor(Color.parseColor("#FF333333"));
                            } else {
                                holder.ivF.setChecked(true);
                                question.setSelectAnswer(question.getSelectAnswer() + "F");
                                questionAnswer.put(question.getQuestionId(), question.getSelectAnswer());

                                holder.tvF.setTextColor(Color.parseColor("#3296FA"));
                            }

                        }
                    });
                    break;
            }
            container.addView(viewItems.get(position));
            return viewItems.get(position);
        }

        /**
         * Holds the view lookups for one page during one instantiation; it is not stored on the
         * view, so every instantiation looks them up again.
         */
        class ViewHolder {
            TextView questionType;
            MixtureTextView question;
            TextView tvA;
            TextView tvB;
            TextView tvC;
            TextView tvD;
            TextView tvE;
            TextView tvF;
            CheckedTextView ivA;
            CheckedTextView ivB;
            CheckedTextView ivC;
            CheckedTextView ivD;
            CheckedTextView ivE;
            CheckedTextView ivF;
            LinearLayout layoutA;
            LinearLayout layoutB;
            LinearLayout layoutC;
            LinearLayout layoutD;
            LinearLayout layoutE;
            LinearLayout layoutF;
            TextView explainDetailTv;
            ImageView vote_submit_pic;
        }
    }

    /**
     * Starts the exam proper: the pager, the camera preview, the socket carrying the ID card and
     * session uuid, an immediate screenshot, and then the countdown through handlerStopTime. It
     * runs after the question list arrives, so studyUuid is already set.
     */
    private void startTimerAndExam() {
        viewPager.setVisibility(View.VISIBLE);
        initLiveConfig();
        client = new Client("{ \"idcard\": \"" + idCard + "\", \"stationID\": \"" + studyUuid + "\" }", handler);
        client.initSocket();
        startPhoto();
        Message msg = new Message();
        msg.what = 1;
        handlerStopTime.sendMessage(msg);
    }


    /**
     * Reached after the identity check on timeout or hand-in; submits the answers whatever the
     * auth type.
     */
    @Override
    public void authSuccess(int type) {
        uploadExamination();
    }

    @Override
    public void authFailed(int type, @NotNull String title, @NotNull String describe) {
        if (type == 2) {
            StudyFaceResultDialog studyFaceResultDialog = StudyFaceResultDialog.Companion.newInstance(title, describe, "确定");
            studyFaceResultDialog.show(getSupportFragmentManager(), "认证失败弹窗");
            studyFaceResultDialog.setRsp(new ResponseListener<Boolean>() {
                @Override
                public void response(Boolean aBoolean) {
                    restartLive();
                }
            });
        } else {
            SingleToastDialog singleToastDialog = SingleToastDialog.Companion.newInstance("人脸认证不通过，比对失败", "我知道了");
            getSupportFragmentManager().beginTransaction().add(singleToastDialog, "tag").commitAllowingStateLoss();
            singleToastDialog.setRsp(new ResponseListener<Boolean>() {
                @Override
                public void response(Boolean aBoolean) {
                    restartLive();
                }
            });
        }
    }


    @Override
    public void authCancel(int type) {
        SingleToastDialog singleToastDialog = SingleToastDialog.Companion.newInstance("您取消了人脸认证，比对失败", "我知道了");
        getSupportFragmentManager().beginTransaction().add(singleToastDialog, "tag").commitAllowingStateLoss();
        singleToastDialog.setRsp(new ResponseListener<Boolean>() {
            @Override
            public void response(Boolean aBoolean) {
                restartLive();
            }
        });
    }

    @Override
    public void authError(int type) {

    }

    /**
     * Creates a new camera view, then releases the socket with isReConnect set to true, the
     * opposite flag from clearLive.
     */
    private void restartLive() {
        initLiveConfig();
        client.isReConnect = true;
        client.releaseSocket();
    }

    /**
     * Destroys the camera view, removes the drag window with id 0 and releases the socket with
     * reconnection off. Each step is null-guarded, and exceptions are swallowed so teardown never
     * throws. It runs before authentication and in onDestroy.
     */
    private void clearLive() {
        try {
            if (mLiveCameraView != null) {
                mLiveCameraView.destroy();//保证离开页面释放
            }
            if (mDragView != null) {
                mDragView.onDeleteMoveLayout(0);
            }
            if (client != null) {
                client.isReConnect = false;
                client.releaseSocket();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped first so no new ticks are queued.
        stopTime();
        // With minute at -1, a tick already queued takes the minute != 0 branch and only
        // decrements second, so it cannot reach the 00:00 submission branch.
        minute = -1;
        second = -1;
        clearLive();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming KEYCODE_BACK keeps the user from leaving mid-exam with the back key.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void startTime() {
        // Creates the timer and task only when they are missing. The task is scheduled with no
        // delay and a 1000 ms period, so the first tick comes at once. A TimerTask can be
        // scheduled only once, so stopTime must run before this is called again.
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 0;
                    handlerTime.sendMessage(msg);
                }
            };
        }
        if (timer != null && timerTask != null) {
            timer.schedule(timerTask, 0, 1000);
        }
    }

    private void stopTime() {
        // Cancels and nulls both, so the next startTime builds a new Timer and TimerTask.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }
}
