package com.zalsator.comments;

/**
 * The comments network that the app's streamhub client belongs to.
 */
public class LFSConfig
{
    /**
     * The app hands this to ZalsatorConfig at start; AppStartTest checks that the two match.
     */
    public static final String NETWORK_ID = "daybook.example";
}
