package com.ixvevel.colombia.android.vast;

import java.io.Serializable;

/**
 * A companion for sponsored audio content: the audio source and the companion resource
 * shown with it.
 */
public class VastSponsoredCompanion implements Serializable {

    private String audioSrc;

    private VastCompanionResource companionResource;

    public String getAudioSrc() {
        return audioSrc;
    }

    public void setAudioSrc(String audioSrc) {
        this.audioSrc = audioSrc;
    }

    public VastCompanionResource getCompanionResource() {
        return companionResource;
    }

    /**
     * Null unless a resource is set and its type is STATIC_RESOURCE.
     */
    public String getStaticCompanionRes() {
        if (companionResource != null
                && companionResource.getType() == VastCompanionResource.Type.STATIC_RESOURCE) {
            return companionResource.getResource();
        } else {
            return null;
        }
    }

    public void setCompanionResource(
            VastCompanionResource companionResource) {
        this.companionResource = companionResource;
    }

    /**
     * Does nothing when no companion resource is set.
     */
    public void initialize(CompanionWebView webView) {
        if (companionResource != null) {
            companionResource.initializeWebView(webView);
        }
    }
}
