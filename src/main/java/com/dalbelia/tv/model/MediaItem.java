package com.dalbelia.tv.model;

/** One entry of a grid: a live TV channel, a movie or a TV series. */
public class MediaItem {

    private String id;
    private String title;
    private String type;
    private String imageUrl;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
