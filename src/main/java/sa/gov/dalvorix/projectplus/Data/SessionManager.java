/*
 * Gives session-wide access that reads through to SharedPreference for the token, user and base
 * URL, and caches the client, client name and login flag in fields. clearAll resets the stored
 * data and those caches together, while the groups list lives in memory only.
 */
package sa.gov.dalvorix.projectplus.Data;

import android.content.Context;

import java.util.ArrayList;

import sa.gov.dalvorix.projectplus.Data.Local.SharedPreference;
import sa.gov.dalvorix.projectplus.Data.Models.Client;
import sa.gov.dalvorix.projectplus.Data.Models.User;

public class SessionManager {

    private static SessionManager sessionManagerInstance;
    private String token = "";
    private User user = null;
    private String clientName = null;
    private Client client = null;
    private boolean isLogin = false;
    private Context context;
    private ArrayList<String> groups = new ArrayList<>();

    private SessionManager(Context context){
        this.context = context;
    }

    /**
     * Keeps the context of the first call; later contexts are ignored.
     */
    public static SessionManager getInstance(Context context){
        if (sessionManagerInstance == null){
            sessionManagerInstance = new SessionManager(context);
        }
        return sessionManagerInstance;
    }

    public String getToken(){
        return SharedPreference.getInstance(context).getToken();
    }

    /**
     * Reloads the user from SharedPreference on every call, so the field holds only the last read.
     */
    public User getUser(){
        this.user = SharedPreference.getInstance(context).getUser();
        return this.user;
    }

    public Client getClient(){
        // A null read is not cached, so the file is checked again on the next call.
        if (client == null){
            client = SharedPreference.getInstance(context).getClient();
        }
        return client;
    }

    /**
     * Only a false value is re-read. Once true, it stays true for this instance until clearAll.
     */
    public boolean getIsLogin(){
        if (!isLogin) {
            isLogin = SharedPreference.getInstance(context).getIsLogin();
        }
        return isLogin;
    }

    public String getBaseUrl() {
        return SharedPreference.getInstance(context).getBaseUrl();
    }

    /**
     * Caches the stored client name in the clientName field. The base URL itself comes from
     * getBaseUrl.
     */
    public String getClientName() {
        if (clientName == null) {
            clientName = SharedPreference.getInstance(context).getClientName();
        }
        return clientName;
    }

    public void clearAll(){
        SharedPreference.getInstance(context).clear();
        groups.clear();
        client = null;
        isLogin = false;
        clientName = null;
    }

    /**
     * Returns the live list, so callers fill it directly; clearAll empties it.
     */
    public ArrayList<String> getGroups() {
        return groups;
    }
}
