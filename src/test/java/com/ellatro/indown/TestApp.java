/*
 * A test application that sets up Picasso's content provider and then runs App's own start.
 */
package com.ellatro.indown;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * Robolectric runs this in place of App (its "Test" + name rule): App as it is, after the host's
 * part that Android does and Robolectric skips, creating the content provider the manifest
 * declares for Picasso.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        // Set up before super.onCreate, so the provider already exists when App's own start runs.
        Robolectric.setupContentProvider(PicassoProvider.class, getPackageName() + ".com.squareup.picasso");
        super.onCreate();
    }
}
