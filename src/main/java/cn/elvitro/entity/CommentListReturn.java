/*
 * Response model for a comment list: the inherited status and message, plus comments that each
 * hold the commenter's real name, the text and the add time as a string.
 */
package cn.elvitro.entity;

import java.util.List;

public class CommentListReturn extends BaseResult {
    private List<CommentEntity> data;

    public List<CommentEntity> getData() {
        return data;
    }

    public static class CommentEntity {
        private String realname;
        private String content;
        private String addtime;

        public String getRealname() {
            return realname;
        }

        public String getContent() {
            return content;
        }

        public String getAddtime() {
            return addtime;
        }
    }
}
