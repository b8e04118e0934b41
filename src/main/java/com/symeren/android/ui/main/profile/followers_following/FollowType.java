/*
 * The two directions of a follow relation: followers or followed users.
 */
package com.symeren.android.ui.main.profile.followers_following;

public enum FollowType {
    FOLLOWER, FOLLOWING
}
