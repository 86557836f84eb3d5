/*
 * Wraps a single User as its data.
 */
package cn.elvitro.entity;

public class UserReturn extends BaseResult {
    private User data;

    public User getData() {
        return data;
    }
}
