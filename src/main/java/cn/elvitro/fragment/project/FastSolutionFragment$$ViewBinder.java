/*
 * Wires the fragment's layout views into its fields and sends clicks to its single onClick
 * handler. bind looks up each required view by id, casts it into the matching field and attaches
 * click listeners on btnSubmit and rlAdd that both call target.onClick. unbind clears the same
 * fields so the fragment no longer holds the views after its layout is torn down.
 */
package cn.elvitro.fragment.project;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.elvitro.R;
import cn.elvitro.widget.AddImageWidget;
import cn.elvitro.widget.GeneralHeadLayout;
import cn.elvitro.widget.RListView;

public class FastSolutionFragment$$ViewBinder<T extends cn.elvitro.fragment.project.FastSolutionFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from the inflated layout, and the quoted text
    // names the field in that error.
    view = finder.findRequiredView(source, R.id.generalHeadLayout, "field 'generalHeadLayout'");
    target.generalHeadLayout = finder.castView(view, R.id.generalHeadLayout, "field 'generalHeadLayout'");
    view = finder.findRequiredView(source, R.id.addImgWidget, "field 'addImgWidget'");
    target.addImgWidget = finder.castView(view, R.id.addImgWidget, "field 'addImgWidget'");
    view = finder.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'onClick'");
    target.btnSubmit = finder.castView(view, R.id.btnSubmit, "field 'btnSubmit'");
    // The debouncing listener drops repeat taps that arrive before the previous click has been
    // handled, so one tap submits once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = finder.castView(view, R.id.container, "field 'container'");
    view = finder.findRequiredView(source, R.id.fsContent, "field 'fsContent'");
    target.fsContent = finder.castView(view, R.id.fsContent, "field 'fsContent'");
    // rlAdd gets only a listener and no field, which is why unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.rlAdd, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View p0
      ) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the bound fields are nulled. The listeners stay on views that are being discarded anyway.
   */
  @Override
  public void unbind(T target) {
    target.generalHeadLayout = null;
    target.addImgWidget = null;
    target.btnSubmit = null;
    target.container = null;
    target.fsContent = null;
  }
}
