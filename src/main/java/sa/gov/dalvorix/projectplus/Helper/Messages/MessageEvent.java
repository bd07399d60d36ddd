package sa.gov.dalvorix.projectplus.Helper.Messages;

import sa.gov.dalvorix.projectplus.Helper.ApiTag;
import sa.gov.dalvorix.projectplus.Helper.ResponseStatus;

/**
 * A server reply, posted on EventBus by APIClient: the body as text, the request's tag and
 * whether it succeeded.
 */
public class MessageEvent {
    private String data;
    private ApiTag tag;
    private ResponseStatus responseStatus;

    public MessageEvent(String data, ApiTag tag, ResponseStatus responseStatus) {
        this.data = data;
        this.tag = tag;
        this.responseStatus = responseStatus;
    }

    public String getData() {
        return data;
    }

    public ApiTag getTag() {
        return tag;
    }

    public ResponseStatus getResponseStatus() {
        return responseStatus;
    }
}
