/*
 * Feeds a list of cities to a wheel picker: the base wheel adapter inflates area_address_item and
 * puts getItemText, the city name at that index, into tvName, and the item count is the list size.
 */
package cn.elvitro.adapter;

import android.content.Context;

import cn.elvitro.R;
import cn.elvitro.entity.ProvinceCityListReturn;
import cn.elvitro.widget.wheelview.adapter.AbstractWheelTextAdapter;

import java.util.List;

public class CityListAdapter extends AbstractWheelTextAdapter {

	private List<ProvinceCityListReturn.DataEntity.CityEntity> mCityList;
	
	public CityListAdapter(Context context, List<ProvinceCityListReturn.DataEntity.CityEntity> cityList) {
		super(context, R.layout.area_address_item, R.id.tvName);
		this.mCityList = cityList;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return mCityList.get(index).getName();
	}

	@Override
	public int getItemsCount() {
		return mCityList.size();
	}

}
