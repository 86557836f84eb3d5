/*
 * The user record: id, mobile, IM token, real name and image. Only the real name and the image
 * have setters, so those two are the only fields that can change after the object is filled.
 */
package cn.elvitro.entity;

public class User {
    private String id;
    private String mobile;
    private String rc_token;
    private String realname;
    private String image;

    public String getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getRc_token() {
        return rc_token;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
