/*
 * Attaches the views of ProjectCaseDetailFragment's layout to its fields and detaches them again.
 * bind looks up each view by id and fails if any of them is absent. It then casts each view to its
 * field's type and assigns it, and it also wires the add button's clicks to the fragment's
 * onClick. unbind clears the same eight fields, so the fragment keeps no reference to a view
 * hierarchy that has been torn down.
 */
package cn.elvitro.fragment.project;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.elvitro.R;
import cn.elvitro.widget.GeneralHeadLayout;

public class ProjectCaseDetailFragment$$ViewBinder<T extends ProjectCaseDetailFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ivProjectImg, "field 'ivProjectImg'");
        target.ivProjectImg = finder.castView(view, R.id.ivProjectImg, "field 'ivProjectImg'");
        view = finder.findRequiredView(source, R.id.ivUserHead, "field 'ivUserHead'");
        target.ivUserHead = finder.castView(view, R.id.ivUserHead, "field 'ivUserHead'");
        view = finder.findRequiredView(source, R.id.tvProjectName, "field 'tvProjectName'");
        target.tvProjectName = finder.castView(view, R.id.tvProjectName, "field 'tvProjectName'");
        view = finder.findRequiredView(source, R.id.tvUserName, "field 'tvUserName'");
        target.tvUserName = finder.castView(view, R.id.tvUserName, "field 'tvUserName'");
        view = finder.findRequiredView(source, R.id.generalHeadLayout, "field 'generalHeadLayout'");
        target.generalHeadLayout = finder.castView(view, R.id.generalHeadLayout, "field 'generalHeadLayout'");
        // The description names both the field and the onClick method, so the error for a missing
        // view mentions both uses of the view.
        view = finder.findRequiredView(source, R.id.imageBtnAdd, "field 'imageBtnAdd' and method 'onClick'");
        target.imageBtnAdd = finder.castView(view, R.id.imageBtnAdd, "field 'imageBtnAdd'");
        // DebouncingOnClickListener filters out rapid repeated clicks, so a quick double tap on
        // the add button calls onClick only once.
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(
                    android.view.View p0
                ) {
                    target.onClick(p0);
                }
            });
        view = finder.findRequiredView(source, R.id.container, "field 'container'");
        target.container = finder.castView(view, R.id.container, "field 'container'");
        view = finder.findRequiredView(source, R.id.webview, "field 'webView'");
        target.webView = finder.castView(view, R.id.webview, "field 'webView'");
    }

    @Override
    public void unbind(T target) {
        // Every field assigned in bind must be cleared here; if one is left set, the destroyed
        // views stay reachable from the fragment.
        target.ivProjectImg = null;
        target.ivUserHead = null;
        target.tvProjectName = null;
        target.tvUserName = null;
        target.generalHeadLayout = null;
        target.imageBtnAdd = null;
        target.container = null;
        target.webView = null;
    }
}
