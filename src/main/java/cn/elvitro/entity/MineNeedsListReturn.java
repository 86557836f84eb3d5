/*
 * Holds a list of need records, each a set of free-form strings describing one need, such as
 * where, when, contact and category, exposed through getters only.
 */
package cn.elvitro.entity;

import java.util.List;

public class MineNeedsListReturn extends BaseResult {
    private List<NeedsEntity> data;

    public List<NeedsEntity> getData() {
        return data;
    }

    public static class NeedsEntity {
        private String location;
        private String interval;
        /**
         * The year is kept as text like every other field here, so any numeric comparison must
         * parse it first.
         */
        private String year;
        private String mobile;
        private String industry;
        private String category;
        private String remark;

        public String getLocation() {
            return location;
        }

        public String getInterval() {
            return interval;
        }

        public String getYear() {
            return year;
        }

        public String getMobile() {
            return mobile;
        }

        public String getIndustry() {
            return industry;
        }

        public String getCategory() {
            return category;
        }

        public String getRemark() {
            return remark;
        }
    }
}
