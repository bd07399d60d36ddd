/*
 * Holds one project's scalar fields and lists of issues, risks, tasks, monthly assignments, custom
 * fields, users and progress updates, and derives display values from them. Most text getters
 * search the CustomFields key/value list by exact or substring key and fall back to "--" or ""
 * when nothing matches, and several choose an Arabic or English variant through
 * Utilities.isArabic(). Counting methods bucket issues and risks into maps keyed by classification
 * names from DataClient lists or by colours from ConfigManager. Conversion methods turn issues and
 * risks into RiskIssueItem rows. Progress updates are grouped by their formatted date.
 * handleMonthlyAssignment only gives correct month indexes once the monthly assignment list holds
 * all its records.
 */
package sa.gov.dalvorix.projectplus.Data.Models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sa.gov.dalvorix.projectplus.BaseApplication;
import sa.gov.dalvorix.projectplus.Data.ConfigManager;
import sa.gov.dalvorix.projectplus.Data.Remote.DataClient;
import sa.gov.dalvorix.projectplus.Data.SessionManager;
import sa.gov.dalvorix.projectplus.Data.ViewModels.RiskIssueItem;
import sa.gov.dalvorix.projectplus.Helper.LevelType;
import sa.gov.dalvorix.projectplus.Helper.ProgressUpdatesTypes;
import sa.gov.dalvorix.projectplus.Helper.Utilities;

public class Project implements Cloneable {
    private LevelType ProjectKey;
    private String ProjectName;
    private String ProjectNameArabic;
    private String ProjectDescription;
    private String ProjectOwnerName;
    private String ProjectUID;
    private String ProjectURI;
    private String Status;
    private String TotalActual;
    private String TotalPlanned;
    private String ProjectStartDate;
    private String ProjectExpectedFinishDate;
    private String ProjectDepartment;
    private String MainGroup;
    private boolean HasTasks;
    private boolean HasBaseline;
    private boolean IsCheckedOut;
    private String ExpectedProjectPercentCompeted;
    private String CurrentPlannedActualVariance;
    private String ActualCompletedPercentage;
    /**
     * Starts as the empty string, so getBudget returns "" before any value is set; the full
     * constructor overwrites it with whatever budget it receives, including null.
     */
    private String Budget = "";
    private String LastSavedDate;
    private String CreatedBy;
    private List<Issue> issues;
    private List<Risk> risks;
    private List<Task> tasks;
    /**
     * Initialised here and again in both constructors, so getMonthlyAssignments starts with an
     * empty list rather than null.
     */
    private List<MonthlyAssignment> monthlyAssignments = new ArrayList<>();
    /**
     * Key/value list behind getDetails, getHighlights, getProjectNameAr and the other lookups
     * below; each lookup returns the first field whose key matches, so list order decides which of
     * several matching keys is used.
     */
    private List<CustomField> CustomFields;
    private List<User> users;
    private List<String> CriticalInfo;
    /**
     * Feeds getHistoriesDates and getHistoriesValues; it is separate from the single
     * ProgressUpdate field, and neither field's accessors touch the other.
     */
    private List<ProgressUpdate> progressUpdates;
    private User ProjectManager;
    private Level VROInitiative;
    private Level VROPortfolio;
    private Level VROProgram;
    private Portfolio Portfolio;
    private boolean CanView;
    private String LogsContract;
    private ProgressUpdate ProgressUpdate;
    private double projectWeight;


    public String getLogsContract() {
        // A null or empty value is shown as the "--" placeholder instead of being returned as is.
        if (LogsContract == null)
            return "--";

        return LogsContract.isEmpty() ? "--" : LogsContract;
    }

    public void setLogsContract(String logsContract) {
        LogsContract = logsContract;
    }

    public Level getVROInitiative() {
        return VROInitiative;
    }

    public void setVROInitiative(Level VROInitiative) {
        this.VROInitiative = VROInitiative;
    }

    public Level getVROPortfolio() {
        return VROPortfolio;
    }

    public void setVROPortfolio(Level VROPortfolio) {
        this.VROPortfolio = VROPortfolio;
    }

    public Level getVROProgram() {
        return VROProgram;
    }

    public void setVROProgram(Level VROProgram) {
        this.VROProgram = VROProgram;
    }

    public LevelType getProjectKey() {
        return ProjectKey;
    }

