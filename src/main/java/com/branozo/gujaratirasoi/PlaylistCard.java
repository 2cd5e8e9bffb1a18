package com.branozo.gujaratirasoi;

/**
 * One playlist of the channel as the home screen shows it.
 */
class PlaylistCard {

    /**
     * Fields are set only in the constructor and there are no setters, so a card never changes
     * once built.
     */
    private String playlistId;
    private String title;
    private String thumbnailUrl;

    PlaylistCard(String playlistId, String title, String thumbnailUrl) {
        this.playlistId = playlistId;
        this.title = title;
        this.thumbnailUrl = thumbnailUrl;
    }

    String getPlaylistId() {
        return playlistId;
    }

    String getTitle() {
        return title;
    }

    String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
