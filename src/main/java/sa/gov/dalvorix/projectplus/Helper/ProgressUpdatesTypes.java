package sa.gov.dalvorix.projectplus.Helper;

/**
 * The two texts of a progress update.
 */
public enum ProgressUpdatesTypes {
    PlannedActivity, ProgressActivity
}
