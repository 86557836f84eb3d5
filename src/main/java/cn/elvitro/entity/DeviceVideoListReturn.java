/*
 * Response model for device videos, used by VideoItemAdapter: id, name, play and share URLs, cover
 * image path and a collect flag.
 */
package cn.elvitro.entity;

import java.util.List;

public class DeviceVideoListReturn extends BaseResult {
    private List<VideoEntity> data;

    public List<VideoEntity> getData() {
        return data;
    }

    public static class VideoEntity {
        private String id;
        private String name;
        private String playUrl;
        private String shareUrl;
        private String image;
        private String is_collect;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPlayUrl() {
            return playUrl;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public String getImage() {
            return image;
        }

        public String getIs_collect() {
            return is_collect;
        }

        /**
         * VideoItemAdapter stores "1" or "0" here on each collect click, which keeps the flag in
         * step with the checkbox across row recycling.
         */
        public void setIs_collect(String is_collect) {
            this.is_collect = is_collect;
        }
    }
}
