/*
 * List adapter for project rows that shows a cover image, the project name, the first
 * implementer's real name after "by", and the add time. Rows are recycled through a ViewHolder
 * stored in the view's tag, so the four child lookups happen once for each inflated row.
 */
package cn.elvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elvitro.R;
import cn.elvitro.entity.PopularProjectReturn;
import cn.elvitro.utils.UILUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 项目列表: 封面, 名称, 第一个实施人, 时间
 */
public class PopularProjectListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<PopularProjectReturn.PopularProject> projectList;

    public PopularProjectListAdapter(Context context, List<PopularProjectReturn.PopularProject> projectList) {
        this.layoutInflater = LayoutInflater.from(context);
        this.projectList = projectList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return projectList == null ? 0 : projectList.size();
    }

    @Override
    public PopularProjectReturn.PopularProject getItem(int position) {
        return projectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // First use of a row: inflate it, find its four children once and store them in the tag so
        // later binds skip the lookups.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.popular_project_list_item, parent, false);
            holder = new ViewHolder();
            holder.ivProjectImg = (ImageView) convertView.findViewById(R.id.ivProjectImg);
            holder.tvProjectName = (TextView) convertView.findViewById(R.id.tvProjectName);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PopularProjectReturn.PopularProject project = getItem(position);
        // The cover URL is a fixed server prefix joined to the project's relative image path,
        // loaded with UILUtils' default options for index 0.
        ImageLoader.getInstance().displayImage("http://www.project-live.example:8086/" + project.getImage(), holder.ivProjectImg, UILUtils.getDefaultOptions(0));
        holder.tvProjectName.setText(project.getName());
        List<PopularProjectReturn.PopularProject.ImplementersEntity> implementers = project.getImplementers();
        // An absent or empty implementer list gives an empty string, which also clears any name
        // left over from a recycled row. Otherwise only the first implementer is named, so a
        // realname of "Li" shows as "by Li".
        holder.tvUserName.setText(implementers != null && !implementers.isEmpty() ? "by " + implementers.get(0).getRealname() : "");
        holder.tvTime.setText(project.getAddtime());
        return convertView;
    }

    /**
     * Static, so it keeps no reference to the adapter. Its fields are filled once, when the row is
     * inflated.
     */
    private static class ViewHolder {
        ImageView ivProjectImg;
        TextView tvProjectName;
        TextView tvUserName;
        TextView tvTime;
    }
}
