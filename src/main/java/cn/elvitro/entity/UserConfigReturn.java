/*
 * Each place and the company comes as a pair of an id and its display name, so a form can show the
 * name while keeping the id. Expertise is a list of strings, and the other fields are single
 * strings. All values are read through getters only.
 */
package cn.elvitro.entity;

import java.util.List;

/**
 * get_user_config: the logged-in user's own record, as the profile form edits it.
 */
public class UserConfigReturn extends BaseResult {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String realname;
        private String email;
        private String experience;
        private String sex;
        private String image;
        private String vipcard;
        /**
         * Province and province_name travel together; changing one without the other would leave
         * the id and the shown name out of step.
         */
        private String province;
        private String province_name;
        private String city;
        private String city_name;
        private String company_id;
        private String company_name;
        private String summary;
        private String uextend;
        /**
         * A list of strings, unlike the scalar fields above.
         */
        private List<String> expertise;

        public String getRealname() {
            return realname;
        }

        public String getEmail() {
            return email;
        }

        public String getExperience() {
            return experience;
        }

        public String getSex() {
            return sex;
        }

        public String getImage() {
            return image;
        }

        public String getVipcard() {
            return vipcard;
        }

        public String getProvince() {
            return province;
        }

        public String getProvince_name() {
            return province_name;
        }

        public String getCity() {
            return city;
        }

        public String getCity_name() {
            return city_name;
        }

        public String getCompany_id() {
            return company_id;
        }

        public String getCompany_name() {
            return company_name;
        }

        public String getSummary() {
            return summary;
        }

        public String getUextend() {
            return uextend;
        }

        public List<String> getExpertise() {
            return expertise;
        }
    }
}
