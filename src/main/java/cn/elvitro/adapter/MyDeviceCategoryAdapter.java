/*
 * Lists a user's device categories, each row showing the category name, how many devices it holds
 * and an icon. Rows are inflated only when no recycled view is given, with their child views kept
 * in a ViewHolder as the view's tag, and initializeViews fills them for each position. The icon
 * path is appended to a fixed image-server prefix and loaded by the image loader with UILUtils
 * default option set 0.
 */
package cn.elvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elvitro.R;
import cn.elvitro.entity.MyDeviceListReturn;
import cn.elvitro.utils.UILUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyDeviceCategoryAdapter extends BaseAdapter {

	private Context context;
	
	private LayoutInflater layoutInflater;
	
	private List<MyDeviceListReturn.DeviceCategoryEntity> mCategoryList;
	
	public MyDeviceCategoryAdapter(Context context, List<MyDeviceListReturn.DeviceCategoryEntity> categoryList) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.mCategoryList = categoryList;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows.
		return mCategoryList== null ? 0 : mCategoryList.size();
	}

	@Override
	public MyDeviceListReturn.DeviceCategoryEntity getItem(int position) {
		return mCategoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// New rows only; recycled rows reuse the holder from their tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.device_category_list_item, null);
			ViewHolder viewHolder = new ViewHolder();
			
			viewHolder.rlImg = (RelativeLayout) convertView.findViewById(R.id.rlImg);
			viewHolder.ivDeviceIcon = (ImageView) convertView.findViewById(R.id.ivDeviceIcon);
			viewHolder.tvDeviceNum = (TextView) convertView.findViewById(R.id.tvDeviceNum);
			viewHolder.tvDeviceName = (TextView) convertView.findViewById(R.id.tvDeviceName);
			
			convertView.setTag(viewHolder);
		}
		
		initializeViews(position, getItem(position), (ViewHolder)convertView.getTag());
		
		return convertView;
	}

	private void initializeViews(int position, MyDeviceListReturn.DeviceCategoryEntity object, ViewHolder holder) {
		holder.tvDeviceName.setText(object.getName());
		
		// A category with null data shows "0", otherwise the list size, so 3 devices give "3". The
		// count is made text with + "" because setText with an int would treat it as a string
		// resource id.
		holder.tvDeviceNum.setText( object.getData() == null ? "0" : object.getData().size() + "");
		
		// The icon is requested again on each bind, so a recycled row gets the current category's
		// image.
		ImageLoader.getInstance().displayImage("http://img.app.example:8086/" + object.getImage(), holder.ivDeviceIcon, UILUtils.getDefaultOptions(0));
	}

	protected class ViewHolder {
		private RelativeLayout rlImg;
		
		private ImageView ivDeviceIcon;
		
		private TextView tvDeviceNum;
		
		private TextView tvDeviceName;
		
	}
	
}
