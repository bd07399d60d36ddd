/*
 * Models one project issue: text fields kept as received, an assignee and a list of attachments.
 * Several getters derive display values instead of returning raw fields: the two dates go through
 * Utilities parsing and formatting, the status and priority are matched against lookup lists held
 * by DataManager and DataClient, and the category never comes back null. The summary fields
 * hasAttachment, imageURL and attachment stay at their defaults until handleAttachment runs, so it
 * has to be called after the Attachments list is filled and before those getters are read.
 */
package sa.gov.dalvorix.projectplus.Data.Models;

import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

import sa.gov.dalvorix.projectplus.BaseApplication;
import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Data.Local.SharedPreference;
import sa.gov.dalvorix.projectplus.Data.Remote.DataClient;
import sa.gov.dalvorix.projectplus.Helper.Utilities;
import sa.gov.dalvorix.projectplus.R;

public class Issue {

    private int ID;
    private String UniqueID = null;
    private String Title;
    private String Status;
    private String Resolution;
    private String ProjectUID;
    private String Priority;
    private String Owner;
    private String Description;
    private String DueDate;
    private String ResponseDate;
    private String RaisedBy;
    private String Category;
    private String ResponsePlan;
    private String Discussion;
    private User AssignedTo;
    /**
     * Separate from hasAttachment below: this flag changes only through setAttachment(boolean),
     * while hasAttachment is derived by handleAttachment.
     */
    private boolean IsAttachment;
    private String AttachmentURL;
    /**
     * Starts as an empty list, but setAttachments can replace it with null, which handleAttachment
     * checks for.
     */
    private ArrayList<Attachment> Attachments = new ArrayList<>();

    public Issue() {
    }

    /**
     * Leaves Description, ResponseDate, RaisedBy, ResponsePlan, AssignedTo, IsAttachment and
     * AttachmentURL unset.
     */
    public Issue(int id, String uniqueID, String title, String status, String resolution, String projectUID, String priority, String owner, String dueDate, String category, String discussion) {
        this.ID = id;
        this.UniqueID = uniqueID;
        this.Title = title;
        this.Status = status;
        this.Resolution = resolution;
        this.ProjectUID = projectUID;
        this.Priority = priority;
        this.Owner = owner;
        this.DueDate = dueDate;
        this.Category = category;
        this.Discussion = discussion;
    }

    public User getAssignedTo() {
        return AssignedTo;
    }

    public void setAssignedTo(User assignedTo) {
        AssignedTo = assignedTo;
    }

    public boolean isAttachment() {
        return IsAttachment;
    }

    /**
     * Overloaded with setAttachment(Attachment) further down; this one sets the IsAttachment flag,
     * the other sets the single selected attachment.
     */
    public void setAttachment(boolean attachment) {
        IsAttachment = attachment;
    }

    public String getAttachmentURL() {
        return AttachmentURL;
    }

    public void setAttachmentURL(String attachmentURL) {
        AttachmentURL = attachmentURL;
    }

