/*
 * A mutable record for one equipment entry: category name and id, description, nameplate and image
 * list, filled in step by step through setters. Only nameplate and images have starting values;
 * the other fields are null until set.
 */
package cn.elvitro.entity;

import java.util.ArrayList;
import java.util.List;

public class RequirementEquipmentEntity {
    private String ecategory;
    private String ecategory_id;
    /**
     * Null until setDescription is called.
     */
    private String description;
    // a new entry is shown before anything is chosen: FastSolutionWidget reads both
    private String nameplate = "";
    /**
     * Starts empty so callers can add to getImages() right away; setImages stores the caller's
     * list itself without copying, so later changes to that list show up here.
     */
    private List<String> images = new ArrayList<>();

    public String getEcategory() {
        return ecategory;
    }

    public void setEcategory(String ecategory) {
        this.ecategory = ecategory;
    }

    public String getEcategory_id() {
        return ecategory_id;
    }

    public void setEcategory_id(String ecategory_id) {
        this.ecategory_id = ecategory_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNameplate() {
        return nameplate;
    }

    public void setNameplate(String nameplate) {
        this.nameplate = nameplate;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
