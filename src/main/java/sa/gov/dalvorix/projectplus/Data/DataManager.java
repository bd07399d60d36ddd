/*
 * Holds the app's current selection and turns the DataClient singleton's raw lists and JSON into
 * project-level models, colours and display text. Loading code parses JSON arrays with Gson into
 * Issue, Risk, Task and MonthlyAssignment objects attached to a Project, and
 * distributeProjectToInitiatives groups allProjectList into portfolioList before sortingGroups
 * orders it. Lookup methods scan a DataClient list linearly, matching on value or on
 * English/Arabic text. They return the first hit, or a fallback of null, "", an empty Item or
 * black. Outgoing JSON for task progress and notifications is built from selectedProject or the
 * given project.
 */
package sa.gov.dalvorix.projectplus.Data;

import android.util.Pair;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sa.gov.dalvorix.projectplus.BaseApplication;
import sa.gov.dalvorix.projectplus.Data.Models.Issue;
import sa.gov.dalvorix.projectplus.Data.Models.Item;
import sa.gov.dalvorix.projectplus.Data.Models.MonthlyAssignment;
import sa.gov.dalvorix.projectplus.Data.Models.Portfolio;
import sa.gov.dalvorix.projectplus.Data.Models.Project;
import sa.gov.dalvorix.projectplus.Data.Models.Risk;
import sa.gov.dalvorix.projectplus.Data.Models.Sector;
import sa.gov.dalvorix.projectplus.Data.Models.Task;
import sa.gov.dalvorix.projectplus.Data.Remote.DataClient;

public class DataManager {

    /**
     * Shared instance, created lazily by getInstance.
     */
    private static DataManager ourInstance = null;

    /**
     * Project the user is working on; populateSubmittedTaskData and isRequiredProjectLoaded read
     * it, and the former throws if it is still null.
     */
    public Project selectedProject = null;
    public Sector selectedSector ;
    /**
     * Starts true; kept separate from ConfigManager's ShowCriticalProjects flag and not read by
     * any method here.
     */
    public Boolean ShowCriticalProjects = true;
    /**
     * UID of the project whose details were last loaded, compared against selectedProject by
     * isRequiredProjectLoaded.
     */
    public String loadedProjectUID;
    /**
     * The second null check inside the lock stops two threads that both saw null outside it from
     * each building an instance.
     */
    public static DataManager getInstance() {
        if (ourInstance == null) {
            synchronized (DataClient.class) {
                if (ourInstance == null ) {
                    ourInstance = new DataManager();
                }
            }
        }
        return ourInstance;
    }




