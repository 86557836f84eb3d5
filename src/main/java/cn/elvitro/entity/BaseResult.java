/*
 * Status code and message shared by every response model that extends this class.
 */
package cn.elvitro.entity;

public class BaseResult {
    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
