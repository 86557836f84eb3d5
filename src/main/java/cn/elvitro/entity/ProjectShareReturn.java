/*
 * Carries a single share entry with a title and a url string, read through getters.
 */
package cn.elvitro.entity;

public class ProjectShareReturn extends BaseResult {
    private ShareEntity data;

    public ShareEntity getData() {
        return data;
    }

    public static class ShareEntity {
        private String title;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
