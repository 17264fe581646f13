/*
 * Shows an exam one question per ViewPager page and grades each answer as the user moves forward.
 * instantiateItem binds a page's view to its question bean and attaches option listeners, which
 * write the user's choice into that bean through setSelectAnswer. LinearOnClickListener reads that
 * choice back when "next" is tapped, compares it with getAnswers(), and records the result in the
 * adapter's two maps. It then reports the result to the activity and moves the pager. On the last
 * question, showToast builds a summary from the sizes of those maps. The view list and the
 * question list must be parallel: a page at position i shows question i.
 */
package com.jalsarix.enjiaoyun.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.jalsarix.enjiaoyun.R;
import com.jalsarix.enjiaoyun.activity.MainActivity;
import com.jalsarix.enjiaoyun.activity.ModuleExamActivity;
import com.jalsarix.enjiaoyun.dialog.SingleToastDialog;
import com.jalsarix.enjiaoyun.entity.QuestionEnitiy;
import com.jalsarix.enjiaoyun.interfaces.ResponseListener;
import com.jalsarix.enjiaoyun.utils.Utils;
import com.jalsarix.enjiaoyun.view.MixtureTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages are not built from a layout here: each position reuses the ready-made view at the same
 * index in viewItems.
 */
public class ModuleExamAdapter extends PagerAdapter {

    /**
     * The exam activity doubles as the Context for Glide, resources and toasts. It is also the
     * target for page changes (setCurrentView), result uploads (uploadExamination) and the
     * fragment manager of the summary dialog.
     */
    ModuleExamActivity mContext;

    //各自对应的布局
    private List<View> viewItems;
    /**
     * The question beans are read by position and also mutated: each option tap stores the current
     * selection on its bean, so the bean, not the view, holds the answer the grader checks.
     */
    private List<QuestionEnitiy.DataBean.QuestionListBean> dataItems;
    /**
     * Shared by every page's listeners, but each "next" tap assigns it before reading it, so it
     * only carries the verdict of the tap in progress.
     */
    private Boolean isCorrect = true;
    /**
     * Reassigned on every instantiateItem call and read only inside that call, so it always points
     * at the page currently being bound.
     */
    private View convertView;
    /**
     * Graded questions are keyed by question id, with the sorted selection as the value. A
     * repeated grading of the same id replaces the entry rather than adding one, so the summary
     * counts are the number of distinct ids in each map.
     */
    private Map<String, String> wrongAnswers = new HashMap<>();
    private Map<String, String> correctAnswers = new HashMap<>();

    /**
     * viewItems and dataItems are expected to have the same length and order; getCount uses the
     * first and instantiateItem indexes the second with the same position.
     */
    public ModuleExamAdapter(ModuleExamActivity context, List<View> viewItems, List<QuestionEnitiy.DataBean.QuestionListBean> dataItems) {
        this.mContext = context;
        this.viewItems = viewItems;
        this.dataItems = dataItems;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view itself, so identity comparison
        // is enough to match a view with its key.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is only detached, not dropped from viewItems, so when the pager asks for this
        // position again the same view instance, with its check states and enabled flags, is
        // re-added and re-bound.
        container.removeView(viewItems.get(position));
    }

