/*
 * Response model for an article list: the inherited status and message, plus articles that each
 * have a title, an image path and content.
 */
package cn.elvitro.entity;

import java.util.List;

public class ArticleListReturn extends BaseResult {
    private List<Article> data;

    public List<Article> getData() {
        return data;
    }

    public static class Article {
        private String title;
        private String image;
        private String content;

        public String getTitle() {
            return title;
        }

        public String getImage() {
            return image;
        }

        public String getContent() {
            return content;
        }
    }
}
