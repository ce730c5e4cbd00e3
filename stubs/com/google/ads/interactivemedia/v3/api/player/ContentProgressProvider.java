package com.google.ads.interactivemedia.v3.api.player;

/**
 * Stand-in for the IMA SDK's ContentProgressProvider (the served SDK cannot load here). The
 * stand-in plays the ads the app asks for at its own cue points and follows no ad rules, so it
 * never asks the content's progress: no members.
 */
public interface ContentProgressProvider {
}
