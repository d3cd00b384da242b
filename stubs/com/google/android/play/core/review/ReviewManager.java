/*
 * Stand-in for Play's in-app review (it needs the Play Store app, which this machine lacks):
 * a request is granted, and a launch completes. Tasks are the real ones.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        // Succeeds at once even without the Play Store, unlike Play's request, which can fail.
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i("ReviewManager", "review flow launched");
        return Tasks.forResult(null);
    }
}
