/*
 * Shows the user's own projects through ProjectListFragment in project-detail mode and adds delete
 * on long press. A long press asks for confirmation in a TipDialog, and on confirm the project is
 * deleted on the server. On status 0 it is removed from the inherited projectList and the
 * inherited adapter is notified.
 */
package cn.elvitro.fragment.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.elvitro.R;
import cn.elvitro.api.ApiService;
import cn.elvitro.entity.BaseResult;
import cn.elvitro.entity.PopularProjectReturn;
import cn.elvitro.fragment.project.ProjectListFragment;
import cn.elvitro.ui.mine.MineControllerActivity;
import cn.elvitro.utils.http.OkHttpClientManager;
import cn.elvitro.widget.TipDialog;
import cn.elvitro.widget.TipView;

import com.squareup.okhttp.Request;

/**
 * 我的项目：点击打开项目详情，长按删除
 */
public class MyProjectListFragment extends ProjectListFragment {

    /**
     * Kept as a field because the dialog's button listener is built before the dialog exists and
     * reads this field only when a button is clicked.
     */
    private TipDialog tipDialog;

    public static MyProjectListFragment newInstance(String param1, String param2) {
        return new MyProjectListFragment();
    }

    public MyProjectListFragment() {
        super(R.layout.fragment_project_list, "我的项目", MineControllerActivity.MODE_PROJECT_DETAIL);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lvContent.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(projectList.get(position));
                // Returning true consumes the long press, so the normal item click that opens the
                // detail does not fire as well.
                return true;
            }
        });
    }

    @Override
    protected void load() {
        ApiService.getMyProjectList(new OkHttpClientManager.ResultCallback<PopularProjectReturn>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(PopularProjectReturn response) {
                fill(response, true);
            }
        }, this);
    }

    private void confirmDelete(final PopularProjectReturn.PopularProject project) {
        TipView tipView = new TipView(getActivity(), new TipView.ClearTipListener() {
            @Override
            public void onSubmit(View v) {
                tipDialog.dismiss();
                deleteProject(project);
            }

            @Override
            public void onCancleClick(View v) {
                tipDialog.dismiss();
            }
        }, "删除项目", "确定删除“" + project.getName() + "”?");
        // Assigned after the TipView is built; the listener runs only on a later click, by which
        // time the field is set.
        tipDialog = new TipDialog(getActivity(), tipView);
        tipDialog.show();
    }

    private void deleteProject(final PopularProjectReturn.PopularProject project) {
        ApiService.deletetProject(project.getId(), new OkHttpClientManager.ResultCallback<BaseResult>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(BaseResult response) {
                if (response.getStatus() == 0) {
                    // Removes the very object that was long-pressed, and only once the server
                    // confirms, so a failed delete leaves the list as shown.
                    projectList.remove(project);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }
}
