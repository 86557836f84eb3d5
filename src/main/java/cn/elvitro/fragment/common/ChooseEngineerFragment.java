/*
 * Shows a searchable list of people from which one is picked and posted back through EventBus. The
 * int argument selects both the title and which ApiService list is fetched once the view exists.
 * The response fills enginnerList, the full copy, and tempEngineerList, the copy the adapter
 * displays, and later search results and the empty-text reset rewrite tempEngineerList in place. A
 * list click keeps a single id-to-name entry in the adapter's chosen map, and the right menu posts
 * that map under "chooseEngineer" before going back.
 */
package cn.elvitro.fragment.common;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import cn.elvitro.R;
import cn.elvitro.adapter.ChoosenEngineerListAdapter;
import cn.elvitro.api.ApiService;
import cn.elvitro.entity.EngineerEntity;
import cn.elvitro.utils.http.OkHttpClientManager;
import cn.elvitro.widget.GeneralHeadLayout;
import cn.elvitro.widget.SearchBar;

import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class ChooseEngineerFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Defaults to 1, so without arguments the fragment loads the engineer list; newInstance stores
     * its first parameter here.
     */
    private int role = 1;
    private String mParam2;
    /**
     * Full list from the last successful response; it is null until then, which the search and
     * reset handlers check before touching it.
     */
    private List<EngineerEntity.Engineer> enginnerList;
    /**
     * The list handed to the adapter; it is only cleared and refilled, never replaced, so
     * notifyDataSetChanged reflects its new contents.
     */
    private List<EngineerEntity.Engineer> tempEngineerList = new ArrayList<>();
    /**
     * Created on a successful response, so it stays null while loading or after an error.
     */
    private ChoosenEngineerListAdapter adapter;

    @Bind(R.id.generalHeadLayout)
    GeneralHeadLayout generalHeadLayout;
    @Bind(R.id.searchBar)
    SearchBar searchBar;
    @Bind(R.id.lvContent)
    ListView lvContent;

    public ChooseEngineerFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ChooseEngineerFragment.
     */
    public static ChooseEngineerFragment newInstance(int param1, String param2) {
        ChooseEngineerFragment fragment = new ChooseEngineerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            role = getArguments().getInt(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_choose_engineer, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        // Roles 2, 3 and 4 share one title and the normal-user list; any value outside 1 to 4 sets
        // no title and loads nothing, leaving search and the right menu without data.
        switch (role)
        {
            case 1:
                generalHeadLayout.setTitle("实施工程师");
                getEngineerList();
                break;
            case 2:
            case 3:
            case 4:
                generalHeadLayout.setTitle("负责人");
                getUserList();
                break;
            default:
                break;
        }

    }

    private void initView() {
        generalHeadLayout.setBackButton(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        generalHeadLayout.setRightMenu(-1, "完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the adapter's chosen map under the "chooseEngineer" tag, then leaves the
                // screen. Before the list has loaded there is no choice to post.
                if (adapter != null) {
                    EventBus.getDefault().post(adapter.getChoosenEngineer(), "chooseEngineer");
                }
                getActivity().onBackPressed();
            }
        });

        searchBar.configMode(SearchBar.SearchBarMode.EDIT).configEditChangedListener(new TextWatcher() {

            // Holds the text seen by the latest onTextChanged, which runs before afterTextChanged
            // for the same edit.
            public String condition = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                condition = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an emptied box restores the full list; typed text filters nothing until the
                // search action calls searched, and clearing the box after a search puts every
                // loaded entry back.
                if ("".equals(condition) && enginnerList != null) {
                    tempEngineerList.clear();
                    tempEngineerList.addAll(enginnerList);
                    adapter.notifyDataSetChanged();
                }
            }
        }).configSearhchedListener(new SearchBar.SearchActionListener() {
            @Override
            public void searched(String content) {
                // Nothing to search before the list has loaded.
                if (enginnerList == null) {
                    return;
                }
                // Filtering runs through GetEngineerTask, so the scan over enginnerList happens
                // off the UI thread.
                GetEngineerTask getEngineerTask = new GetEngineerTask();
                getEngineerTask.execute(content);
            }
        });
    }

    private void getEngineerList() {
        ApiService.getEngineerList(new OkHttpClientManager.ResultCallback<EngineerEntity>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(EngineerEntity response) {
                // Status 0 is taken as success; any other status only shows the server message as
                // a toast and leaves the lists untouched.
                if (response.getStatus() == 0) {
                    enginnerList = response.getData();
                    tempEngineerList.clear();
                    tempEngineerList.addAll(enginnerList);
                    // A new adapter is built on each success, always over the same
                    // tempEngineerList object.
                    adapter = new ChoosenEngineerListAdapter(getActivity(), tempEngineerList);
                    lvContent.setAdapter(adapter);
                } else {
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    /**
     * Same handling as getEngineerList, but fetches the normal-user list used for roles 2 to 4.
     */
    private void getUserList() {
        ApiService.getNormalUserList(new OkHttpClientManager.ResultCallback<EngineerEntity>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(EngineerEntity response) {
                if (response.getStatus() == 0) {
                    enginnerList = response.getData();
                    tempEngineerList.clear();
                    tempEngineerList.addAll(enginnerList);
                    adapter = new ChoosenEngineerListAdapter(getActivity(), tempEngineerList);
                    lvContent.setAdapter(adapter);
                } else {
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    @OnItemClick(R.id.lvContent)
    public void onItemClickListener(AdapterView<?> parent, View view, int position, long id) {
        // position indexes tempEngineerList, the list the adapter shows, so it matches the
        // filtered rows.
        EngineerEntity.Engineer engineer = tempEngineerList.get(position);
        // Clearing first keeps at most one chosen entry, keyed by id with the real name as value;
        // clicking a second row replaces the first.
        adapter.getChoosenEngineer().clear();
        adapter.getChoosenEngineer().put(engineer.getId(), engineer.getRealname());
        adapter.notifyDataSetChanged();
    }

    /**
     * Filters enginnerList by real name on a background thread and swaps the matches into
     * tempEngineerList on the UI thread.
     */
    class GetEngineerTask extends AsyncTask<String, Void, List<EngineerEntity.Engineer>> {

        @Override
        protected List<EngineerEntity.Engineer> doInBackground(String... params) {
            List<EngineerEntity.Engineer> searchedEngineerList = new ArrayList<>();
            for (EngineerEntity.Engineer engineer :
                    enginnerList) {
                // A case-sensitive substring test that skips entries without a real name: for
                // names "abc", "xbz" and "q", searching "b" keeps the first two.
                if (engineer.getRealname() != null&&engineer.getRealname().contains(params[0])) {
                    searchedEngineerList.add(engineer);
                }
            }
            return searchedEngineerList;
        }

        @Override
        protected void onPostExecute(List<EngineerEntity.Engineer> searchedEngineerList) {
            super.onPostExecute(searchedEngineerList);
            // Refilling in place rather than assigning a new list keeps the adapter pointed at the
            // same object.
            tempEngineerList.clear();
            tempEngineerList.addAll(searchedEngineerList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // Pending requests tagged with this fragment are cancelled before ButterKnife.unbind nulls
        // the views their callbacks write to.
        OkHttpClientManager.cancelTag(this);
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
