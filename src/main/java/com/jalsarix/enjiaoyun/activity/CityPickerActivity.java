package com.jalsarix.enjiaoyun.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsarix.enjiaoyun.R;
import com.jalsarix.enjiaoyun.adapter.CityListAdapter;
import com.jalsarix.enjiaoyun.base.BaseActivity;
import com.jalsarix.enjiaoyun.entity.HotCityEntity;
import com.jalsarix.enjiaoyun.interfaces.Cback;
import com.jalsarix.enjiaoyun.net.Api;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CityPickerActivity extends BaseActivity {

    private ListView mListView;

    private RelativeLayout rLeft;

    private TextView tvTitle;


    private CityListAdapter mCityAdapter;

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_city_list);

        // The adapter is built before the hot-city request so the callback can fill it. The list
        // gets the adapter only after a successful response.
        mCityAdapter = new CityListAdapter(context);
        initLocation();
        getHotCity();
        mListView = findViewById(R.id.listview_all_city);
        tvTitle = findViewById(R.id.tv_city_title);
        rLeft = findViewById(R.id.layout_left);
        tvTitle.setText("选择工作城市");
        // the back button is only shown when a city is picked for adding
        if (getIntent().getStringExtra("add") != null) {
            rLeft.setVisibility(View.VISIBLE);
        } else {
            rLeft.setVisibility(View.GONE);
        }
    }

    /**
     * Always passes "add" as a string, empty when the extra is absent. It finishes afterwards so
     * the picker leaves the back stack.
     */
    private void back(HotCityEntity.DataBean hotCity) {
        String add = "";
        if (getIntent().getStringExtra("add") != null) {
            add = getIntent().getStringExtra("add");
        }
        startActivity(new Intent(context, PostSelectionActivity.class)
                .putExtra("city", hotCity)
                .putExtra("add", add));
        finish();
    }


    @Override
    public void clickButton(@NotNull View view) {
        switch (view.getId()) {
            case R.id.layout_left:
                finish();
                break;
        }
    }

    private void getHotCity() {
        showProgessDialog(true);
        Api.INSTANCE.getHotCity(new Cback<HotCityEntity>() {
            @Override
            public void onErr(@NotNull String code, @NotNull String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogCancel();
                        showErrMsg(code, msg);
                    }
                });
            }

            @Override
            public void onSuccess(HotCityEntity data) {
                // Views and the adapter are only touched inside runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogCancel();
                        // With no data the adapter is never attached, so the list stays empty.
                        if (data.getData() != null) {
                            List<HotCityEntity.DataBean> hotCities = data.getData();
                            mCityAdapter.updateHotCity(hotCities);
                            mCityAdapter.setOnCityClickListener(new CityListAdapter.OnCityClickListener() {
                                @Override
                                public void onCityClick(HotCityEntity.DataBean city) {
                                    // match the clicked city against the opened cities
                                    HotCityEntity.DataBean hotCity = null;
                                    // A hot city matches when the clicked name contains its name,
                                    // e.g. "北京市" matches "北京". When several match, the last one in
                                    // the list wins. A null clicked name never matches.
                                    for (HotCityEntity.DataBean item : hotCities) {
                                        if (city.getCityName() != null) {
                                            if (city.getCityName().contains(item.getCityName())) {
                                                hotCity = item;
                                            }
                                        }
                                    }

                                    if (hotCity != null) {
                                        back(hotCity);
                                    } else {
                                        showMessage("当前城市未开通");
                                    }
                                }

                                @Override
                                public void onLocateClick() {
                                    Log.e("onLocateClick", "重新定位...");
                                    // Puts the locate row back into the locating state (111) with
                                    // no city name.
                                    mCityAdapter.updateLocateState(111, null);
                                }
                            });
                            mListView.setAdapter(mCityAdapter);

                        }
                    }
                });
            }
        });
    }


    private void initLocation() {
    }
}
