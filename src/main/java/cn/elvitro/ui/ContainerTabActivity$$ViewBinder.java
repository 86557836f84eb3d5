/*
 * Wires ContainerTabActivity's views once its layout is set. bind looks up the pager and the four
 * tab radio buttons in the given source and stores them in the activity's fields. It also routes
 * every tab's checked-state change to the activity's mOnCheckedChanged. unbind clears the two
 * fields, so bind must run before those fields are read.
 */
package cn.elvitro.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import butterknife.ButterKnife;

import cn.elvitro.R;

public class ContainerTabActivity$$ViewBinder<T extends ContainerTabActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView raises an error if the id is absent from the source, and the description
    // string names the field in that error's message.
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewPager, "field 'viewPager'");
    // The cast assumes each tab is a checkable button; both checks and unchecks are forwarded, and
    // the activity ignores the unchecks.
    view = finder.findRequiredView(source, R.id.ibHomePage, "method 'mOnCheckedChanged'");
    ((CompoundButton) view).setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
            target.mOnCheckedChanged(p0, p1);
          }
        });
    view = finder.findRequiredView(source, R.id.ibDoctor, "method 'mOnCheckedChanged'");
    ((CompoundButton) view).setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
            target.mOnCheckedChanged(p0, p1);
          }
        });
    view = finder.findRequiredView(source, R.id.ibMessage, "method 'mOnCheckedChanged'");
    ((CompoundButton) view).setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
            target.mOnCheckedChanged(p0, p1);
          }
        });
    view = finder.findRequiredView(source, R.id.ibMine, "method 'mOnCheckedChanged'");
    ((CompoundButton) view).setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
            target.mOnCheckedChanged(p0, p1);
          }
        });
    // The list order (home, doctor, message, mine) is the page order 0 to 3, because the activity
    // indexes tabsList by pager position.
    target.tabsList = ButterKnife.Finder.listOf(
        (RadioButton) finder.findRequiredView(source, R.id.ibHomePage, "field 'tabsList'"), 
        (RadioButton) finder.findRequiredView(source, R.id.ibDoctor, "field 'tabsList'"), 
        (RadioButton) finder.findRequiredView(source, R.id.ibMessage, "field 'tabsList'"), 
        (RadioButton) finder.findRequiredView(source, R.id.ibMine, "field 'tabsList'"));
  }

  /**
   * Drops the view references so the activity no longer holds them after unbinding.
   */
  @Override public void unbind(T target) {
    target.viewPager = null;
    target.tabsList = null;
  }
}
