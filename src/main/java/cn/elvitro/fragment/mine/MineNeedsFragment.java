/*
 * Lists the current user's needs. On view creation it requests the list once, and on a status-0
 * response with data it binds the entries to a ListView through an inline adapter that draws each
 * one with a NeedsItemView. A failed status shows the server's message, while network errors leave
 * the list empty. The request is tagged with the fragment, which onDestroyView hands to cancelTag.
 */
package cn.elvitro.fragment.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.elvitro.R;
import cn.elvitro.api.ApiService;
import cn.elvitro.entity.MineNeedsListReturn;
import cn.elvitro.utils.http.OkHttpClientManager;
import cn.elvitro.widget.GeneralHeadLayout;
import cn.elvitro.widget.NeedsItemView;

import com.squareup.okhttp.Request;

import java.util.List;

/**
 * 我的需求列表
 */
public class MineNeedsFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private ListView lvContent;

    public static MineNeedsFragment newInstance(String param1, String param2) {
        MineNeedsFragment fragment = new MineNeedsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MineNeedsFragment() {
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
        View view = inflater.inflate(R.layout.fragment_mine_needs, container, false);
        lvContent = (ListView) view.findViewById(R.id.lvContent);
        GeneralHeadLayout generalHeadLayout = (GeneralHeadLayout) view.findViewById(R.id.generalHeadLayout);
        generalHeadLayout.setTitle(getString(R.string.needs_title));
        generalHeadLayout.setBackButton(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        getMineNeedsList();
        return view;
    }

    private void getMineNeedsList() {
        // Called only from onCreateView with the fixed argument 1, so the list is not reloaded
        // until the view is created again.
        ApiService.getMineNeedsList(1, new OkHttpClientManager.ResultCallback<MineNeedsListReturn>(getActivity()) {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(MineNeedsListReturn response) {
                if (response.getStatus() == 0 && response.getData() != null) {
                    fillData(response.getData());
                } else {
                    Toast.makeText(getActivity(), response.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }, this);
    }

    private void fillData(final List<MineNeedsListReturn.NeedsEntity> needsList) {
        lvContent.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Counts straight from the list the response delivered; an empty list shows no
                // rows.
                return needsList.size();
            }

            @Override
            public MineNeedsListReturn.NeedsEntity getItem(int position) {
                return needsList.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Item ids are just positions, so they identify an entry only while the list is
                // unchanged.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when there is one; the cast holds because this getView
                // only ever creates NeedsItemView rows.
                NeedsItemView itemView = convertView == null ? new NeedsItemView(getActivity()) : (NeedsItemView) convertView;
                // Every row, new or reused, is filled again with the entry at its current
                // position.
                itemView.fillData(getItem(position));
                return itemView;
            }
        });
    }

    @Override
    public void onDestroyView() {
        OkHttpClientManager.cancelTag(this);
        super.onDestroyView();
    }
}
