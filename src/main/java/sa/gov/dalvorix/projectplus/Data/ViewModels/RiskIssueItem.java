/*
 * Holds one row of the risks and issues list as values fixed when the row is built: a numeric ID,
 * a title, a color, a style, a unique ID and whether the item has an attachment.
 */
package sa.gov.dalvorix.projectplus.Data.ViewModels;

/**
 * One row of the risks and issues list.
 */
public class RiskIssueItem {
    private int ID;
    private String title;
    private int color;
    private String style;
    private String uniqueID;
    private boolean hasAttachment;

    /**
     * All six values are set only here; the class has no setters, so a changed row means a new
     * item.
     */
    public RiskIssueItem(int ID, String title, int color, String style, String uniqueID, boolean hasAttachment) {
        this.ID = ID;
        this.title = title;
        this.color = color;
        this.style = style;
        this.uniqueID = uniqueID;
        this.hasAttachment = hasAttachment;
    }

    public int getID() {
        return ID;
    }

    public String getTitle() {
        return title;
    }

    public int getColor() {
        return color;
    }

    public String getStyle() {
        return style;
    }

    public boolean isHasAttachment() {
        return hasAttachment;
    }
}
