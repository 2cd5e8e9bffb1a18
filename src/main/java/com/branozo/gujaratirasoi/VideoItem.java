/*
 * Holds a video's id, title and thumbnail URL in plain mutable fields. The empty constructor and
 * the setters let the item be filled one field at a time, and each field stays null until it is
 * set.
 */
package com.branozo.gujaratirasoi;

/**
 * One video: its YouTube id, title and medium thumbnail URL.
 */
public class VideoItem {

    private String videoId;
    private String title;
    private String thumbnailUrl;

    VideoItem() {
    }

    VideoItem(String videoId, String title, String thumbnailUrl) {
        this.videoId = videoId;
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
    }

    String getVideoId() {
        return videoId;
    }

    void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    String getTitle() {
        return title;
    }

    void setTitle(String title) {
        this.title = title;
    }

    String getThumbnailUrl() {
        return thumbnailUrl;
    }

    void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
