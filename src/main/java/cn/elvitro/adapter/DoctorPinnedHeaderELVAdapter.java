/*
 * Backs an expandable list of engineers grouped by type. Each group is a header row showing the
 * group name, and its children are engineer rows with head image, real name, city and a star
 * rating. Group and child rows are inflated only when no recycled view is given, wrapped in holder
 * objects kept as the view's tag, and refilled on each call. Each child row's clickable area
 * carries the engineer id as its tag, and a click opens the engineer detail screen with that id as
 * the "id" extra.
 */
package cn.elvitro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import cn.elvitro.R;
import cn.elvitro.adapter.holder.DoctorListHeaderItemHolder;
import cn.elvitro.adapter.holder.DoctorListItemHolder;
import cn.elvitro.entity.DoctorEntity;
import cn.elvitro.ui.engineer.EngineerDetailActivity;
import cn.elvitro.utils.UILUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DoctorPinnedHeaderELVAdapter extends BaseExpandableListAdapter{
	private Context mContext;

	/** 分组的数据 */
	private List<DoctorEntity.EngineerGroup> mEngineerGroupList;



	public DoctorPinnedHeaderELVAdapter(Context context, List<DoctorEntity.EngineerGroup> engineerGroupList) {
		this.mEngineerGroupList = engineerGroupList;
		mContext = context;
	}

	/** 返回分组的个数 */
	@Override
	public int getGroupCount() {
		// The list must not be null, and each group's data must be non-null for getChildrenCount,
		// getChild and getChildView.
		return mEngineerGroupList.size();
	}

	/** 返回某个分组中子选项的个数 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return mEngineerGroupList.get(groupPosition).getData().size();
	}

	/** 获得某个分组对应的对象 */
	@Override
	public Object getGroup(int groupPosition) {
		return mEngineerGroupList.get(groupPosition);
	}

	/** 返回某个分组中的子选项对应的数据 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mEngineerGroupList.get(groupPosition).getData().get(childPosition);
	}

	/** 返回某个分组ID */
	@Override
	public long getGroupId(int groupPosition) {
		// Every group and every child reports id 0, so ids do not tell items apart here.
		return 0;
	}

	/** 返回子选项ID */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/** 分组和子选项是否持有稳定的ID, 就是说底层数据的改变会不会影响到它们 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/** 分组中的布局 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,  View convertView, ViewGroup parent) {
		DoctorEntity.EngineerGroup engineerGroup = mEngineerGroupList.get(groupPosition);
		DoctorListHeaderItemHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.doctor_list_header_item, null);
			holder = new DoctorListHeaderItemHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (DoctorListHeaderItemHolder) convertView.getTag();
		}

		holder.getTvEngineerType().setText(engineerGroup.getName());
		return convertView;
	}

	
	/** 子选项的布局 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		DoctorEntity.EngineerGroup.Engineer engineer = mEngineerGroupList.get(groupPosition).getData().get(childPosition);
		DoctorListItemHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.doctor_list_item, null);
			holder = new DoctorListItemHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (DoctorListItemHolder) convertView.getTag();
		}

		holder.getTvUserName().setText(engineer.getRealname());
		holder.getTvAddress().setText(engineer.getCity_name());
		
		try {
			// A null or empty image path shows the bundled default head image instead of
			// requesting the bare prefix.
			if (engineer.getImage() != null && !"".equals(engineer.getImage())) {
				ImageLoader.getInstance().displayImage("http://img.app.example:8086/" + engineer.getImage() , holder.getIvUserHead(), UILUtils.newInstance().getIconLoaderConfig(0));
			} else {
				holder.getIvUserHead().setImageResource(R.drawable.default_head_img);
			}
			
			// Points are scaled to five stars: 80 points gives 80/100*5 = 4.0 stars, and float
			// division keeps fractions, so 73 gives 3.65.
			float pointScore = engineer.getPoints()/100f*5f;
			holder.getRatingScore().setRating(pointScore);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The click handler reads the id from the clicked view's tag, which is reset on each bind,
		// so a recycled row opens the engineer it shows now. The id must be a String for the cast
		// in onClick.
		holder.getRlView().setTag(engineer.getId());
		holder.getRlView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EngineerDetailActivity.class);
				intent.putExtra("id", (String) v.getTag());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/** 指定位置上的子元素是否可选中 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report as selectable; taps on the row area are handled by its own listener.
		return true;
	}



}
