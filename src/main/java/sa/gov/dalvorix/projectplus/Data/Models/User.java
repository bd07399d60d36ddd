/*
 * Holds a user's contact details and reports whether the signed-in session belongs to the external
 * security group.
 */
package sa.gov.dalvorix.projectplus.Data.Models;

import sa.gov.dalvorix.projectplus.BaseApplication;
import sa.gov.dalvorix.projectplus.Data.Remote.DataClient;
import sa.gov.dalvorix.projectplus.Data.SessionManager;

public class User {
    
    private String DisplayName;
    private String Email;
    private String Ext;
    private String Phone;
    private String Photo;
    private String Username;

    /**
     * Stores the arguments as given, nulls included.
     */
    public User(String displayName, String email, String ext, String phone, String photo, String username) {
        DisplayName = displayName;
        Email = email;
        Ext = ext;
        Phone = phone;
        Photo = photo;
        Username = username;
    }

    /**
     * Sets every field to an empty string so getters return "" rather than null for a blank user.
     */
    public User() {
        DisplayName = "";
        Email = "";
        Ext = "";
        Phone = "";
        Photo = "";
        Username = "";
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public void setDisplayName(String displayName) {
        DisplayName = displayName;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getExt() {
        return Ext;
    }

    public void setExt(String ext) {
        Ext = ext;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        Username = username;
    }
    
    /**
     * Reads no field of this object: it checks the current session's groups from SessionManager
     * against DataClient's external group name, ignoring case, so every User instance gives the
     * same answer within one session. Returns true on the first match and false if none matches.
     */
    public Boolean isExternalUser() {
       for (String group : SessionManager.getInstance(BaseApplication.getInstance()).getGroups()) {
           if(group.equalsIgnoreCase(DataClient.getInstance(BaseApplication.getInstance()).externalSecurityGroup)) {
               return true;
           }
       }
       return false;
    }
    
    
    
}
