// Stand-in for the ChatKit library (com.stfalcon.chatkit), written from this project's callers.
package com.stfalcon.chatkit.commons.models;

/**
 * The author of a message; getAvatar is the avatar image's URL.
 */
public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
