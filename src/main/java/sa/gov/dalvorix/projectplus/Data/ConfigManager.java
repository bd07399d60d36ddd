/*
 * Answers display-configuration questions and matches risk and issue lookup entries by text,
 * reading only lists held by the DataClient singleton. Every method scans its list linearly and
 * stops at the first matching entry, with no caching, so results follow whatever the lists hold at
 * call time. Configuration entries are keyed by getValue, compared ignoring case. Flags parse the
 * entry's English text and labels return its language text, falling back to false or "" when the
 * key is absent. The sector-level keys read sectorLevelConfigList and the portfolio-level keys
 * read portfolioLevelConfigList.
 */
package sa.gov.dalvorix.projectplus.Data;

import sa.gov.dalvorix.projectplus.BaseApplication;
import sa.gov.dalvorix.projectplus.Data.Models.Item;
import sa.gov.dalvorix.projectplus.Data.Remote.DataClient;

public class ConfigManager {

    /**
     * Shared instance, created lazily; the class holds no other state, so all answers come
     * straight from DataClient's lists.
     */
    private static ConfigManager ourInstance = null;

    /**
     * The second null check inside the lock stops two threads that both saw null outside it from
     * each building an instance.
     */
    public static ConfigManager getInstance() {
        if (ourInstance == null) {
            synchronized (ConfigManager.class) {
                if (ourInstance == null ) {
                    ourInstance = new ConfigManager();
                }
            }
        }
        return ourInstance;
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any case, so English "TRUE" gives true while
     * "yes", "1" or a missing key give false.
     */
    public boolean isShowOwnerPhoto()
    {
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).sectorLevelConfigList.size(); i++)
            if(DataClient.getInstance(BaseApplication.getInstance()).sectorLevelConfigList.get(i).getValue().equalsIgnoreCase("ShowOwnerPhoto"))
                return Boolean.parseBoolean(DataClient.getInstance(BaseApplication.getInstance()).sectorLevelConfigList.get(i).getEnglish());
        return false;
    }
    /**
     * Same lookup as isShowOwnerPhoto, keyed on ShowOwnerName in the sector-level list.
     */
    public boolean isShowOwnerName()
    {
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).sectorLevelConfigList.size(); i++)
            if(DataClient.getInstance(BaseApplication.getInstance()).sectorLevelConfigList.get(i).getValue().equalsIgnoreCase("ShowOwnerName"))
                return Boolean.parseBoolean(DataClient.getInstance(BaseApplication.getInstance()).sectorLevelConfigList.get(i).getEnglish());
        return false;
    }
    /**
     * Same lookup keyed on ShowProjectsCount; any English text other than "true" reads as false.
     */
    public boolean isShowProjectsCount()
    {
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).sectorLevelConfigList.size(); i++)
            if(DataClient.getInstance(BaseApplication.getInstance()).sectorLevelConfigList.get(i).getValue().equalsIgnoreCase("ShowProjectsCount"))
                return Boolean.parseBoolean(DataClient.getInstance(BaseApplication.getInstance()).sectorLevelConfigList.get(i).getEnglish());
        return false;
    }
    /**
     * Same lookup keyed on ShowPortfoliosCount in the sector-level list.
     */
    public boolean isShowPortfoliosCount()
    {
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).sectorLevelConfigList.size(); i++)
            if(DataClient.getInstance(BaseApplication.getInstance()).sectorLevelConfigList.get(i).getValue().equalsIgnoreCase("ShowPortfoliosCount"))
                return Boolean.parseBoolean(DataClient.getInstance(BaseApplication.getInstance()).sectorLevelConfigList.get(i).getEnglish());
        return false;
    }
    /**
     * DataManager.hasSectors returns this flag directly, so a missing ShowSectorLevel entry
     * reports that there are no sectors.
     */
    public boolean isShowSectorLevel()
    {
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).sectorLevelConfigList.size(); i++)
            if(DataClient.getInstance(BaseApplication.getInstance()).sectorLevelConfigList.get(i).getValue().equalsIgnoreCase("ShowSectorLevel"))
                return Boolean.parseBoolean(DataClient.getInstance(BaseApplication.getInstance()).sectorLevelConfigList.get(i).getEnglish());
        return false;
    }
    /**
     * Returns the entry's language text rather than its English field, and "" when the key is
     * absent, so callers get no null.
     */
    public String getSectorLevelName()
    {
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).sectorLevelConfigList.size(); i++)
            if(DataClient.getInstance(BaseApplication.getInstance()).sectorLevelConfigList.get(i).getValue().equalsIgnoreCase("SectorLevelName"))
                return DataClient.getInstance(BaseApplication.getInstance()).sectorLevelConfigList.get(i).getLanguageText();
        return "";
    }

    /**
     * Unlike the flags above, this label comes from the portfolio-level list.
     */
    public String getPortfolioLevelName()
    {
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).portfolioLevelConfigList.size(); i++)
            if(DataClient.getInstance(BaseApplication.getInstance()).portfolioLevelConfigList.get(i).getValue().equalsIgnoreCase("PortfolioLevelName"))
                return DataClient.getInstance(BaseApplication.getInstance()).portfolioLevelConfigList.get(i).getLanguageText();
        return "";
    }
    /**
     * Portfolio-level flag, parsed with the same Boolean.parseBoolean rule as the sector-level
     * flags.
     */
    public boolean isShowCriticalProjects()
    {
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).portfolioLevelConfigList.size(); i++)
            if(DataClient.getInstance(BaseApplication.getInstance()).portfolioLevelConfigList.get(i).getValue().equalsIgnoreCase("ShowCriticalProjects"))
                return Boolean.parseBoolean(DataClient.getInstance(BaseApplication.getInstance()).portfolioLevelConfigList.get(i).getEnglish());
        return false;
    }
    /**
     * Same portfolio-level lookup, keyed on ShowDashboard.
     */
    public boolean isShowDashboard()
    {
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).portfolioLevelConfigList.size(); i++)
            if(DataClient.getInstance(BaseApplication.getInstance()).portfolioLevelConfigList.get(i).getValue().equalsIgnoreCase("ShowDashboard"))
                return Boolean.parseBoolean(DataClient.getInstance(BaseApplication.getInstance()).portfolioLevelConfigList.get(i).getEnglish());
        return false;
    }
    /**
     * The entry holds a chart-type name, not a boolean: true only when its English text equals
     * ProjectsStatus ignoring case, and false for any other type or a missing entry.
     */
    public boolean isProjectsStatusInPortfolioCardChartType()
    {
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).portfolioLevelConfigList.size(); i++)
            if(DataClient.getInstance(BaseApplication.getInstance()).portfolioLevelConfigList.get(i).getValue().equalsIgnoreCase("PortfolioCardChartType"))
                return DataClient.getInstance(BaseApplication.getInstance()).portfolioLevelConfigList.get(i).getEnglish().equalsIgnoreCase("ProjectsStatus");
        return false;
    }


    /**
     * Matches by substring, not equality. English is compared lowercased, so "high" matches "Very
     * High". Arabic is compared with a plain contains. The first match wins. When nothing matches
     * it returns a new Item rather than null. A null text throws NullPointerException.
     */
    public Item getRiskClassification(String text) {
        Item Category = new Item();
        // An empty text matches the first entry, since every string contains the empty string.
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).risksClassificationsList.size(); i++) {
            if (DataClient.getInstance(BaseApplication.getInstance()).risksClassificationsList.get(i).getEnglish().toLowerCase().contains(text.toLowerCase()) || DataClient.getInstance(BaseApplication.getInstance()).risksClassificationsList.get(i).getArabic().contains(text))
                return DataClient.getInstance(BaseApplication.getInstance()).risksClassificationsList.get(i);
        }
        return Category;
    }
    /**
     * Same substring matching as getRiskClassification over the impacts list; for example "med"
     * matches English "Medium" after both sides are lowercased.
     */
    public Item getRiskImpact(String text) {
        Item Category = new Item();
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).risksImpactsList.size(); i++) {
            if (DataClient.getInstance(BaseApplication.getInstance()).risksImpactsList.get(i).getEnglish().toLowerCase().contains(text.toLowerCase()) || DataClient.getInstance(BaseApplication.getInstance()).risksImpactsList.get(i).getArabic().contains(text))
                return DataClient.getInstance(BaseApplication.getInstance()).risksImpactsList.get(i);
        }
        return Category;
    }
    /**
     * Same substring matching over the issue classifications list, returning an empty Item on a
     * miss.
     */
    public Item getIssueClassification(String text) {
        Item Category = new Item();
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).issuesClassificationsList.size(); i++) {
            if (DataClient.getInstance(BaseApplication.getInstance()).issuesClassificationsList.get(i).getEnglish().toLowerCase().contains(text.toLowerCase()) || DataClient.getInstance(BaseApplication.getInstance()).issuesClassificationsList.get(i).getArabic().contains(text))
                return DataClient.getInstance(BaseApplication.getInstance()).issuesClassificationsList.get(i);
        }
        return Category;
    }
    /**
     * Same matching over myIssueClassificationsList, which is kept apart from
     * issuesClassificationsList.
     */
    public Item getIssueMyClassification(String text) {
        Item Category = new Item();
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).myIssueClassificationsList.size(); i++) {
            if (DataClient.getInstance(BaseApplication.getInstance()).myIssueClassificationsList.get(i).getEnglish().toLowerCase().contains(text.toLowerCase()) || DataClient.getInstance(BaseApplication.getInstance()).myIssueClassificationsList.get(i).getArabic().contains(text))
                return DataClient.getInstance(BaseApplication.getInstance()).myIssueClassificationsList.get(i);
        }
        return Category;
    }
    /**
     * Also matches a lowercased substring of the entry's value, so a priority can be found by its
     * key as well as by either display text.
     */
    public Item getIssuePriority(String text) {
        Item Category = new Item();
        for (int i = 0; i < DataClient.getInstance(BaseApplication.getInstance()).issuePrioritiesList.size(); i++) {
            if (DataClient.getInstance(BaseApplication.getInstance()).issuePrioritiesList.get(i).getEnglish().toLowerCase().contains(text.toLowerCase()) || DataClient.getInstance(BaseApplication.getInstance()).issuePrioritiesList.get(i).getArabic().contains(text) ||  DataClient.getInstance(BaseApplication.getInstance()).issuePrioritiesList.get(i).getValue().toLowerCase().contains(text.toLowerCase()))
                return DataClient.getInstance(BaseApplication.getInstance()).issuePrioritiesList.get(i);
        }
        return Category;
    }


}
