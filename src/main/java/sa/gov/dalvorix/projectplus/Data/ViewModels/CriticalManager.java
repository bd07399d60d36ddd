package sa.gov.dalvorix.projectplus.Data.ViewModels;

import java.util.ArrayList;
import java.util.List;

import sa.gov.dalvorix.projectplus.Data.Models.User;

/**
 * A manager of critical projects: how many there are, the first one's UID, and the critical info
 * of all of them.
 */
public class CriticalManager {
    private User manager;
    private String projectUID;
    private int projectsCounts;
    private List<String> criticalInfo = new ArrayList<>();

    public User getManager() {
        return manager;
    }

    public void setManager(User manager) {
        this.manager = manager;
    }

    public String getProjectUID() {
        return projectUID;
    }

    public void setProjectUID(String projectUID) {
        this.projectUID = projectUID;
    }

    public int getProjectsCounts() {
        return projectsCounts;
    }

    public void setProjectsCounts(int projectsCounts) {
        this.projectsCounts = projectsCounts;
    }

    public List<String> getCriticalInfo() {
        return criticalInfo;
    }
}
