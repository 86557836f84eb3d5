/*
 * A mutable pair of image and description, built in app code through the constructor and
 * changeable through setters, unlike the read-only response classes.
 */
package cn.elvitro.entity;

public class ProjectProcessEntity {
    private String image;
    private String description;

    public ProjectProcessEntity(String image, String description) {
        this.image = image;
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
