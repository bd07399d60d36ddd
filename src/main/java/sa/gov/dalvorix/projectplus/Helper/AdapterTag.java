package sa.gov.dalvorix.projectplus.Helper;

/**
 * Tags an AdapterMessageEvent with the list it comes from.
 */
public enum AdapterTag {
    PortfolioTag, InitiativeTag, StatuesTag, ProjectTag, NotificationTag, ProjectPerformanceTag, ManagerPerformanceTag, RiskIssue
}
