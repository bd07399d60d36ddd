package sa.gov.dalvorix.projectplus.Helper;

/**
 * The form of a request body.
 */
public enum RequestType {
    jsonObject
}
