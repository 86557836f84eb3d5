/*
 * Response model for the company list that CompanyListAdapter reads; each company has an id and a
 * name.
 */
package cn.elvitro.entity;

import java.util.List;

public class CompanyListReturn extends BaseResult {
    private List<CompanyEntity> data;

    public List<CompanyEntity> getData() {
        return data;
    }

    public static class CompanyEntity {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
