/*
 * Models one node of a hierarchy of levels: child levels, the projects under it, a separate list
 * of projects of type project, and an optional project of its own. The methods build display views
 * from these lists: per-child copies filtered by status, a count by status, a grouping of projects
 * by status with colors from DataManager, and high, medium and low breakdowns of the own project's
 * risks and issues. The lists are public and are read and replaced both directly and through
 * setters, so callers share the same list objects.
 */
package sa.gov.dalvorix.projectplus.Data.Models;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Helper.LevelType;
import sa.gov.dalvorix.projectplus.Helper.Tuple;
import sa.gov.dalvorix.projectplus.Helper.Utilities;

public class Level implements Cloneable {

    public ArrayList<Level> levels = new ArrayList<>();
    public ArrayList<Project> projects = new ArrayList<>();
    public ArrayList<Project> projectsOfTypeProject = new ArrayList<>();
    public ArrayList<Level> programs = new ArrayList<>();
    private String Code;
    private String Color;
    private int GroupsCount;
    private int ID;
    private String NameArabic;
    private String NameEnglish;
    private User Owner = null;
    private int ProjectsCount;
    private double PlannedProgress;
    private double Progress;
    private Project project;

    private int Sorting;
    private String TypeArabic;
    private String TypeEnglish;
    private String UID;


    private LevelType type;

    /**
     * Until set, both names hold a not-exist placeholder in their language and both progress
     * values are 0.
     */
    public Level() {
        setNameArabic("غير موجود");
        setNameEnglish("Not Exist");
        setProgress(0);
        setPlannedProgress(0);

    }

    public void setPlannedProgress(double plannedProgress) {
        PlannedProgress = plannedProgress;
    }

