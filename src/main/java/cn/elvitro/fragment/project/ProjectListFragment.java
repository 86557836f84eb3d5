/*
 * Base class for fragments that show a list of projects. A subclass passes its layout, title and
 * open mode to the constructor and implements load, which onViewCreated calls once the list and
 * its adapter exist. Loaded replies go through fill, which changes projectList in place and then
 * notifies the adapter that was built over that same list. Tapping a row starts
 * MineControllerActivity with the open mode, the project's id and the project object.
 */
package cn.elvitro.fragment.project;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.elvitro.R;
import cn.elvitro.adapter.PopularProjectListAdapter;
import cn.elvitro.entity.PopularProjectReturn;
import cn.elvitro.ui.mine.MineControllerActivity;
import cn.elvitro.utils.http.OkHttpClientManager;
import cn.elvitro.widget.GeneralHeadLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * What the project lists (latest, popular, mine) share: the title bar, the list with
 * PopularProjectListAdapter, and a tapped project opening MineControllerActivity with START openMode.
 */
public abstract class ProjectListFragment extends Fragment {

    private final int layoutId;
    private final String title;
    /**
     * Sent as the START extra to MineControllerActivity on every row tap, so each subclass decides
     * how the tapped project opens.
     */
    private final int openMode;

    protected ListView lvContent;
    protected PopularProjectListAdapter adapter;
    /**
     * The adapter is built over this list in onCreateView, and fill only clears and adds to it, so
     * the list object itself is never replaced.
     */
    protected List<PopularProjectReturn.PopularProject> projectList = new ArrayList<>();

    /**
     * layoutId names a layout with generalHeadLayout and lvContent.
     */
    protected ProjectListFragment(int layoutId, String title, int openMode) {
        this.layoutId = layoutId;
        this.title = title;
        this.openMode = openMode;
    }

    protected abstract void load();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        GeneralHeadLayout generalHeadLayout = (GeneralHeadLayout) view.findViewById(R.id.generalHeadLayout);
        generalHeadLayout.setTitle(title);
        generalHeadLayout.setBackButton(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        lvContent = (ListView) view.findViewById(R.id.lvContent);
        adapter = new PopularProjectListAdapter(getActivity(), projectList);
        lvContent.setAdapter(adapter);
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MineControllerActivity.class);
                intent.putExtra("START", openMode);
                // The row's project is sent both as its id and as the whole object, both read from
                // projectList at the tapped position.
                intent.putExtra("projectId", projectList.get(position).getId());
                intent.putExtra("project", projectList.get(position));
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // load runs here, after onCreateView has created adapter, so a subclass's load and the
        // fill calls it makes can rely on it.
        load();
    }

    /**
     * Puts a list reply into the list (replacing it, or appended to it); a refused call shows its message.
     */
    protected void fill(PopularProjectReturn response, boolean replace) {
        // A reply counts only with status 0 and non-null data; status 0 with null data still falls
        // through to the toast of the reply's message.
        if (response.getStatus() == 0 && response.getData() != null) {
            // With replace false the rows are appended: two loads of 10 items each leave 20 rows;
            // with replace true only the latest 10 remain.
            if (replace) {
                projectList.clear();
            }
            projectList.addAll(response.getData());
            adapter.notifyDataSetChanged();
        } else {
            Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        OkHttpClientManager.cancelTag(this);
        super.onDestroyView();
    }
}
