package com.ixvevel.colombia.android.vast;

import java.io.Serializable;

/**
 * The sponsored-audio Extension of a VAST: the audio companions played before and after, and
 * the ad-free time in seconds that the sponsorship gives (-1 when unreadable).
 */
public class VastSponsoredAdConfig implements Serializable {
    private int adFreeDuration;
    private VastSponsoredCompanion preAudioCompanion;
    private VastSponsoredCompanion postAudioCompanion;

    public void setAdFreeDuration(int adFreeDuration) {
        this.adFreeDuration = adFreeDuration;
    }

    public VastSponsoredCompanion getPreAudioCompanion() {
        return preAudioCompanion;
    }

    public void setPreAudioCompanion(VastSponsoredCompanion preAudioCompanion) {
        this.preAudioCompanion = preAudioCompanion;
    }

    public VastSponsoredCompanion getPostAudioCompanion() {
        return postAudioCompanion;
    }

    public void setPostAudioCompanion(VastSponsoredCompanion postAudioCompanion) {
        this.postAudioCompanion = postAudioCompanion;
    }
}
