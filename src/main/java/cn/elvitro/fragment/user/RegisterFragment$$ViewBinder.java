/*
 * Connects RegisterFragment's six view fields to the views of an inflated layout and sends taps on
 * the submit button to the fragment's mOnClick. bind looks up each view by id and casts it to the
 * field's type. unbind clears the same six fields so the fragment no longer holds the views.
 */
package cn.elvitro.fragment.user;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.elvitro.R;

public class RegisterFragment$$ViewBinder<T extends cn.elvitro.fragment.user.RegisterFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each lookup is required, so a layout without one of these ids makes binding fail instead
        // of leaving the field null. The description string names the field in that failure
        // message.
        view = finder.findRequiredView(source, R.id.generalHeadLayout, "field 'generalHeadLayout'");
        target.generalHeadLayout = finder.castView(view, R.id.generalHeadLayout, "field 'generalHeadLayout'");
        view = finder.findRequiredView(source, R.id.etUserName, "field 'etUserName'");
        target.etUserName = finder.castView(view, R.id.etUserName, "field 'etUserName'");
        view = finder.findRequiredView(source, R.id.etPwd, "field 'etPwd'");
        target.etPwd = finder.castView(view, R.id.etPwd, "field 'etPwd'");
        view = finder.findRequiredView(source, R.id.etRePwd, "field 'etRePwd'");
        target.etRePwd = finder.castView(view, R.id.etRePwd, "field 'etRePwd'");
        view = finder.findRequiredView(source, R.id.tvAgreement, "field 'tvAgreement'");
        target.tvAgreement = finder.castView(view, R.id.tvAgreement, "field 'tvAgreement'");
        view = finder.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'mOnClick'");
        target.btnSubmit = finder.castView(view, R.id.btnSubmit, "field 'btnSubmit'");
        // The debouncing listener drops a repeat tap that arrives in quick succession, so one
        // press does not start two registrations.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View p0) {
                target.mOnClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.generalHeadLayout = null;
        target.etUserName = null;
        target.etPwd = null;
        target.etRePwd = null;
        target.tvAgreement = null;
        target.btnSubmit = null;
    }
}
