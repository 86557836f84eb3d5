/*
 * Carries a list of engineers, each with an id, a real name and an image string; the classes offer
 * only getters, and nothing here assigns the fields.
 */
package cn.elvitro.entity;

import java.util.List;

public class EngineerEntity extends BaseResult {
    private List<Engineer> data;

    public List<Engineer> getData() {
        return data;
    }

    public static class Engineer {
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
