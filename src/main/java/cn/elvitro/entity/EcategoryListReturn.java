/*
 * Response model for a category list whose entries have an id and a title, rather than a name.
 */
package cn.elvitro.entity;

import java.util.List;

public class EcategoryListReturn extends BaseResult {
    private List<EcategoryEntity> data;

    public List<EcategoryEntity> getData() {
        return data;
    }

    public static class EcategoryEntity {
        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
