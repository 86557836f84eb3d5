/*
 * Feeds article banner images to a recycling pager; each page is a plain ImageView built in code
 * and loaded from its article's image path. Tapping a page opens H5Activity with the article's
 * content as "url", its title as "from" and the full image address as "img". With infinite loop
 * on, the pager reports Integer.MAX_VALUE pages and each page index is folded onto the article
 * list by modulo, so paging appears to wrap.
 */
package cn.elvitro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.elvitro.entity.ArticleListReturn;
import cn.elvitro.utils.UILUtils;
import cn.elvitro.widget.H5Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

	private Context context;
	private List<ArticleListReturn.Article> articleList;

	private int size;
	private boolean isInfiniteLoop;

	public ImagePagerAdapter(Context context, List<ArticleListReturn.Article> articleList) {
		this.context = context;
		this.articleList = articleList;

		// The article count is taken once here and is the modulo divisor in loop mode, while
		// getCount rereads the list size.
		this.size = (articleList != null) ? articleList.size() : 0;
		isInfiniteLoop = false;
	}

	@Override
	public int getCount() {
		// Infinite loop
		return isInfiniteLoop ? Integer.MAX_VALUE : ((articleList != null) ? articleList.size() : 0);
	}



	/**
	 * get really position
	 */
	private int getPosition(int position) {
		// With 3 articles, page 7 maps to 7 % 3 = 1, the second article. Without looping, the
		// index is used as is.
		return isInfiniteLoop ? position % size : position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup container) {
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = holder.imageView = new ImageView(context);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Set on each bind, so the image fills and crops to the page whether the view is new or
		// recycled.
		holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		ImageLoader.getInstance().displayImage("http://img.app.example:8086/" + articleList.get(getPosition(position)).getImage() , holder.imageView, UILUtils.getBlockBgOptions());
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		       Intent expIntent = new Intent(context, H5Activity.class);
			   // Needed because the given context need not be an activity, and starting an
			   // activity from a non-activity context requires a new task.
			   expIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			   expIntent.putExtra("url", articleList.get(getPosition(position)).getContent());
			   expIntent.putExtra("from", articleList.get(getPosition(position)).getTitle());
			   expIntent.putExtra("img", "http://img.app.example:8086/" + articleList.get(getPosition(position)).getImage());
			   context.startActivity(expIntent); 
			}
		});
		
		return view;
	}

	public boolean isInfiniteLoop() {
		return isInfiniteLoop;
	}

	/**
	 * Returns this so the call can be chained onto the constructor.
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	private static class ViewHolder {

		ImageView imageView;
	}
}
