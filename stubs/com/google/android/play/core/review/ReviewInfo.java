/*
 * Stand-in for Play's in-app review (it needs the Play Store app, which this machine lacks):
 * the grant of one review flow.
 */
package com.google.android.play.core.review;

/**
 * Carries no data.
 */
public class ReviewInfo {
}
