/*
 * Plays the video coursewares of one study plan with the Aliyun VOD player, lists them in an
 * expandable outline, and reports study progress to the server, with authentication checks before,
 * during and after playback. initViews reads the intent, builds the player and auth helper, then
 * getOutLine loads the outline, and setDataList fills the adapter and marks the courseware the
 * server flags as playing. Opening a video runs selectFileOrVideo, playVerification,
 * checkStartFaceComparing, optionally openAuth and authSuccess, then getVideos, setVideos and
 * onPrepared. After preparation a one-second MyTimerTask drives periodic uploads, mid-play checks
 * and continuous learn-time counting. The phase in playCurrentType (1 preparing, 2 playing, 3
 * complete) decides which auth settings and upload phase apply.
 */
package com.jalsarix.enjiaoyun.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.jalsarix.enjiaoyun.R;
import com.jalsarix.enjiaoyun.adapter.MyExpandableListAdapter;
import com.jalsarix.enjiaoyun.base.BaseActivity;
import com.jalsarix.enjiaoyun.dialog.ComTimerToastDialog;
import com.jalsarix.enjiaoyun.dialog.ComToastDialog;
import com.jalsarix.enjiaoyun.dialog.SingleToastDialog;
import com.jalsarix.enjiaoyun.dialog.StudyFaceResultDialog;
import com.jalsarix.enjiaoyun.dialog.SubmitToastDialog;
import com.jalsarix.enjiaoyun.dialog.SwitchSharpnessDialog;
import com.jalsarix.enjiaoyun.entity.OutLineEntity;
import com.jalsarix.enjiaoyun.entity.UploadStudyEntity;
import com.jalsarix.enjiaoyun.entity.VideoTokenEntity;
import com.jalsarix.enjiaoyun.interfaces.Cback;
import com.jalsarix.enjiaoyun.interfaces.LogType;
import com.jalsarix.enjiaoyun.interfaces.ResponseListener;
import com.jalsarix.enjiaoyun.interfaces.ResponseSharpnessListener;
import com.jalsarix.enjiaoyun.net.Api;
import com.jalsarix.enjiaoyun.utils.CommonUtils;
import com.jalsarix.enjiaoyun.utils.StudyAuthUtils;
import com.jalsarix.enjiaoyun.utils.UnicornManager;
import com.jalsarix.enjiaoyun.utils.Utils;
import com.jalsarix.enjiaoyun.utils.VideoXueXiUtils;
import com.jalsarix.enjiaoyun.version.activity.EvaluateActivity;

import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;

