/*
 * Builds the experts tab: each resume fetches the expert groups, and the callback rebuilds two
 * index-aligned lists, the group objects and each group's full engineer list, while gathering
 * engineers marked as followed into the header strip. showEngineers then filters by name,
 * overwriting each group's data with its hits and refilling showGroupList, which the adapter reads
 * directly. The search bar drives the filter through condition: a search sets it and clearing the
 * box resets it. Requests are tagged with the fragment and cancelled when the view is destroyed.
 */
package cn.elvitro.fragment.index;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import cn.elvitro.R;
import cn.elvitro.adapter.DoctorPinnedHeaderELVAdapter;
import cn.elvitro.api.ApiService;
import cn.elvitro.entity.DoctorEntity;
import cn.elvitro.utils.http.OkHttpClientManager;
import cn.elvitro.widget.DoctorFragmentHeader;
import cn.elvitro.widget.GeneralHeadLayout;
import cn.elvitro.widget.SearchBar;

import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * 【专家】标签页：按分组列出专家，头部是按姓名搜索和已关注的专家
 */
public class DoctorFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private ExpandableListView elvDoctor;
    private DoctorFragmentHeader doctorFragmentHeader;
    private DoctorPinnedHeaderELVAdapter adapter;

    /** 服务器返回的分组，搜索时改写各组的data */
    private List<DoctorEntity.EngineerGroup> engineerGroupList = new ArrayList<>();
    /** 各组的全部专家 */
    private List<List<DoctorEntity.EngineerGroup.Engineer>> allEngineers = new ArrayList<>();
    /** 列表显示的分组（搜索时只留有结果的组） */
    private List<DoctorEntity.EngineerGroup> showGroupList = new ArrayList<>();
    /**
     * The current name filter; empty means no filtering, and then even groups with no engineers
     * are shown.
     */
    private String condition = "";

    public static DoctorFragment newInstance(String param1, String param2) {
        DoctorFragment fragment = new DoctorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public DoctorFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doctor, container, false);
        ((GeneralHeadLayout) view.findViewById(R.id.generalHeadLayout)).setTitle(getString(R.string.tab_doctor));
        elvDoctor = (ExpandableListView) view.findViewById(R.id.elvDoctor);
        doctorFragmentHeader = new DoctorFragmentHeader(getActivity());
        elvDoctor.addHeaderView(doctorFragmentHeader);
        // The adapter keeps this very list, so showEngineers must clear and refill it in place;
        // assigning a new list to showGroupList would leave the adapter showing the old one.
        adapter = new DoctorPinnedHeaderELVAdapter(getActivity(), showGroupList);
        elvDoctor.setAdapter(adapter);

        // The field outlives the view, so it is cleared whenever the view is rebuilt; otherwise a
        // filter from an earlier view would still apply to the new list.
        condition = "";
        doctorFragmentHeader.getSearchBar().configMode(SearchBar.SearchBarMode.EDIT).configEditChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 清空输入框时恢复全部专家
                if (s.length() == 0) {
                    condition = "";
                    showEngineers();
                }
            }
        }).configSearhchedListener(new SearchBar.SearchActionListener() {
            @Override
            public void searched(String content) {
                // Trimmed so surrounding spaces do not break a match; a search of only spaces
                // becomes empty and shows everything, just like clearing the box.
                condition = content.trim();
                showEngineers();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 从专家详情返回时关注状态可能已变
        getDoctorList();
    }

    /**
     * The fragment is passed as the request tag, so onDestroyView can cancel a request that is
     * still running.
     */
    private void getDoctorList() {
        ApiService.getDoctorList(new OkHttpClientManager.ResultCallback<DoctorEntity>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(getActivity(), R.string.experts_net_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(DoctorEntity response) {
                // Only status 0 replaces the lists; any other status shows the server's message
                // and leaves the previous data on screen.
                if (response.getStatus() == 0) {
                    // Both lists are cleared together so index i names the same group in each;
                    // showEngineers relies on that pairing.
                    engineerGroupList.clear();
                    allEngineers.clear();
                    List<DoctorEntity.EngineerGroup.Engineer> focusEngineers = new ArrayList<>();
                    for (DoctorEntity.EngineerGroup group : response.getData()) {
                        // A group with null data gets an empty list, so the follow scan and the
                        // name filter can loop over it without a null check.
                        List<DoctorEntity.EngineerGroup.Engineer> engineers = group.getData() != null
                                ? group.getData() : new ArrayList<DoctorEntity.EngineerGroup.Engineer>();
                        for (DoctorEntity.EngineerGroup.Engineer engineer : engineers) {
                            if ("1".equals(engineer.getIs_attention())) {
                                focusEngineers.add(engineer);
                            }
                        }
                        engineerGroupList.add(group);
                        // The group's own list is saved here because showEngineers later replaces
                        // the group's data with the filtered hits; without this copy of the
                        // reference, a second search would filter an already filtered list.
                        allEngineers.add(engineers);
                    }
                    // fillData只追加，先清掉上次的
                    doctorFragmentHeader.getLlContainer().removeAllViews();
                    doctorFragmentHeader.fillData(focusEngineers);
                    // The horizontal strip of followed experts is hidden when nobody is followed.
                    doctorFragmentHeader.getHsvFocus().setVisibility(focusEngineers.isEmpty() ? View.GONE : View.VISIBLE);
                    // Reapplies the current condition, so a refresh on resume keeps the search the
                    // user typed.
                    showEngineers();
                } else {
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    /**
     * 按姓名过滤各组专家（包含即匹配），空条件显示全部
     */
    private void showEngineers() {
        showGroupList.clear();
        for (int i = 0; i < engineerGroupList.size(); i++) {
            List<DoctorEntity.EngineerGroup.Engineer> searched = new ArrayList<>();
            for (DoctorEntity.EngineerGroup.Engineer engineer : allEngineers.get(i)) {
                // A case-sensitive substring match; an engineer with a null name never matches,
                // even with an empty condition. With condition "李", "李明" is kept and "王强" is
                // dropped.
                if (engineer.getRealname() != null && engineer.getRealname().contains(condition)) {
                    searched.add(engineer);
                }
            }
            // This replaces the group's data list; the full list survives only in allEngineers.
            engineerGroupList.get(i).setData(searched);
            // With an empty condition every group is shown; with a condition, only groups that
            // have at least one hit.
            if (!searched.isEmpty() || "".equals(condition)) {
                showGroupList.add(engineerGroupList.get(i));
            }
        }
        // The adapter must learn the new group count before groups are expanded by position.
        adapter.notifyDataSetChanged();
        for (int i = 0; i < showGroupList.size(); i++) {
            // Every visible group is opened, so the filtered experts show without a tap.
            elvDoctor.expandGroup(i);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels requests tagged with this fragment, so no callback runs against a view that has
        // been destroyed.
        OkHttpClientManager.cancelTag(this);
        super.onDestroyView();
    }
}
