/*
 * Lists a user's devices, each row showing the device name, its unique id in the tvDeviceSn field,
 * its add time and an icon. getView inflates device_list_item only when no recycled view is given
 * and keeps the child views in a ViewHolder set as the view's tag. initializeViews then writes the
 * current device's fields into that holder. The icon path is appended to a fixed image-server
 * prefix and loaded by the image loader.
 */
package cn.elvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elvitro.R;
import cn.elvitro.entity.MyDeviceListReturn;
import cn.elvitro.utils.UILUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

	private Context context;
	
	private LayoutInflater layoutInflater;
	
	private List<MyDeviceListReturn.DeviceCategoryEntity.DeviceEntity> mDeviceList;
	
	public DeviceListAdapter(Context context, List<MyDeviceListReturn.DeviceCategoryEntity.DeviceEntity> deviceList) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.mDeviceList = deviceList;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows.
		return mDeviceList == null ? 0 : mDeviceList.size();
	}

	@Override
	public MyDeviceListReturn.DeviceCategoryEntity.DeviceEntity getItem(int position) {
		return mDeviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// New rows only; a recycled row already carries its holder in the tag, so it skips
		// inflation and lookups.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.device_list_item, null);
			ViewHolder viewHolder = new ViewHolder();
			
			viewHolder.ivDeviceIcon = (ImageView) convertView.findViewById(R.id.ivDeviceIcon);
			viewHolder.tvDeviceName = (TextView) convertView.findViewById(R.id.tvDeviceName);
			viewHolder.tvDeviceSn = (TextView) convertView.findViewById(R.id.tvDeviceSn);
			viewHolder.tvDeviceBuyTime = (TextView) convertView.findViewById(R.id.tvDeviceBuyTime);
			viewHolder.ivMoreArrow = (ImageView) convertView.findViewById(R.id.ivMoreArrow);
			
			convertView.setTag(viewHolder);
		}
		
		initializeViews(position, getItem(position), (ViewHolder)convertView.getTag());
		
		return convertView;
	}

	private void initializeViews(int position, MyDeviceListReturn.DeviceCategoryEntity.DeviceEntity object, ViewHolder holder) {
		// All three text fields are set on every bind, so a recycled row shows none of the
		// previous device's text.
		holder.tvDeviceName.setText(object.getName());
		holder.tvDeviceSn.setText(object.getUniqid());
		holder.tvDeviceBuyTime.setText(object.getAddtime());
		
		// Uses UILUtils default option set 2, and the image is requested again on each bind.
		ImageLoader.getInstance().displayImage("http://img.app.example:8086/" + object.getImage(), holder.ivDeviceIcon, UILUtils.getDefaultOptions(2));
		
	}

	protected class ViewHolder {
		private ImageView ivDeviceIcon;
		private TextView tvDeviceName;
		private TextView tvDeviceSn;
		private TextView tvDeviceBuyTime;
		private ImageView ivMoreArrow;
		
	}
	
}