    /**
     * Resolves the raw status string into its lookup Item through DataManager, so the result
     * depends on which statuses DataManager holds.
     */
    public Item getStatusItem() {
        return DataManager.getInstance().getIssueStatusByValue(getStatus());
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getDiscussion() {
        return Discussion;
    }

    public void setDiscussion(String discussion) {
        Discussion = discussion;
    }

    /**
     * Same field as getID and setID; both pairs read and write ID.
     */
    public int getId() {
        return ID;
    }

    public void setId(int id) {
        this.ID = id;
    }

    public String getUniqueID() {
        return UniqueID;
    }

    public void setUniqueID(String uniqueID) {
        UniqueID = uniqueID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getResolution() {
        return Resolution;
    }

    public void setResolution(String resolution) {
        Resolution = resolution;
    }

    public String getProjectUID() {
        return ProjectUID;
    }

    public void setProjectUID(String projectUID) {
        ProjectUID = projectUID;
    }

    public String getPriority() {
        return Priority;
    }

    public void setPriority(String priority) {
        Priority = priority;
    }

    public String getOwner() {
        return Owner;
    }

    public void setOwner(String owner) {
        Owner = owner;
    }

    /**
     * Returns formatted text, not the stored string: the raw DueDate is first passed through
     * Utilities.convertJsonDate and then Utilities.getDate, so a value given to setDueDate does
     * not come back unchanged here.
     */
    public String getDueDate() {
        return Utilities.getDate(Utilities.convertJsonDate(DueDate));
    }

    /**
     * Same conversion as getDueDate but with the explicit pattern dd-MM-yyyy: two-digit day,
     * two-digit month and four-digit year joined by dashes.
     */
    public String getDueDateDashed() {
        return Utilities.getDate(Utilities.convertJsonDate(DueDate), "dd-MM-yyyy");
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getRaisedBy() {
        return RaisedBy;
    }

    public void setRaisedBy(String raisedBy) {
        RaisedBy = raisedBy;
    }

    public String getResponsePlan() {
        return ResponsePlan;
    }

    public void setResponsePlan(String responsePlan) {
        ResponsePlan = responsePlan;
    }

    /**
     * Parses and formats ResponseDate the same way getDueDate treats DueDate.
     */
    public String getResponseDate() {
        return Utilities.getDate(Utilities.convertJsonDate(ResponseDate));
    }

    public String getResponseDateDashed() {
        return Utilities.getDate(Utilities.convertJsonDate(ResponseDate), "dd-MM-yyyy");
    }

    public void setResponseDate(String responseDate) {
        ResponseDate = responseDate;
    }

    public void setDueDate(String dueDate) {
        DueDate = dueDate;
    }

    /**
     * Maps a null category to the empty string so callers can use the result without a null check.
     */
    public String getCategory() {
        if (Category == null)
            return "";
        else
            return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }

    /**
     * Finds the color for this issue's priority by a case-insensitive scan of DataClient's
     * issuePrioritiesList; the first item whose value matches wins, and when none matches the
     * light gray color resource is returned. Priority has to be non-null, since equalsIgnoreCase
     * is called on it.
     */
    public int getIssueColor() {
        for (Item item : DataClient.getInstance(BaseApplication.getInstance()).issuePrioritiesList) {
            if (getPriority().equalsIgnoreCase(item.getValue()))
                return item.getColor();
        }
        return ContextCompat.getColor(BaseApplication.getInstance(), R.color.bpLight_gray);
    }

    public ArrayList<Attachment> getAttachments() {
        return Attachments;
    }

    public void setAttachments(ArrayList<Attachment> attachments) {
        this.Attachments = attachments;
    }

    public boolean isHasAttachment() {
        return hasAttachment;
    }

    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    /**
     * Derived state written by handleAttachment; these defaults mean no attachment has been
     * selected.
     */
    private boolean hasAttachment = false;
    private String imageURL = "";
    private Attachment attachment = null;

    /**
     * Picks the display attachment: each attachment not flagged deleted overwrites hasAttachment,
     * imageURL and attachment, so the last such entry in list order wins. For example, with [A
     * deleted, B, C] the result is C, and imageURL becomes the base URL stored in SharedPreference
     * followed by C's download URL. A null or empty list, or one whose entries are all deleted,
     * leaves the three fields as they were.
     */
    public void handleAttachment() {

        if (Attachments != null) {
            if (Attachments.size() > 0) {

                for (Attachment attachment : Attachments) {
                    if (!attachment.getIsDeleted()) {
                        hasAttachment = true;
                        imageURL = (SharedPreference.getInstance(BaseApplication.getInstance())).getBaseUrl() + attachment.getAttachmentDownloadURL();
                        this.attachment = attachment;
                    }
                }
            }
        }
    }
}
