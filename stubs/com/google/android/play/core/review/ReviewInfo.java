package com.google.android.play.core.review;

/**
 * Stand-in for Play Core's handle on one review flow.
 */
public class ReviewInfo {
}
