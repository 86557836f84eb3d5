/*
 * Carries one settings object whose only value is a conversation string.
 */
package cn.elvitro.entity;

public class SettingReturn extends BaseResult {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private String conversation;

        public String getConversation() {
            return conversation;
        }
    }
}
