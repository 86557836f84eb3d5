/*
 * Read-only record of an id, a real name and an image path, with no setters.
 */
package cn.elvitro.entity;

public class DetailAttentionEntity {
    private String id;
    private String realname;
    private String image;

    public String getId() {
        return id;
    }

    public String getRealname() {
        return realname;
    }

    public String getImage() {
        return image;
    }
}
