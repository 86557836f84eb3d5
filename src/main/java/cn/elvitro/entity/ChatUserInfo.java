/*
 * Response model carrying one chat user's id, real name and image, alongside the inherited status
 * and message.
 */
package cn.elvitro.entity;

public class ChatUserInfo extends BaseResult {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String id;
        private String realname;
        private String image;

        public String getId() {
            return id;
        }

        public String getRealname() {
            return realname;
        }

        public String getImage() {
            return image;
        }
    }
}
