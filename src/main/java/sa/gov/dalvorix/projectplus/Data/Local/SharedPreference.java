/*
 * Stores session data in one private SharedPreferences file: the token, login flag, base URL and
 * client name, plus the user and client serialized to JSON with Gson. The token and user are also
 * kept in memory, and every write commits synchronously. setToken marks the session as logged in,
 * and clear wipes every key except the base URL.
 */
package sa.gov.dalvorix.projectplus.Data.Local;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import sa.gov.dalvorix.projectplus.Data.Models.Client;
import sa.gov.dalvorix.projectplus.Data.Models.User;

public class SharedPreference {

    private static final String PREFS_NAME = "sa.gov.dalvorix.projectplus.projects";
    private static final String TOKEN = "token";
    private static final String USER = "user";
    private static final String IS_LOGIN = "isLogin";
    private static final String BASE_URL = "base_url";
    private static final String CLIENT_NAME = "clientName";
    private static final String CLIENT = "client";

    private SharedPreferences sharedPreferences;
    private Context context;
    private SharedPreferences.Editor editor;
    /**
     * Created from the context of the first getInstance call; later contexts are ignored.
     */
    private static SharedPreference sharedPreference;
    /**
     * Empty means not yet cached, and getToken then falls back to the file.
     */
    private String token = "";
    private String baseUrl = "";
    User user = null;

    private SharedPreference(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    public static SharedPreference getInstance(Context context) {
        if (sharedPreference == null) {
            sharedPreference = new SharedPreference(context);
        }
        return sharedPreference;
    }

    public void setToken(String token) {
        this.token = token;
        editor.putString(TOKEN, token).commit();
        // Storing any token marks the session as logged in.
        setIsLogin();
    }

    public String getToken() {
        if (!token.isEmpty())
            return token;
        return sharedPreferences.getString(TOKEN, "");
    }

    public void setUser(User user) {
        this.user = user;
        String userJSON = new Gson().toJson(user);
        editor.putString(USER, userJSON).commit();
    }

    /**
     * Without an in-memory user, decodes the stored JSON on every call without caching it; Gson
     * returns null when nothing is stored.
     */
    public User getUser() {
        if (user == null) {
            String userJSON = sharedPreferences.getString(USER, null);
            return new Gson().fromJson(userJSON, User.class);
        }
        return user;
    }

    public void setClient(Client client) {
        String clientJSON = new Gson().toJson(client);
        editor.putString(CLIENT, clientJSON).commit();
    }

    /**
     * Decoded from the file on every call, and null when no client is stored.
     */
    public Client getClient() {
        String clientJSON = sharedPreferences.getString(CLIENT, null);
        return new Gson().fromJson(clientJSON, Client.class);
    }

    public void setIsLogin() {
        editor.putBoolean(IS_LOGIN, true).commit();
    }

    public Boolean getIsLogin() {
        return sharedPreferences.getBoolean(IS_LOGIN, false);
    }

    /**
     * The file is cleared, but for the base URL, a setting of the device rather than of the
     * session, and so are the in-memory token and user.
     */
    public void clear(){
        token = "";
        user = null;
        // The base URL is read before clearing, because the editor applies its clear before its
        // puts in the same commit, which wipes every key. The URL is then written back in that
        // same commit.
        String baseUrl = sharedPreferences.getString(BASE_URL, null);
        SharedPreferences.Editor editor = this.sharedPreferences.edit();
        editor.clear();
        if (baseUrl != null)
            editor.putString(BASE_URL, baseUrl);
        editor.commit();
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        editor.putString(BASE_URL, baseUrl).commit();
    }

    public void setClientName(String clientName) {
        editor.putString(CLIENT_NAME, clientName).commit();
    }

    public String getClientName() {
        return sharedPreferences.getString(CLIENT_NAME, null);
    }

    // The stored base URL, or the fixed service address while none is stored
    public String getBaseUrl() {
        return sharedPreferences.getString(BASE_URL, "https://pmo-portal.example/mobile");
    }
}