    // Resolves a style name to its hex colour; the last matching entry wins, black if none is valid.
    public String getColor(String styleName){
        String style = "#000000";
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).colorsList.size(); i++)
            if(DataClient.getInstance(BaseApplication.getInstance()).colorsList.get(i).getEnglish().equalsIgnoreCase(styleName)){
                style = DataClient.getInstance(BaseApplication.getInstance()).colorsList.get(i).getStyle();
            }
        // A style stored without a leading #, such as "ff0000" or a name like "success", is
        // replaced by black, as is a matched entry with no style.
        if (style == null || style.isEmpty() || !style.startsWith("#"))
            return "#000000";
        else return style;
    }
    /**
     * First match wins and its style is returned as stored, which may itself be null; "success" is
     * used only when no status value matches.
     */
    public String getStyleByValue(String Value){
        String style = "success";
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).statusesList.size(); i++)
            if(DataClient.getInstance(BaseApplication.getInstance()).statusesList.get(i).getValue().equalsIgnoreCase(Value))
                return DataClient.getInstance(BaseApplication.getInstance()).statusesList.get(i).getStyle();
        return style;
    }

    /**
     * Appends the viewable projects to projectList without clearing it, so calling this twice
     * lists each viewable project twice.
     */
    public void filterProjectBasedCanView(){
        for(int i = 0 ; i < DataClient.getInstance(BaseApplication.getInstance()).allProjectList.size() ; i++){
            if(DataClient.getInstance(BaseApplication.getInstance()).allProjectList.get(i).isCanView())
                DataClient.getInstance(BaseApplication.getInstance()).projectList.add(DataClient.getInstance(BaseApplication.getInstance()).allProjectList.get(i));
        }
    }

    /**
     * Starts as "" and is only changed through setProjectWeight.
     */
    private String projectWeight = "";
    public void setProjectWeight(String projectWeight) {
        this.projectWeight = projectWeight;
    }
    public String getProjectWeight() {
        return projectWeight;
    }

    /**
     * Delegates to ConfigManager's ShowSectorLevel flag, so an absent entry means no sectors.
     */
    public boolean hasSectors(){
        return ConfigManager.getInstance().isShowSectorLevel();
    }

    // Groups every project under its portfolio, adding portfolios the first time they are seen.
    public void distributeProjectToInitiatives(){

        // Each project is added to allProjectList of its portfolio group and, if viewable, also to
        // projectList, so the group's projectList is always a subset of allProjectList.
        for(int i = 0 ; i < DataClient.getInstance(BaseApplication.getInstance()).allProjectList.size(); i++){
            int isExist = isAvailableInInitiatives(DataClient.getInstance(BaseApplication.getInstance()).allProjectList.get(i).getPortfolio().getCode());
            if(isExist == -1){
                // The first project of a code supplies the Portfolio object that goes into
                // portfolioList; later projects with the same code, compared ignoring case, join
                // that object rather than their own Portfolio instance.
                Portfolio portfolio = DataClient.getInstance(BaseApplication.getInstance()).allProjectList.get(i).getPortfolio();
                portfolio.getAllProjectList().add(DataClient.getInstance(BaseApplication.getInstance()).allProjectList.get(i));
                if (DataClient.getInstance(BaseApplication.getInstance()).allProjectList.get(i).isCanView())
                    portfolio.getProjectList().add(DataClient.getInstance(BaseApplication.getInstance()).allProjectList.get(i));
                DataClient.getInstance(BaseApplication.getInstance()).portfolioList.add(portfolio);
            }else{
                DataClient.getInstance(BaseApplication.getInstance()).portfolioList.get(isExist).getAllProjectList().add(DataClient.getInstance(BaseApplication.getInstance()).allProjectList.get(i));
                if (DataClient.getInstance(BaseApplication.getInstance()).allProjectList.get(i).isCanView())
                    DataClient.getInstance(BaseApplication.getInstance()).portfolioList.get(isExist).getProjectList().add(DataClient.getInstance(BaseApplication.getInstance()).allProjectList.get(i));
            }
        }
    }


    /**
     * Orders portfolioList ascending by sorting value; Collections.sort is stable, so portfolios
     * with equal sorting keep the order distributeProjectToInitiatives gave them.
     */
    public void sortingGroups(){
        Collections.sort(DataClient.getInstance(BaseApplication.getInstance()).portfolioList, new Comparator<Portfolio>(){
            public int compare(Portfolio one, Portfolio other) {
                return Integer.valueOf(one.getSorting()).compareTo(Integer.valueOf(other.getSorting()));
            }
        });
    }
    /**
     * Returns the index of the first portfolio whose code equals the given code ignoring case, or
     * -1 if none does.
     */
    private int isAvailableInInitiatives(String code){
        int isExist = -1;
        for(int i = 0 ; i < DataClient.getInstance(BaseApplication.getInstance()).portfolioList.size(); i++){
            if(DataClient.getInstance(BaseApplication.getInstance()).portfolioList.get(i).getCode().equalsIgnoreCase(code))
            {
                isExist = i;
                break;
            }
        }
        return isExist;
    }





    /**
     * Each array element is converted to an Item by Gson and appended, so existing entries in the
     * target list are kept; the JSON string parameter plays no part.
     */
    public void populateItems(String JSON , JSONArray jsonArray,List<Item> array) throws JSONException {
        Gson gson = new Gson();
        Item item;
        for (int i = 0; i < jsonArray.length(); i++) {
                    item = gson.fromJson(jsonArray.getJSONObject(i).toString(), Item.class);
                    array.add(item);
        }

    }
    /**
     * An empty string or the literal text null means no issues and leaves the project untouched;
     * any other text must be a JSON array or JSONException is thrown.
     */
    public void addIssuesToProject(Project project, String JSON) throws JSONException {
        if(JSON.isEmpty() || JSON.equalsIgnoreCase("null") )
            return;
        Gson gson = new Gson();
        Issue issue;
        JSONArray jsonArray = new JSONArray(JSON);
        for (int i = 0; i < jsonArray.length(); i++) {

                    issue = gson.fromJson(jsonArray.getJSONObject(i).toString(), Issue.class);

            // Comments is read as text first so that an empty or null value is skipped before
            // getJSONArray is tried; a missing Comments key throws JSONException.
            String commentsString = jsonArray.getJSONObject(i).getString("Comments");
            if(!(commentsString.isEmpty() || commentsString.equalsIgnoreCase("null"))) {
                        JSONArray comments = jsonArray.getJSONObject(i).getJSONArray("Comments");
                        if (comments.length() > 0) {
                            // Only the first comment's attachment flag and URL are copied onto the
                            // issue; later comments are ignored.
                            issue.setAttachment(comments.getJSONObject(0).getBoolean("IsAttachment"));
                            issue.setAttachmentURL(comments.getJSONObject(0).getString("AttachmentURL"));
                        }
            }

                        // Issues are appended, so loading the same JSON twice puts each issue on
                        // the project twice.
                        project.getIssues().add(issue);


        }

    }
    /**
     * Same parsing as addIssuesToProject, with the first comment's attachment data copied onto
     * each Risk.
     */
    public void addRisksToProject(Project project, String JSON) throws JSONException {
        if(JSON.isEmpty() || JSON.equalsIgnoreCase("null") )
            return;
        Gson gson = new Gson();
        Risk risk;
        JSONArray jsonArray = new JSONArray(JSON);
        for (int i = 0; i < jsonArray.length(); i++) {
                    risk = gson.fromJson(jsonArray.getJSONObject(i).toString(), Risk.class);

            String commentsString = jsonArray.getJSONObject(i).getString("Comments");
            if(!(commentsString.isEmpty() || commentsString.equalsIgnoreCase("null"))) {
                        JSONArray comments = jsonArray.getJSONObject(i).getJSONArray("Comments");
                        if (comments.length() > 0) {
                            risk.setAttachment(comments.getJSONObject(0).getBoolean("IsAttachment"));
                            risk.setAttachmentURL(comments.getJSONObject(0).getString("AttachmentURL"));
                        }
            }

                        project.getRisks().add(risk);



        }

    }
    /**
     * Tasks need no comment handling; each array element becomes a Task appended to the project.
     */
    public void addTasksToProject(Project project, String JSON) throws JSONException {
        if(JSON.isEmpty() || JSON.equalsIgnoreCase("null") )
            return;
        Gson gson = new Gson();
        Task task;
        JSONArray jsonArray = new JSONArray(JSON);
        for (int i = 0; i < jsonArray.length(); i++) {
                    task = gson.fromJson(jsonArray.getJSONObject(i).toString(), Task.class);
                        project.getTasks().add(task);
        }

    }
    public void addMonthlyAssignmentsToProject(Project project, String JSON) throws JSONException {
        // Only the exact text "[]" is short-cut here; an empty array written with spaces still
        // parses, simply adding nothing.
        if(JSON.isEmpty() || JSON.equalsIgnoreCase("null") || JSON.equalsIgnoreCase("[]"))
            return;
        Gson gson = new Gson();
        MonthlyAssignment monthlyAssignment;
        JSONArray jsonArray = new JSONArray(JSON);
        for (int i = 0; i < jsonArray.length(); i++) {
                    monthlyAssignment = gson.fromJson(jsonArray.getJSONObject(i).toString(), MonthlyAssignment.class);
                    // The month text is derived from the parsed month right after parsing, so each
                    // assignment carries both before it is attached.
                    monthlyAssignment.setMonthText(monthlyAssignment.getMonth());
                        project.getMonthlyAssignments().add(monthlyAssignment);
        }

    }
    /**
     * Counts risks across all given projects whose category equals value ignoring case, for
     * example three matching risks and color "red" give (3, red's hex via getColor).
     */
    public Pair<Integer,String> getRiskByClassifications(List<Project>projectList, String value,String color) {
        String hex = getColor(color);
        Long count = 0l;
        for(int i = 0 ; i < projectList.size();i++){
            for(int j = 0 ; j < projectList.get(i).getRisks().size(); j++) {
                    if (projectList.get(i).getRisks().get(j).getCategory().equalsIgnoreCase(value)) {
                        count++;
                    }
            }
        }
        return new Pair<Integer, String>(count.intValue(), hex);
    }
    /**
     * Counts issues in the given category across all projects and pairs the count with the
     * category's colour.
     */
    public Pair<Integer,String> getIssueByCategory(List<Project>projectList, String value) {
        // Always overwritten by getColor below, so the white value is never returned.
        String hex = "#ffffff";
        String style = "";
        Long count = 0l;
        for(int i = 0 ; i < projectList.size();i++){
            for(int j = 0 ; j < projectList.get(i).getIssues().size(); j++) {
                    if( projectList.get(i).getIssues().get(j).getCategory().equalsIgnoreCase(value))
                    {
                        count++;
                    }
            }
        }
        // When the category is not in issueCategoriesList, style stays "" and getColor falls back
        // to black unless a colour entry has empty English text.
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).issueCategoriesList.size(); i++)
            if (DataClient.getInstance(BaseApplication.getInstance()).issueCategoriesList.get(i).getValue().equalsIgnoreCase(value)) {
                style = DataClient.getInstance(BaseApplication.getInstance()).issueCategoriesList.get(i).getStyle();
                break;
            }

        hex = getColor(style);
        return new Pair<Integer, String>(count.intValue(), hex);
    }










    /**
     * False when no project is selected or loadedProjectUID is null, since equalsIgnoreCase(null)
     * is false.
     */
    public boolean isRequiredProjectLoaded(){
        return selectedProject != null && selectedProject.getProjectUID().equalsIgnoreCase(loadedProjectUID);

    }
    /**
     * Maps a category value to its style name, then to a hex colour through getColor; an unknown
     * category ends up black.
     */
    public String getRiskColorByCategory(String category) {
        String style = "";
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).riskCategoriesList.size(); i++)
            if (DataClient.getInstance(BaseApplication.getInstance()).riskCategoriesList.get(i).getValue().equalsIgnoreCase(category)) {
                style = DataClient.getInstance(BaseApplication.getInstance()).riskCategoriesList.get(i).getStyle();
                break;
            }
        return getColor(style);
    }
    /**
     * Same two-step lookup as getRiskColorByCategory, using the issue category list.
     */
    public String getIssueColorByCategory(String category) {
        String style = "";
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).issueCategoriesList.size(); i++)
            if (DataClient.getInstance(BaseApplication.getInstance()).issueCategoriesList.get(i).getValue().equalsIgnoreCase(category)) {
                style = DataClient.getInstance(BaseApplication.getInstance()).issueCategoriesList.get(i).getStyle();
                break;
            }
        return getColor(style);
    }

    /**
     * Reverse lookup: display text in either language, ignoring case, gives the stored value; null
     * when nothing matches.
     */
    public String getRiskCategoryValue(String Category) {
        String value = null;
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).riskCategoriesList.size(); i++)
            if (DataClient.getInstance(BaseApplication.getInstance()).riskCategoriesList.get(i).getEnglish().equalsIgnoreCase(Category) || DataClient.getInstance(BaseApplication.getInstance()).riskCategoriesList.get(i).getArabic().equalsIgnoreCase(Category))
                return DataClient.getInstance(BaseApplication.getInstance()).riskCategoriesList.get(i).getValue();
        return value;
    }
    public String getRiskTypeValue(String type) {
        String value = null;
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).risksTypesList.size(); i++)
            if (DataClient.getInstance(BaseApplication.getInstance()).risksTypesList.get(i).getEnglish().equalsIgnoreCase(type) || DataClient.getInstance(BaseApplication.getInstance()).risksTypesList.get(i).getArabic().equalsIgnoreCase(type))
                return DataClient.getInstance(BaseApplication.getInstance()).risksTypesList.get(i).getValue();
        return value;
    }
    public String getRiskImpactValue(String impact) {
        String value = null;
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).risksImpactsList.size(); i++)
            if (DataClient.getInstance(BaseApplication.getInstance()).risksImpactsList.get(i).getEnglish().equalsIgnoreCase(impact) || DataClient.getInstance(BaseApplication.getInstance()).risksImpactsList.get(i).getArabic().equalsIgnoreCase(impact))
                return DataClient.getInstance(BaseApplication.getInstance()).risksImpactsList.get(i).getValue();
        return value;
    }
    /**
     * Unlike the category, type, impact and status lookups, the response lookups return "" rather
     * than null when nothing matches.
     */
    public String getRiskResponseValue(String response) {
        String value = "";
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).risksResponsesList.size(); i++)
            if (DataClient.getInstance(BaseApplication.getInstance()).risksResponsesList.get(i).getEnglish().equalsIgnoreCase(response) || DataClient.getInstance(BaseApplication.getInstance()).risksResponsesList.get(i).getArabic().equalsIgnoreCase(response))
                return DataClient.getInstance(BaseApplication.getInstance()).risksResponsesList.get(i).getValue();
        return value;
    }
    public String getRiskOpportunitiesResponseValue(String response){
        String value = "";
        for(int i = 0 ; i < DataClient.getInstance(BaseApplication.getInstance()).risksOpportunitiesResponsesList.size(); i++)
            if(DataClient.getInstance(BaseApplication.getInstance()).risksOpportunitiesResponsesList.get(i).getEnglish().equalsIgnoreCase(response) || DataClient.getInstance(BaseApplication.getInstance()).risksOpportunitiesResponsesList.get(i).getArabic().equalsIgnoreCase(response))
                return DataClient.getInstance(BaseApplication.getInstance()).risksOpportunitiesResponsesList.get(i).getValue();
        return value;
    }
    public String getRiskStatusValue(String status) {
        String value = null;
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).riskStatusesList.size(); i++)
            if (DataClient.getInstance(BaseApplication.getInstance()).riskStatusesList.get(i).getEnglish().equalsIgnoreCase(status) || DataClient.getInstance(BaseApplication.getInstance()).riskStatusesList.get(i).getArabic().equalsIgnoreCase(status))
                return DataClient.getInstance(BaseApplication.getInstance()).riskStatusesList.get(i).getValue();
        return value;
    }
    /**
     * Matches on the stored value and returns the whole Item, or an empty Item rather than null on
     * a miss.
     */
    public Item getRiskStatusByValue(String status) {
        Item value = new Item();
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).riskStatusesList.size(); i++)
            if (DataClient.getInstance(BaseApplication.getInstance()).riskStatusesList.get(i).getValue().equalsIgnoreCase(status))
                return DataClient.getInstance(BaseApplication.getInstance()).riskStatusesList.get(i);
        return value;
    }

    /**
     * Same as getRiskStatusByValue over the issue statuses, returning an empty Item on a miss.
     */
    public Item getIssueStatusByValue(String status) {
        Item value = new Item();
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).issueStatusesList.size(); i++)
            if (DataClient.getInstance(BaseApplication.getInstance()).issueStatusesList.get(i).getValue().equalsIgnoreCase(status))
                return DataClient.getInstance(BaseApplication.getInstance()).issueStatusesList.get(i);
        return value;
    }
    /**
     * Returns English and Arabic joined by a space and lowercased, so English "High" gives "high "
     * followed by the Arabic text; null when the value is unknown.
     */
    public String getRiskCategoryText(String Category) {
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).riskCategoriesList.size(); i++)
            if (DataClient.getInstance(BaseApplication.getInstance()).riskCategoriesList.get(i).getValue().equalsIgnoreCase(Category))
                return (DataClient.getInstance(BaseApplication.getInstance()).riskCategoriesList.get(i).getEnglish() + " " + DataClient.getInstance(BaseApplication.getInstance()).riskCategoriesList.get(i).getArabic()).toLowerCase();
        return null;
    }
    /**
     * Unlike the ConfigManager version, text is not lowercased here and Arabic is not
     * searched. Matching lowercase English text therefore needs a lowercase argument.
     */
    public Item getRiskClassification(String text) {
        Item Category = new Item();
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).risksClassificationsList.size(); i++) {
            if (DataClient.getInstance(BaseApplication.getInstance()).risksClassificationsList.get(i).getEnglish().toLowerCase().contains(text))
                return DataClient.getInstance(BaseApplication.getInstance()).risksClassificationsList.get(i);
        }
        return Category;
    }
    /**
     * Same joined, lowercased text as getRiskCategoryText, for risk statuses.
     */
    public String getRiskStatusText(String status) {
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).riskStatusesList.size(); i++)
            if (DataClient.getInstance(BaseApplication.getInstance()).riskStatusesList.get(i).getValue().equalsIgnoreCase(status))
                return (DataClient.getInstance(BaseApplication.getInstance()).riskStatusesList.get(i).getEnglish() + " " + DataClient.getInstance(BaseApplication.getInstance()).riskStatusesList.get(i).getArabic()).toLowerCase();
        return null;
    }

    /**
     * Display text in either language, ignoring case, gives the issue category's stored value;
     * null on a miss.
     */
    public String getIssueCategoryValue(String Category) {
        String value = null;
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).issueCategoriesList.size(); i++)
            if (DataClient.getInstance(BaseApplication.getInstance()).issueCategoriesList.get(i).getEnglish().equalsIgnoreCase(Category) || DataClient.getInstance(BaseApplication.getInstance()).issueCategoriesList.get(i).getArabic().equalsIgnoreCase(Category))
                return DataClient.getInstance(BaseApplication.getInstance()).issueCategoriesList.get(i).getValue();
        return value;
    }
    /**
     * Matches on the stored value only and returns the joined, lowercased English and Arabic text,
     * or null.
     */
    public String getIssueCategoryText(String Category) {
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).issueCategoriesList.size(); i++)
            if (DataClient.getInstance(BaseApplication.getInstance()).issueCategoriesList.get(i).getValue().equalsIgnoreCase(Category) || DataClient.getInstance(BaseApplication.getInstance()).issueCategoriesList.get(i).getValue().equalsIgnoreCase(Category))
                return (DataClient.getInstance(BaseApplication.getInstance()).issueCategoriesList.get(i).getEnglish() + " " + DataClient.getInstance(BaseApplication.getInstance()).issueCategoriesList.get(i).getArabic()).toLowerCase();
        return null;
    }
    /**
     * Display text in either language gives the issue status value; null on a miss.
     */
    public String getIssueStatusValue(String status) {
        String value = null;
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).issueStatusesList.size(); i++)
            if (DataClient.getInstance(BaseApplication.getInstance()).issueStatusesList.get(i).getEnglish().equalsIgnoreCase(status) || DataClient.getInstance(BaseApplication.getInstance()).issueStatusesList.get(i).getArabic().equalsIgnoreCase(status))
                return DataClient.getInstance(BaseApplication.getInstance()).issueStatusesList.get(i).getValue();
        return value;
    }
    /**
     * Matches on the stored value only and returns the joined, lowercased English and Arabic text,
     * or null.
     */
    public String getIssueStatusText(String status) {
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).issueStatusesList.size(); i++)
            if (DataClient.getInstance(BaseApplication.getInstance()).issueStatusesList.get(i).getValue().equalsIgnoreCase(status) || DataClient.getInstance(BaseApplication.getInstance()).issueStatusesList.get(i).getValue().equalsIgnoreCase(status))
                return (DataClient.getInstance(BaseApplication.getInstance()).issueStatusesList.get(i).getEnglish() + " " + DataClient.getInstance(BaseApplication.getInstance()).issueStatusesList.get(i).getArabic()).toLowerCase();
        return null;
    }
    /**
     * Display text in either language, ignoring case, gives the priority value; null on a miss.
     */
    public String getIssuePriorityValue(String Priority) {
        String value = null;
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).issuePrioritiesList.size(); i++)
            if (DataClient.getInstance(BaseApplication.getInstance()).issuePrioritiesList.get(i).getEnglish().equalsIgnoreCase(Priority) || DataClient.getInstance(BaseApplication.getInstance()).issuePrioritiesList.get(i).getArabic().equalsIgnoreCase(Priority))
                return DataClient.getInstance(BaseApplication.getInstance()).issuePrioritiesList.get(i).getValue();
        return value;
    }
    /**
     * Unlike ConfigManager.getIssuePriority, only English is searched, the argument is not
     * lowercased and the value is not matched, so "High" finds nothing while "high" does.
     */
    public Item getIssuePriority(String text) {
        Item Category = new Item();
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).issuePrioritiesList.size(); i++) {
            if (DataClient.getInstance(BaseApplication.getInstance()).issuePrioritiesList.get(i).getEnglish().toLowerCase().contains(text))
                return DataClient.getInstance(BaseApplication.getInstance()).issuePrioritiesList.get(i);
        }
        return Category;
    }
    /**
     * Matches on the priority value only and returns the joined, lowercased English and Arabic
     * text, or null.
     */
    public String getIssuePriorityText(String Priority) {
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).issuePrioritiesList.size(); i++)
            if (DataClient.getInstance(BaseApplication.getInstance()).issuePrioritiesList.get(i).getValue().equalsIgnoreCase(Priority) || DataClient.getInstance(BaseApplication.getInstance()).issuePrioritiesList.get(i).getValue().equalsIgnoreCase(Priority))
                return (DataClient.getInstance(BaseApplication.getInstance()).issuePrioritiesList.get(i).getEnglish() + " " + DataClient.getInstance(BaseApplication.getInstance()).issuePrioritiesList.get(i).getArabic()).toLowerCase();
        return null;
    }

    /**
     * Builds {"data":[{"ID","PercentComplete"}...],"projectUID":...} from selectedProject's tasks;
     * selectedProject must be set or this throws NullPointerException.
     */
    public String populateSubmittedTaskData(){
        JSONObject data = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for(Task item : selectedProject.getTasks()){
                JSONObject taskJson = new JSONObject();
                taskJson.put("ID",item.getID());
                taskJson.put("PercentComplete", item.getPercentComplete());
                array.put(taskJson);
            }
            data.put("data",array);
            data.put("projectUID",selectedProject.getProjectUID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }
    /**
     * Returns the status's language text, or "" when the value is unknown.
     */
    public String getProjectStatusNameByStatusValue(String status){
        for(int i = 0 ; i < DataClient.getInstance(BaseApplication.getInstance()).statusesList.size(); i++)
            if(DataClient.getInstance(BaseApplication.getInstance()).statusesList.get(i).getValue().equalsIgnoreCase(status))
                return DataClient.getInstance(BaseApplication.getInstance()).statusesList.get(i).getLanguageText();
        return "";
    }
    //region resources
    public Item searchResourcesItem(String valueKey){
        // Unlike the other Item lookups, a miss returns null rather than an empty Item, so callers
        // must check for null.
        for(int i = 0 ; i < DataClient.getInstance(BaseApplication.getInstance()).resourcesList.size(); i++)
            if(DataClient.getInstance(BaseApplication.getInstance()).resourcesList.get(i).getValue().equalsIgnoreCase(valueKey))
                return DataClient.getInstance(BaseApplication.getInstance()).resourcesList.get(i);
        return null;
    }
    //endregion
    //region pushNotification
    public String getNotificationMessage(String valueKey){
        // Returns the message's language text for the key, or "" when the key is unknown.
        for(int i = 0 ; i < DataClient.getInstance(BaseApplication.getInstance()).notificationMessagesList.size(); i++)
            if(DataClient.getInstance(BaseApplication.getInstance()).notificationMessagesList.get(i).getValue().equalsIgnoreCase(valueKey))
                return DataClient.getInstance(BaseApplication.getInstance()).notificationMessagesList.get(i).getLanguageText();
        return "";
    }

    /**
     * Wraps the message in {"notification":{...}} and hands the text to DataClient; project must
     * be non-null because its English name becomes the title.
     */
    public void pushNotification(String textMessage, String projectUID, Project project){
        try {
            JSONObject notification = new JSONObject();
            notification.put("ProjectUID", projectUID);
            notification.put("Body",textMessage);
            notification.put("Title",project.getProjectNameEn());
            // The receiver is sent as the text "null", not as a JSON null.
            notification.put("ReceiverUserName","null");
            notification.put("Type","1");

            JSONObject notificationObj = new JSONObject();
            notificationObj.put("notification",notification);
            // A JSONException while building the object is printed, and then nothing is sent.
            DataClient.getInstance(BaseApplication.getInstance()).pushNotification(notificationObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //endregion

}