    /**
     * Looks up every widget of the page into a fresh ViewHolder, fills it from the question at the
     * same position, and picks the listener set by question type. It then attaches previous/next
     * handlers, adds the view to the container and returns it as the page key. Listeners are
     * replaced on each call, but widget state set earlier survives because the view instance is
     * reused.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ViewHolder holder = new ViewHolder();
        // The views come from viewItems rather than being inflated, so findViewById here walks the
        // same page view each time this position is instantiated.
        convertView = viewItems.get(position);//获得布局
        holder.questionType = convertView.findViewById(R.id.activity_prepare_test_no);
        holder.question = convertView.findViewById(R.id.activity_prepare_test_question);
        holder.previousBtn = convertView.findViewById(R.id.activity_prepare_test_upLayout);
        holder.nextBtn = convertView.findViewById(R.id.activity_prepare_test_nextLayout);
        holder.explainDetailTv = convertView.findViewById(R.id.activity_prepare_test_explaindetail);
        holder.layoutA = convertView.findViewById(R.id.activity_prepare_test_layout_a);
        holder.layoutB = convertView.findViewById(R.id.activity_prepare_test_layout_b);
        holder.layoutC = convertView.findViewById(R.id.activity_prepare_test_layout_c);
        holder.layoutD = convertView.findViewById(R.id.activity_prepare_test_layout_d);
        holder.layoutE = convertView.findViewById(R.id.activity_prepare_test_layout_e);
        holder.layoutF = convertView.findViewById(R.id.activity_prepare_test_layout_f);
        holder.ivA = convertView.findViewById(R.id.vote_submit_select_image_a);
        holder.ivB = convertView.findViewById(R.id.vote_submit_select_image_b);
        holder.ivC = convertView.findViewById(R.id.vote_submit_select_image_c);
        holder.ivD = convertView.findViewById(R.id.vote_submit_select_image_d);
        holder.ivE = convertView.findViewById(R.id.vote_submit_select_image_e);
        holder.ivF = convertView.findViewById(R.id.vote_submit_select_image_f);
        holder.tvA = convertView.findViewById(R.id.vote_submit_select_text_a);
        holder.tvB = convertView.findViewById(R.id.vote_submit_select_text_b);
        holder.tvC = convertView.findViewById(R.id.vote_submit_select_text_c);
        holder.tvD = convertView.findViewById(R.id.vote_submit_select_text_d);
        holder.tvE = convertView.findViewById(R.id.vote_submit_select_text_e);
        holder.tvF = convertView.findViewById(R.id.vote_submit_select_text_f);
        holder.vote_submit_pic = convertView.findViewById(R.id.vote_submit_pic);
        holder.tv_live_count = convertView.findViewById(R.id.tv_live_count);
        //说明默认隐藏
        holder.explainDetailTv.setVisibility(View.GONE);
        //设置页码
        holder.tv_live_count.setText((position + 1) + "/" + dataItems.size());
        // q is captured by every listener below, so taps on this page always update this
        // position's bean.
        final QuestionEnitiy.DataBean.QuestionListBean q = dataItems.get(position);
        List<QuestionEnitiy.DataBean.QuestionListBean.OptionListBean> optionList = q.getOptionList();
        holder.question.setText(q.getSubject());
        // The picture is only made visible when a non-empty URL exists; on load failure Glide
        // shows the fallback mipmap. Nothing here hides it again, so it keeps the visibility the
        // layout gives it otherwise.
        if (q.getPictureUrl() != null && q.getPictureUrl().length() > 0) {
            holder.vote_submit_pic.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(q.getPictureUrl()).error(R.mipmap.mine_touxiang_pic).into(holder.vote_submit_pic);
        }
        // Each option is routed to a slot by testing whether its number contains a letter. For
        // example, an option numbered "B" reveals layoutB and sets tvB's text. Slots with no
        // matching option are left as the page view already has them.
        if (optionList.size() > 0) {
            for (final QuestionEnitiy.DataBean.QuestionListBean.OptionListBean option : optionList) {
                if (option.getOperationNo().contains("A")) {
                    holder.layoutA.setVisibility(View.VISIBLE);
                    holder.tvA.setText(option.getOption());
                }
                if (option.getOperationNo().contains("B")) {
                    holder.layoutB.setVisibility(View.VISIBLE);
                    holder.tvB.setText(option.getOption());
                }
                if (option.getOperationNo().contains("C")) {
                    holder.layoutC.setVisibility(View.VISIBLE);
                    holder.tvC.setText(option.getOption());
                }
                if (option.getOperationNo().contains("D")) {
                    holder.layoutD.setVisibility(View.VISIBLE);
                    holder.tvD.setText(option.getOption());
                }
                if (option.getOperationNo().contains("E")) {
                    holder.layoutE.setVisibility(View.VISIBLE);
                    holder.tvE.setText(option.getOption());
                }
                if (option.getOperationNo().contains("F")) {
                    holder.layoutF.setVisibility(View.VISIBLE);
                    holder.tvF.setText(option.getOption());
                }
            }
        }
        //添加响应监听
        String type = q.getQuestionType();
        // Type "1" and "2" share single-answer behaviour and differ only in the label; "3" gets
        // toggle-style multi-answer behaviour. Any other type code gets no label and no option
        // listeners, so its options cannot be selected.
        switch (type) {
            //单选、判断
            case "1":
            case "2":
                if ("1".equals(type)) {
                    holder.questionType.setText("单选题");
                } else {
                    holder.questionType.setText("判断题");
                }
                // Single-answer handling: tapping the checked option clears it and sets the answer
                // to "". Tapping any other option makes it the only answer, unchecks all six marks
                // and recolours the texts, so at most one letter is ever stored. Layouts B to F
                // below repeat this with their own letter.
                holder.layoutA.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The CheckedTextView state, not the stored answer, decides whether this
                        // tap selects or deselects.
                        if (holder.ivA.isChecked()) {
                            holder.ivA.setChecked(false);
                            q.setSelectAnswer("");
                            holder.tvA.setTextColor(Color.parseColor("#FF333333"));
                        } else {
                            //选中当前项并清空其他选项
                            q.setSelectAnswer("A");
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
                        if (holder.ivB.isChecked()) {
                            holder.ivB.setChecked(false);
                            q.setSelectAnswer("");
                            holder.tvB.setTextColor(Color.parseColor("#FF333333"));
                        } else {
                            q.setSelectAnswer("B");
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
                        if (holder.ivC.isChecked()) {
                            holder.ivC.setChecked(false);
                            q.setSelectAnswer("");
                            holder.tvC.setTextColor(Color.parseColor("#FF333333"));
                        } else {
                            q.setSelectAnswer("C");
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
                        if (holder.ivD.isChecked()) {
                            holder.ivD.setChecked(false);
                            q.setSelectAnswer("");
                            holder.tvD.setTextColor(Color.parseColor("#FF333333"));
                        } else {
                            q.setSelectAnswer("D");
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
                        if (holder.ivE.isChecked()) {
                            holder.ivE.setChecked(false);
                            q.setSelectAnswer("");
                            holder.tvE.setTextColor(Color.parseColor("#FF333333"));
                        } else {
                            q.setSelectAnswer("E");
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
                        if (holder.ivF.isChecked()) {
                            holder.ivF.setChecked(false);
                            q.setSelectAnswer("");
                            holder.tvF.setTextColor(Color.parseColor("#FF333333"));
                        } else {
                            q.setSelectAnswer("F");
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
            // Multi-answer handling swaps each mark's background for the multi-choice selector
            // drawable, then lets every option toggle independently without touching the others.
            case "3":
                //将背景改成可跟随resid改变的颜色
                holder.ivA.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_dx_anser));
                holder.ivB.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_dx_anser));
                holder.ivD.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_dx_anser));
                holder.ivC.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_dx_anser));
                holder.ivE.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_dx_anser));
                holder.ivF.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.selector_dx_anser));
                holder.questionType.setText("多选题");
                holder.layoutA.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.ivA.isChecked()) {
                            holder.ivA.setChecked(false);
                            // Deselecting removes the letter wherever it sits in the string. For
                            // example, stored "CA" with C untapped becomes "A".
                            q.setSelectAnswer((q.getSelectAnswer()).replace("A", ""));
                            holder.tvA.setTextColor(Color.parseColor("#FF333333"));
                        } else {
                            holder.ivA.setChecked(true);
                            // Selecting appends the letter, so the stored order is click order.
                            // Tapping C then A gives "CA", which the grader reorders before
                            // comparing.
                            q.setSelectAnswer(q.getSelectAnswer() + "A");
                            holder.tvA.setTextColor(Color.parseColor("#3296FA"));
                        }
                    }
                });
                holder.layoutB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.ivB.isChecked()) {
                            holder.ivB.setChecked(false);
                            q.setSelectAnswer((q.getSelectAnswer()).replace("B", ""));
                            holder.tvB.setTextColor(Color.parseColor("#FF333333"));
                        } else {
                            holder.ivB.setChecked(true);
                            q.setSelectAnswer(q.getSelectAnswer() + "B");
                            holder.tvB.setTextColor(Color.parseColor("#3296FA"));
                        }
                    }
                });
                holder.layoutC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.ivC.isChecked()) {
                            holder.ivC.setChecked(false);
                            q.setSelectAnswer((q.getSelectAnswer()).replace("C", ""));
                            holder.tvC.setTextColor(Color.parseColor("#FF333333"));
                        } else {
                            holder.ivC.setChecked(true);
                            q.setSelectAnswer(q.getSelectAnswer() + "C");
                            holder.tvC.setTextColor(Color.parseColor("#3296FA"));
                        }
                    }
                });
                holder.layoutD.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.ivD.isChecked()) {
                            holder.ivD.setChecked(false);
                            q.setSelectAnswer((q.getSelectAnswer()).replace("D", ""));
                            holder.tvD.setTextColor(Color.parseColor("#FF333333"));
                        } else {
                            holder.ivD.setChecked(true);
                            q.setSelectAnswer(q.getSelectAnswer() + "D");
                            holder.tvD.setTextColor(Color.parseColor("#3296FA"));
                        }
                    }
                });
                holder.layoutE.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.ivE.isChecked()) {
                            holder.ivE.setChecked(false);
                            q.setSelectAnswer((q.getSelectAnswer()).replace("E", ""));
                            holder.tvE.setTextColor(Color.parseColor("#FF333333"));
                        } else {
                            holder.ivE.setChecked(true);
                            q.setSelectAnswer(q.getSelectAnswer() + "E");
                            holder.tvE.setTextColor(Color.parseColor("#3296FA"));
                        }
                    }
                });
                holder.layoutF.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (holder.ivF.isChecked()) {
                            holder.ivF.setChecked(false);
                            q.setSelectAnswer((q.getSelectAnswer()).replace("F", ""));
                            holder.tvF.setTextColor(Color.parseColor("#FF333333"));
                        } else {
                            holder.ivF.setChecked(true);
                            q.setSelectAnswer(q.getSelectAnswer() + "F");
                            holder.tvF.setTextColor(Color.parseColor("#3296FA"));
                        }
                    }
                });
                break;
        }
        // Each button's target is this position plus or minus one. The previous target can be -1
        // on the first page, which the listener handles by checking currentPosition before it
        // navigates.
        holder.previousBtn.setOnClickListener(new LinearOnClickListener(position - 1, false, position, holder));
        holder.nextBtn.setOnClickListener(new LinearOnClickListener(position + 1, true, position, holder));
        //最后别忘了添加
        container.addView(viewItems.get(position));
        // The same instance that was added is returned, which is what isViewFromObject relies on
        // to match them.
        return viewItems.get(position);
    }

    /**
     * Holds one page's widgets so the option listeners and LinearOnClickListener can change them
     * after instantiateItem returns. A new holder is made per instantiation, not cached on the
     * view.
     */
    public class ViewHolder {
        //题目类型（单选，多选）
        TextView questionType;
        //题目
        MixtureTextView question;
        //上一题、下一题按钮
        TextView previousBtn, nextBtn;
        //六个选项
        LinearLayout layoutA, layoutB, layoutC, layoutD, layoutE, layoutF;
        /**
         * The ivX mark and tvX text of the same letter are updated together on every tap, so a
         * checked mark always pairs with the highlight colour and an unchecked one with the
         * default colour.
         */
        CheckedTextView ivA, ivB, ivC, ivD, ivE, ivF;
        TextView tvA, tvB, tvC, tvD, tvE, tvF;
        //选择题别的提示，如错误详情
        TextView explainDetailTv;
        //页码
        TextView tv_live_count;
        //问题图片
        ImageView vote_submit_pic;
    }

