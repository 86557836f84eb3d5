/*
 * Holds provinces and cities as two flat, separate lists rather than cities nested under their
 * province. Every value is a string read through getters.
 */
package cn.elvitro.entity;

import java.util.List;

public class ProvinceCityListReturn extends BaseResult {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private List<ProvincesEntity> provinces;
        /**
         * A list despite the singular name, holding every city at the same level as the province
         * list.
         */
        private List<CityEntity> city;

        public List<ProvincesEntity> getProvinces() {
            return provinces;
        }

        public List<CityEntity> getCity() {
            return city;
        }

        public static class ProvincesEntity {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }

        public static class CityEntity {
            private String id;
            private String name;
            /**
             * The only field on a city that links it to anything else; grouping cities means
             * matching this string in caller code.
             */
            private String parent;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getParent() {
                return parent;
            }
        }
    }
}
