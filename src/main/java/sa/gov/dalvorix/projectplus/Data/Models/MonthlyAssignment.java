/*
 * Holds work totals for one month of one year: actual, baseline and planned days, plus the month's
 * name. The constructor derives the name from the month number using the default locale's month
 * names; MonthNumber is a separate field that the constructor leaves at 0.
 */
package sa.gov.dalvorix.projectplus.Data.Models;

import java.text.DateFormatSymbols;

public class MonthlyAssignment {

    private int Month;
    private int Year;
    private String MonthText;
    private int MonthNumber;
    private float WorkActualDays;
    private float WorkBaselineDays;
    private float WorkPlannedDays;

    public MonthlyAssignment(int month, float workActualDays, float workBaselineDays, float workPlannedDays, int year) {
        this.Month = month;
        this.WorkActualDays = workActualDays;
        this.WorkBaselineDays = workBaselineDays;
        this.WorkPlannedDays = workPlannedDays;
        this.Year = year;
        setMonthText(month);
    }

    /**
     * Stores the text as given, unlike the int overload, which looks the name up.
     */
    public void setMonthText(String month) {
        MonthText = month;
    }

    public int getMonthNumber() {
        return MonthNumber;
    }

    public void setMonthNumber(int number) {
        this.MonthNumber = number;
    }

    public String getMonthText() {
        return MonthText;
    }

    /**
     * Uses the default locale's month names, indexed from 0, so month 1 gives the first month; 0
     * or a negative value throws ArrayIndexOutOfBoundsException, and 13 gives the empty thirteenth
     * entry that DateFormatSymbols includes.
     */
    public void setMonthText(int month) {
        MonthText = new DateFormatSymbols().getMonths()[month - 1];
    }

    public int getMonth() {
        return Month;
    }

    public void setMonth(int month) {
        Month = month;
    }

    public float getWorkActualDays() {
        return WorkActualDays;
    }

    public void setWorkActualDays(float workActualDays) {
        WorkActualDays = workActualDays;
    }

    public float getWorkBaselineDays() {
        return WorkBaselineDays;
    }

    public void setWorkBaselineDays(float workBaselineDays) {
        WorkBaselineDays = workBaselineDays;
    }

    public float getWorkPlannedDays() {
        return WorkPlannedDays;
    }

    public void setWorkPlannedDays(float workPlannedDays) {
        WorkPlannedDays = workPlannedDays;
    }

    public int getYear() {
        return Year;
    }

    public void setYear(int year) {
        Year = year;
    }
}
