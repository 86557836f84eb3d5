/*
 * Connects the fragment's layout views to its fields and forwards taps from two of them to its
 * click handler. bind looks up each required view by id, casts it to the field's declared type and
 * stores it. For llServiceProcess and rlAdd it also attaches a listener that calls target.onClick.
 * unbind clears the same eight fields so the fragment keeps no view references once its view is
 * gone.
 */
package cn.elvitro.fragment.project;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.elvitro.R;
import cn.elvitro.widget.GeneralHeadLayout;
import cn.elvitro.widget.ProcessItemWidget;
import cn.elvitro.widget.RListView;

public class NewProcessFragment$$ViewBinder<T extends cn.elvitro.fragment.project.NewProcessFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from source, and the quoted text names the
    // field in that error; each pair of lines finds the view, then casts it to the field's type.
    view = finder.findRequiredView(source, R.id.generalHeadLayout, "field 'generalHeadLayout'");
    target.generalHeadLayout = finder.castView(view, R.id.generalHeadLayout, "field 'generalHeadLayout'");
    view = finder.findRequiredView(source, R.id.rlvContent, "field 'rlvContent'");
    target.rlvContent = finder.castView(view, R.id.rlvContent, "field 'rlvContent'");
    view = finder.findRequiredView(source, R.id.processItemWidget, "field 'processItemWidget'");
    target.processItemWidget = finder.castView(view, R.id.processItemWidget, "field 'processItemWidget'");
    view = finder.findRequiredView(source, R.id.ivAddStep, "field 'ivAddStep'");
    target.ivAddStep = finder.castView(view, R.id.ivAddStep, "field 'ivAddStep'");
    view = finder.findRequiredView(source, R.id.llServiceProcess, "field 'llServiceProcess' and method 'onClick'");
    target.llServiceProcess = finder.castView(view, R.id.llServiceProcess, "field 'llServiceProcess'");
    // DebouncingOnClickListener passes one click of a rapid burst through to doClick, so a double
    // tap does not run onClick twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tvProcessNames, "field 'tvProcessNames'");
    target.tvProcessNames = finder.castView(view, R.id.tvProcessNames, "field 'tvProcessNames'");
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    // container is declared as a plain View, so the found view is stored without the cast step.
    target.container = view;
    view = finder.findRequiredView(source, R.id.rlAdd, "field 'rlAdd' and method 'onClick'");
    target.rlAdd = finder.castView(view, R.id.rlAdd, "field 'rlAdd'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Runs from ButterKnife.unbind in the fragment's onDestroyView and nulls every field that bind
    // set, in the same order.
    target.generalHeadLayout = null;
    target.rlvContent = null;
    target.processItemWidget = null;
    target.ivAddStep = null;
    target.llServiceProcess = null;
    target.tvProcessNames = null;
    target.container = null;
    target.rlAdd = null;
  }
}
