/*
 * handle() has an empty body, so calling it never does anything.
 */
package com.melledex.Avazegar;

/**
 * Back on an ad screen: the ad keeps the screen, so nothing happens. The screen closes only
 * through its close view or its button/image.
 */
public class BackPressHandler {
    public static void handle() {
    }
}
