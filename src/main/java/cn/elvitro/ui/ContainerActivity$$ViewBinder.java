/*
 * Connects ContainerActivity's eleven view fields to the views of its layout and wires two kinds
 * of events back into the activity. Each of the four tab buttons gets a checked-change listener
 * that forwards the button and its new state to mOnCheckedChanged, so one method handles checks
 * and unchecks for every tab. Taps on the guide image go through a debouncing listener to onClick.
 * unbind clears all eleven fields.
 */
package cn.elvitro.ui;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.elvitro.R;

public class ContainerActivity$$ViewBinder<T extends cn.elvitro.ui.ContainerActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Required lookups make binding fail when an id is missing from the layout. The string
        // names the field, and any method bound to it, for that message.
        view = finder.findRequiredView(source, R.id.container, "field 'container'");
        target.container = finder.castView(view, R.id.container, "field 'container'");
        view = finder.findRequiredView(source, R.id.ibHomePage, "field 'ibHomePage' and method 'mOnCheckedChanged'");
        target.ibHomePage = finder.castView(view, R.id.ibHomePage, "field 'ibHomePage'");
        ((CompoundButton) view).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(
                            CompoundButton p0,
                            boolean p1
                    ) {
                        // Fires on both check and uncheck, so switching tabs calls
                        // mOnCheckedChanged twice: with false for the tab being left and with true
                        // for the tab chosen.
                        target.mOnCheckedChanged(p0, p1);
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.ibDoctor, "field 'ibDoctor' and method 'mOnCheckedChanged'");
        target.ibDoctor = finder.castView(view, R.id.ibDoctor, "field 'ibDoctor'");
        ((CompoundButton) view).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(
                            CompoundButton p0,
                            boolean p1
                    ) {
                        // Same forwarding as the home tab; the receiver tells tabs apart by view
                        // id.
                        target.mOnCheckedChanged(p0, p1);
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.ibMessage, "field 'ibMessage' and method 'mOnCheckedChanged'");
        target.ibMessage = finder.castView(view, R.id.ibMessage, "field 'ibMessage'");
        ((CompoundButton) view).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(
                            CompoundButton p0,
                            boolean p1
                    ) {
                        target.mOnCheckedChanged(p0, p1);
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.ibMine, "field 'ibMine' and method 'mOnCheckedChanged'");
        target.ibMine = finder.castView(view, R.id.ibMine, "field 'ibMine'");
        ((CompoundButton) view).setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(
                            CompoundButton p0,
                            boolean p1
                    ) {
                        target.mOnCheckedChanged(p0, p1);
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.rg_menu, "field 'rgMenu'");
        target.rgMenu = finder.castView(view, R.id.rg_menu, "field 'rgMenu'");
        view = finder.findRequiredView(source, R.id.rlToolBar, "field 'rlToolBar'");
        target.rlToolBar = finder.castView(view, R.id.rlToolBar, "field 'rlToolBar'");
        view = finder.findRequiredView(source, R.id.btnCenter, "field 'btnCenter'");
        target.btnCenter = finder.castView(view, R.id.btnCenter, "field 'btnCenter'");
        view = finder.findRequiredView(source, R.id.flMenu, "field 'flMenu'");
        target.flMenu = finder.castView(view, R.id.flMenu, "field 'flMenu'");
        view = finder.findRequiredView(source, R.id.ivGuide, "field 'ivGuide' and method 'onClick'");
        target.ivGuide = finder.castView(view, R.id.ivGuide, "field 'ivGuide'");
        // Debounced, so taps that arrive together count only once toward the guide's click
        // counter.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.onClick(p0);
            }
        });
        // The background image gets no listener; the activity only toggles its visibility.
        view = finder.findRequiredView(source, R.id.ivBG, "field 'ivBG'");
        target.ivBG = finder.castView(view, R.id.ivBG, "field 'ivBG'");
    }

    @Override
    public void unbind(T target) {
        // Only the field references are cleared. The listeners set in bind stay attached to the
        // views.
        target.container = null;
        target.ibHomePage = null;
        target.ibDoctor = null;
        target.ibMessage = null;
        target.ibMine = null;
        target.rgMenu = null;
        target.rlToolBar = null;
        target.btnCenter = null;
        target.flMenu = null;
        target.ivGuide = null;
        target.ivBG = null;
    }
}
