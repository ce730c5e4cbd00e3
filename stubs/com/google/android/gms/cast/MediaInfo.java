package com.google.android.gms.cast;

/**
 * Stand-in for Play services' cast MediaInfo (the served play-services-cast cannot load beside the
 * 8.4.0 set): what is loaded onto a cast device. Only the builder calls the app makes, and the
 * getters that read it back.
 */
public class MediaInfo {
    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String contentId;
    private String contentType;
    private int streamType = -1;
    private MediaMetadata metadata;

    private MediaInfo(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() { return contentId; }

    public String getContentType() { return contentType; }

    public int getStreamType() { return streamType; }

    public MediaMetadata getMetadata() { return metadata; }

    public static class Builder {
        private final MediaInfo info;

        public Builder(String contentId) {
            if (contentId == null || contentId.isEmpty())
                throw new IllegalArgumentException("Content ID cannot be empty");
            info = new MediaInfo(contentId);
        }

        public Builder setContentType(String contentType) { info.contentType = contentType; return this; }

        public Builder setStreamType(int streamType) { info.streamType = streamType; return this; }

        public Builder setMetadata(MediaMetadata metadata) { info.metadata = metadata; return this; }

        public MediaInfo build() {
            if (info.contentType == null || info.contentType.isEmpty())
                throw new IllegalArgumentException("content type cannot be null or empty");
            if (info.streamType == -1)
                throw new IllegalArgumentException("a valid stream type must be specified");
            return info;
        }
    }
}
