/*
 * Holds one file attached to a record: its content as Base64 text, its name, two URL strings and
 * flags for deletion and update. Issue.handleAttachment skips entries whose deleted flag is set
 * and builds an image address from the download URL of the entries it keeps.
 */
package sa.gov.dalvorix.projectplus.Data.Models;

public class Attachment {

    private boolean isDeleted;
    private boolean isUpdated;
    private String AttachmentDownloadURL;
    private String AttachmentBase64;
    private String URL;
    private String Name;

    /**
     * Only the Base64 content, name and deleted flag are set here; both URL fields stay null and
     * isUpdated stays false until their setters run.
     */
    public Attachment(String attachmentBase64, String name, boolean isDeleted) {
        this.AttachmentBase64 = attachmentBase64;
        this.Name = name;
        this.isDeleted = isDeleted;
    }

    public String getAttachmentBase64() {
        return AttachmentBase64;
    }

    public String getAttachmentDownloadURL() {
        return AttachmentDownloadURL;
    }

    public String getName() {
        return Name;
    }

    public String getURL() {
        return URL;
    }

    public boolean getIsDeleted() {
        return isDeleted;
    }

    public boolean getIsUpdated() {
        return isUpdated;
    }

    public void setAttachmentBase64(String attachmentBase64) {
        AttachmentBase64 = attachmentBase64;
    }

    public void setAttachmentDownloadURL(String attachmentDownloadURL) {
        AttachmentDownloadURL = attachmentDownloadURL;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setIsUpdated(boolean isUpdated) {
        this.isUpdated = isUpdated;
    }
}