    public void setProjectKey(LevelType projectKey) {
        this.ProjectKey = projectKey;
    }

    public ProgressUpdate getProgressUpdate() {
        return ProgressUpdate;
    }

    public void setProgressUpdate(ProgressUpdate progressUpdate) {
        ProgressUpdate = progressUpdate;
    }

    public String getProjectNameArabic() {
        // When no Arabic name is stored, ProjectName is written into this field itself, so after
        // this call the field keeps that value even if setProjectName later changes ProjectName.
        // getProjectName does not read this field; it takes the Arabic name from a custom field.
        if (ProjectNameArabic == null || ProjectNameArabic.isEmpty())
            ProjectNameArabic = ProjectName;

        return ProjectNameArabic;
    }

    public void setProjectNameArabic(String projectNameArabic) {
        ProjectNameArabic = projectNameArabic;
    }

    public Portfolio getPortfolio() {
        return Portfolio;
    }

    public void setPortfolio(Portfolio portfolio) {
        Portfolio = portfolio;
    }

    public double getProjectWeight() {
        return projectWeight;
    }

    public void setProjectWeight(double projectWeight) {
        this.projectWeight = projectWeight;
    }

    public List<String> getCriticalInfo() {
        return CriticalInfo;
    }

    public void setCriticalInfo(List<String> criticalInfo) {
        CriticalInfo = criticalInfo;
    }

    public void setUsers(List<User> list) {
        users = list;
    }

    public List<User> getUsers() {
        return users;
    }

    public User getUser(String displayName) {
        // Compares both the display name and the username with the argument, ignoring case, and
        // the first match wins; when nothing matches it returns a new empty User instead of null,
        // so callers can chain getters on the result.
        for (User u : getUsers())
            if (u.getDisplayName().equalsIgnoreCase(displayName) || u.getUsername().equalsIgnoreCase(displayName))
                return u;


        return new User();
    }

    public List<CustomField> getCustomFields() {
        return CustomFields;
    }

    public String getProjectExpectedFinishDate() {
        // The field holds the raw value given to the setter; it is converted with convertJsonDate
        // and formatted again on every read.
        return Utilities.getDate(Utilities.convertJsonDate(ProjectExpectedFinishDate));
    }

    public boolean isCanView() {
        return CanView;
    }

    public void setCanView(boolean canView) {
        CanView = canView;
    }

    public String getLastSaved() {
        // A missing date returns "" without reaching the converters; any other value is formatted
        // as day-month-year.
        if (LastSavedDate == null || LastSavedDate.isEmpty())
            return "";

        return Utilities.getDate(Utilities.convertJsonDate(LastSavedDate), "dd-MM-yyyy");
    }

    public List<Issue> getIssues() {
        return issues;
    }

