/*
 * Shows a full-width popup with two linked wheels for picking a province and then one of its
 * cities, and writes the choice into the TextView passed in. The city list is filtered by an
 * AsyncTask each time the province wheel stops. doInBackground keeps the cities whose parent
 * equals the province id, and onPostExecute swaps the city adapter, selects the first city and
 * updates the text. The city wheel is disabled while the province wheel moves and is enabled again
 * when the task finishes.
 */
package cn.elvitro.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.elvitro.R;
import cn.elvitro.adapter.CityListAdapter;
import cn.elvitro.adapter.ProvinceAndCityListAdapter;
import cn.elvitro.entity.ProvinceCityListReturn;
import cn.elvitro.widget.wheelview.OnWheelScrollListener;
import cn.elvitro.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市二级联动选择器
 */
public class DatePickerPopWindow extends PopupWindow {

    private Context context;
    private LayoutInflater mInflater;

    private View dateView;
    private WheelView provinceWheel;
    private WheelView cityWheel;
    private TextView mContentView;
    private List<ProvinceCityListReturn.DataEntity.ProvincesEntity> mProvinceList;
    private List<ProvinceCityListReturn.DataEntity.CityEntity> mCityList;
    private List<ProvinceCityListReturn.DataEntity.CityEntity> tempCityList;

    public DatePickerPopWindow(Context cxt, List<ProvinceCityListReturn.DataEntity.ProvincesEntity> provincesEntityList
            , List<ProvinceCityListReturn.DataEntity.CityEntity> cityEntities, TextView tvAddress) {
        context = cxt;
        mProvinceList = provincesEntityList;
        mCityList = cityEntities;
        mContentView = tvAddress;
        initWindow();
    }


    private void initWindow() {
        mInflater = LayoutInflater.from(context);
        dateView = mInflater.inflate(R.layout.wheel_date_picker, null);

        provinceWheel = (WheelView) dateView.findViewById(R.id.provinceWheel);
        cityWheel = (WheelView) dateView.findViewById(R.id.cityWheel);
        initWheel();
        initData();

    }

    private void initData() {

        provinceWheel.setViewAdapter(new ProvinceAndCityListAdapter(context, mProvinceList));

        provinceWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                // Keeps a city from being picked off the previous province's list while the new
                // list is being built.
                cityWheel.setEnabled(false);
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                GetCityListTask getCityListTask = new GetCityListTask();
                // The task runs for the province now under the wheel; a new task is started for
                // each finished scroll.
                getCityListTask.execute(mProvinceList.get(wheel.getCurrentItem()).getId());
            }
        });

        cityWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // This text joins the names with four spaces, while the task joins them with one.
                mContentView.setText(mProvinceList.get(provinceWheel.getCurrentItem()).getName() + "    " + tempCityList.get(wheel.getCurrentItem()).getName());
            }
        });

        provinceWheel.setCurrentItem(0);
        GetCityListTask getCityListTask = new GetCityListTask();
        // The province list must not be empty, or get(0) throws. Until this first task finishes,
        // tempCityList is null, so getCurrentCityId and the city wheel's listener fail if reached
        // earlier.
        getCityListTask.execute(mProvinceList.get(0).getId());

    }

    private void initWheel() {

        setContentView(dateView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(0xFFFFFFFF);
        setBackgroundDrawable(dw);
        setFocusable(true);

    }


    public String getCurrentProvinceId() {

        return mProvinceList.get(provinceWheel.getCurrentItem()).getId();
    }

    public String getCurrentCityId() {

        // Throws if called before the first city list arrives, or when the chosen province has no
        // cities, since tempCityList is then null or empty.
        return tempCityList.get(cityWheel.getCurrentItem()).getId();
    }

    class GetCityListTask extends AsyncTask<String, Void, List<ProvinceCityListReturn.DataEntity.CityEntity>> {

        @Override
        protected List<ProvinceCityListReturn.DataEntity.CityEntity> doInBackground(String... params) {

            ArrayList<ProvinceCityListReturn.DataEntity.CityEntity> searchedCityList = new ArrayList<>();
            for (ProvinceCityListReturn.DataEntity.CityEntity cityEntity : mCityList) {
                // Every city must have a non-null parent, or equals throws. Matching is exact
                // string equality with the province id, and the result keeps the list order.
                if (cityEntity.getParent().equals(params[0])) {
                    searchedCityList.add(cityEntity);
                }
            }
            return searchedCityList;
        }

        @Override
        protected void onPostExecute(List<ProvinceCityListReturn.DataEntity.CityEntity> searchedCityList) {
            super.onPostExecute(searchedCityList);
            tempCityList = searchedCityList;
            // An empty result sets no city adapter and shows only the province name, e.g. "P"
            // rather than "P C".
            if (tempCityList != null && tempCityList.size() > 0) {

                cityWheel.setViewAdapter(new CityListAdapter(context, tempCityList));
                cityWheel.setCurrentItem(0);
                mContentView.setText(mProvinceList.get(provinceWheel.getCurrentItem()).getName() + " " + tempCityList.get(cityWheel.getCurrentItem()).getName());
            } else {
                cityWheel.setViewAdapter(null);
                mContentView.setText(mProvinceList.get(provinceWheel.getCurrentItem()).getName());
            }
            cityWheel.setEnabled(true);
        }
    }

    /**
     * Scrolling listener
     */
    OnWheelScrollListener provinceScroll = new OnWheelScrollListener() {

        public void onScrollingStarted(WheelView wheel) {

        }

        public void onScrollingFinished(WheelView wheel) {

        }
    };


}
