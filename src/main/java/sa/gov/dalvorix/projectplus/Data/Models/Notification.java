/*
 * Holds one notification: read flag, related project UID, receiver and sender, text, title, type
 * and a raw timestamp. Every field comes back as stored except the timestamp, which getTimeStamp
 * passes through Utilities formatting with the application instance as context.
 */
package sa.gov.dalvorix.projectplus.Data.Models;

import sa.gov.dalvorix.projectplus.BaseApplication;
import sa.gov.dalvorix.projectplus.Helper.Utilities;

public class Notification {

    private int ID;
    private boolean IsRead;
    private String ProjectUID;
    private String ReceiverUserName;
    private User SenderUser;
    private String SenderUsername;
    private String Text;
    private String TimeStamp;
    private String Title;
    private String Type;

    /**
     * Sets every field; the sender is given twice, as a User object and as a user name string, and
     * the two are stored independently.
     */
    public Notification(int id, boolean isRead, String projectUID, String receiverUserName, User senderUser, String senderUsername, String text, String timeStamp, String title, String type) {
        this.ID = id;
        this.IsRead = isRead;
        this.ProjectUID = projectUID;
        this.ReceiverUserName = receiverUserName;
        this.SenderUser = senderUser;
        this.SenderUsername = senderUsername;
        this.Text = text;
        this.TimeStamp = timeStamp;
        this.Title = title;
        this.Type = type;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public boolean isRead() {
        return IsRead;
    }

    public void setRead(boolean read) {
        IsRead = read;
    }

    public String getProjectUID() {
        return ProjectUID;
    }

    public void setProjectUID(String projectUID) {
        ProjectUID = projectUID;
    }

    public String getReceiverUserName() {
        return ReceiverUserName;
    }

    public void setReceiverUserName(String receiverUserName) {
        ReceiverUserName = receiverUserName;
    }

    public User getSenderUser() {
        return SenderUser;
    }

    public void setSenderUser(User senderUser) {
        SenderUser = senderUser;
    }

    public String getSenderUsername() {
        return SenderUsername;
    }

    public void setSenderUsername(String senderUsername) {
        SenderUsername = senderUsername;
    }

    public String getText() {
        return Text;
    }

    public void setText(String text) {
        Text = text;
    }

    /**
     * Does not return the stored string: TimeStamp goes through Utilities.getDateForDisplayAgo and
     * then Utilities.getTimeAgo with the application instance, and that formatted text is
     * returned, so a value given to setTimeStamp does not come back unchanged.
     */
    public String getTimeStamp() {
        return Utilities.getTimeAgo(Utilities.getDateForDisplayAgo(TimeStamp),
                BaseApplication.getInstance());
    }

    /**
     * Takes the raw timestamp string that getTimeStamp later converts.
     */
    public void setTimeStamp(String timeStamp) {
        TimeStamp = timeStamp;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }
}
