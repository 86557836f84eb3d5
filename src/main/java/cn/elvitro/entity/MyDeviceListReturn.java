/*
 * Describes devices grouped two levels deep: the outer list holds categories, each with a name and
 * an image, and each category holds its own list of devices. Every value is a string read through
 * getters, and nothing here assigns the fields.
 */
package cn.elvitro.entity;

import java.util.List;

public class MyDeviceListReturn extends BaseResult {
    private List<DeviceCategoryEntity> data;

    public List<DeviceCategoryEntity> getData() {
        return data;
    }

    public static class DeviceCategoryEntity {
        private String name;
        private String image;
        /**
         * Same field name as the outer data but one level down: this is one category's devices,
         * not the list of categories.
         */
        private List<DeviceEntity> data;

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public List<DeviceEntity> getData() {
            return data;
        }

        public static class DeviceEntity {
            private String id;
            private String name;
            private String uniqid;
            /**
             * The add time stays a string here; no date parsing happens in this class.
             */
            private String addtime;
            private String image;
            private String ecategory_id;
            private String nameplate;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getUniqid() {
                return uniqid;
            }

            public String getAddtime() {
                return addtime;
            }

            public String getImage() {
                return image;
            }

            public String getEcategory_id() {
                return ecategory_id;
            }

            public String getNameplate() {
                return nameplate;
            }
        }
    }
}
