package sa.gov.dalvorix.projectplus.Helper;

/**
 * Tags a DataToUIMessageEvent, posted by DataClient once a response is parsed.
 */
public enum DataToUITags {
    HandShake, UserSecInfo, RequestProjects, RequestNotification, RequestRisks, RequestIssues, AddRisk, AddIssue, UpdateTask, Sectors, ProjectHistories, RequestCriticalProjects, UpdateProject
}
