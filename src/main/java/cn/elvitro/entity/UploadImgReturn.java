/*
 * Here data is a single string rather than an object or a list.
 */
package cn.elvitro.entity;

public class UploadImgReturn extends BaseResult {
    private String data;

    public String getData() {
        return data;
    }
}
