/*
 * Holds one progress entry with planned and actual activity text and a creation date kept as a
 * JSON date string, which is converted through Utilities for display.
 */
package sa.gov.dalvorix.projectplus.Data.Models;

import sa.gov.dalvorix.projectplus.Helper.Utilities;

public class ProgressUpdate {
    private int ID;
    private String Details;
    private String PlannedActivity;
    private String ProgressActivity;
    private String CreatedDate;
    private String formattedDate;


    /**
     * Details is not set here and stays null until setDetails is called.
     */
    public ProgressUpdate(int ID, String plannedActivity, String progressActivity, String createdDate) {
        this.ID = ID;
        PlannedActivity = plannedActivity;
        ProgressActivity = progressActivity;
        CreatedDate = createdDate;
        this.formattedDate = Utilities.getDate(Utilities.convertJsonDate(createdDate));

    }

    /**
     * Recomputes from CreatedDate on every call, so it follows setCreatedDate and does not return
     * the value stored by the constructor or by setFormattedDate.
     */
    public String getFormattedDate() {
        return Utilities.getDate(Utilities.convertJsonDate(CreatedDate));
    }

    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    
    public String getDetails() {
        return Details;
    }

    public void setDetails(String details) {
        Details = details;
    }

    /**
     * Null becomes an empty string so callers can show or concatenate it directly;
     * getProgressActivity does the same.
     */
    public String getPlannedActivity() {
        if (PlannedActivity == null)
            return "";

        return PlannedActivity;
    }

    public void setPlannedActivity(String plannedActivity) {
        PlannedActivity = plannedActivity;
    }

    public String getProgressActivity() {
        if (ProgressActivity == null)
            return "";

        return ProgressActivity;
    }

    public void setProgressActivity(String progressActivity) {
        ProgressActivity = progressActivity;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

}
