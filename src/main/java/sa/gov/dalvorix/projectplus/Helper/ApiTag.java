package sa.gov.dalvorix.projectplus.Helper;

/**
 * Tags a request, and the MessageEvent that carries its response.
 */
public enum ApiTag {
    Login, HandShake, RequestProjects, RequestProject, ProjectUsers, Sectors, UpdateProject, AddRisk, AddIssue, UpdateTask, RequestRisks, RequestIssues, RequestNotification, RequestCriticalProjects, PushNotification, ProjectHistories, UserSecInfo, PushUserToken, Logout, MarkAllAsRead, RequestServers
}
