/*
 * Plain holder for one client entry: an active flag, a numeric ID, a display name, a service URL
 * string and a value string, read and written only through getters and setters.
 */
package sa.gov.dalvorix.projectplus.Data.Models;

public class Client {

    /**
     * Boxed Boolean, so it can be null as well as true or false; code that unboxes it into a
     * boolean must handle the null case.
     */
    private Boolean Active;
    private int ID;
    private String Name;
    private String ServiceURL;
    private String Value;

    public Client(Boolean active, int id, String name, String serviceURL, String value) {
        this.Active = active;
        this.ID = id;
        this.Name = name;
        this.ServiceURL = serviceURL;
        this.Value = value;
    }

    /**
     * Leaves every field at its default: null for the strings and Active, and 0 for ID.
     */
    public Client() {

    }

    public Boolean getActive() {
        return Active;
    }

    public void setActive(Boolean active) {
        Active = active;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getServiceURL() {
        return ServiceURL;
    }

    public void setServiceURL(String serviceURL) {
        ServiceURL = serviceURL;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }
}
