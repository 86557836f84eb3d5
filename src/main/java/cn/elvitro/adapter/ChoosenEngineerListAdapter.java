/*
 * Shows a list of engineers, each row with a head image, real name and a check box. getView
 * inflates a row only when there is no recycled view, keeps its child views in a ViewHolder stored
 * as the view's tag, and fills them in initializeViews. No row stores its own checked state: each
 * bind checks whether the engineer's id is a key in choosenEngineer. Outside code reads or
 * replaces that map through the getter and setter, and changes show once the list redraws.
 */
package cn.elvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elvitro.R;
import cn.elvitro.entity.EngineerEntity;
import cn.elvitro.utils.UILUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoosenEngineerListAdapter extends BaseAdapter {

	private Context context;
	
	private LayoutInflater layoutInflater;
	
	private List<EngineerEntity.Engineer> mEngineerList;
	
	/**
	 * Keyed by engineer id, and only key presence is read here, so the values are left to callers.
	 * It starts empty, so no row is checked until ids are put in or a filled map is set.
	 */
	private Map<String, String> choosenEngineer = new HashMap<String, String>();

	
	public ChoosenEngineerListAdapter(Context context, List<EngineerEntity.Engineer> enginnerList) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.mEngineerList = enginnerList;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return (mEngineerList!= null) ? mEngineerList.size() : 0;
	}

	@Override
	public EngineerEntity.Engineer getItem(int position) {
		return mEngineerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation and view lookups happen once per new row; recycled rows skip both and reuse
		// the holder from their tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_engineer_choose, null);
			
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.ivUserHead = (ImageView) convertView.findViewById(R.id.ivUserHead);
			viewHolder.tvCommentUserName = (TextView) convertView.findViewById(R.id.tvCommentUserName);
			viewHolder.cbChoose = (CheckBox) convertView.findViewById(R.id.cbChoose);
			
			convertView.setTag(viewHolder);
		}
		
		initializeViews(position, getItem(position), (ViewHolder)convertView.getTag());
		
		return convertView;
	}

	private void initializeViews(int position, EngineerEntity.Engineer object, ViewHolder holder) {
		// The image path is appended to a fixed image-server prefix and loaded with UILUtils
		// head-image option set 0.
		ImageLoader.getInstance().displayImage("http://img.app.example:8086/" + object.getImage() , holder.ivUserHead, UILUtils.getHeadOptions(0));
		
		holder.tvCommentUserName.setText(object.getRealname());
		
		// Set on every bind, recycled rows included, so a reused check box never keeps the
		// previous engineer's state.
		holder.cbChoose.setChecked(choosenEngineer.containsKey(object.getId()));
	}

	public Map<String, String> getChoosenEngineer() {
		return choosenEngineer;
	}

	/**
	 * Replaces the map reference itself, so rows drawn afterwards read the caller's map.
	 */
	public void setChoosenEngineer(Map<String, String> choosenEngineer) {
		this.choosenEngineer = choosenEngineer;
	}

	
	protected class ViewHolder {
		private ImageView ivUserHead;

		private TextView tvCommentUserName;
		
		private CheckBox cbChoose;
		
		
	}
	
}
