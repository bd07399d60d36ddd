/*
 * Models a portfolio that carries identity and display fields plus two project lists, and derives
 * summary figures from them for display. Status counts and the weighted progress average read
 * allProjectList, while the status list, status breakdown, UID lookup and the risk and issue
 * breakdowns read projectList, so each list must hold the projects its figures are meant to cover.
 * Colors and priority values come from the DataManager singleton at call time, so its data has to
 * be loaded before the breakdown methods run. The display name is chosen from Utilities.isArabic.
 */
package sa.gov.dalvorix.projectplus.Data.Models;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Helper.Tuple;
import sa.gov.dalvorix.projectplus.Helper.Utilities;

public class Portfolio {
    
    /**
     * Working set read by most derived methods; setProjectList replaces the reference instead of
     * copying the elements.
     */
    private List<Project> projectList = new ArrayList<>();
    /**
     * Inside this class, read only by numberOfProjectsForStatus and calculateWeightedAvg; there is
     * no setter, and getAllProjectList hands out the live list.
     */
    private List<Project> allProjectList = new ArrayList<>();
    
    private String Code;
    private String Color;
    private int ID;
    private String NameArabic;
    private String NameEnglish;
    private User Owner;
    
    private int Sorting;
    private String TypeArabic;
    private String TypeEnglish;
    
    private int PlannedProgress;
    private int Progress;

    public Portfolio() {
    }

    public Portfolio(String code, String color, int ID, String nameArabic, String nameEnglish, User owner) {
        Code = code;
        Color = color;
        this.ID = ID;
        NameArabic = nameArabic;
        NameEnglish = nameEnglish;
        Owner = owner;
    }

    public int getSorting() {
        return Sorting;
    }

    public void setSorting(int sorting) {
        Sorting = sorting;
    }

    public String getTypeArabic() {
        return TypeArabic;
    }

    public void setTypeArabic(String typeArabic) {
        TypeArabic = typeArabic;
    }

    public String getTypeEnglish() {
        return TypeEnglish;
    }

    public void setTypeEnglish(String typeEnglish) {
        TypeEnglish = typeEnglish;
    }

    public int getPlannedProgress() {
        return PlannedProgress;
    }

    public void setPlannedProgress(int plannedProgress) {
        PlannedProgress = plannedProgress;
    }

    public int getProgress() {
        return Progress;
    }

    public void setProgress(int progress) {
        Progress = progress;
    }

    public List<Project> getProjectList() {
        return projectList;
    }
    public List<Project> getAllProjectList() { return allProjectList; }
    public void setProjectList(List<Project> projectList) {
        this.projectList = projectList;
    }

    /**
     * Counts allProjectList entries whose status equals the argument ignoring case; null statuses
     * are skipped, and a null argument counts nothing because equalsIgnoreCase(null) is false.
     */
    public int numberOfProjectsForStatus(String status) {

        int count = 0;

        for (Project project : allProjectList) {
            if (project.getStatus() == null)
                continue;
            if (project.getStatus().equalsIgnoreCase(status))
                count++;
        }

        return count;
    }

    /**
     * Filters projectList, not allProjectList, so this can return fewer projects than
     * numberOfProjectsForStatus counts for the same status. Projects with a null status are
     * skipped.
     */
    public List<Project> projectsForStatus(String status) {
        List<Project> projects = new ArrayList<>();
        for (Project project : projectList) {
            if (project.getStatus() != null && project.getStatus().equalsIgnoreCase(status)) {
                projects.add(project);
            }
        }

        return projects;
    }

    /**
     * Weight-averaged completion: each project's percentage string is parsed as a double and
     * multiplied by its weight, and the sum is divided by the total weight and floored. Weights 2
     * and 1 with "50" and "80" give (100 + 80) / 3 = 60. An empty list divides 0 by 0, and the
     * resulting NaN casts to 0.
     */
    public long calculateWeightedAvg() {

        double sumWeight = 0;
        double sumProjectProgress = 0;

        for (Project project : allProjectList) {

            sumWeight += project.getProjectWeight();
            sumProjectProgress += (project.getProjectWeight() * Double.parseDouble(project.getActualCompletedPercentage()));

        }

        return (long) Math.floor(sumProjectProgress / sumWeight);

    }

