/*
 * Response model for the grouped expert list. The top-level data holds named groups, and each
 * group's data holds engineers with an id, user name, real name, image, city name, integer points
 * and an is_attention flag.
 */
package cn.elvitro.entity;

import java.util.List;

public class DoctorEntity extends BaseResult {
    private List<EngineerGroup> data;

    public List<EngineerGroup> getData() {
        return data;
    }

    public static class EngineerGroup {
        private String name;
        private List<Engineer> data;

        public String getName() {
            return name;
        }

        public List<Engineer> getData() {
            return data;
        }

        /**
         * The only setter in the model; it lets a caller swap a group's engineer list without
         * rebuilding the group.
         */
        public void setData(List<Engineer> data) {
            this.data = data;
        }

        public static class Engineer {
            private String id;
            private String username;
            private String realname;
            private String image;
            private String city_name;
            /**
             * A numeric score, while the other engineer fields are strings.
             */
            private int points;
            private String is_attention;

            public String getId() {
                return id;
            }

            public String getUsername() {
                return username;
            }

            public String getRealname() {
                return realname;
            }

            public String getImage() {
                return image;
            }

            public String getCity_name() {
                return city_name;
            }

            public int getPoints() {
                return points;
            }

            public String getIs_attention() {
                return is_attention;
            }
        }
    }
}
