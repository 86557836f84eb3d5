/*
 * Wheel adapter that shows province names, inflating area_address_item and putting each name into
 * its tvName view. It reads the list it was given on every call.
 */
package cn.elvitro.adapter;

import android.content.Context;

import cn.elvitro.R;
import cn.elvitro.entity.ProvinceCityListReturn;
import cn.elvitro.widget.wheelview.adapter.AbstractWheelTextAdapter;

import java.util.List;

/**
 * 省份滚轮的适配器
 */
public class ProvinceAndCityListAdapter extends AbstractWheelTextAdapter {

	private List<ProvinceCityListReturn.DataEntity.ProvincesEntity> mProvinceList;

	public ProvinceAndCityListAdapter(Context context, List<ProvinceCityListReturn.DataEntity.ProvincesEntity> provinceList) {
		super(context, R.layout.area_address_item, R.id.tvName);
		this.mProvinceList = provinceList;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return mProvinceList.get(index).getName();
	}

	@Override
	public int getItemsCount() {
		// The province list must be non-null, because its size is read directly.
		return mProvinceList.size();
	}

}
