package sa.gov.dalvorix.projectplus.Helper;

/**
 * Success for a 2xx reply, Error for any other reply or for no reply.
 */
public enum ResponseStatus {
    Success, Error
}
