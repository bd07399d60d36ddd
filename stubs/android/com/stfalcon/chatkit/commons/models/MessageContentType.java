// Stand-in for the ChatKit library (com.stfalcon.chatkit), written from this project's callers.
package com.stfalcon.chatkit.commons.models;

/**
 * A message that may carry content other than text, shown by holders registered for its type.
 */
public interface MessageContentType extends IMessage {

    /**
     * A message that may carry an image: it is shown as one when getImageUrl is not null.
     */
    interface Image extends IMessage {
        String getImageUrl();
    }
}
