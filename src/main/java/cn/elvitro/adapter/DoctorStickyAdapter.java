/*
 * Flattens grouped engineers into one list for a sticky-header list view, with each group's name
 * as the header above its engineers. The constructor joins every group's non-null data into
 * mDataSource and totals count once, and neither is rebuilt later, so changes to the groups after
 * construction do not show. getSectionForPosition maps a flat position back to its group for
 * headers and header ids. getPositionForSection goes the other way for the section index.
 */
package cn.elvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import cn.elvitro.R;
import cn.elvitro.adapter.holder.DoctorListHeaderItemHolder;
import cn.elvitro.adapter.holder.DoctorListItemHolder;
import cn.elvitro.entity.DoctorEntity;
import cn.elvitro.utils.UILUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class DoctorStickyAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
	/**
	 * Total engineers across all groups, fixed at construction; it matches mDataSource's size.
	 */
	private int count;
	private Context mContext;

	/** 分组的数据 */
	private List<DoctorEntity.EngineerGroup> mEngineerGroupList;

	private List<DoctorEntity.EngineerGroup.Engineer> mDataSource = new ArrayList<DoctorEntity.EngineerGroup.Engineer>();

	public DoctorStickyAdapter(Context context, List<DoctorEntity.EngineerGroup> engineerGroupList) {
		this.mEngineerGroupList = engineerGroupList;
		mContext = context;

		getSize();
	}


	/**
	 * Called once from the constructor. count is reset here, but mDataSource is only ever appended
	 * to.
	 */
	private int getSize() {
		count = 0;
		if (mEngineerGroupList != null) {
			for (int i= 0; i < mEngineerGroupList.size(); i ++) {
				// A group with null data adds nothing and takes no flat positions.
				if (mEngineerGroupList.get(i).getData() != null) {
					count += mEngineerGroupList.get(i).getData().size();
					mDataSource.addAll(mEngineerGroupList.get(i).getData());
				}
			}
		}

		return count;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// The header shows the name of the group that the flat position falls in.
		DoctorEntity.EngineerGroup engineerGroup = mEngineerGroupList.get(getSectionForPosition(position));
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

	@Override
	public long getHeaderId(int position) {
		// The group index is the header id, so all rows of one group share a header and a new
		// header starts where the group changes.
		return getSectionForPosition(position);
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return mDataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DoctorEntity.EngineerGroup.Engineer engineer = mDataSource.get(position);
		DoctorListItemHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.doctor_list_item, null);
			holder = new DoctorListItemHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (DoctorListItemHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage("http://img.app.example:8086/" + engineer.getImage() , holder.getIvUserHead(), UILUtils.newInstance().getIconLoaderConfig(0));
		holder.getTvUserName().setText(engineer.getUsername());
		holder.getTvAddress().setText(engineer.getCity_name());
		
		// Points go to the rating bar unscaled.
		holder.getRatingScore().setRating(engineer.getPoints());
		
		return convertView;
	}


	@Override
	public Object[] getSections() {
		// The section objects are the group entities themselves, in list order, so section i is
		// group i.
		return mEngineerGroupList.toArray();
	}


	@Override
	public int getPositionForSection(int section) {
		// The first item of the group: the sizes of the groups before it, clipped to the list.
		int position = 0;
		for (int i = 0; i < section && i < mEngineerGroupList.size(); i++) {
			if (mEngineerGroupList.get(i).getData() != null) {
				position += mEngineerGroupList.get(i).getData().size();
			}
		}
		// With group sizes 3, null and 2, section 2 gives 3+0 = 3. Section 5 gives 5, which is
		// clipped to count-1 = 4. With no items at all, count-1 is -1 and the max turns that into
		// 0.
		return Math.max(0, Math.min(position, count - 1));
	}




	@Override
	public int getSectionForPosition(int position) {
		// The group whose engineers hold this item position; groups with null data hold none.
		int section = 0;
		// With group sizes 3, null and 2, position 4 becomes 1 after the first group, skips the
		// null group, and becomes -1 after the third, so it returns section 2. A position past the
		// end stays on the last group with data, and if no group has data the result is 0.
		for (int i = 0; i < mEngineerGroupList.size(); i++) {
			if (mEngineerGroupList.get(i).getData() != null) {
				section = i;
				position -= mEngineerGroupList.get(i).getData().size();
				if (position < 0) {
					break;
				}
			}
		}
		return section;
	}

}
