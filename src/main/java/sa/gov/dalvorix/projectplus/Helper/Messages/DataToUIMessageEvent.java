/*
 * Tells the screens which parsed reply arrived and whether it succeeded, along with a text. All
 * three values are fixed at construction, so a screen can pick out its replies by tag and handle
 * failure.
 */
package sa.gov.dalvorix.projectplus.Helper.Messages;

import sa.gov.dalvorix.projectplus.Helper.DataToUITags;
import sa.gov.dalvorix.projectplus.Helper.ResponseStatus;

/**
 * Posted by DataClient for the screens once it has parsed a reply.
 */
public class DataToUIMessageEvent {
    private String data;
    private DataToUITags tag;
    private ResponseStatus responseStatus;

    public DataToUIMessageEvent(String data, DataToUITags tag, ResponseStatus responseStatus) {
        this.data = data;
        this.tag = tag;
        this.responseStatus = responseStatus;
    }

    public DataToUITags getTag() {
        return tag;
    }

    public ResponseStatus getResponseStatus() {
        return responseStatus;
    }
}
