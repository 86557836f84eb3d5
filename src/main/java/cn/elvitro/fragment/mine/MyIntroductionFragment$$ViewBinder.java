/*
 * Wires the views of a MyIntroductionFragment to its fields and its list click handler. bind looks
 * each view up by id in the given source, casts it to the field's type and stores it on the
 * target, and routes lvContent item clicks to target.onItemClickListener. unbind sets the same
 * four fields back to null, so the fragment must not touch them after unbinding.
 */
package cn.elvitro.fragment.mine;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.elvitro.R;
import cn.elvitro.widget.GeneralHeadLayout;

import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class MyIntroductionFragment$$ViewBinder<T extends MyIntroductionFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout missing any of the four ids fails here rather than
   * leaving a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.generalHeadLayout, "field 'generalHeadLayout'");
    target.generalHeadLayout = finder.castView(view, R.id.generalHeadLayout, "field 'generalHeadLayout'");
    // One lookup serves both the field and the click listener, which is why the message names
    // both.
    view = finder.findRequiredView(source, R.id.lvContent, "field 'lvContent' and method 'onItemClickListener'");
    target.lvContent = finder.castView(view, R.id.lvContent, "field 'lvContent'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          target.onItemClickListener(p0, p1, p2, p3);
        }
      });
    view = finder.findRequiredView(source, R.id.loadMoreContainer, "field 'loadMoreContainer'");
    target.loadMoreContainer = finder.castView(view, R.id.loadMoreContainer, "field 'loadMoreContainer'");
    view = finder.findRequiredView(source, R.id.ptrFrame, "field 'ptrFrame'");
    target.ptrFrame = finder.castView(view, R.id.ptrFrame, "field 'ptrFrame'");
  }

  /**
   * The click listener set in bind stays on the ListView; only the fragment's references are
   * cleared.
   */
  @Override public void unbind(T target) {
    target.generalHeadLayout = null;
    target.lvContent = null;
    target.loadMoreContainer = null;
    target.ptrFrame = null;
  }
}