    /**
     * Returns the first project in projectList whose UID matches ignoring case, or null when none
     * does; allProjectList is not searched.
     */
    public Project getProjectByUID(String uid) {
        for (Project project : projectList) {
            if (project.getProjectUID().equalsIgnoreCase(uid))
                return project;
        }

        return null;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getColor() {
        return Color;
    }

    public void setColor(String color) {
        Color = color;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getNameArabic() {
        return NameArabic;
    }

    public void setNameArabic(String nameArabic) {
        NameArabic = nameArabic;
    }

    public String getNameEnglish() {
        return NameEnglish;
    }

    public void setNameEnglish(String nameEnglish) {
        NameEnglish = nameEnglish;
    }

    public User getOwner() {
        return Owner;
    }

    public void setOwner(User owner) {
        Owner = owner;
    }
    /**
     * Uses the Arabic name only when the Arabic locale is active and that name is non-empty;
     * otherwise it falls back to the English name, which may itself be null.
     */
    public String getNameLanguageText() {
        if (Utilities.isArabic() && getNameArabic() != null && !getNameArabic().isEmpty()) {
            return getNameArabic();
        } else {
            return getNameEnglish();
        }
    }


    /**
     * Groups projectList by status, case-insensitively, in order of first appearance; each tuple
     * keeps the first spelling seen. Projects with a null status are skipped. An empty list gives
     * an empty result.
     */
    public List<Tuple<Integer, String, String>> collectingProjectBasedOnStatus() {
        //tuple integer is the number of projects, first string the color, second string the status
        List<Tuple<Integer, String, String>> projectStatusBreakDown = new ArrayList<>();
        // Index of the project still to be appended after the inner scan, or -1 when it matched an
        // existing tuple.
        int unmatchedIndex = -1;
        for (int i = 0; i < projectList.size(); i++) {
            if (projectList.get(i).getStatus() == null)
                continue;
            if (projectStatusBreakDown.size() > 0) {
                // A mismatch records i, a match bumps that tuple's count and clears the marker, so
                // a project is appended only when no tuple matched. Statuses "Open", "open",
                // "Closed" give (2, color, "Open") and (1, color, "Closed").
                for (int j = 0; j < projectStatusBreakDown.size(); j++) {
                    if (projectList.get(i).getStatus().equalsIgnoreCase(projectStatusBreakDown.get(j).z)) {
                        projectStatusBreakDown.get(j).x = projectStatusBreakDown.get(j).x + 1;
                        unmatchedIndex = -1;
                        break;
                    } else {
                        unmatchedIndex = i;
                    }
                }
            } else {
                // The first counted project seeds the list. Its status is mapped to a style name, and
                // that name is mapped to a color.
                String styleValue = DataManager.getInstance().getStyleByValue(projectList.get(i).getStatus());
                projectStatusBreakDown.add(new Tuple<Integer, String, String>(1, DataManager.getInstance().getColor(styleValue), projectList.get(i).getStatus()));
            }
            // Appends the unmatched status with count 1, its color resolved the same way as the
            // seed entry.
            if (unmatchedIndex != -1) {
                String styleValue = DataManager.getInstance().getStyleByValue(projectList.get(unmatchedIndex).getStatus());
                projectStatusBreakDown.add(new Tuple<Integer, String, String>(1, DataManager.getInstance().getColor(styleValue), projectList.get(unmatchedIndex).getStatus()));
            }
        }

        return projectStatusBreakDown;
    }

    /**
     * Counts risks across projectList by matching each risk's computed color against the high,
     * medium and low classification colors from DataManager; a risk whose color matches none is
     * not counted. Returns three (count, color) pairs in high, medium, low order.
     */
    public List<Pair<Integer, Integer>> getRisksBreakDown() {
        int high = 0;
        int medium = 0;
        int low = 0;

        for (Project project : projectList) {
            List<Risk> projectRiskList = project.getRisks();

            for (Risk risk : projectRiskList) {
                if (risk.getRiskColor() == DataManager.getInstance().getRiskClassification("high").getColor())
                    high++;
                else if (risk.getRiskColor() == DataManager.getInstance().getRiskClassification("medium").getColor())
                    medium++;
                else if (risk.getRiskColor() == DataManager.getInstance().getRiskClassification("low").getColor())
                    low++;
            }

        }

        List<Pair<Integer, Integer>> breakDownData = new ArrayList<>();
        breakDownData.add(new Pair<>(high, DataManager.getInstance().getRiskClassification("high").getColor()));
        breakDownData.add(new Pair<>(medium, DataManager.getInstance().getRiskClassification("medium").getColor()));
        breakDownData.add(new Pair<>(low, DataManager.getInstance().getRiskClassification("low").getColor()));

        return breakDownData;
    }

    /**
     * Tallies issues in projectList by comparing each priority, ignoring case, with the high,
     * medium and low priority values from DataManager; unmatched priorities are dropped. Returns
     * three (count, color) pairs in high, medium, low order.
     */
    public List<Pair<Integer, Integer>> getIssuesBreakDown() {
        int high = 0;
        int medium = 0;
        int low = 0;

        for (Project project : projectList) {

            List<Issue> issueList = project.getIssues();
            for (Issue issue : issueList) {
                if (issue.getPriority().equalsIgnoreCase(DataManager.getInstance().getIssuePriority("high").getValue()))
                    high++;
                else if (issue.getPriority().equalsIgnoreCase(DataManager.getInstance().getIssuePriority("medium").getValue()))
                    medium++;
                else if (issue.getPriority().equalsIgnoreCase(DataManager.getInstance().getIssuePriority("low").getValue()))
                    low++;
            }

        }

        List<Pair<Integer, Integer>> breakDownData = new ArrayList<>();
        breakDownData.add(new Pair<>(high, DataManager.getInstance().getIssuePriority("high").getColor()));
        breakDownData.add(new Pair<>(medium, DataManager.getInstance().getIssuePriority("medium").getColor()));
        breakDownData.add(new Pair<>(low, DataManager.getInstance().getIssuePriority("low").getColor()));

        return breakDownData;
    }
}
