/*
 * Holds one engineer's public details for display. Points is the only numeric field; every other
 * value is a string or a string list read through getters.
 */
package cn.elvitro.entity;

import java.util.List;

/**
 * get_user_detail: one engineer's page; is_attention "1" when the user follows them, expertise = device category ids.
 */
public class UserDetailReturn extends BaseResult {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String realname;
        private String image;
        private String city_name;
        /**
         * An int, unlike the string fields around it, so it can be shown or compared without
         * parsing.
         */
        private int points;
        private String summary;
        private String is_attention;
        private List<String> expertise;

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

        public String getSummary() {
            return summary;
        }

        public String getIs_attention() {
            return is_attention;
        }

        public List<String> getExpertise() {
            return expertise;
        }
    }
}
