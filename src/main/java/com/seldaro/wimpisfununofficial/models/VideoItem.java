/*
 * Holds one video's fields as plain strings, filled through setters and read by the adapters and
 * the tests; each field stays null until set.
 */
package com.seldaro.wimpisfununofficial.models;

/**
 * One video as the API describes it. "videoId" is a bare YouTube id or a full vimeo, facebook or
 * ted page URL.
 */
public class VideoItem {
    private String videoId;
    private String title;
    private String createDate;
    private String thumbnail;
    private String author;
    private String publish;
    private String description;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The date is returned exactly as stored, and the list row shows it unchanged.
     */
    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /**
     * The thumbnail is a full URL that ImageLoader opens with java.net.URL; a null or malformed
     * value makes that download fail and leaves the image view empty.
     */
    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * The detail tests expect related videos to carry the same author as the opened one.
     */
    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setPublish(String publish) {
        this.publish = publish;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
