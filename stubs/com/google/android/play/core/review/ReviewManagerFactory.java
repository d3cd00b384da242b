/*
 * Stand-in for Play's in-app review (it needs the Play Store app, which this machine lacks).
 */
package com.google.android.play.core.review;

import android.content.Context;

public final class ReviewManagerFactory {

    private ReviewManagerFactory() {
    }

    /**
     * The context is ignored.
     */
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
