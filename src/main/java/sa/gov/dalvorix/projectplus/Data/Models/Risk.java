/*
 * Models a project risk with descriptive fields, due and response dates held as JSON date strings,
 * and attachment state. Impact and probability are numeric strings bucketed into Low, Medium or
 * High text, and getRiskColor combines the two buckets through a matrix into a classification
 * color taken from ConfigManager. handleAttachment must run after Attachments is set for
 * hasAttachment, imageURL and the attachment field to reflect it, since nothing else in the class
 * derives them. Status lookups and date formatting delegate to DataManager and Utilities.
 */
package sa.gov.dalvorix.projectplus.Data.Models;

import java.util.ArrayList;

import sa.gov.dalvorix.projectplus.BaseApplication;
import sa.gov.dalvorix.projectplus.Data.ConfigManager;
import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Data.Local.SharedPreference;
import sa.gov.dalvorix.projectplus.Helper.Utilities;

public class Risk {
    private int ID;
    private String UniqueID;
    private String Title;
    private String Status;
    private String ProjectUID;
    private String Probability;
    private String Owner;
    private String MitigationPlan;
    private String DueDate;
    private String Description;
    private String Classification;
    private String Category;
    private String Impact;
    /**
     * Stays false, with imageURL empty, until handleAttachment finds a non-deleted attachment.
     */
    private boolean hasAttachment = false;
    private String imageURL = "";
    /**
     * Starts as an empty list, but setAttachments can replace it with null, which handleAttachment
     * tolerates.
     */
    private ArrayList<Attachment> Attachments = new ArrayList<>();
    private String RaisedBy;
    private String RiskType;
    private String RiskResponse;
    private String ResponsePlan;
    private String ResponseDate;
    private String ImpactOnCost;
    private String ImpactOnScope;
    private String ImpactOnTime;
    
