package com.jalsarix.enjiaoyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsarix.enjiaoyun.R;
import com.jalsarix.enjiaoyun.entity.City;
import com.jalsarix.enjiaoyun.entity.HotCityEntity;
import com.jalsarix.enjiaoyun.view.WrapHeightGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * List with two fixed rows: row 0 is the locate row and row 1 is the hot-city grid. mCities only
 * holds these two placeholders, so getCount is 2.
 */
public class CityListAdapter extends BaseAdapter {

    private List<City> mCities;
    private static final int VIEW_TYPE_COUNT = 3;
    private Context mContext;
    private LayoutInflater inflater;

    // 111: locating, 666: locate failed, 888: located
    private int locateState = 111;
    private String locatedCity;
    private OnCityClickListener onCityClickListener;
    private List<HotCityEntity.DataBean> hotCities;

    public CityListAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
        // The entries at indices 0 and 1 must line up with view types 0 and 1 in getView.
        if (mCities == null) mCities = new ArrayList<>();
        mCities.add(0, new City("定位", "0"));
        mCities.add(1, new City("热门", "1"));
    }

    public void updateHotCity(List<HotCityEntity.DataBean> hotCity) {
        hotCities = hotCity;
        notifyDataSetChanged();
    }

    /**
     * State is 111, 666 or 888. Any other value leaves the layout's default text and makes the
     * locate row ignore taps. The city is only shown for 888.
     */
    public void updateLocateState(int state, String city) {
        locateState = state;
        locatedCity = city;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCities == null ? 0 : mCities.size();
    }

    @Override
    public City getItem(int position) {
        return mCities == null ? null : mCities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 are their own types, and every later position shares type 2.
        // VIEW_TYPE_COUNT must stay 3 to cover 0 to 2.
        return position >= 2 ? 2 : position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);

        switch (viewType) {
            case 0:
                // A fresh row is inflated each time, so the state text and click listener always
                // reflect the current fields.
                convertView = inflater.inflate(R.layout.view_locate_city, parent, false);
                ViewGroup layoutLocate = convertView.findViewById(R.id.layout_locate);
                TextView tvLocatedCity = convertView.findViewById(R.id.tv_located_city);

                switch (locateState) {
                    case 111:
                        tvLocatedCity.setText(mContext.getString(R.string.locating));
                        break;
                    case 666:
                        tvLocatedCity.setText(R.string.located_failed);
                        break;
                    case 888:
                        tvLocatedCity.setText(locatedCity);
                        break;
                }

                layoutLocate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap retries only after a failure (666). Once located (888) it picks a
                        // new DataBean holding just the located name. While locating (111) a tap
                        // does nothing.
                        if (locateState == 666) {
                            if (onCityClickListener != null) {
                                onCityClickListener.onLocateClick();
                            }
                        } else if (locateState == 888) {
                            if (onCityClickListener != null) {
                                onCityClickListener.onCityClick(new HotCityEntity.DataBean(locatedCity));
                            }
                        }
                    }
                });
                break;
            case 1:
                convertView = inflater.inflate(R.layout.view_hot_city, parent, false);
                WrapHeightGridView gridView = convertView.findViewById(R.id.gridview_hot_city);
                // Rebuilt on every getView with the current hotCities, which stays null until
                // updateHotCity is called.
                final HotCityGridAdapter hotCityGridAdapter = new HotCityGridAdapter(mContext, hotCities);
                gridView.setAdapter(hotCityGridAdapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (onCityClickListener != null) {
                            onCityClickListener.onCityClick(hotCityGridAdapter.getItem(position));
                        }
                    }
                });
                break;
            default:
                break;
        }
        return convertView;
    }

    public void setOnCityClickListener(OnCityClickListener listener) {
        this.onCityClickListener = listener;
    }

    public interface OnCityClickListener {
        void onCityClick(HotCityEntity.DataBean city);

        void onLocateClick();
    }

    public static class CityViewHolder {
        TextView letter;
        TextView name;
    }
}
