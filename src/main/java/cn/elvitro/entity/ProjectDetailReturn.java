/*
 * Carries one project's detail as a single object rather than a list: its name, image, creator, a
 * collect flag, the implementers as DetailAttentionEntity items and the process steps as
 * DetailProcessEntity items, all read through getters.
 */
package cn.elvitro.entity;

import java.util.List;

public class ProjectDetailReturn extends BaseResult {
    private ProjectDetailEntity data;

    public ProjectDetailEntity getData() {
        return data;
    }

    public static class ProjectDetailEntity {
        private String name;
        private String image;
        private String created_by;
        /**
         * The collect flag is kept as a string, so callers compare its text rather than test a
         * boolean.
         */
        private String is_collect;
        private List<DetailAttentionEntity> implementers;
        private List<DetailProcessEntity> process;

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public String getCreated_by() {
            return created_by;
        }

        public String getIs_collect() {
            return is_collect;
        }

        public List<DetailAttentionEntity> getImplementers() {
            return implementers;
        }

        public List<DetailProcessEntity> getProcess() {
            return process;
        }
    }
}
