/*
 * Response model for device instruction files as ProjectFileAdapter reads them: id, name, an int
 * type, a download URL and is_collect.
 */
package cn.elvitro.entity;

import java.util.List;

public class DevicePdfListReturn extends BaseResult {
    private List<PDFEntity> data;

    public List<PDFEntity> getData() {
        return data;
    }

    public static class PDFEntity {
        private String id;
        private String name;
        private int type;
        private String downloadUrl;
        private String is_collect;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getIs_collect() {
            return is_collect;
        }

        /**
         * The only setter here. ProjectFileAdapter writes "1" or "0" here when its collect box is
         * clicked, so a rebound row shows the new state.
         */
        public void setIs_collect(String is_collect) {
            this.is_collect = is_collect;
        }
    }
}
