package com.google.android.gms.cast;

/**
 * Stand-in for Play services' cast MediaInfo (the served play-services-cast cannot load beside the
 * 8.4.0 set): what is loaded onto a cast device. Only the builder calls the app makes, and the
 * getters that read back what was cast.
 */
public class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String contentId;
    private MediaMetadata metadata;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() { return contentId; }

    public MediaMetadata getMetadata() { return metadata; }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            info = new MediaInfo(contentId);
        }

        /** The device's concern; nothing here reads it. */
        public Builder setContentType(String contentType) { return this; }

        /** The device's concern; nothing here reads it. */
        public Builder setStreamType(int streamType) { return this; }

        public Builder setMetadata(MediaMetadata metadata) { info.metadata = metadata; return this; }

        public MediaInfo build() {
            return info;
        }
    }
}
