/*
 * Binds the views of a VideoListFragment layout into its package-visible fields and clears them
 * again. bind looks up each id in source through the finder and casts the view to the field's
 * declared type. unbind nulls the same seven fields, so no views are held once the fragment drops
 * its layout.
 */
package cn.elvitro.fragment.other;

import android.view.View;

import butterknife.ButterKnife;

import cn.elvitro.R;

public class VideoListFragment$$ViewBinder<T extends cn.elvitro.fragment.other.VideoListFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout missing any of these ids fails here instead of leaving a
   * null field, and the string names that field in the failure.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.generalHeadLayout, "field 'generalHeadLayout'");
    target.generalHeadLayout = finder.castView(view, R.id.generalHeadLayout, "field 'generalHeadLayout'");
    view = finder.findRequiredView(source, R.id.load_more_grid_view, "field 'loadMoreGridView'");
    target.loadMoreGridView = finder.castView(view, R.id.load_more_grid_view, "field 'loadMoreGridView'");
    view = finder.findRequiredView(source, R.id.load_more_grid_view_container, "field 'loadMoreGridViewContainer'");
    target.loadMoreGridViewContainer = finder.castView(view, R.id.load_more_grid_view_container, "field 'loadMoreGridViewContainer'");
    view = finder.findRequiredView(source, R.id.load_more_grid_view_ptr_frame, "field 'loadMoreGridViewPtrFrame'");
    target.loadMoreGridViewPtrFrame = finder.castView(view, R.id.load_more_grid_view_ptr_frame, "field 'loadMoreGridViewPtrFrame'");
    view = finder.findRequiredView(source, R.id.ivBack, "field 'ivBack'");
    target.ivBack = finder.castView(view, R.id.ivBack, "field 'ivBack'");
    view = finder.findRequiredView(source, R.id.cbCategory, "field 'cbCategory'");
    target.cbCategory = finder.castView(view, R.id.cbCategory, "field 'cbCategory'");
    view = finder.findRequiredView(source, R.id.container, "field 'sharePopWindowContainer'");
    // The container field is typed View, so the found view is stored without a cast.
    target.sharePopWindowContainer = view;
  }

  @Override public void unbind(T target) {
    target.generalHeadLayout = null;
    target.loadMoreGridView = null;
    target.loadMoreGridViewContainer = null;
    target.loadMoreGridViewPtrFrame = null;
    target.ivBack = null;
    target.cbCategory = null;
    target.sharePopWindowContainer = null;
  }
}
