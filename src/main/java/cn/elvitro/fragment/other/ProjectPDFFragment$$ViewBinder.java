/*
 * Binds a ProjectPDFFragment's views and listeners from a source view. bind looks up each view by
 * id through the Finder, casts it into the matching target field, and attaches listeners that pass
 * back-button clicks, check changes and list item clicks to the target's methods. unbind clears
 * the same eleven fields, so the fragment keeps no view references once its views are torn down.
 */
package cn.elvitro.fragment.other;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.elvitro.R;

public class ProjectPDFFragment$$ViewBinder<T extends ProjectPDFFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView raises an error if the id is absent from the source; the string names the
    // field and method for that error's message.
    view = finder.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'onClick'");
    target.ivBack = finder.castView(view, R.id.ivBack, "field 'ivBack'");
    // The debouncing listener drops rapid repeat clicks, then hands the clicked view to the
    // fragment's onClick, which decides by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.searchBar, "field 'searchBar'");
    target.searchBar = finder.castView(view, R.id.searchBar, "field 'searchBar'");
    view = finder.findRequiredView(source, R.id.generalHeadLayout, "field 'generalHeadLayout'");
    target.generalHeadLayout = finder.castView(view, R.id.generalHeadLayout, "field 'generalHeadLayout'");
    // All three checkboxes share one target method, which tells them apart by the button it
    // receives.
    view = finder.findRequiredView(source, R.id.cbCompany, "field 'cbCompany' and method 'onCheckedChanged'");
    target.cbCompany = finder.castView(view, R.id.cbCompany, "field 'cbCompany'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p0, p1);
      }
    });
    view = finder.findRequiredView(source, R.id.cbCategory, "field 'cbCategory' and method 'onCheckedChanged'");
    target.cbCategory = finder.castView(view, R.id.cbCategory, "field 'cbCategory'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p0, p1);
      }
    });
    view = finder.findRequiredView(source, R.id.cbProductName, "field 'cbProductName' and method 'onCheckedChanged'");
    target.cbProductName = finder.castView(view, R.id.cbProductName, "field 'cbProductName'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(p0, p1);
      }
    });
    view = finder.findRequiredView(source, R.id.llCondition, "field 'llCondition'");
    target.llCondition = finder.castView(view, R.id.llCondition, "field 'llCondition'");
    view = finder.findRequiredView(source, R.id.line, "field 'line'");
    // line is kept as a plain View, so no cast is needed.
    target.line = view;
    view = finder.findRequiredView(source, R.id.lvContent, "field 'lvContent' and method 'onItemClickListener'");
    target.lvContent = finder.castView(view, R.id.lvContent, "field 'lvContent'");
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      // Parent, row view, position and row id are passed on unchanged; the fragment uses position
      // to index its file list.
      @Override public void onItemClick(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onItemClickListener(p0, p1, p2, p3);
      }
    });
    view = finder.findRequiredView(source, R.id.loadMoreContainer, "field 'loadMoreContainer'");
    target.loadMoreContainer = finder.castView(view, R.id.loadMoreContainer, "field 'loadMoreContainer'");
    view = finder.findRequiredView(source, R.id.ptrFrame, "field 'ptrFrame'");
    target.ptrFrame = finder.castView(view, R.id.ptrFrame, "field 'ptrFrame'");
  }

  /**
   * Must clear every field that bind sets; a field bound above but not cleared here stays
   * referenced after unbind.
   */
  @Override public void unbind(T target) {
    target.ivBack = null;
    target.searchBar = null;
    target.generalHeadLayout = null;
    target.cbCompany = null;
    target.cbCategory = null;
    target.cbProductName = null;
    target.llCondition = null;
    target.line = null;
    target.lvContent = null;
    target.loadMoreContainer = null;
    target.ptrFrame = null;
  }
}
