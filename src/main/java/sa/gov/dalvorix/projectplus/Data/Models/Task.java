/*
 * Holds a task's title, percent complete and start and finish dates, keeping the dates as JSON
 * date strings and converting them through Utilities when read.
 */
package sa.gov.dalvorix.projectplus.Data.Models;

import sa.gov.dalvorix.projectplus.Helper.Utilities;

public class Task {
    /**
     * Unlike the other models here, the ID is a String.
     */
    private String ID;
    private String Title;
    private String FinishDate;
    private String StartDate;
    private int PercentComplete;

    /**
     * The parameter order puts percentComplete before title, and the finish date before the start
     * date.
     */
    public Task(String ID, int percentComplete, String title, String finishDate, String startDate) {
        this.ID = ID;
        PercentComplete = percentComplete;
        Title = title;
        FinishDate = finishDate;
        StartDate = startDate;
    }

    public Task() {
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public int getPercentComplete() {
        return PercentComplete;
    }

    public void setPercentComplete(int percentComplete) {
        PercentComplete = percentComplete;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    /**
     * Returns the formatted finish date; getFinishDateMillis returns the converted numeric value
     * unformatted, which suits comparisons.
     */
    public String getFinishDate() {
        return Utilities.getDate(Utilities.convertJsonDate(FinishDate));
    }

    public long getFinishDateMillis(){
        return Utilities.convertJsonDate(FinishDate);
    }
    public void setFinishDate(String finishDate) {
        FinishDate = finishDate;
    }

    public String getStartDate() {
        return Utilities.getDate(Utilities.convertJsonDate(StartDate));
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }
}
