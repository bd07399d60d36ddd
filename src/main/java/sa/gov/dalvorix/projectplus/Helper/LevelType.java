package sa.gov.dalvorix.projectplus.Helper;

/**
 * A row's place in the hierarchy. The names are the server's ProjectKey values.
 */
public enum LevelType {
    PORTFOLIO, PROGRAM, INITIATIVE, PROJECT
}
