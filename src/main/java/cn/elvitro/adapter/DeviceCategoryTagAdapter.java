package cn.elvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import cn.elvitro.R;
import cn.elvitro.entity.DeviceCategoryListReturn;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows device categories as check-box tags, with the category name as each box's text. Rows are
 * inflated once and reused through a ViewHolder kept in the view's tag. A tag is checked only when
 * its category id is a key in choosenIdMap, a public map that callers may edit directly or replace
 * through the setter.
 */
public class DeviceCategoryTagAdapter extends BaseAdapter {

	private Context context;
	
	private LayoutInflater layoutInflater;
	
	private List<DeviceCategoryListReturn.DeviceCategoryEntity> deviceCategoryList;
	
	/**
	 * Keyed by category id, and only key presence is read. It starts empty, so no tag is checked
	 * at first.
	 */
	public HashMap<String,String> choosenIdMap = new HashMap<String,String>();

	
	public DeviceCategoryTagAdapter(Context context, List<DeviceCategoryListReturn.DeviceCategoryEntity> deviceCategoryList) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.deviceCategoryList = deviceCategoryList;
	}
	
	public Map<String,String> getChoosenIdMap() {
		return choosenIdMap;
	}

	public void setChoosenIdMap(HashMap<String,String> choosenIdMap) {
		this.choosenIdMap = choosenIdMap;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return deviceCategoryList == null ? 0 : deviceCategoryList.size();
	}

	@Override
	public DeviceCategoryListReturn.DeviceCategoryEntity getItem(int position) {
		return deviceCategoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation and the view lookup happen only for a new row; recycled rows reuse the holder
		// from their tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.device_category_tag_item, null);
			ViewHolder viewHolder = new ViewHolder();
			
			viewHolder.cbTag = (CheckBox) convertView.findViewById(R.id.cbTag);
			
			convertView.setTag(viewHolder);
		}
		
		initializeViews(position, getItem(position), (ViewHolder)convertView.getTag());
		
		return convertView;
	}

	private void initializeViews(int position, DeviceCategoryListReturn.DeviceCategoryEntity object, ViewHolder holder) {
		holder.cbTag.setText(object.getName());
		// Checked state is set again on every bind, so a recycled check box shows the current
		// category's state, not the last one's.
		holder.cbTag.setChecked(choosenIdMap.containsKey(object.getId()));
	}

	protected class ViewHolder {
		private CheckBox cbTag;
	}

	
}
