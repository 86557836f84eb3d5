/*
 * List adapter for a project's service process: each row names a stage and holds a vertical list
 * of content views, built from the contents of every child submission. Each content view shows an
 * image, a description and the child's add time. Its buttons post that content object on the
 * default EventBus under a tag, so a subscriber handles comment, edit and delete. When canEdit is
 * false, the edit and delete buttons are hidden and get no listener.
 */
package cn.elvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elvitro.R;
import cn.elvitro.entity.DetailProcessEntity;
import cn.elvitro.utils.UILUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * 项目的服务过程：每行一个施工阶段，下面是各次提交的内容（图片、描述、时间）。
 * 每条内容都可评论（"comment"）；canEdit 时还可编辑（"editContent"）和删除（"deleteContent"）。
 */
public class ServiceProcessAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<DetailProcessEntity> processList;
    private ImageLoader imageLoader;
    /**
     * Fixed at construction; it decides for every content view whether edit and delete are shown.
     */
    private boolean canEdit;

    public ServiceProcessAdapter(Context context, List<DetailProcessEntity> processList, ImageLoader imageLoader, boolean canEdit) {
        this.layoutInflater = LayoutInflater.from(context);
        this.processList = processList;
        this.imageLoader = imageLoader;
        this.canEdit = canEdit;
    }

    @Override
    public int getCount() {
        return processList == null ? 0 : processList.size();
    }

    @Override
    public DetailProcessEntity getItem(int position) {
        return processList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.service_process_item, parent, false);
        }
        DetailProcessEntity process = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvProcessName)).setText(process.getName());
        // The contents vary in number, so they are rebuilt on every bind.
        LinearLayout llContent = (LinearLayout) convertView.findViewById(R.id.llContent);
        llContent.removeAllViews();
        if (process.getChilds() != null) {
            for (DetailProcessEntity.ChildsEntity child : process.getChilds()) {
                // A child with no content list adds nothing.
                if (child.getContent() == null) {
                    continue;
                }
                for (DetailProcessEntity.ChildsEntity.ContentEntity content : child.getContent()) {
                    // Every content of a child shares that child's add time; for example, a child
                    // with three contents yields three content views with the same time.
                    llContent.addView(contentView(llContent, content, child.getAddtime()));
                }
            }
        }
        return convertView;
    }

    private View contentView(ViewGroup parent, final DetailProcessEntity.ChildsEntity.ContentEntity content, String time) {
        // Gets the parent's layout params but is not attached here; getView adds it to the parent.
        View view = layoutInflater.inflate(R.layout.service_process_content_item, parent, false);
        imageLoader.displayImage("http://www.project-live.example:8086/" + content.getSrc(), (ImageView) view.findViewById(R.id.ivContentImg), UILUtils.getDefaultOptions(0));
        ((TextView) view.findViewById(R.id.tvDescription)).setText(content.getDescription());
        ((TextView) view.findViewById(R.id.tvTime)).setText(time);
        post(view.findViewById(R.id.tvComment), content, "comment");
        // Content views are inflated fresh on each bind, so the hide branch needs no matching show
        // in the other branch.
        if (canEdit) {
            post(view.findViewById(R.id.tvEdit), content, "editContent");
            post(view.findViewById(R.id.tvDelete), content, "deleteContent");
        } else {
            view.findViewById(R.id.tvEdit).setVisibility(View.GONE);
            view.findViewById(R.id.tvDelete).setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Sets a click listener that posts the content under the given tag. content and tag are final
     * so that the anonymous listener can capture them.
     */
    private void post(View button, final DetailProcessEntity.ChildsEntity.ContentEntity content, final String tag) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(content, tag);
            }
        });
    }
}
