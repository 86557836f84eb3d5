/*
 * Response model for device categories, each with an id and a display name, after the inherited
 * status and message.
 */
package cn.elvitro.entity;

import java.util.List;

public class DeviceCategoryListReturn extends BaseResult {
    private List<DeviceCategoryEntity> data;

    public List<DeviceCategoryEntity> getData() {
        return data;
    }

    public static class DeviceCategoryEntity {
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