    /**
     * The page count follows viewItems only; a null list yields zero pages instead of an
     * exception.
     */
    @Override
    public int getCount() {
        if (viewItems == null) {
            return 0;
        } else {
            return viewItems.size();
        }
    }

    /**
     * Handles the previous/next buttons for one page. It remembers its page, its target page and
     * that page's holder, so a tap can grade and lock the page it belongs to before the pager
     * moves.
     */
    class LinearOnClickListener implements View.OnClickListener {

        private int toPosition;
        private boolean mIsNext;
        private int currentPosition;
        private ViewHolder viewHolder;

        /**
         * mIsNext selects the grading-and-forward path; false gives the plain backward path.
         */
        LinearOnClickListener(int toPosition, boolean mIsNext, int currentPosition, ViewHolder viewHolder) {
            this.toPosition = toPosition;
            this.currentPosition = currentPosition;
            this.viewHolder = viewHolder;
            this.mIsNext = mIsNext;
        }

        @Override
        public void onClick(View v) {

            // The forward tap covers several cases. With no answer it skips ahead without grading.
            // A multi-choice answer with fewer than two letters is rejected. Otherwise it grades,
            // and a first wrong tap only reveals the correct answer; the next tap records and
            // moves on.
            if (mIsNext) {
                String selectAnswer = dataItems.get(currentPosition).getSelectAnswer();
                String type = dataItems.get(currentPosition).getQuestionType();
                // An empty answer is never graded or uploaded. On the last question it ends the
                // exam at once, disabling next and showing the summary; elsewhere it moves to
                // toPosition.
                if (selectAnswer.length() <= 0) {
                    if ((currentPosition + 1) == dataItems.size()) {
                        viewHolder.nextBtn.setEnabled(false);
                        showToast();
                        viewHolder.nextBtn.setTextColor(mContext.getResources().getColor(R.color.gray6));
                        viewHolder.nextBtn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.stroke_gray_delete));
                    } else {
                        viewHolder.nextBtn.setTextColor(mContext.getResources().getColor(R.color.home));
                        viewHolder.nextBtn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.stroke_green_bj));
                        mContext.setCurrentView(toPosition);
                    }
                    return;
                }
                // Multi-choice requires at least two letters; with one letter the user stays on
                // the page and the options remain enabled.
                if ("3".equals(type)) {
                    if (selectAnswer.length() < 2) {
                        Toast.makeText(mContext, "多选题至少选择2个答案", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Letters are appended in click order, so a selection of two or more letters is
                // reordered by Utils.stringSort before it is compared with getAnswers().
                if (selectAnswer.length() > 1) {
                    selectAnswer = Utils.stringSort(selectAnswer, true);//sort重新排列多选题索引大小是单写的一个排序方法
                }
                // Correctness is exact string equality with getAnswers(). A multi-choice answer
                // therefore matches only if the reordered letters are identical to the stored
                // answer string.
                isCorrect = selectAnswer.equals(dataItems.get(currentPosition).getAnswers());

                // All six options are locked as soon as an answer is graded. The revealed answer
                // therefore cannot be changed before the second tap records the first grading, and
                // the view keeps the lock if the page is shown again.
                viewHolder.layoutA.setEnabled(false);
                viewHolder.layoutC.setEnabled(false);
                viewHolder.layoutB.setEnabled(false);
                viewHolder.layoutD.setEnabled(false);
                viewHolder.layoutE.setEnabled(false);
                viewHolder.layoutF.setEnabled(false);
                //答错的时候显示正确答案
                if (!isCorrect && viewHolder.explainDetailTv.getVisibility() == View.GONE) {
                    // On the first wrong tap this branch shows the correct answer and returns
                    // without recording or navigating. Because the hint is now visible, the next
                    // tap on "next" takes the else branch and records the result as wrong.
                    viewHolder.explainDetailTv.setVisibility(View.VISIBLE);
                    viewHolder.explainDetailTv.setText("正确答案：" + dataItems.get(currentPosition).getAnswers());
                } else {
                    String result = "1";//答对传1答错传2
                    if (!isCorrect) {//已显示正确答案，记录错题
                        result = "2";
                        // Right and wrong are stored in separate maps keyed by question id;
                        // showToast reads only their sizes.
                        wrongAnswers.put(dataItems.get(currentPosition).getQuestionId(), selectAnswer);
                    } else {
                        correctAnswers.put(dataItems.get(currentPosition).getQuestionId(), selectAnswer);
                    }
                    // The result code goes to the activity with the question id, "1" for right and
                    // "2" for wrong, before any navigation.
                    mContext.uploadExamination(dataItems.get(currentPosition).getQuestionId(), result);
                    // On the last question no page change happens; the summary dialog takes over
                    // instead.
                    if ((currentPosition + 1) == dataItems.size()) {
                        showToast();
                        viewHolder.nextBtn.setTextColor(mContext.getResources().getColor(R.color.gray6));
                        viewHolder.nextBtn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.stroke_gray_delete));
                    } else {
                        viewHolder.nextBtn.setTextColor(mContext.getResources().getColor(R.color.home));
                        viewHolder.nextBtn.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.stroke_green_bj));
                        mContext.setCurrentView(toPosition);
                    }
                }
            } else {//上一页
                // On the first page the previous button is disabled for good on this view and a
                // toast is shown, so setCurrentView is never called with -1.
                if (currentPosition == 0) {
                    viewHolder.previousBtn.setEnabled(false);
                    Toast.makeText(mContext, "没有上一题", Toast.LENGTH_SHORT).show();
                    return;
                }
                mContext.setCurrentView(toPosition);
            }
        }
    }

    /**
     * Shows the end-of-exam dialog. It is built from the sizes of the two maps, so the total
     * counts only graded questions. For example, 3 correct and 2 wrong report 5 done, 3 right and
     * 2 wrong, and skipped questions are not counted.
     */
    private void showToast() {
        SingleToastDialog summaryDialog = SingleToastDialog.Companion.newInstance("您本次共做了" + (wrongAnswers.size() + correctAnswers.size()) + "道题，做对" + correctAnswers.size() + "道题，做错" + (wrongAnswers.size()) + "道题~", "返回首页");
        // Whatever value the dialog returns, its response opens MainActivity and finishes the exam
        // activity.
        summaryDialog.setRsp(new ResponseListener<Boolean>() {
            @Override
            public void response(Boolean data) {
                mContext.startActivity(new Intent(mContext, MainActivity.class));
                mContext.finish();
            }
        });
        // The dialog is shown on the activity's support fragment manager with an empty tag.
        summaryDialog.show(mContext.getSupportFragmentManager(), "");
    }

}
