package com.jalsarix.enjiaoyun.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jalsarix.enjiaoyun.R;
import com.jalsarix.enjiaoyun.adapter.PhotoPagerAdapter;
import com.jalsarix.enjiaoyun.base.BaseActivity;
import com.jalsarix.enjiaoyun.entity.StudyRecordEntity;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class ImageViewActivity extends BaseActivity {
    private TextView tvNum;
    private TextView tv_time;

    private ArrayList<StudyRecordEntity.DataBean.DetailBean.PictureBean> urlList;

    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews() {
        setContentView(R.layout.activity_image_view);
        urlList = new ArrayList<>();
        // Defaults to 0. The same index sets the first title and the starting page.
        final int position = getIntent().getIntExtra("position", 0);
        // Precondition: the "picture" extra is an ArrayList of PictureBean items that holds an
        // entry at position, since setTitle indexes it directly.
        urlList = (ArrayList<StudyRecordEntity.DataBean.DetailBean.PictureBean>) getIntent().getSerializableExtra("picture");
        ViewPager viewPager = findViewById(R.id.viewpager);
        tvNum = findViewById(R.id.tv_num);
        tv_time = findViewById(R.id.tv_time);

        PhotoPagerAdapter adapter = new PhotoPagerAdapter(getSupportFragmentManager(), urlList);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
                // Runs on every scroll frame with the left-hand page index, so the title follows
                // the drag before a page settles.
                setTitle(pos);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });
        setTitle(position);
        viewPager.setCurrentItem(position);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void setTitle(int pos) {
        if (urlList.get(pos).getTime() != null) {

            tvNum.setText((pos + 1) + "/" + urlList.size());
            tv_time.setText("抓拍时间：" + urlList.get(pos).getTime());
        }
        if (urlList.get(pos).getTitle() != null) {
            tvNum.setText(urlList.get(pos).getTitle());
            tv_time.setText("拍摄注意：学员手持本人身份证拍照，确保本人面部和身份证清晰无遮挡，身份证放在下巴下方。");
        }
    }


    @Override
    public void clickButton(@NotNull View view) {

    }
}
