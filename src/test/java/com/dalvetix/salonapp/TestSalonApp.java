package com.dalvetix.salonapp;

import feedserver.FeedServer;

/**
 * The app as the tests run it: SalonApp pointed at the feed stand-in on this machine.
 */
public class TestSalonApp extends SalonApp
{
    @Override
    public void onCreate()
    {
        // Set first so everything super.onCreate does already sees the local feed URL.
        SalonFeedClient.API_URL = FeedServer.start();
        super.onCreate();
    }
}