    public List<Risk> getRisks() {
        return risks;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    public void setProjectExpectedFinishDate(String projectExpectedFinishDate) {
        ProjectExpectedFinishDate = projectExpectedFinishDate;
    }

    public String getProjectNameEn() {
        return ProjectName;
    }
    public String getProjectName() {
        // The Arabic name comes from the custom field read by getProjectNameAr, not from
        // ProjectNameArabic. The preferred language falls back to the other when it is empty; for
        // example, in Arabic mode with no Arabic name field, getProjectNameAr returns "" and
        // ProjectName is returned.
        if (Utilities.isArabic())
            return getProjectNameAr().isEmpty() ? getProjectNameEn() : getProjectNameAr();
        else
            return getProjectNameEn().isEmpty() ? getProjectNameAr() : getProjectNameEn();
    }


    public void setProjectName(String projectName) {
        this.ProjectName = projectName;
    }

    public String getProjectDescription() {
        // There is no fallback to the other language here; each variant already returns "--" when
        // its field is missing or empty.
        if (Utilities.isArabic())
            return getProjectDescriptionAr();
        else
            return getProjectDescriptionEn();
    }

    public String getProjectType() {
        // Uses the same fallback as getProjectName; both variant getters return "" when nothing is
        // found, so the result is "" only when neither type field holds a value.
        if (Utilities.isArabic())
            return getProjectTypeAr().isEmpty() ? getProjectTypeEn() : getProjectTypeAr();
        else
            return getProjectTypeEn().isEmpty() ? getProjectTypeAr() : getProjectTypeEn();
    }

    public void setProjectDescription(String projectDescription) {
        this.ProjectDescription = projectDescription;
    }

    public String getProjectOwnerName() {
        return ProjectOwnerName;
    }

    public void setProjectOwnerName(String projectOwnerName) {
        this.ProjectOwnerName = projectOwnerName;
    }

    public String getProjectUID() {
        return ProjectUID;
    }

    public void setProjectUID(String projectUID) {
        this.ProjectUID = projectUID;
    }

    public String getProjectURI() {
        return ProjectURI;
    }

    public void setProjectURI(String projectURI) {
        this.ProjectURI = projectURI;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        this.Status = status;
    }

    public String getTotalActual() {
        return TotalActual;
    }

    public void setTotalActual(String totalActual) {
        this.TotalActual = totalActual;
    }

    public String getTotalPlanned() {
        return TotalPlanned;
    }

    public void setTotalPlanned(String totalPlanned) {
        this.TotalPlanned = totalPlanned;
    }

    public String getProjectStartDate() {
        return Utilities.getDate(Utilities.convertJsonDate(ProjectStartDate));
    }

    public void setProjectStartDate(String projectStartDate) {
        this.ProjectStartDate = projectStartDate;
    }

    public String getProjectDepartment() {
        return ProjectDepartment;
    }

    public void setProjectDepartment(String projectDepartment) {
        this.ProjectDepartment = projectDepartment;
    }

    public String getMainGroup() {
        return MainGroup;
    }

    public void setMainGroup(String mainGroup) {
        this.MainGroup = mainGroup;
    }

    public boolean isHasTasks() {
        return HasTasks;
    }

    public void setHasTasks(boolean hasTasks) {
        this.HasTasks = hasTasks;
    }

    public boolean isHasBaseline() {
        return HasBaseline;
    }

    public void setHasBaseline(boolean hasBaseline) {
        this.HasBaseline = hasBaseline;
    }

    public boolean isCheckedOut() {
        return IsCheckedOut;
    }

    public void setCheckedOut(boolean checkedOut) {
        this.IsCheckedOut = checkedOut;
    }

    public String getExpectedProjectPercentCompeted() {
        return ExpectedProjectPercentCompeted;
    }

    public void setExpectedProjectPercentCompeted(String expectedProjectPercentCompeted) {
        ExpectedProjectPercentCompeted = expectedProjectPercentCompeted;
    }

    public String getCurrentPlannedActualVariance() {
        return CurrentPlannedActualVariance;
    }

    public void setCurrentPlannedActualVariance(String currentPlannedActualVariance) {
        CurrentPlannedActualVariance = currentPlannedActualVariance;
    }

    public String getActualCompletedPercentage() {
        return ActualCompletedPercentage;
    }

    public void setActualCompletedPercentage(String actualCompletedPercentage) {
        ActualCompletedPercentage = actualCompletedPercentage;
    }

    public String getBudget() {
        // Null or empty returns "" without calling the utility; any other value goes through
        // Utilities.trimAfterLastOccurrenceOfSymbol with "." as the symbol.
        if (Budget == null || Budget.isEmpty())
            return "";

        return Utilities.trimAfterLastOccurrenceOfSymbol(Budget, ".");
    }

    public void setBudget(String budget) {
        Budget = budget;
    }

    public String getCreatedBy() {
        return CreatedBy;
    }

    public void setCreatedBy(String createdBy) {
        CreatedBy = createdBy;
    }

    public List<MonthlyAssignment> getMonthlyAssignments() {
        return monthlyAssignments;
    }

    public void handleMonthlyAssignment() {
        // Starts at Integer.MAX_VALUE so that the first record's year is always smaller; the first
        // loop leaves the earliest year of all records here.
        int startYear = Integer.MAX_VALUE;

        for (MonthlyAssignment monthlyAssignment : getMonthlyAssignments()) {
            if (startYear > monthlyAssignment.getYear())
                startYear = monthlyAssignment.getYear();
        }

        // Each record's month is offset by twelve for every year after the earliest one. For
        // example, with earliest year 5, a record of year 7 and month 3 gets 3 + (7 - 5) * 12 =
        // 27, and records in the earliest year keep their own month. With an empty list, neither
        // loop runs.
        for (MonthlyAssignment monthlyAssignment : getMonthlyAssignments())
            monthlyAssignment.setMonthNumber(monthlyAssignment.getMonth() + ((monthlyAssignment.getYear() - startYear) * 12));
    }


    /**
     * Every list is created, so a project built this way returns empty lists rather than null from
     * its getters and the loops below.
     */
    public Project() {
        issues = new ArrayList<>();
        risks = new ArrayList<>();
        tasks = new ArrayList<>();
        monthlyAssignments = new ArrayList<>();
        CustomFields = new ArrayList<>();
        users = new ArrayList<>();
        CriticalInfo = new ArrayList<>();
        progressUpdates = new ArrayList<>();
    }

    public User getProjectManager() {
        return ProjectManager;
    }

    public void setProjectManager(User projectManager) {
        ProjectManager = projectManager;
    }


    public boolean isManager() {
        // Compares the manager's username with the session user's username, ignoring case.
        // ProjectManager must be set first, because getProjectManager returns the field unchanged.
        return getProjectManager().getUsername()
                .equalsIgnoreCase(SessionManager.getInstance(BaseApplication.getInstance()).getUser().getUsername());

    }

    /**
     * Fields that are not parameters keep their Java defaults: ProjectKey, ProjectNameArabic, the
     * three VRO levels, Portfolio, LogsContract, ProgressUpdate, LastSavedDate and projectWeight.
     */
    public Project(String projectName, String projectDescription, String projectOwnerName, String projectUID, String projectURI, String status, String totalActual, String totalPlanned, String projectStartDate, String projectExpectedFinishDate, String projectDepartment, String mainGroup, boolean hasTasks, boolean hasBaseline, boolean isCheckedOut, String expectedProjectPercentCompeted, String currentPlannedActualVariance, String actualCompletedPercentage, String budget, String createdBy, User projectManager, boolean canView) {
        ProjectName = projectName;
        ProjectDescription = projectDescription;
        ProjectOwnerName = projectOwnerName;
        ProjectUID = projectUID;
        ProjectURI = projectURI;
        Status = status;
        TotalActual = totalActual;
        TotalPlanned = totalPlanned;
        ProjectStartDate = projectStartDate;
        ProjectExpectedFinishDate = projectExpectedFinishDate;
        ProjectDepartment = projectDepartment;
        MainGroup = mainGroup;
        HasTasks = hasTasks;
        HasBaseline = hasBaseline;
        IsCheckedOut = isCheckedOut;
        ExpectedProjectPercentCompeted = expectedProjectPercentCompeted;
        CurrentPlannedActualVariance = currentPlannedActualVariance;
        ActualCompletedPercentage = actualCompletedPercentage;
        Budget = budget;
        CreatedBy = createdBy;
        ProjectManager = projectManager;

        // The lists are created here just as in the no-argument constructor, because the
        // parameters supply none of them.
        issues = new ArrayList<>();
        risks = new ArrayList<>();
        tasks = new ArrayList<>();
        monthlyAssignments = new ArrayList<>();
        CustomFields = new ArrayList<>();
        users = new ArrayList<>();
        CriticalInfo = new ArrayList<>();
        progressUpdates = new ArrayList<>();

        CanView = canView;
    }

    public String getDetails() {
        // Matches the key exactly, ignoring case, and returns the stored value even when it is
        // empty; a missing key gives "", while getHighlights gives "--" for a missing key.
        for (CustomField field : CustomFields)
            if (field.getKey().equalsIgnoreCase("Details"))
                return field.getValue();

        return "";
    }

    public String getHighlights() {
        for (CustomField field : CustomFields)
            if (field.getKey().equalsIgnoreCase("Highlights"))
                return field.getValue();

        return "--";
    }

    public String getProjectNumber() {
        // The key is lowercased and searched for the phrase, so any key that contains "project #"
        // matches and the first such key wins; an empty value becomes "--".
        for (CustomField field : CustomFields)
            if (field.getKey().toLowerCase().contains("Project #".toLowerCase()))
                return field.getValue().isEmpty() ? "--" : field.getValue();

        return "--";
    }

    public String getInitiativeName() {
        for (CustomField field : CustomFields)
            if (field.getKey().equalsIgnoreCase("Initiatives"))
                return field.getValue().isEmpty() ? "--" : field.getValue();

        return "--";
    }

    public String getProjectLifeCyclePhase() {
        for (CustomField field : CustomFields)
            if (field.getKey().toLowerCase().contains("Project Life Cycle Phase".toLowerCase()))
                return field.getValue().isEmpty() ? "--" : field.getValue();

        return "--";
    }

    public String getContractExecutingParty() {
        for (CustomField field : CustomFields)
            if (field.getKey().toLowerCase().contains("ContractExecutingParty".toLowerCase()))
                return field.getValue().isEmpty() ? "--" : field.getValue();

        return "--";
    }

    public String getProjectTypeEn() {
        // Returns "" rather than "--" when nothing is found, because getProjectType relies on
        // isEmpty to fall back to the other language.
        for (CustomField field : CustomFields)
            if (field.getKey().toLowerCase().contains("Project Type En".toLowerCase()))
                return field.getValue().isEmpty() ? "" : field.getValue();

        return "";
    }

    public String getProjectTypeAr() {
        // The Arabic-type lookup searches for this English phrase as a substring of the key.
        for (CustomField field : CustomFields)
            if (field.getKey().toLowerCase().contains("VRO Project Type".toLowerCase()))
                return field.getValue().isEmpty() ? "" : field.getValue();

        return "";
    }

    public String getProjectNameAr() {
        // Matches the Arabic key literal exactly, ignoring case, and returns the stored value
        // unchanged; a missing key gives "", which getProjectName treats as no Arabic name.
        for (CustomField field : CustomFields)
            if (field.getKey().equalsIgnoreCase("\u0627\u0633\u0645 \u0627\u0644\u0645\u0634\u0631\u0648\u0639"))
                return field.getValue();

        return "";
    } // Arabic

    public String getProjectDescriptionEn() {
        for (CustomField field : CustomFields)
            if (field.getKey().toLowerCase().contains("Project Description".toLowerCase()))
                return field.getValue().isEmpty() ? "--" : field.getValue();

        return "--";
    }

    public String getProjectDescriptionAr() {
        // Exact match on the Arabic key literal; a missing key or an empty value gives "--".
        for (CustomField field : CustomFields)
            if (field.getKey().equalsIgnoreCase("\u0648\u0635\u0641 \u0627\u0644\u0645\u0634\u0631\u0648\u0639"))
                return field.getValue().isEmpty() ? "--" : field.getValue();

        return "--";
    } //Arabic


    public String getAssumptions() {
        for (CustomField field : CustomFields)
            if (field.getKey().toLowerCase().contains("Assumptions".toLowerCase()))
                return field.getValue().isEmpty() ? "--" : field.getValue();

        return "--";
    }

    public String getConstraints() {
        for (CustomField field : CustomFields)
            if (field.getKey().toLowerCase().contains("Constraints".toLowerCase()))
                return field.getValue().isEmpty() ? "--" : field.getValue();

        return "--";
    }

    public String getSubContract() {
        for (CustomField field : CustomFields)
            if (field.getKey().toLowerCase().contains("ContractSubContract".toLowerCase()))
                return field.getValue().isEmpty() ? "--" : field.getValue();

        return "--";
    }

    public String getNotes() {
        for (CustomField field : CustomFields)
            if (field.getKey().toLowerCase().contains("Remarks".toLowerCase()))
                return field.getValue().isEmpty() ? "--" : field.getValue();

        return "--";
    }

    public String getBeneficiaries() {
        // Substring match on an Arabic literal; lowercasing does not change Arabic letters, so the
        // match is effectively against the literal as written.
        for (CustomField field : CustomFields)
            if (field.getKey().toLowerCase().contains("\u0627\u0644\u062c\u0647\u0627\u062a \u0627\u0644\u0645\u0633\u062a\u0641\u064a\u062f\u0629".toLowerCase()))
                return field.getValue().isEmpty() ? "--" : field.getValue();

        return "--";
    }

    public double getContractedCost() {
        // Only an exact key match counts, and the first match decides the result: an empty value
        // parses as 0, and an unparseable one such as "abc" returns 0 from the catch without
        // looking at later fields. A value such as "12.5" returns 12.5.
        for (CustomField field : CustomFields) {
            if (field.getKey().equalsIgnoreCase("ContractedCost"))
                try {
                    return Double.parseDouble(field.getValue().isEmpty() ? "0" : field.getValue());
                } catch (Exception ex) {
                    return 0d;
                }
        }

        return 0d;
    }

    public double getSpentAmount() {
        // Follows the same rules as getContractedCost, using the DeliverableSpent key.
        for (CustomField field : CustomFields) {
            if (field.getKey().equalsIgnoreCase("DeliverableSpent"))
                try {
                    return Double.parseDouble(field.getValue().isEmpty() ? "0" : field.getValue());
                } catch (Exception ex) {
                    return 0d;
                }
        }

        return 0d;
    }


    public   Map<String, Integer> getIssuesFilteredByCategories() {

        // The map always holds the three keys, each at zero when nothing is counted.
        Map<String, Integer> issuesFilteredByCategories = new HashMap<>();

        int high = 0;
        int medium = 0;
        int low = 0;

        // For each category item whose English label is high, medium or low, every issue whose
        // category equals the item's value is counted under that label. For example, with items
        // (value "1", high) and (value "2", low) and issues in categories 1, 1 and 2, the result
        // is high 2, medium 0, low 1. Items with other labels add nothing, and two items that
        // share both value and label count the same issue twice.
        for (Item item : DataClient.getInstance(BaseApplication.getInstance()).issueCategoriesList) {

            for (Issue issue : getIssues()) {
                if (issue.getCategory().equalsIgnoreCase(item.getValue()) && item.getEnglish().equalsIgnoreCase("high"))
                    high++;
                else if (issue.getCategory().equalsIgnoreCase(item.getValue()) && item.getEnglish().equalsIgnoreCase("medium"))
                    medium++;
                else if (issue.getCategory().equalsIgnoreCase(item.getValue()) && item.getEnglish().equalsIgnoreCase("low"))
                    low++;

            }
        }
        issuesFilteredByCategories.put("high", high);
        issuesFilteredByCategories.put("medium", medium);
        issuesFilteredByCategories.put("low", low);

        return issuesFilteredByCategories;
    }

    public   Map<String, Integer> getIssuesFilteredByPriorityOld() {

        Map<String, Integer> temp = new HashMap<>();

        int high = 0;
        int medium = 0;
        int low = 0;
        int close = 0;


        // The closed test runs first, so a closed issue is never counted by priority. The last
        // branch also counts one more Arabic literal as low, and an issue matching none of the
        // texts is not counted at all.
        for (Issue issue : getIssues()) {
            if (issue.getStatus().toLowerCase().contains("close") || issue.getStatus().toLowerCase().contains("مغلق"))
                close++;
            else if (issue.getPriority().toLowerCase().contains("high".toLowerCase()) || issue.getPriority().toLowerCase().contains("مرتفع"))
                high++;
            else if (issue.getPriority().toLowerCase().contains("medium".toLowerCase()) || issue.getPriority().toLowerCase().contains("متوسط"))
                medium++;
            else if (issue.getPriority().toLowerCase().contains("low".toLowerCase()) ||
                    issue.getPriority().toLowerCase().contains("منخفض") ||
                    issue.getPriority().toLowerCase().contains("حرج"))

                low++;

        }

        temp.put("close", close);
        temp.put("high", high);
        temp.put("medium", medium);
        temp.put("low", low);

        return temp;
    }
    public   LinkedHashMap<String, Integer> getIssuesFilteredByPriority() {

        LinkedHashMap<String, Integer> temp = new LinkedHashMap<>();

        List<Item> colors = DataClient.getInstance(BaseApplication.getInstance()).myIssueClassificationsList;


        // Seeds every classification name with zero in list order, so the LinkedHashMap keeps that
        // order and temp.get never returns null in the loop below; entries with the same English
        // name collapse into one key.
        for(Item item : colors)
            temp.put(item.getEnglish(), 0);

        for (int i = 0; i <getIssues().size() ; i++) {
            for (int j = 0; j <colors.size() ; j++) {

                // Two separate tests run for each issue and classification pair: the
                // classification name contains the issue's status text, or the status contains
                // "active" and the colours are equal. Both can add to the same pair. An empty
                // status text is contained in every name, so it adds one to every classification.
                if( colors.get(j).getEnglish().toLowerCase().contains(getIssues().get(i).getStatusItem().getEnglish().toLowerCase())){
                    int currentQuantity = temp.get(colors.get(j).getEnglish()) + 1;
                    temp.put(colors.get(j).getEnglish(), currentQuantity);
                }

                if(getIssues().get(i).getStatusItem().getEnglish().toLowerCase().contains("active") && colors.get(j).getColor() == (getIssues().get(i).getIssueColor())) {
                    int currentQuantity = temp.get(colors.get(j).getEnglish()) + 1;
                    temp.put(colors.get(j).getEnglish(), currentQuantity);
                }
            }
        }

        return temp;
    }

    public   Map<String, Integer> getRisksFilteredByImpactProbabilityFactorOld() {

        Map<String, Integer> temp = new HashMap<>();

        int high = 0;
        int medium = 0;
        int low = 0;
        int close = 0;
        int trans = 0;


        for (Risk risk : getRisks()) {
            // The transferred test comes before the closed test, and both come before the colour
            // comparison, so each risk lands in at most one bucket. Colours are compared with ==,
            // and the configured classification is looked up again for each risk and branch.
            if (risk.getStatus().toLowerCase().contains("tran") || risk.getStatus().toLowerCase().contains("محول"))
                trans++;
            else
                if (risk.getStatus().toLowerCase().contains("close") || risk.getStatus().toLowerCase().contains("مغلق"))
                close++;
                else if (risk.getRiskColor() == (ConfigManager.getInstance().getRiskClassification("high").getColor()))
                    high++;
                else if (risk.getRiskColor() == (ConfigManager.getInstance().getRiskClassification("medium").getColor()))
                    medium++;
                else if (risk.getRiskColor() == (ConfigManager.getInstance().getRiskClassification("low").getColor()))
                    low++;
        }

        temp.put("close", close);
        temp.put("trans", trans);
        temp.put("high", high);
        temp.put("medium", medium);
        temp.put("low", low);

        return temp;

    }

    public   LinkedHashMap<String, Integer> getRisksFilteredByImpactProbabilityFactor() {

        LinkedHashMap<String, Integer> temp = new LinkedHashMap<>();

        // Counts risks with the same two tests as getIssuesFilteredByPriority, using the risk
        // classification list and each risk's colour.
        List<Item> colors = DataClient.getInstance(BaseApplication.getInstance()).risksClassificationsList;

        for(Item item : colors)
            temp.put(item.getEnglish(), 0);

        for (int i = 0; i <getRisks().size() ; i++) {
            for (int j = 0; j <colors.size() ; j++) {

                if( colors.get(j).getEnglish().toLowerCase().contains(getRisks().get(i).getStatusItem().getEnglish().toLowerCase())){
                    int currentQuantity = temp.get(colors.get(j).getEnglish()) + 1;
                    temp.put(colors.get(j).getEnglish(), currentQuantity);
                }

                if(getRisks().get(i).getStatusItem().getEnglish().toLowerCase().contains("active") && colors.get(j).getColor() == (getRisks().get(i).getRiskColor())) {
                    int currentQuantity = temp.get(colors.get(j).getEnglish()) + 1;
                    temp.put(colors.get(j).getEnglish(), currentQuantity);
                }
            }
        }

        return temp;
        }


    public List<RiskIssueItem> ConvertRisksToRiskIssueItems() {
        List<RiskIssueItem> riskIssueItemList = new ArrayList<>();
        for (Risk risk : getRisks()) {
            // Transferred risks take the configured "tran" colour, closed ones the "close" colour,
            // and all others keep their own risk colour.
            int color = risk.getStatus().toLowerCase().contains("tran") || risk.getStatus().toLowerCase().contains("محول")
                    ? ConfigManager.getInstance().getRiskClassification("tran").getColor()
                    : risk.getStatus().toLowerCase().contains("close") || risk.getStatus().toLowerCase().contains("مغلق")
                    ? ConfigManager.getInstance().getRiskClassification("close").getColor()
                    : risk.getRiskColor();

            // handleAttachment is called before isHasAttachment is read, so the item carries
            // whatever value that call leaves on the risk.
            risk.handleAttachment();
            // The category code is turned into its English label through riskCategoriesList, or
            // into "" when the code is not listed.
            riskIssueItemList.add(new RiskIssueItem(risk.getID(), risk.getTitle(), color,
                    getRiskCategoryName(risk.getCategory()),
                    risk.getUniqueID(), risk.isHasAttachment()
            ));
        }
        return riskIssueItemList;
    }

    private String getRiskCategoryName(String category) {
        for (Item item : DataClient.getInstance(BaseApplication.getInstance()).riskCategoriesList) {
            if (item.getValue().equalsIgnoreCase(category))
                return item.getEnglish();
        }
        return "";
    }

    public List<RiskIssueItem> ConvertIssuesToRiskIssueItems() {
        List<RiskIssueItem> riskIssueItemList = new ArrayList<>();
        for (Issue issue : getIssues()) {
            // Issues have no transferred case; closed issues take the risk classification "close"
            // colour, the same one closed risks use.
            int color =  issue.getStatus().toLowerCase().contains("close") ||  issue.getStatus().toLowerCase().contains("مغلق")
                    ? ConfigManager.getInstance().getRiskClassification("close").getColor()
                    : issue.getIssueColor();
            issue.handleAttachment();
            riskIssueItemList.add(new RiskIssueItem(issue.getId(), issue.getTitle(), color,
                    getIssueCategoryName(issue.getCategory()),
                    issue.getUniqueID(), issue.isHasAttachment()));
        }
        return riskIssueItemList;
    }

    private String getIssueCategoryName(String category) {
        for (Item item : DataClient.getInstance(BaseApplication.getInstance()).issueCategoriesList) {
            if (item.getValue().equalsIgnoreCase(category))
                return item.getEnglish();
        }
        return "";
    }

    public Risk getRiskById(int id) {
        // Returns null when no risk has the id, unlike getUser, which returns an empty object.
        for (Risk risk : getRisks())
            if (risk.getID() == id)
                return risk;

        return null;
    }

    public Issue getIssueById(int id) {
        for (Issue issue : getIssues())
            if (issue.getID() == id)
                return issue;

        return null;
    }

    public String getCustomFieldValue(String key) {
        // Matches the key exactly, ignoring case, and returns the stored value as is; a missing
        // key gives "".
        for (CustomField customField : getCustomFields())
            if (customField.getKey().equalsIgnoreCase(key))
                return customField.getValue();

        return "";
    }

    public List<ProgressUpdate> getProgressUpdates() {
        return progressUpdates;
    }

    public List<String> getHistoriesDates() {
        // Collects the distinct formatted dates in first-seen order, comparing them without regard
        // to case; for example, updates dated A, B and then a lowercase a give [A, B].
        List<String> temp = new ArrayList<>();

        for (int i = 0; i < getProgressUpdates().size(); i++) {
            boolean isFounded = false;
            if (temp.size() > 0)
                for (int j = 0; j < temp.size(); j++) {
                    if (getProgressUpdates().get(i).getFormattedDate().equalsIgnoreCase(temp.get(j))) {
                        isFounded = true;
                        break;
                    }
                }

            if (!isFounded)
                temp.add(getProgressUpdates().get(i).getFormattedDate());
        }

        return temp;
    }

    /***
     * Get planned activities or progress activities content for specific date or for all dates if date is null.
     *
     * @param date formatted date to match, or null for all dates.
     * @return list of planned or progress activities content.
     */
    public List<String> getHistoriesValues(String date, ProgressUpdatesTypes progressUpdatesTypes) {
        List<String> temp = new ArrayList<>();

        // A null date returns the chosen text of every update in list order, without looking at
        // dates.
        if (date == null) {
            for (int i = 0; i < getProgressUpdates().size(); i++) {
                // Any type other than PlannedActivity selects the progress activity text.
                if (progressUpdatesTypes == ProgressUpdatesTypes.PlannedActivity)
                    temp.add(getProgressUpdates().get(i).getPlannedActivity());
                else
                    temp.add(getProgressUpdates().get(i).getProgressActivity());
            }
            return temp;
        }

        for (int i = 0; i < getProgressUpdates().size(); i++) {
            // Uses the same case-insensitive comparison as getHistoriesDates, so each date
            // returned there selects its own updates here.
            if (getProgressUpdates().get(i).getFormattedDate().equalsIgnoreCase(date)) {
                if (progressUpdatesTypes == ProgressUpdatesTypes.PlannedActivity)
                    temp.add(getProgressUpdates().get(i).getPlannedActivity());
                else
                    temp.add(getProgressUpdates().get(i).getProgressActivity());
            }
        }

        return temp;
    }
}
