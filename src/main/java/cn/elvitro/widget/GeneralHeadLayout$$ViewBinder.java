/*
 * Connects a GeneralHeadLayout's fields to the views under its inflated header and routes clicks
 * on five of them to its _onClick method. bind looks up each view by id, casts it to the field's
 * type and assigns it, and unbind clears the same seven fields. The target's fields must stay
 * non-private, because they are assigned directly from here.
 */
package cn.elvitro.widget;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.elvitro.R;

public class GeneralHeadLayout$$ViewBinder<T extends cn.elvitro.widget.GeneralHeadLayout> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error quoting the given description when the id is missing,
    // so every id here must exist under the source view.
    view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack' and method '_onClick'");
    target.tvBack = finder.castView(view, R.id.tv_back, "field 'tvBack'");
    // DebouncingOnClickListener ignores further clicks until a re-enable posted after the previous
    // click has run, so a fast double tap reaches _onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target._onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle' and method '_onClick'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target._onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_right, "field 'btnRight' and method '_onClick'");
    target.btnRight = finder.castView(view, R.id.btn_right, "field 'btnRight'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target._onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method '_onClick'");
    target.ivBack = finder.castView(view, R.id.ivBack, "field 'ivBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target._onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ivRightMenu, "field 'ivRightMenu' and method '_onClick'");
    target.ivRightMenu = finder.castView(view, R.id.ivRightMenu, "field 'ivRightMenu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target._onClick(p0);
      }
    });
    // ivRightMenuSecond and rlGeneralHead get no listener here; the checkbox's listener comes from
    // setRightMenuSecond instead.
    view = finder.findRequiredView(source, R.id.ivRightMenuSecond, "field 'ivRightMenuSecond'");
    target.ivRightMenuSecond = finder.castView(view, R.id.ivRightMenuSecond, "field 'ivRightMenuSecond'");
    view = finder.findRequiredView(source, R.id.rlGeneralHead, "field 'rlGeneralHead'");
    target.rlGeneralHead = finder.castView(view, R.id.rlGeneralHead, "field 'rlGeneralHead'");
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.tvBack = null;
    target.tvTitle = null;
    target.btnRight = null;
    target.ivBack = null;
    target.ivRightMenu = null;
    target.ivRightMenuSecond = null;
    target.rlGeneralHead = null;
  }
}
