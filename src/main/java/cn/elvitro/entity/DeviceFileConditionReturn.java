/*
 * Response model for file filter conditions. Each condition has an id, name, type and parent_id,
 * all kept as strings as received, so any numeric comparison needs parsing first.
 */
package cn.elvitro.entity;

import java.util.List;

public class DeviceFileConditionReturn extends BaseResult {
    private List<ConditionEntity> data;

    public List<ConditionEntity> getData() {
        return data;
    }

    public static class ConditionEntity {
        private String id;
        private String name;
        private String type;
        private String parent_id;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getParent_id() {
            return parent_id;
        }
    }
}
