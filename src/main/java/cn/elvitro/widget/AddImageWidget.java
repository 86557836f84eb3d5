/*
 * Shows a grid of image thumbnails followed by an add tile, and lets the user delete images or ask
 * a picker for more. ImageContainer's list is the single store: image paths come first, and an
 * empty string at the end stands for the add tile, so the methods that add paths take that entry
 * off and append it again. The adapter reads the same list, caps the grid at limitCount cells and
 * sets click listeners only in MODE_EDIT. registParent supplies the Activity and Fragment that the
 * picker call uses.
 */
package cn.elvitro.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.elvitro.R;
import cn.elvitro.utils.AppUtils;
import cn.elvitro.utils.FileUtil;
import cn.elvitro.utils.UILUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AddImageWidget extends LinearLayout {

	private Activity activity;
	private Fragment mFragment;

	// View
	public RGridView gv_img_add;
	/**
	 * 是否修改模式
	 */
	public static final int MODE_READ_ONLY = 0;
	public static final int MODE_EDIT = 1;
	private int mMode = MODE_EDIT;
	public ImageContainer imageContainer;
	public AddImageWidget imageWidget;
	public AddImageWidget instance;
	public AddImgGridViewAdapter madapter;
	/**
	 * When the list holds more than limitCount entries, getCount returns limitCount, so the
	 * trailing add tile is not shown. For example, 8 images plus the tile make 9 entries and 8
	 * cells.
	 */
	private int limitCount = 8;

	private LayoutInflater inflater;
	private View contentView;

	public AddImageWidget(Context context) {
		super(context);
		mFinder();
		mBinder();
		mIniter();
	}

	public AddImageWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFinder();
		mBinder();
		mIniter();
	}

	public AddImageWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mFinder();
		mBinder();
		mIniter();
	}

	private void mFinder() {
		inflater = LayoutInflater.from(getContext());

		// Inflating with this as the root attaches the layout to the widget, so gv_img_add can be
		// found right after.
		contentView = inflater.inflate(R.layout.add_img_widget,
				this);

		gv_img_add = (RGridView) contentView
				.findViewById(R.id.gv_img_add);

	}

	private String from;
	public void setFrom(String from){
	}

	private void mBinder() {
	
	}

	/**
	 * 手动配置使用模式
	 * 
	 * @param mode
	 */
	public AddImageWidget configMode(int mode) {
		this.mMode = mode;
		return this;
	}

	/**
	 * 注册所属的Activity和Fragment
	 */
	public AddImageWidget registParent(Activity parentActivity, Fragment parent) {
		this.activity = parentActivity;
		this.mFragment = parent;
		return this;
	}

	/**
	 * 注册所属的Activity和Fragment，并记录自身实例与关联的控件
	 */
	public AddImageWidget registParent(Activity parentActivity, Fragment parent,AddImageWidget imageWidget) {
		this.activity = parentActivity;
		this.mFragment = parent;
		// instance stays null until this overload is called; FastSolutionWidget checks it to tell
		// whether the widget has been registered.
		this.instance = this;
		this.imageWidget = imageWidget;

		return this;
	}

	private void mIniter() {
		this.imageContainer = new ImageContainer();

		madapter = new AddImgGridViewAdapter(getContext(),
				this.imageContainer);

		gv_img_add.setAdapter(madapter);
	}

	/**
	 * 配置 limitCount
	 * 
	 * @param limitCount
	 */
	public void configLimitCount(int limitCount) {
		this.limitCount = limitCount;
	}

	
	/**
	 * 完成添加的图像逻辑
	 * 
	 * @param path
	 */
	public void addComplete(String path) {

		// The last entry is taken to be the add-tile placeholder and removed before the path is
		// added. On an empty list, size() - 1 is -1 and remove throws.
		this.imageContainer.getImagePaths().remove(this.imageContainer.getImagePaths().size() - 1);
		this.imageContainer.addImage(path);
 		this.imageContainer.getImagePaths().add("");

		madapter.notifyDataSetChanged();
	}


	public void addComplete(List<String> pathList) {

		this.imageContainer.getImagePaths().remove(this.imageContainer.getImagePaths().size() - 1);
		// setImagePaths appends pathList to what is already there rather than replacing it, so
		// callers clear first to show only the new list.
		this.imageContainer.setImagePaths(pathList);
 		this.imageContainer.getImagePaths().add("");

		madapter.notifyDataSetChanged();
	}

	public void clear() {

		// The placeholder goes too; getCount adds it back when it next finds the list empty.
		this.imageContainer.getImagePaths().clear();

		madapter.notifyDataSetChanged();
	}

	public void setData(String path) {

		if (path != null && !"".equals(path)) {
			// The placeholder is taken off first, so the size check counts images only. Once it
			// reaches limitCount, the path is dropped, but the adapter is still notified.
			this.imageContainer.getImagePaths().remove("");
			if (this.imageContainer.getImagePaths().size() < limitCount) {
				this.imageContainer.addImage(path);
			}
			this.imageContainer.getImagePaths().add("");// 默认补一个按钮
			madapter.notifyDataSetChanged();
		}
	}

	public class AddImgGridViewAdapter extends BaseAdapter {

		public class OnClick implements View.OnClickListener {

			public void onClick(View view) {

				switch (view.getId()) {
				case R.id.btn_delete: {
					int index = (Integer) (view.getTag());
					// The tag is the position bound in getView, so the removed entry is the one
					// under the pressed button.
					imageContainer.getImagePaths().remove(index);
					madapter.notifyDataSetChanged();
				}
					break;

				case R.id.iv_imageCache: {
					if(null != imageWidget)
					{
						imageWidget.imageWidget = instance;
					}

					String path = (String) view.getTag();

					if ("".equals(path)) {
						// Only the add tile, whose tag is "", opens the picker. The count allowed
						// is the free room: with limitCount 8 and [a, b, ""] it is 8 - (3 - 1) =
						// 6. The value 100 is passed along to AppUtils.toImage together with
						// activity and mFragment.
						AppUtils.toImage(activity, mFragment, limitCount - (imageContainer.getImagePaths().size() - 1), 100);
					}

				}
					break;
				}

				
			}

		}

		class ViewHolder {
			ImageView imageView;
			Button btn_delete;
		}

		public ImageContainer imageContainer;

		public AddImgGridViewAdapter(Context context,
				ImageContainer imageContainer) {

			this.imageContainer = imageContainer;

		}

		@Override
		public int getCount() {

			if (imageContainer == null) {
				imageContainer = new ImageContainer();
			}

			if (imageContainer.getImagePaths().size() == 0) {
				// An empty list always gets the add tile, so an empty widget still shows one cell.
				imageContainer.getImagePaths().add("");
			} else if(imageContainer.getImagePaths().size() > limitCount){

				return limitCount;
			}

			// The list has at least one entry at this point, so this always sets VISIBLE.
			AddImageWidget.this.setVisibility(imageContainer.getImagePaths()
					.size() == 0 ? GONE : VISIBLE);
			return imageContainer.getImagePaths().size();

		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int index, View convertView, ViewGroup parent) {

			String path = imageContainer.getImagePaths().get(index);

			// A new item view is inflated for every position; convertView is not reused.
			convertView = inflater.inflate(R.layout.simple_addimage_item,
					null);

			ViewHolder holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_imageCache);
			holder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
			convertView.setTag(holder);

			if ("".equals(path)) {

				holder.btn_delete.setVisibility(View.GONE);
				holder.imageView.setImageResource(R.drawable.img_add_icon);
 			} else {

				holder.btn_delete.setVisibility(View.VISIBLE);
 
				holder.imageView.setTag(path);

				ImageLoader.getInstance().displayImage(
						FileUtil.getFormatFilePath(path),
						holder.imageView,
						UILUtils.getDefaultOptions(0));

			}

			// Both tags are set for every item, the tile included: the delete button carries the
			// position and the image carries its path, and OnClick reads these back.
			holder.btn_delete.setTag(index);
			holder.imageView.setTag(path);

			if (AddImageWidget.MODE_EDIT == mMode) {

				holder.btn_delete.setOnClickListener(new OnClick());

				holder.imageView.setOnClickListener(new OnClick());
			} else {
				// In read-only mode, the delete button and the add button are hidden and no
				// listeners are set; images still show.
				holder.btn_delete.setVisibility(View.GONE);
				if ("".equals(path)) {
					holder.imageView.setVisibility(View.GONE);
				}
 			}

			return convertView;
		}
	}

	/**
	 * @return the result
	 */
	public ImageContainer getImageContainer() {
		return imageContainer;
	}

	/**
	 * 获取图片路径
	 * @return
	 */
	public List<String> getPathList(){
		// A copy of the container's list without the "", so the add button stays.
		List<String> data = new ArrayList<String>(getImageContainer().getImagePaths());
		if(data.size() > 0){
			data.remove("");
		}
		return data;
	}


	public class ImageContainer {

		public List<String> imagePaths;

		public List<String> getImagePaths() {

			if (imagePaths == null) {
				imagePaths = new ArrayList<String>();
			}

			return imagePaths;
		}

		public void setImagePaths(List<String> imagePaths) {

			if (this.imagePaths == null) {
				this.imagePaths = new ArrayList<String>();
			}

			this.imagePaths.addAll(imagePaths);
		}

		public void addImage(String path) {

			if (imagePaths == null) {
				imagePaths = new ArrayList<String>();
			}

			imagePaths.add(path);
		}

	}

}
