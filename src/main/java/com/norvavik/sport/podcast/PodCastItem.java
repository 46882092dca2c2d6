/*
 * Immutable set of one podcast's strings, filled once by the constructor; the adapter reads the
 * title, description and image address, while id has no getter.
 */
package com.norvavik.sport.podcast;

/**
 * One podcast found by the search: its title, thumbnail address, id and description.
 */
public class PodCastItem {

    private final String title;
    private final String image;
    private final String id;
    private final String desc;

    public PodCastItem(String title, String image, String id, String desc) {
        this.title = title;
        this.image = image;
        this.id = id;
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getDesc() {
        return desc;
    }
}
