/*
 * List adapter for device videos that shows a cover and a name, with play, share and collect
 * controls. Each control posts on the default EventBus. Play and share post the video object under
 * playVideo or shareVideo. Collect updates the entity's is_collect flag, then posts the video id
 * under collectVideo or cancelCollectVideo.
 */
package cn.elvitro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elvitro.R;
import cn.elvitro.api.ApiService;
import cn.elvitro.entity.DeviceVideoListReturn;
import cn.elvitro.utils.UILUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.simple.eventbus.EventBus;

import java.util.List;

/**
 * 视频列表：封面、名称；播放、分享、收藏交给 VideoListFragment 的 EventBus 订阅
 */
public class VideoItemAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<DeviceVideoListReturn.VideoEntity> videoList;

    public VideoItemAdapter(Context context, List<DeviceVideoListReturn.VideoEntity> videoList) {
        this.layoutInflater = LayoutInflater.from(context);
        this.videoList = videoList;
    }

    @Override
    public int getCount() {
        return videoList == null ? 0 : videoList.size();
    }

    @Override
    public DeviceVideoListReturn.VideoEntity getItem(int position) {
        return videoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.video_list_item, parent, false);
        }
        final DeviceVideoListReturn.VideoEntity video = videoList.get(position);
        // The cover URL is ApiService.IMGURL followed by the video's image path.
        ImageLoader.getInstance().displayImage(ApiService.IMGURL + video.getImage(),
                (ImageView) convertView.findViewById(R.id.ivCover), UILUtils.getDefaultOptions(0));
        ((TextView) convertView.findViewById(R.id.tvName)).setText(video.getName());
        // All three listeners are set again on every bind, so a recycled row always refers to the
        // video at its current position.
        convertView.findViewById(R.id.tvPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(video, "playVideo");
            }
        });
        convertView.findViewById(R.id.ivShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(video, "shareVideo");
            }
        });
        CheckBox cbCollect = (CheckBox) convertView.findViewById(R.id.cbCollect);
        // Only "1" is checked. The listener is a click listener, so this setChecked call posts no
        // event.
        cbCollect.setChecked("1".equals(video.getIs_collect()));
        cbCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when onClick runs, so isChecked gives the new state;
                // tapping an unchecked box stores "1" and posts collectVideo.
                boolean collect = ((CheckBox) v).isChecked();
                video.setIs_collect(collect ? "1" : "0");
                EventBus.getDefault().post(video.getId(), collect ? "collectVideo" : "cancelCollectVideo");
            }
        });
        return convertView;
    }
}