public class VideoXueXiListActivity extends BaseActivity implements ExpandableListView.OnChildClickListener, SeekBar.OnSeekBarChangeListener, StudyAuthUtils.AuthCallBack, IAliyunVodPlayer.OnPreparedListener, IAliyunVodPlayer.OnCompletionListener,
        IAliyunVodPlayer.OnErrorListener, IAliyunVodPlayer.OnRePlayListener {
    /**
     * Static, so it survives across instances; set when the course market page is opened and
     * consumed in onResume to reload the outline on return.
     */
    public static boolean refreshList = false;
    private MyExpandableListAdapter commonExpandableListAdapter;
    private ExpandableListView expandableListView;
    private ProgressBar tv_video_progress;
    private ImageView image_max_play;
    private ImageView image_show;
    private LinearLayout layout_play_complete;
    private LinearLayout layout_control;
    private Button bt_pause;
    private Button bt_maxsize;
    private Button bt_minimize;
    private RelativeLayout rLayout_video;
    private SeekBar seekBar;
    private NetworkChangeReceiver networkChangeReceiver;
    private TextView switchSharpness;
    private TextView tv_video_studyName, tv_video_completePeriod, tv_video_completePercent, tv_currentProgress, tv_totalProgress;
    private SurfaceView video_player_surface;
    private ImageView loadingImg;
    private TextView textProgress;
    private AliyunVodPlayer aliyunVodPlayer;
    private int screenW = 0, screenH;
    private Timer timer = new Timer();
    private TimerTask timerTask = null;
    /**
     * Keyed by child position only, with the group index passed to the adapter separately; old
     * remembers the last selected child so its flag can be cleared on the next selection.
     */
    private SparseBooleanArray selected = new SparseBooleanArray();
    private int old = -1;
    private String studyId;
    private String courseId;
    private OutLineEntity.DataBean outLineData;
    private StudyAuthUtils studyAuthUtils;
    private OutLineEntity.DataBean.OutlineListBean.CoursewareListBean courserBean;
    //        播放状态：1准备播放/2播放中/3播放完成
    private int playCurrentType = 1;
    /**
     * Both are in whole seconds: starPosition is the last mid-play authentication point, and
     * lastUploadPosition is the last second a periodic upload was sent, so the same second is not
     * uploaded twice.
     */
    private Long starPosition = 0L, lastUploadPosition = 0L;
    /**
     * Milliseconds: seeded from the server's progress in setVideos, overwritten every tick from
     * the player, and divided by 1000 when uploaded.
     */
    private long savedPosition;
    /**
     * localIntervalTime counts continuous-mode seconds since the last upload response, and
     * intervalTime comes from that response. Because the counter is incremented before it is
     * compared, an intervalTime of 0 never matches, so continuous-mode checks start only after an
     * upload returns data.
     */
    private long localIntervalTime = 0L, intervalTime = 0L;
    /**
     * Seconds; also increased by document reading time in onActivityResult and sent with both
     * outline and upload requests.
     */
    private long currentLearnTime;//本地学时不会保存每次退出时的学时
    /**
     * Suffix shown once currentLearnTime has reached the rule's valid learn time at an upload.
     */
    private String savedTimeStr = "";
    private OutLineEntity.DataBean.StudyRuleBean.AuthBean.ControlBean authControlBean;
    private TextView tv_current_time;

    @Override
    protected void initViews() {
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_video_xuexi_list);

        tv_current_time = findViewById(R.id.tv_current_time);
        layout_control = findViewById(R.id.layout_control);
        loadingImg = findViewById(R.id.image_progress);
        textProgress = findViewById(R.id.text_progress);
        layout_play_complete = findViewById(R.id.layout_play_complete);
        expandableListView = findViewById(R.id.listView);
        tv_video_studyName = findViewById(R.id.tv_video_studyName);
        tv_video_completePeriod = findViewById(R.id.tv_video_completePeriod);
        tv_video_completePercent = findViewById(R.id.tv_video_completePercent);
        tv_video_progress = findViewById(R.id.tv_video_progress);
        video_player_surface = findViewById(R.id.video_player_surface);
        tv_currentProgress = findViewById(R.id.tv_currentProgress);
        tv_totalProgress = findViewById(R.id.tv_totalProgress);

        rLayout_video = findViewById(R.id.rlayout_video);
        bt_pause = findViewById(R.id.bt_pause);
        bt_maxsize = findViewById(R.id.bt_maxsize);
        bt_minimize = findViewById(R.id.bt_minisize);
        seekBar = findViewById(R.id.seekBar);
        image_show = findViewById(R.id.image_show);
        image_max_play = findViewById(R.id.image_max_play);
        switchSharpness = findViewById(R.id.tv_switch_sharpness);

        // Order matters: setWindow reads studyId from the intent and sizes rLayout_video, and
        // initPlayer and getOutLine both use that studyId.
        setWindow();
        setAdapter();
        initPlayer();

        getOutLine();
    }

    private void setAdapter() {
        // The adapter holds group data and a parallel list of child lists that setDataList
        // refills.
        commonExpandableListAdapter = new MyExpandableListAdapter(this,
                R.layout.item_video_xuexi_child,
                R.layout.item_video_xuexi_group);
        expandableListView.setAdapter(commonExpandableListAdapter);
        expandableListView.setOnChildClickListener(this);
    }

    /**
     * Applies the study rule to the UI, rebuilds the outline lists, and selects whichever
     * courseware the server marks as playing.
     */
    @SuppressLint("SetTextI18n")
    private void setDataList(OutLineEntity ole) {
        OutLineEntity.DataBean.CourseSupermarketBean market = ole.getData().getCourseSupermarket();
        OutLineEntity.DataBean.StudyRuleBean studyRule = ole.getData().getStudyRule();

        if (market != null) {
            int isShow = market.getIsShow();
            if (isShow == 1) {
                findViewById(R.id.layoutMarket).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.layoutMarket).setVisibility(View.GONE);
            }
            TextView tvExplain = findViewById(R.id.tvMarketExplain);
            tvExplain.setText(market.getExplain());
        }

        // Each rule value above zero reveals its control: comment enables the evaluate button,
        // backup the rewind button, definition the sharpness switch. Matching mode 1 shows the
        // continuous-learning timer text.
        if (studyRule.getComment() > 0) {
            findViewById(R.id.ivEvaluate).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ivEvaluate).setVisibility(View.GONE);
        }
        if (studyRule.getBackup() > 0) {
            findViewById(R.id.bt_back).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bt_back).setVisibility(View.GONE);
        }
        if (studyRule.getDefinition() > 0) {
            findViewById(R.id.tv_switch_sharpness).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_switch_sharpness).setVisibility(View.GONE);
        }
        if (studyRule.getMatchingMode() == 1) {
            findViewById(R.id.layout_current_time).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_current_time).setVisibility(View.GONE);
        }
