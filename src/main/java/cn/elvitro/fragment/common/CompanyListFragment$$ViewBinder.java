/*
 * Connects a CompanyListFragment to its inflated layout. bind finds the head layout, search bar
 * and list by id, casts each into the matching target field, and forwards list item clicks to
 * target.onItemClickListener.
 */
package cn.elvitro.fragment.common;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import cn.elvitro.R;

public class CompanyListFragment$$ViewBinder<T extends CompanyListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.generalHeadLayout, "field 'generalHeadLayout'");
    target.generalHeadLayout = finder.castView(view, R.id.generalHeadLayout, "field 'generalHeadLayout'");
    view = finder.findRequiredView(source, R.id.searchBar, "field 'searchBar'");
    target.searchBar = finder.castView(view, R.id.searchBar, "field 'searchBar'");
    // The same list view is both stored in the field and given the click listener, so every item
    // click reaches the fragment's handler.
    view = finder.findRequiredView(source, R.id.lvContent, "field 'lvContent' and method 'onItemClickListener'");
    target.lvContent = finder.castView(view, R.id.lvContent, "field 'lvContent'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
          target.onItemClickListener(p0, p1, p2, p3);
        }
      });
  }

  /**
   * Reached through ButterKnife.unbind in onDestroyView; clearing the fields drops the references
   * to the destroyed view tree.
   */
  @Override public void unbind(T target) {
    target.generalHeadLayout = null;
    target.searchBar = null;
    target.lvContent = null;
  }
}
