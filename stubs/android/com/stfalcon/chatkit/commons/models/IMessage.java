// Stand-in for the ChatKit library (com.stfalcon.chatkit), written from this project's callers.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

/**
 * A chat message as the list shows it.
 */
public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