//        切换课件置空数据列表
        commonExpandableListAdapter.getChildrenData().clear();
        commonExpandableListAdapter.getGroupData().clear();
        outLineData = ole.getData();
        if (outLineData == null) return;
        // Cached so openAuth, onCompletion and the timer checks can read the start, middle and end
        // settings.
        authControlBean = studyRule.getAuth().getControl();

        tv_video_studyName.setText(outLineData.getStudyName());
        tv_video_completePeriod.setText("已完成" + outLineData.getCompletePeriod() + "课时/共" + outLineData.getTotalPeriod() + "课时");
        tv_video_completePercent.setText("完成" + outLineData.getCompletePercent() + "%");
        tv_video_progress.setProgress(outLineData.getCompletePercent());
        List<OutLineEntity.DataBean.OutlineListBean> outlineList = outLineData.getOutlineList();
        commonExpandableListAdapter.getGroupData().addAll(outlineList);
        // Child lists are appended in group order, so index i in the children data always pairs
        // with group i. Every courseware flagged as playing is selected; if several are, the last
        // one wins, because setSelectedItem clears the previous child flag each time.
        for (int i = 0; i < commonExpandableListAdapter.getGroupCount(); i++) {
            List<OutLineEntity.DataBean.OutlineListBean.CoursewareListBean> coursewareList = outlineList.get(i).getCoursewareList();
            commonExpandableListAdapter.getChildrenData().add(coursewareList);
            for (int n = 0; n < coursewareList.size(); n++) {
                OutLineEntity.DataBean.OutlineListBean.CoursewareListBean coursewareBean =
                        coursewareList.get(n);
                if (coursewareBean.isCoursewarePlay()) {
                    courserBean = coursewareBean;
                    setSelectedItem(i, n);
                    expandableListView.expandGroup(i);
                }
            }
        }
        commonExpandableListAdapter.notifyDataSetChanged();
        // Auto-continues only in continuous mode, and only when time has already been counted this
        // session and the plan is not complete. This happens on the reload after a finished
        // upload, not on the first load, where currentLearnTime is 0.
        if (studyRule.getMatchingMode() == 1 && currentLearnTime > 0 && outLineData.getCompletePercent() < 100) {
            selectFileOrVideo();
        }
    }

    /**
     * With sequence rule 1 only completed or currently playing coursewares may be opened; others
     * show an order prompt. Without that rule any child opens. The method always returns false.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        OutLineEntity.DataBean.OutlineListBean.CoursewareListBean coursewareListBean = commonExpandableListAdapter.getChildrenData().get(groupPosition).get(childPosition);
        if (coursewareListBean == null) {
            return false;
        }
        if (outLineData.getStudyRule().getStudy().getSequence() == 1) {
            //            已完成
            if (coursewareListBean.isCoursewareComplete()) {
                courserBean = coursewareListBean;
                setSelectedItem(groupPosition, childPosition);
                selectFileOrVideo();
                //                    正在播放
            } else if (coursewareListBean.isCoursewarePlay()) {
                courserBean = coursewareListBean;
                setSelectedItem(groupPosition, childPosition);
                selectFileOrVideo();
            } else {
                showMessage("请按课程顺序播放");
            }
        } else {
            courserBean = coursewareListBean;
            setSelectedItem(groupPosition, childPosition);
            selectFileOrVideo();
        }
        return false;
    }

    /**
     * courserBean must already point at the chosen courseware, because courseId is read from it
     * here. Example: choosing child 2 after child 0 leaves selected as {0:false, 2:true} and old
     * as 2. Documents (file type "2") hide the playback controls and the large play button.
     */
    public void setSelectedItem(int gPosition, int cPosition) {
        if (old != -1) {
            selected.put(old, false); // 把之前的置反
        }
        selected.put(cPosition, true);
        old = cPosition;
        commonExpandableListAdapter.setSelected(selected,gPosition);
        courseId = courserBean.getCoursewareId();
        if ("2".equals(courserBean.getFileType())) {//2:文档
            layout_control.setVisibility(View.GONE);
            image_max_play.setVisibility(View.GONE);
        } else {
            layout_control.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 文档放开人脸认证
     */
    private void selectFileOrVideo() {
        // Documents open in a separate viewer whose reading time comes back through
        // onActivityResult; videos go through the playback checks.
        if (courserBean == null) return;
        if ("2".equals(courserBean.getFileType())) {
            VideoXueXiUtils.go2FileActivity(VideoXueXiListActivity.this, outLineData, courserBean, studyId);
        } else {
            playVerification();
        }
    }

    //    播放前检验
    private void playVerification() {
        // Cancelling the tick task stops the previous video from driving uploads and checks. The
        // reset to phase 1 with zero positions makes the next auth use the start settings and the
        // next upload start from zero.
        if (timerTask != null) {
            timerTask.cancel();
        }
        VideoXueXiUtils.pauseOrPlay(this, false, aliyunVodPlayer, bt_pause);
        image_max_play.setVisibility(View.GONE);
        image_show.setVisibility(View.GONE);
        layout_play_complete.setVisibility(View.GONE);
        aliyunVodPlayer.stop();
        playCurrentType = 1;
        savedPosition = 0L;
        lastUploadPosition = 0L;
        checkStartFaceComparing();
    }

    /**
     * Sends the accumulated learn time with the request. Callbacks are moved to the UI thread
     * because they touch views; on error the dialog closes the activity once acknowledged.
     */
    private void getOutLine() {
        showProgessDialog(true);
        Api.INSTANCE.getOutLine(studyId, currentLearnTime, new Cback<OutLineEntity>() {
            @Override
            public void onErr(@NotNull String code, @NotNull String errorDesc) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogCancel();
                        SingleToastDialog std = SingleToastDialog.Companion.newInstance(errorDesc, "我知道了");
                        getSupportFragmentManager().beginTransaction().add(std, "tag").commitAllowingStateLoss();
                        std.setRsp(new ResponseListener<Boolean>() {
                            @Override
                            public void response(Boolean rsp) {
                                finish();
                            }
                        });
                    }
                });
            }

            @Override
            public void onSuccess(OutLineEntity olEntity) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogCancel();
                        setDataList(olEntity);
                    }
                });
            }
        });
    }

    /**
     * Uses the courseId set by setSelectedItem. On success the progress dialog stays up until
     * onPrepared dismisses it; on failure it is dismissed and the error is shown.
     */
    private void getVideos() {
        showProgessDialog(true);
        Api.INSTANCE.getVideos(studyId, courseId, new Cback<VideoTokenEntity>() {
            @Override
            public void onErr(@NotNull String code, @NotNull String errorDesc) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogCancel();
                        showErrMsg(code, errorDesc);
                    }
                });
            }

            @Override
            public void onSuccess(VideoTokenEntity vEntity) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setVideos(vEntity.getData());
                    }
                });
            }
        });
    }

    /**
     * 云服务器配置参数
     * setSecurityToken里边的参数是你从视频点播的STS服务器获取的临时登陆密钥
     */
    private void setVideos(VideoTokenEntity.DataBean vBean) {
        // isPlay 1 means playable: the stored progress in seconds becomes milliseconds, e.g. 95
        // becomes 95000. Type 1 prepares a VOD id with STS credentials, and type 3 treats videoId
        // as a direct URL. Any other isPlay shows the server message and finishes on
        // acknowledgment.
        if (vBean.getIsPlay() == 1) {
            savedPosition = vBean.getProgress() * 1000;
            if (vBean.getFileType() == 1) {//1:点播视频
                AliyunVidSts vidSts = new AliyunVidSts();
                vidSts.setVid(vBean.getVideoId());
                vidSts.setAcId(vBean.getVideoSts().getAccessKeyId());
                vidSts.setAkSceret(vBean.getVideoSts().getAccessKeySecret());
                vidSts.setSecurityToken(vBean.getVideoSts().getSecurityToken());
                aliyunVodPlayer.prepareAsync(vidSts);
            } else if (vBean.getFileType() == 3) {//3:视频地址
                String videoUrl = vBean.getVideoId();
                AliyunLocalSource.AliyunLocalSourceBuilder alsb = new AliyunLocalSource.AliyunLocalSourceBuilder();
                alsb.setSource(videoUrl);
                AliyunLocalSource localSource = alsb.build();
                aliyunVodPlayer.prepareAsync(localSource);
            }
        } else {
            dialogCancelOnThread();
            SingleToastDialog std = SingleToastDialog.Companion.newInstance(vBean.getMessage(), "我知道了");
            getSupportFragmentManager().beginTransaction().add(std, "tag").commitAllowingStateLoss();
            std.setRsp(new ResponseListener<Boolean>() {
                @Override
                public void response(Boolean rsp) {
                    finish();
                }
            });
        }
    }

    /**
     * The first studyUpload runs while playCurrentType is still 1, so the server sees a start
     * report before the phase switches to 2.
     */
    @Override
    public void onPrepared() {
        studyUpload();
        dialogCancel();
        VideoXueXiUtils.endAnim(this, loadingImg, layout_control, true, textProgress);
        aliyunVodPlayer.start();
        playCurrentType = 2;
        // Mid-play checks count from the resume point, e.g. resuming at 30 s with a 300 s interval
        // puts the first check at 330 s.
        starPosition = savedPosition / 1000;
        tv_currentProgress.setText(Utils.msConvertToMinute((int) savedPosition));
        aliyunVodPlayer.seekTo((int) savedPosition);
        // Seek bar max and progress are both in milliseconds, matching what the timer task writes.
        seekBar.setMax((int) aliyunVodPlayer.getDuration());
        seekBar.setProgress((int) savedPosition);
        tv_totalProgress.setText(Utils.msConvertToMinute((int) aliyunVodPlayer.getDuration()));
        bt_pause.setEnabled(true);
        bt_pause.setBackgroundResource(R.mipmap.videoplayer_play);
        timerTask = new MyTimerTask();
        // Runs the first tick immediately, then one every second until cancelled.
        timer.schedule(timerTask, 0, 1000);
        CommonUtils.INSTANCE.uploadLog("3", "即将播放了...", "视频播放");
        commonExpandableListAdapter.setSelectedStatus("播放中");

        // A fresh start (position 0) is reported again as 2000 ms, so the server gets a second,
        // playing-phase upload at 2 seconds.
        if(savedPosition==0){
            savedPosition=2000L;
            studyUpload();
        }
    }

    /**
     * Phase 3 makes openAuth use the end settings and makes a successful upload reload the
     * outline. Already completed coursewares report nothing. With end auth enabled, the upload
     * happens in authSuccess after the check passes.
     */
    @Override
    public void onCompletion() {
        playCurrentType = 3;
        layout_play_complete.setVisibility(View.VISIBLE);
        bt_pause.setBackgroundResource(R.mipmap.videoplayer_pause);
        if (!courserBean.isCoursewareComplete()) {
            if (authControlBean.getEnd().getEnabled() == 1) {
                openAuth("当前课程播放完成,endEnabled=1,需要认证");
            } else {
                studyUpload();
            }
        }
    }

    @Override
    public void onReplaySuccess() {
        // Hides the loading animation once a replay succeeds.
        VideoXueXiUtils.endAnim(this, loadingImg, layout_control, true, textProgress);
    }

    @Override
    public void onError(int what, int extra, String errorMsg) {
        // Hides the controls and logs the player error text.
        showMessage(errorMsg);
        layout_control.setVisibility(View.GONE);
        CommonUtils.INSTANCE.uploadLog("11", "视频播放加载异常，异常信息：" + errorMsg, "阿里云视频加载");
    }

    /**
     * 进度条滑动(SeekBar.OnSeekBarChangeListener)
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Also fires on each timer-driven setProgress, so the time label follows playback in
        // milliseconds.
        tv_currentProgress.setText(Utils.msConvertToMinute(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks only on release, not during the drag; the bar is disabled when the rule forbids
        // fast-forward.
        aliyunVodPlayer.seekTo(seekBar.getProgress());
        tv_currentProgress.setText(Utils.msConvertToMinute(seekBar.getProgress()));
    }

    /**
     * Continues whatever step the check interrupted: phase 1 fetches the video, phase 2 resumes if
     * paused, and phase 3 sends the completion upload.
     */
    @Override
    public void authSuccess(int authType) {
        if (playCurrentType == 1) {
            getVideos();
        }
        if (playCurrentType == 2) {
            VideoXueXiUtils.endAnim(this, loadingImg, layout_control, true, textProgress);
            if (aliyunVodPlayer.getPlayerState() == IAliyunVodPlayer.PlayerState.Paused) {
                VideoXueXiUtils.pauseOrPlay(this, true, aliyunVodPlayer, bt_pause);
            }
        }
        if (playCurrentType == 3) {
            VideoXueXiUtils.endAnim(this, loadingImg, layout_control, true, textProgress);
            studyUpload();
        }
    }

    /**
     * Keeps playback paused. Auth types 2 and 3 show a result dialog that closes the activity,
     * type 4 closes at once, and other types stay paused.
     */
    @Override
    public void authFailed(int authType, @NonNull String title, @NonNull String content) {
        VideoXueXiUtils.endAnim(this, loadingImg, layout_control, false, textProgress);
        if (aliyunVodPlayer.getPlayerState() != IAliyunVodPlayer.PlayerState.Paused) {
            VideoXueXiUtils.pauseOrPlay(this, false, aliyunVodPlayer, bt_pause);
        }
        if (authType == 2 || authType == 3) {
            StudyFaceResultDialog sfrd = StudyFaceResultDialog.Companion.newInstance(title, content, "确定");
            sfrd.show(getSupportFragmentManager(), "认证失败弹窗");
            sfrd.setRsp(new ResponseListener<Boolean>() {
                @Override
                public void response(Boolean rsp) {
                    finish();
                }
            });
        }
        if (authType == 4) {
            finish();
        }
    }

    /**
     * Any cancelled check ends the study session after the notice is acknowledged.
     */
    @Override
    public void authCancel(int authType) {
        VideoXueXiUtils.endAnim(this, loadingImg, layout_control, false, textProgress);
        SingleToastDialog std = SingleToastDialog.Companion.newInstance("你取消了人脸对比，学习中止", "我知道了");
        getSupportFragmentManager().beginTransaction().add(std, "tag").commitAllowingStateLoss();
        std.setRsp(new ResponseListener<Boolean>() {
            @Override
            public void response(Boolean rsp) {
                finish();
            }
        });
    }

    @Override
    public void authError(int authType) {

    }

    /**
     * 在播放前检查是否进行人脸对比
     */
    private void checkStartFaceComparing() {
        // Completed coursewares replay with seeking and no start check. Otherwise seeking follows
        // the fast-forward rule, and with start auth enabled the check is skipped only when there
        // is existing duration and halfway is 0. Example: duration 120 and halfway 0 plays
        // directly; halfway 1 authenticates even on resume.
        if (courserBean.isCoursewareComplete()) {
            seekBar.setEnabled(true);
            getVideos();
        } else {
            if (outLineData.getStudyRule().getStudy().getFastForward() == 1) {
                seekBar.setEnabled(true);
            } else {
                seekBar.setEnabled(false);
            }
            if (authControlBean.getStart().getEnabled() == 1) {
                if (courserBean.getCoursewareDuration() > 0 && outLineData.getStudyRule().getHalfway() == 0) {
                    getVideos();
                } else {
                    openAuth("当前课程进度为0,startEnabled=1,需要认证");
                }
            } else {
                getVideos();
            }
        }
    }

    /**
     * Chooses the explanation text and mode from the start, middle or end settings by phase.
     * Mid-play silent mode 3 with no text keeps playing; every other case pauses and shows
     * loading. Service provider 1 turns mode 1 into 4.
     */
    private void openAuth(String openReason) {
        int authMode;
        String tip;
        if (playCurrentType == 1) {
            tip = authControlBean.getStart().getExplain();
            authMode = authControlBean.getStart().getMode();
        } else if (playCurrentType == 2) {
            tip = authControlBean.getMiddle().getExplain();
            authMode = authControlBean.getMiddle().getMode();
        } else {
            tip = authControlBean.getEnd().getExplain();
            authMode = authControlBean.getEnd().getMode();
        }
        if (playCurrentType == 2 && authMode == 3 && tip == null) {
            CommonUtils.INSTANCE.uploadLog("5", "选择静默拍照且提示信息为NULL,不暂停视频", "");
//            如果播放中学习静默拍照且提示语为空，则学习过程中不停止
        } else {
            VideoXueXiUtils.pauseOrPlay(this, false, aliyunVodPlayer, bt_pause);
            VideoXueXiUtils.startAnim(this, loadingImg, layout_control);
        }
//        服务商为1时认证方式1改为4
        authMode = authMode == 1 && outLineData.getStudyRule().getServiceProvider() == 1 ? 4 : authMode;
        // With explanation text, a countdown dialog runs first and auth proceeds only if it
        // reports true; finalAuthMode exists because the listener can only capture an effectively
        // final copy.
        if (tip != null && !tip.isEmpty()) {
            int countDown = outLineData.getStudyRule().getCountDown();
            int finalAuthMode = authMode;
            ComTimerToastDialog ttd = ComTimerToastDialog.Companion.newInstance(tip, countDown);
            ttd.show(getSupportFragmentManager(), "学习验证提示框");
            ttd.setRsp(new ResponseListener<Boolean>() {
                @Override
                public void response(Boolean enable) {
                    if (enable) {
                        studyAuthUtils.chooseAuthMethod(finalAuthMode, playCurrentType, courseId, openReason, textProgress);
                    }
                }
            });
        } else {
            studyAuthUtils.chooseAuthMethod(authMode, playCurrentType, courseId, openReason, textProgress);
        }
    }

    /**
     * 在播放中检查是否进行人脸对比
     */
    private void checkFaceComparing(long currentPosition) {
        // Runs on the timer thread. This local interval comes from the study rule and shadows the
        // field set by upload responses.
        long intervalTime = outLineData.getStudyRule().getIntervalTime();
        //            剩余时间不足间隔的一半时不进行认证
        if (!courserBean.isCoursewareComplete() && playCurrentType == 2 && authControlBean.getMiddle().getEnabled() == 1) {
            // Exact equality means a seek that jumps over the target second skips that check.
            // Example: start 30, interval 300, duration 600 s gives remaining 270 at second 330,
            // which is at least 150, so auth runs and the next point becomes 630.
            if (currentPosition == starPosition + intervalTime) {
                long remainTime = aliyunVodPlayer.getDuration() / 1000 - currentPosition;//剩余时间
                long halfTime = intervalTime / 2;//判断剩余时间
                if (remainTime >= halfTime) {
//                    当间隔大于0时才更新认证点
                    if (currentPosition - starPosition > 0) {
                        starPosition = currentPosition;
                        runOnUiThread(() -> openAuth("当前课程播放中,middleEnabled=1,且满足大" + halfTime + "条件,需要认证"));
                    }
                }
            }
        }
    }

    /**
     * 学时定期上传
     */
    private void checkStudyUpload(long currentPosition) {
        // Uploads on seconds that are multiples of uploadTime, e.g. 60, 120, 180 for 60. The
        // strictly-greater test blocks a repeat when two ticks land in the same second, and after
        // a backward seek it blocks uploads until playback passes the last uploaded second.
        long uploadTime = outLineData.getStudyRule().getStudy().getUploadTime();
        if (!courserBean.isCoursewareComplete() && playCurrentType == 2 && currentPosition % uploadTime == 0L && currentPosition - lastUploadPosition > 0) {
            lastUploadPosition = currentPosition;
            studyUpload();
        }
    }

    /**
     * Counts only in matching mode 1, only while the player is started and the courseware is
     * incomplete. The counting is posted to the UI thread, where the label is also updated.
     */
    @SuppressLint("SetTextI18n")
    private void dealCurrentLearnTime() {
//        如果为连续学时
//        当前课件学习完成后不再判断是否需要验证
        if (outLineData.getStudyRule().getMatchingMode() == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!courserBean.isCoursewareComplete() && aliyunVodPlayer.getPlayerState() == IAliyunVodPlayer.PlayerState.Started) {
                        currentLearnTime++;
                        localIntervalTime++;
                        if (localIntervalTime == intervalTime) {
                            openAuth("当前课程播放中,满足连续模式" + intervalTime + "s条件,需要认证");
                        }
                        updateCurrentLearnTime();
                    }
                }
            });
        }
    }

    /**
     * learnValid is in seconds. Example: 1800 with 600 counted shows 10 minutes learned and 20 to
     * go. The upload fires only when the count equals learnValid, so a document duration that
     * jumps past it triggers none.
     */
    public void updateCurrentLearnTime() {
        long learnTime = outLineData.getStudyRule().getLearnValid();
        int currentTime = (int) currentLearnTime / 60;
        int lostTime = (int) (learnTime / 60 - currentTime);
        if (lostTime > 0) {
            tv_current_time.setText("本次已连续学习" + currentTime + "分钟，离保存学时还差" + lostTime + "分钟。");
        } else {
            tv_current_time.setText("本次已连续学习" + currentTime + "分钟" + savedTimeStr);
        }
        if (currentLearnTime == learnTime) {
            studyUpload();
        }
    }

    /**
     * 各个按钮的监听事件
     */
    @Override
    public void clickButton(@NotNull View v) {
        // Handles every clickable control in the layout by view id.
        switch (v.getId()) {
            case R.id.ivEvaluate:
                startActivity(new Intent(context, EvaluateActivity.class)
                        .putExtra("courseId", outLineData.getCommentId())
                        .putExtra("courseName", outLineData.getStudyName()));
                break;
            case R.id.ivRight:
                if (loadingImg.getVisibility() == View.GONE) {
                    UnicornManager.setOpenUnicorn(context);
                }
                break;
            case R.id.bt_back:
                // Rewinds by the rule's backup seconds, clamped at zero: 7000 ms minus 10 s gives
                // 0, and 25000 ms gives 15000.
                int backupNum = outLineData.getStudyRule().getBackup();
                if (savedPosition - backupNum * 1000 < 0) {
                    savedPosition = 0L;
                } else {
                    savedPosition -= backupNum * 1000;
                }
                aliyunVodPlayer.seekTo((int) savedPosition);
                break;
            case R.id.bt_minisize:
                // Portrait restores the video area to a third of the screen height measured at
                // startup.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                LinearLayout.LayoutParams layoutParamsMiniSize = (LinearLayout.LayoutParams) rLayout_video.getLayoutParams();
                layoutParamsMiniSize.height = screenH / 3;
                rLayout_video.setLayoutParams(layoutParamsMiniSize);
                bt_minimize.setVisibility(View.GONE);
                bt_maxsize.setVisibility(View.VISIBLE);
                break;
            case R.id.bt_maxsize:
                // Landscape gives the video area the startup portrait width as its height, which
                // fills the rotated screen.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                LinearLayout.LayoutParams layoutParamsMaxSize = (LinearLayout.LayoutParams) rLayout_video.getLayoutParams();
                layoutParamsMaxSize.height = screenW;
                rLayout_video.setLayoutParams(layoutParamsMaxSize);
                bt_maxsize.setVisibility(View.GONE);
                bt_minimize.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_switch_sharpness:
                // The dialog gets the current label. The chosen key switches player quality and
                // the value becomes the label, with the loading animation hidden 300 ms later.
                SwitchSharpnessDialog ssd = SwitchSharpnessDialog.Companion.newInstance(switchSharpness.getText().toString());
                ssd.setRsp(new ResponseSharpnessListener() {
                    @Override
                    public void response(@NotNull String key, @NotNull String value) {
                        Log.v("+++++sharpnessDialog", "key=" + key + "/value=" + value);
                        switchSharpness.setText(value);
                        aliyunVodPlayer.changeQuality(key);
                        VideoXueXiUtils.startAnim(VideoXueXiListActivity.this, loadingImg, layout_control);
                        switchSharpness.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                VideoXueXiUtils.endAnim(VideoXueXiListActivity.this, loadingImg, layout_control, true, textProgress);
                            }
                        }, 300);
                    }
                });
                ssd.show(getSupportFragmentManager(), "");
                break;
            case R.id.tv_to_zjlx:
                // Opens the module exam for the current courseware and closes this screen.
                startActivity(new Intent(context, ModuleExamActivity.class)
                        .putExtra("studyId", studyId)
                        .putExtra("courseId", courseId));
                VideoXueXiListActivity.this.finish();
                break;
            case R.id.tv_play_next:
                // Opens courserBean again, which after a completion reload points at the
                // courseware the server now flags as playing.
                layout_play_complete.setVisibility(View.INVISIBLE);
                selectFileOrVideo();
                break;
            case R.id.bt_pause:
                VideoXueXiUtils.pauseOrPlay(this, true, aliyunVodPlayer, bt_pause);
                break;
            case R.id.image_max_play:
                selectFileOrVideo();
                break;
            case R.id.tvMarketGo:
                // Flags a reload so onResume fetches the outline again when the user returns.
                startActivity(new Intent(context, PublicH5Activity.class)
                        .putExtra("url", outLineData.getCourseSupermarket().getUrl())
                        .putExtra("title", "课程超市"));
                refreshList = true;
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared after the request starts, so one return causes one reload.
        if (refreshList) {
            getOutLine();
            refreshList = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses on any loss of foreground and shows the paused icon.
        aliyunVodPlayer.pause();
        bt_pause.setBackgroundResource(R.mipmap.videoplayer_pause);
    }

    @Override
    protected void onDestroy() {
        // Releases the player, stops the tick task and its Timer thread, and unregisters the
        // receiver registered in setWindow.
        super.onDestroy();
        if (aliyunVodPlayer != null) {
            aliyunVodPlayer.stop();
            aliyunVodPlayer.release();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        unregisterReceiver(networkChangeReceiver);
        CommonUtils.INSTANCE.uploadLog("14", "study_id =" + studyId, "退出视频学习列表");
    }

    /**
     * Reports the phase, position in seconds and learn time. On failure in phase 3 a retry dialog
     * re-sends on true and closes otherwise.
     */
    private void studyUpload() {
        Api.INSTANCE.studyUpload(studyId, courseId, playCurrentType, savedPosition / 1000, currentLearnTime, new Cback<UploadStudyEntity>() {
            @Override
            public void onErr(@NotNull String errCode, @NotNull String errDesc) {
                showErrMsg(errCode, errDesc);
                CommonUtils.INSTANCE.uploadLog("8", "study_id =" + studyId + "/course_id = " + courseId + "/rate = " + savedPosition / 1000 + "/result =" + errDesc, "学时上传异常");
                //                    学习完成后上传失败，给与重试机会
                if (playCurrentType == 3) runOnUiThread(() -> {
                    SubmitToastDialog ttd = SubmitToastDialog.Companion.newInstance("");
                    ttd.setRsp(new ResponseListener<Boolean>() {
                        @Override
                        public void response(Boolean rsp) {
                            if (rsp) {
                                studyUpload();
                            } else {
                                finish();
                            }
                        }
                    });
                    ttd.show(getSupportFragmentManager(), "");
                });
            }

            @Override
            public void onSuccess(UploadStudyEntity uploadStudyEntity) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String msg = "/course_id = " + courseId + "/rate = " + savedPosition / 1000;
                        Log.v("+++++++courseId", msg);
                        CommonUtils.INSTANCE.uploadLog("8", msg, "学时上传成功");
                        if (playCurrentType == 3) {
                            getOutLine();
                        }
                        if (uploadStudyEntity.getData() != null) {
                            VideoXueXiUtils.uploadShowToast(VideoXueXiListActivity.this, uploadStudyEntity.getData(), aliyunVodPlayer, bt_pause);
                            localIntervalTime = 0;
                            intervalTime = uploadStudyEntity.getData().getIntervalTime();
                        }
                        if (currentLearnTime >= outLineData.getStudyRule().getLearnValid()) {
                            savedTimeStr = "，学时已保存";
                        }
                    }
                });
            }
        });
    }

    /**
     * 绑定广播通知用户网络发生变化，并按屏幕尺寸设置播放区域
     */
    private void setWindow() {
        // studyId must be read here first because initPlayer and getOutLine rely on it.
        studyId = getIntent().getStringExtra("studyId");
        //绑定监听网络状态的广播
        IntentFilter filter = new IntentFilter();
        // Listens for connectivity change broadcasts so playback can pause when the network drops.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        networkChangeReceiver = new NetworkChangeReceiver();
        registerReceiver(networkChangeReceiver, filter);
//获取屏幕的高和宽
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenW = displayMetrics.widthPixels;
        screenH = displayMetrics.heightPixels;
        //根据屏幕高/3
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rLayout_video.getLayoutParams();
        // The video area starts at one third of the screen height.
        layoutParams.height = screenH / 3;
        rLayout_video.setLayoutParams(layoutParams);
        VideoXueXiUtils.setWindowImmersive(this, studyId);
    }

    /**
     * 播放器一系列监听
     */
    private void initPlayer() {
        // The auth helper reports back to this activity, using its hash code as a tag.
        studyAuthUtils = new StudyAuthUtils(this, studyId, 1);
        studyAuthUtils.setAuthCallBack(this, studyAuthUtils.hashCode() + "");
        aliyunVodPlayer = new AliyunVodPlayer(this);
        //设置显示的SurfaceHolder
        aliyunVodPlayer.setDisplay(video_player_surface.getHolder());
        aliyunVodPlayer.setOnPreparedListener(this);
        aliyunVodPlayer.setOnCompletionListener(this);
        aliyunVodPlayer.setOnErrorListener(this);
        aliyunVodPlayer.setOnRePlayListener(this);
        //监听进度条
        seekBar.setOnSeekBarChangeListener(this);
        //surface生命周期
        video_player_surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                surfaceHolder.setKeepScreenOn(true);
                if (aliyunVodPlayer != null) {
                    aliyunVodPlayer.setSurface(surfaceHolder.getSurface());
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
                if (aliyunVodPlayer != null) {
                    aliyunVodPlayer.surfaceChanged();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                if (aliyunVodPlayer != null) {
                    aliyunVodPlayer.setSurface(null);
                    aliyunVodPlayer.pause();
                    bt_pause.setBackgroundResource(R.mipmap.videoplayer_pause);
                }
            }
        });
    }

    //每隔一秒检测一次，并进行一系列判断
    class MyTimerTask extends TimerTask {
        /**
         * Runs on the Timer thread. The checks get whole seconds before savedPosition is updated
         * to the current milliseconds, and the upload check runs before the mid-play check.
         */
        @Override
        public void run() {
            long currentPosition = aliyunVodPlayer.getCurrentPosition() / 1000;
            checkStudyUpload(currentPosition);
            checkFaceComparing(currentPosition);
            savedPosition = aliyunVodPlayer.getCurrentPosition();
            seekBar.setProgress((int) savedPosition);
            dealCurrentLearnTime();
        }
    }

    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            // With no active network, or one reported unavailable, playback pauses and the user is
            // asked whether to continue.
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            //网络不可用时暂停播放并提示用户
            if (networkInfo == null || !networkInfo.isAvailable()) {
                try {
                    aliyunVodPlayer.pause();
                    bt_pause.setBackgroundResource(R.mipmap.videoplayer_pause);
                    ComToastDialog ttd = ComToastDialog.Companion.newInstance("当前网络环境较差，学习进度可能保存异常，是否继续播放?");
                    ttd.setRsp(new ResponseListener<Boolean>() {
                        @Override
                        public void response(Boolean rsp) {
                            // Resumes only if the user agrees and the pause button is enabled,
                            // which happens once onPrepared has run.
                            if (rsp && bt_pause.isEnabled()) {//播放按钮能否点问题
                                bt_pause.setBackgroundResource(R.mipmap.videoplayer_play);
                                aliyunVodPlayer.start();
                            }
                        }
                    });
                    ttd.show(getSupportFragmentManager(), "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Document viewing results add their duration in seconds to the learn time and refresh the
     * label; an attached upload result shows its toast the same way video uploads do.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LogType.GO_File_VIEW && resultCode == RESULT_OK) {
            currentLearnTime += data.getIntExtra("duration", 0);
            updateCurrentLearnTime();

            Serializable serializable = data.getSerializableExtra("data");
            if (serializable != null) {
                UploadStudyEntity.DataBean dataBean = (UploadStudyEntity.DataBean) serializable;
                VideoXueXiUtils.uploadShowToast(this, dataBean, aliyunVodPlayer, bt_pause);
            }
        }
    }
}
