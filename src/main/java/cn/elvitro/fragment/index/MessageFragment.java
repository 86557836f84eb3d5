/*
 * Shows the conversations held by the RongIM client, re-reading them into conversationList on
 * every resume and on each EventBus event tagged newMessage. The adapter and the click handler
 * both index that one list, which refresh clears and refills in place. The subscription is
 * registered when the view is built and removed when it is destroyed, so events reach only a live
 * view.
 */
package cn.elvitro.fragment.index;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.elvitro.R;
import cn.elvitro.utils.RIMUtils;
import cn.elvitro.widget.GeneralHeadLayout;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * 【消息】标签页：IM 中的单聊会话，点击进入会话
 */
public class MessageFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * The single list that both the adapter and the click handler index; refresh clears and
     * refills it rather than replacing it.
     */
    private List<Conversation> conversationList = new ArrayList<>();
    private ConversationAdapter adapter;

    public static MessageFragment newInstance(String param1, String param2) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MessageFragment() {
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
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        ((GeneralHeadLayout) view.findViewById(R.id.generalHeadLayout)).setTitle(getString(R.string.tab_message));
        ListView lvConversation = (ListView) view.findViewById(R.id.lvConversation);
        // The empty view appears whenever the adapter count is 0, for example when no IM instance
        // is available.
        lvConversation.setEmptyView(view.findViewById(R.id.tvEmpty));
        adapter = new ConversationAdapter();
        lvConversation.setAdapter(adapter);
        lvConversation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header view is added to this list, so the click position is the index into
                // conversationList.
                Conversation conversation = conversationList.get(position);
                RIMUtils.startSingleChat(getActivity(), conversation.getTargetId(), conversation.getConversationTitle());
            }
        });
        // Registered only after the adapter exists, because refresh dereferences it; an event
        // delivered earlier would fail. It pairs with the unregister in onDestroyView, so each
        // view rebuild registers once and unregisters once.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Subscriber(tag = "newMessage")
    public void newMessage(int messageNum) {
        refresh();
    }

    private void refresh() {
        conversationList.clear();
        // Without an instance, the list stays empty after clearing, and the adapter is still
        // notified so the empty view shows.
        if (RongIM.getInstance() != null) {
            conversationList.addAll(RongIM.getInstance().getConversationList());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Reads the fragment's conversationList directly instead of keeping its own copy, so refresh
     * only needs to call notifyDataSetChanged.
     */
    private class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conversationList.size();
        }

        @Override
        public Conversation getItem(int position) {
            return conversationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only new rows are inflated; views are looked up on each
            // bind because no holder is kept.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.message_list_item, parent, false);
            }
            Conversation conversation = getItem(position);
            // 名称未知时显示对方id
            String title = conversation.getConversationTitle();
            ((TextView) convertView.findViewById(R.id.tvTitle)).setText(title != null ? title : conversation.getTargetId());
            ((TextView) convertView.findViewById(R.id.tvContent)).setText(conversation.getLatestMessageText());
            TextView tvUnread = (TextView) convertView.findViewById(R.id.tvUnread);
            tvUnread.setText(String.valueOf(conversation.getUnreadMessageCount()));
            // The badge hides at zero; 0 unread is GONE, while 3 unread shows "3".
            tvUnread.setVisibility(conversation.getUnreadMessageCount() > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
