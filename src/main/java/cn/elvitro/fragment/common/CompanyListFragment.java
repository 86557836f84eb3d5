/*
 * Lets the user search a list of companies fetched through ApiService and pick one, which is
 * posted on EventBus under "chooseCompany" before going back. The response fills companyList, the
 * full copy, and tempCompanyList, the copy the adapter displays. The search action filters by name
 * in a background task, and the empty-text reset restores everything; both refill tempCompanyList
 * in place. The request starts from onViewCreated after the search bar is configured.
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
import cn.elvitro.adapter.CompanyListAdapter;
import cn.elvitro.api.ApiService;
import cn.elvitro.entity.CompanyListReturn;
import cn.elvitro.utils.http.OkHttpClientManager;
import cn.elvitro.widget.GeneralHeadLayout;
import cn.elvitro.widget.SearchBar;

import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class CompanyListFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Null until the first successful response; the search and reset handlers return or skip while
     * it is null.
     */
    private List<CompanyListReturn.CompanyEntity> companyList;
    /**
     * Shared with the adapter and only cleared and refilled, so the adapter always shows its
     * current contents.
     */
    private List<CompanyListReturn.CompanyEntity> tempCompanyList = new ArrayList<>();

    /**
     * Stays null until a successful response creates it.
     */
    private CompanyListAdapter companyListAdapter;

    @Bind(R.id.generalHeadLayout)
    GeneralHeadLayout generalHeadLayout;
    @Bind(R.id.searchBar)
    SearchBar searchBar;
    @Bind(R.id.lvContent)
    ListView lvContent;

    public CompanyListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CompanyListFragment.
     */
    public static CompanyListFragment newInstance(String param1, String param2) {
        CompanyListFragment fragment = new CompanyListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_company_list, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchBar.configMode(SearchBar.SearchBarMode.EDIT).configEditChangedListener(new TextWatcher() {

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
                // The full list comes back only when the box is emptied; non-empty text filters
                // nothing until the search action calls searched.
                if ("".equals(condition) && companyList != null) {
                    tempCompanyList.clear();
                    tempCompanyList.addAll(companyList);
                    companyListAdapter.notifyDataSetChanged();
                }
            }
        }).configSearhchedListener(new SearchBar.SearchActionListener() {
            @Override
            public void searched(String content) {
                // Nothing to search before the list has loaded.
                if (companyList == null) {
                    return;
                }
                // Name matching runs in GetCompanyListTask, off the UI thread.
                GetCompanyListTask getCompanyListTask = new GetCompanyListTask();
                getCompanyListTask.execute(content);
            }
        });
        getCompanyList();
    }

    @OnItemClick(R.id.lvContent)
    public void onItemClickListener(AdapterView<?> parent, View view, int position, long id) {
        // the list shows the filtered companies
        EventBus.getDefault().post(tempCompanyList.get(position), "chooseCompany");
        // Going back right after posting closes the list once a company is chosen.
        getActivity().onBackPressed();
    }

    private void getCompanyList() {
        ApiService.getCompanyList(new OkHttpClientManager.ResultCallback<CompanyListReturn>(getActivity()) {

            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(CompanyListReturn response) {
                // Only status 0 fills the lists; any other status shows the server message as a
                // toast.
                if (response.getStatus() == 0) {
                    companyList = response.getData();
                    tempCompanyList.clear();
                    tempCompanyList.addAll(companyList);
                    // The adapter is built over tempCompanyList itself, which is why later filters
                    // mutate that list instead of replacing it.
                    companyListAdapter = new CompanyListAdapter(getActivity(), tempCompanyList);
                    lvContent.setAdapter(companyListAdapter);
                } else {
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }


    @Override
    public void onDestroyView() {
        // Cancels pending requests tagged with this fragment before the views are unbound, so a
        // late response does not reach a released list view.
        OkHttpClientManager.cancelTag(this);
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Returns the companies whose name contains the search text, case-sensitively; searching "b"
     * over "abc", "xbz" and "q" yields the first two.
     */
    class GetCompanyListTask extends AsyncTask<String, Void, List<CompanyListReturn.CompanyEntity>> {

        @Override
        protected List<CompanyListReturn.CompanyEntity> doInBackground(String... params) {
            List<CompanyListReturn.CompanyEntity> searchedCompanyList = new ArrayList<>();
            for (CompanyListReturn.CompanyEntity company :
                    companyList) {
                if (company.getName().contains(params[0])) {
                    searchedCompanyList.add(company);
                }
            }
            return searchedCompanyList;
        }

        @Override
        protected void onPostExecute(List<CompanyListReturn.CompanyEntity> searchedCompanyList) {
            super.onPostExecute(searchedCompanyList);
            // Runs on the UI thread, so the shared list is swapped and the adapter refreshed
            // there.
            tempCompanyList.clear();
            tempCompanyList.addAll(searchedCompanyList);
            companyListAdapter.notifyDataSetChanged();
        }
    }
}