    public void setProgress(double progress) {
        Progress = progress;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public LevelType getType() {
        return type;
    }

    public void setType(LevelType type) {
        this.type = type;
    }

    public ArrayList<Level> getLevels() {
        return levels;
    }

    public void setLevels(ArrayList<Level> levels) {
        this.levels = levels;
    }

    public ArrayList<Project> getProjects() {
        return projects;
    }

    public void setProjects(ArrayList<Project> projects) {
        this.projects = projects;
    }

    public ArrayList<Project> getProjectsOfTypeProject() {
        return projectsOfTypeProject;
    }

    public void setProjectsOfTypeProject(ArrayList<Project> projectsOfTypeProject) {
        this.projectsOfTypeProject = projectsOfTypeProject;
    }

    public String getCode() {
        return Code;
    }

    public String getColor() {
        return Color;
    }

    public float getGroupsCount() {
        return GroupsCount;
    }

    public float getID() {
        return ID;
    }

    public String getNameArabic() {
        return NameArabic;
    }

    public String getNameEnglish() {
        return NameEnglish;
    }

    public User getOwner() {
        return Owner;
    }

    public double getPlannedProgress() {
        return PlannedProgress;
    }

    public double getProgress() {
        return Progress;
    }

    public float getProjectsCount() {
        return ProjectsCount;
    }

    public float getSorting() {
        return Sorting;
    }

    public String getTypeArabic() {
        return TypeArabic;
    }

    public String getTypeEnglish() {
        return TypeEnglish;
    }

    public String getUID() {
        return UID;
    }

    public void setCode(String code) {
        Code = code;
    }

    public void setColor(String color) {
        Color = color;
    }

    public void setGroupsCount(int groupsCount) {
        GroupsCount = groupsCount;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setNameArabic(String nameArabic) {
        NameArabic = nameArabic;
    }

    public void setNameEnglish(String nameEnglish) {
        NameEnglish = nameEnglish;
    }

    public void setOwner(User owner) {
        Owner = owner;
    }

    public void setProjectsCount(int projectsCount) {
        ProjectsCount = projectsCount;
    }

    public void setSorting(int sorting) {
        Sorting = sorting;
    }

    public void setTypeArabic(String typeArabic) {
        TypeArabic = typeArabic;
    }

    public void setTypeEnglish(String typeEnglish) {
        TypeEnglish = typeEnglish;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    /**
     * Chooses the Arabic or English name according to Utilities.isArabic().
     */
    public String getLanguageName() {
        if (Utilities.isArabic())
            return getNameArabic();
        return getNameEnglish();
    }

    /**
     * Builds a filtered copy of the children: one new Level per child, in the same order, carrying
     * only the two names, the own project and an empty projects list. The second loop relies on
     * that index alignment, adding each child's project whose status matches case-insensitively to
     * the copy at the same index. Children with no match still appear with an empty list; for
     * example, children A with Open and Closed and B with Closed, asked for closed, give A with
     * one project and B with one. The children and their lists are not changed.
     */
    public List<Level> projectsForStatus(String status) {
        List<Level> temp = new ArrayList<>();

        for (Level level : levels) {

            Level t = new Level();
            t.setNameEnglish(level.NameEnglish);
            t.setNameArabic(level.NameArabic);
            t.setProject(level.getProject());
            t.projects = new ArrayList<>();
            temp.add(t);
        }

        for (int i = 0; i < levels.size(); i++) {
            for (Project project : levels.get(i).projects) { // looping for each project of each level
                if (project.getStatus().equalsIgnoreCase(status)) { // checking if project status equal to param
                    temp.get(i).projects.add(project);
                }
            }
        }

        return temp;
    }

    /**
     * Counts only projectsOfTypeProject, not projects; entries with a null status are skipped and
     * the match ignores case.
     */
    public int numberOfProjectsForStatus(String status) {
        int temp = 0;

        for (Project project : projectsOfTypeProject) {
            if (project.getStatus() != null) {
                if (project.getStatus().equalsIgnoreCase(status)) {
                    temp++;
                }
            }
        }
        return temp;
    }

    /**
     * Sorts the own project's risks into three buckets by comparing each risk's color int with the
     * colors of the high, medium and low classifications, checked in that order so the first equal
     * color wins; risks matching none are not counted. The result always has three (count, color)
     * pairs in the order high, medium, low, with zero counts when there is no own project.
     */
    public List<Pair<Integer, Integer>> getRisksBreakDown() {
        int high = 0, medium = 0, low = 0;

        if (project != null) {

            for (Risk risk : project.getRisks()) {

                if (risk.getRiskColor() == DataManager.getInstance().getRiskClassification("high").getColor()) {
                    high++;
                } else if (risk.getRiskColor() == DataManager.getInstance().getRiskClassification("medium").getColor()) {
                    medium++;
                } else if (risk.getRiskColor() == DataManager.getInstance().getRiskClassification("low").getColor()) {
                    low++;
                }

            }
        }

        List<Pair<Integer, Integer>> list = new ArrayList<>();
        list.add(new Pair<>(high, DataManager.getInstance().getRiskClassification("high").getColor()));
        list.add(new Pair<>(medium, DataManager.getInstance().getRiskClassification("medium").getColor()));
        list.add(new Pair<>(low, DataManager.getInstance().getRiskClassification("low").getColor()));
        return list;
    }

    /**
     * Same shape as getRisksBreakDown, but issues are matched by comparing their priority text,
     * ignoring case, with the value of each issue priority item; the color in each pair comes from
     * that priority item.
     */
    public List<Pair<Integer, Integer>> getIssuesBreakDown() {
        int high = 0, medium = 0, low = 0;

        if (project != null) {

            for (Issue issue : project.getIssues()) {
                if (issue.getPriority().equalsIgnoreCase(DataManager.getInstance().getIssuePriority("high").getValue())) {
                    high++;

                } else if (issue.getPriority().equalsIgnoreCase(DataManager.getInstance().getIssuePriority("medium").getValue())) {
                    medium++;

                } else if (issue.getPriority().equalsIgnoreCase(DataManager.getInstance().getIssuePriority("low").getValue())) {
                    low++;

                }
            }
        }
        List<Pair<Integer, Integer>> list = new ArrayList<>();
        list.add(new Pair<>(high, DataManager.getInstance().getIssuePriority("high").getColor()));
        list.add(new Pair<>(medium, DataManager.getInstance().getIssuePriority("medium").getColor()));
        list.add(new Pair<>(low, DataManager.getInstance().getIssuePriority("low").getColor()));
        return list;
    }

    /**
     * Groups projectsOfTypeProject by status, ignoring case, into (count, color, status) tuples in
     * order of first appearance; the status text kept is that of the first project seen, and the
     * color comes from mapping the status to a style and the style to a color in DataManager.
     */
    public List<Tuple<Integer, String, String>> collectingProjectBasedOnStatus() {

        List<Tuple<Integer, String, String>> projectsStatus = new ArrayList<>();
        // Marks a project to be added as a new group: each mismatch sets it to the current index
        // and a match resets it to -1 and stops the scan, so after the inner loop it equals i only
        // when no existing group matched.
        int tracker = -1;

        for (int i = 0; i < projectsOfTypeProject.size(); i++) {

            if (projectsStatus.size() > 0) {
                for (int j = 0; j < projectsStatus.size(); j++) {

                    // For statuses Open, open, Late: i = 0 creates (1, color, Open); i = 1 matches
                    // that group and raises its count to 2; i = 2 matches nothing, so tracker
                    // becomes 2 and (1, color, Late) is appended.
                    if (projectsOfTypeProject.get(i).getStatus().equalsIgnoreCase(projectsStatus.get(j).z)) {
                        projectsStatus.get(j).x += 1;

                        tracker = -1;
                        break;

                    } else
                        tracker = i;
                }

            } else {

                // Reached only while the list is empty, which is only at i = 0, so index 0 is the
                // current project; tracker is still -1 then, so the check below adds nothing more.
                String styleValue = DataManager.getInstance().getStyleByValue(projectsOfTypeProject.get(0).getStatus());
                projectsStatus.add(new Tuple<>(1, DataManager.getInstance().getColor(styleValue), projectsOfTypeProject.get(0).getStatus()));
            }

            if (tracker != -1) {

                String styleValue = DataManager.getInstance().getStyleByValue(projectsOfTypeProject.get(tracker).getStatus());
                projectsStatus.add(new Tuple<>(1, DataManager.getInstance().getColor(styleValue), projectsOfTypeProject.get(tracker).getStatus()));
            }
        }

        return projectsStatus;
    }

    /**
     * Searches projects only, not projectsOfTypeProject, returning the first UID match ignoring
     * case, or null when none matches.
     */
    public Project getProjectByUID(String uid) {
        for (Project p : projects) {
            if (p.getProjectUID().equalsIgnoreCase(uid)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Filters projects, not projectsOfTypeProject, by status ignoring case, keeping list order in
     * a new list.
     */
    public List<Project> getProjectsByStatus(String status) {
        List<Project> returnProjectsList = new ArrayList<>();

        for (Project p : projects) {
            if (p.getStatus().equalsIgnoreCase(status))
                returnProjectsList.add(p);
        }
        return returnProjectsList;
    }
}
