package sa.gov.dalvorix.projectplus.Data.Models;

/**
 * A project status, as held in DataClient.projectStatusList.
 */
public class ProjectStatus {
}