    public Attachment getAttachment() {
        return attachment;
    }
    
    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }
    
    /**
     * Set by handleAttachment to the last non-deleted attachment; separate from the IsAttachment
     * flag, even though both have setAttachment overloads.
     */
    private Attachment attachment = null;
    
    private User AssignedTo;
    private String AttachmentURL;
    private boolean IsAttachment;


    public Risk() {
    }

    /**
     * Sets the core descriptive fields only; impact, type, response and attachment fields keep
     * their defaults until their setters run.
     */
    public Risk(int ID, String uniqueID, String title, String status, String projectUID, String probability, String owner, String mitigationPlan, String dueDate, String description, String classification, String category) {
        this.ID = ID;
        UniqueID = uniqueID;
        Title = title;
        Status = status;
        ProjectUID = projectUID;
        Probability = probability;
        Owner = owner;
        MitigationPlan = mitigationPlan;
        DueDate = dueDate;
        Description = description;
        Classification = classification;
        Category = category;
    }
    
    public boolean isAttachment() {
        return IsAttachment;
    }
    
    /**
     * This overload takes a boolean and writes IsAttachment, not the attachment object; which
     * overload runs depends on the argument type.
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
    
    public User getAssignedTo() {
        return AssignedTo;
    }
    
    public void setAssignedTo(User assignedTo) {
        AssignedTo = assignedTo;
    }

    public String getImpact() {
        return Impact;
    }

    public void setImpact(String impact) {
        Impact = impact;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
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
    
    /**
     * Resolves the raw status string to an Item through DataManager, so the result depends on
     * DataManager's loaded data.
     */
    public Item getStatusItem() {
        return DataManager.getInstance().getRiskStatusByValue(getStatus());
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getProjectUID() {
        return ProjectUID;
    }

    public void setProjectUID(String projectUID) {
        ProjectUID = projectUID;
    }

    public String getProbability() {
        return Probability;
    }

    public void setProbability(String probability) {
        Probability = probability;
    }

    public String getOwner() {
        return Owner;
    }

    public void setOwner(String owner) {
        Owner = owner;
    }

    public String getMitigationPlan() {
        return MitigationPlan;
    }

    public void setMitigationPlan(String mitigationPlan) {
        MitigationPlan = mitigationPlan;
    }

    /**
     * Converts the stored JSON date with Utilities and formats it with the default pattern;
     * getDueDateDashed uses "dd-MM-yyyy" instead.
     */
    public String getDueDate() {
        return Utilities.getDate(Utilities.convertJsonDate(DueDate));
    }
    
    public String getDueDateDashed() {
        return Utilities.getDate(Utilities.convertJsonDate(DueDate), "dd-MM-yyyy");
    }

    /**
     * Stores the raw string; formatting happens on each get.
     */
    public void setDueDate(String dueDate) {
        DueDate = dueDate;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getClassification() {
        return Classification;
    }

    public void setClassification(String classification) {
        Classification = classification;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }
    
    public String getRaisedBy() {
        return RaisedBy;
    }
    
    public void setRaisedBy(String raisedBy) {
        RaisedBy = raisedBy;
    }
    
    public String getRiskType() {
        return RiskType;
    }
    
    public void setRiskType(String riskType) {
        RiskType = riskType;
    }
    
    public String getRiskResponse() {
        return RiskResponse;
    }
    
    public void setRiskResponse(String riskResponse) {
        RiskResponse = riskResponse;
    }
    
    public String getResponsePlan() {
        return ResponsePlan;
    }
    
    public void setResponsePlan(String responsePlan) {
        ResponsePlan = responsePlan;
    }
    
    /**
     * Formats ResponseDate the same way as getDueDate; getResponseDateDashed gives the
     * "dd-MM-yyyy" form.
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
    
    public String getImpactOnCost() {
        return ImpactOnCost;
    }
    
    public void setImpactOnCost(String impactOnCost) {
        ImpactOnCost = impactOnCost;
    }
    
    public String getImpactOnScope() {
        return ImpactOnScope;
    }
    
    public void setImpactOnScope(String impactOnScope) {
        ImpactOnScope = impactOnScope;
    }
    
    public String getImpactOnTime() {
        return ImpactOnTime;
    }
    
    public void setImpactOnTime(String impactOnTime) {
        ImpactOnTime = impactOnTime;
    }

    /**
     * Buckets the impact score: up to 3 is Low, up to 6 is Medium, above that is High. An empty
     * string counts as 0, so Low; "5" gives Medium and "7.5" gives High. Text that is not a number
     * makes Float.parseFloat throw NumberFormatException.
     */
    public String getImpactText() {
        float f = 0.0f;
        if(!getImpact().isEmpty()) f = Float.parseFloat(getImpact());
        if (f <= 3)
            return "Low";
        else if ( f <= 6)
            return "Medium";
        else
            return "High";
    }

    /**
     * Same bucketing on the probability read as a fraction: up to 0.3 is Low, up to 0.6 is Medium,
     * above that is High; "0.45" gives Medium and an empty string gives Low.
     */
    public String getProbabilityText() {
        float f = 0.0f;
        if(!getProbability().isEmpty()) f = Float.parseFloat(getProbability());
        if (f <= 0.3f)
            return "Low";
        else if (f <= 0.6f)
            return "Medium";
        else
            return "High";
    }

    /**
     * Maps the (probability, impact) pair to a color. High probability gives high for high or
     * medium impact and medium for low impact; medium probability mirrors the impact; low
     * probability gives medium for high impact and low otherwise. Probability "0.7" with impact
     * "2" yields the medium color.
     */
    public int getRiskColor() {
       String impact = getImpactText();
       String probability = getProbabilityText();
       int color = 0;
        
       // The bucket texts are compared, ignoring case, with the English names of the
       // classifications in ConfigManager; if those names differ from Low, Medium and High, no
       // branch matches and the color stays 0.
       String lowText = ConfigManager.getInstance().getRiskClassification("low").getEnglish();
       String mediumText = ConfigManager.getInstance().getRiskClassification("medium").getEnglish();
       String highText = ConfigManager.getInstance().getRiskClassification("high").getEnglish();

       int lowColor = ConfigManager.getInstance().getRiskClassification("low").getColor();
       int mediumColor = ConfigManager.getInstance().getRiskClassification("medium").getColor();
       int highColor = ConfigManager.getInstance().getRiskClassification("high").getColor();

       // if probability is high
        if (probability.equalsIgnoreCase(highText)) {
            if (impact.equalsIgnoreCase(highText) || impact.equalsIgnoreCase(mediumText))
                color = highColor;
            else if(impact.equalsIgnoreCase(lowText))
                color = mediumColor;
        }
        // if probability is medium
        else if (probability.equalsIgnoreCase(mediumText)) {
            if (impact.equalsIgnoreCase(highText))
                color = highColor;
            else if (impact.equalsIgnoreCase(mediumText))
                color = mediumColor;
            else if (impact.equalsIgnoreCase(lowText))
                color = lowColor;
        }
        // if probability is low
        else if (probability.equalsIgnoreCase(lowText)) {
            if (impact.equalsIgnoreCase(highText))
                color = mediumColor;
            else if (impact.equalsIgnoreCase(mediumText) || impact.equalsIgnoreCase(lowText))
                color = lowColor;
        }
        return color;
    }
    
    public ArrayList<Attachment> getAttachments() {
        return Attachments;
    }
    
    public void setAttachments(ArrayList<Attachment> attachments) {
        Attachments = attachments;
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
    
    /**
     * Every non-deleted attachment overwrites the three fields, so the last one in list order
     * wins; the URL is the stored base URL followed by its download path. With a null list, an
     * empty list or only deleted entries, the fields keep their previous values.
     */
    public void handleAttachment() {
        if (Attachments != null && Attachments.size() > 0) {
            for (Attachment attachment : Attachments) {
                
                if (!attachment.getIsDeleted()) {
                    hasAttachment = true;
                    imageURL = SharedPreference.getInstance(BaseApplication.getInstance()).getBaseUrl() + attachment.getAttachmentDownloadURL();
                    this.attachment = attachment;
                }
                
            }
        }
    }
}
