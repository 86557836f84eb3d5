/*
 * List adapter that shows one company name per row, read from the list it was given. Because it
 * keeps that same list object, later changes to it appear after notifyDataSetChanged.
 */
package cn.elvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.elvitro.R;
import cn.elvitro.entity.CompanyListReturn;

import java.util.List;

/**
 * 公司列表，每行显示公司名称
 */
public class CompanyListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private List<CompanyListReturn.CompanyEntity> companyList;

	public CompanyListAdapter(Context context, List<CompanyListReturn.CompanyEntity> companyList) {
		this.layoutInflater = LayoutInflater.from(context);
		this.companyList = companyList;
	}

	@Override
	public int getCount() {
		// The list is read without a null check, so it must be non-null before the list view asks
		// for its size.
		return companyList.size();
	}

	@Override
	public CompanyListReturn.CompanyEntity getItem(int position) {
		return companyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with attachToRoot false so that the list view itself attaches the row.
			convertView = layoutInflater.inflate(R.layout.company_list_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tvName)).setText(getItem(position).getName());
		return convertView;
	}
}
