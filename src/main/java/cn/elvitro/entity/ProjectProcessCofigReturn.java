/*
 * Holds a list of process entries, each an id and a name string, read through getters only.
 */
package cn.elvitro.entity;

import java.util.List;

public class ProjectProcessCofigReturn extends BaseResult {
    private List<ProcessEntity> data;

    public List<ProcessEntity> getData() {
        return data;
    }

    public static class ProcessEntity {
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
