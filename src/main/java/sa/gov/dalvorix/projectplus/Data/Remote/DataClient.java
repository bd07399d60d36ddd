/*
 * Connects the app's screens to the project web service. The request methods send calls through
 * APIClient, and each call is tagged with an ApiTag. onMessageEvent receives replies from the
 * default EventBus on the main thread and routes each tag to one handler. Handlers parse the JSON
 * "Data" field with org.json and Gson, and store results in this object's public lists,
 * DataManager, LevelManager or SessionManager; most then post a DataToUIMessageEvent so screens
 * can refresh. The handshake supplies the project-weight key that project parsing matches against
 * custom fields, and some replies start further requests, such as a single project's reply asking
 * for its users.
 */
package sa.gov.dalvorix.projectplus.Data.Remote;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sa.gov.dalvorix.projectplus.BaseApplication;
import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Data.LevelManager;
import sa.gov.dalvorix.projectplus.Data.Local.SharedPreference;
import sa.gov.dalvorix.projectplus.Data.Models.Client;
import sa.gov.dalvorix.projectplus.Data.Models.Item;
import sa.gov.dalvorix.projectplus.Data.Models.Notification;
import sa.gov.dalvorix.projectplus.Data.Models.Portfolio;
import sa.gov.dalvorix.projectplus.Data.Models.ProgressUpdate;
import sa.gov.dalvorix.projectplus.Data.Models.Project;
import sa.gov.dalvorix.projectplus.Data.Models.ProjectStatus;
import sa.gov.dalvorix.projectplus.Data.Models.Sector;
import sa.gov.dalvorix.projectplus.Data.Models.User;
import sa.gov.dalvorix.projectplus.Data.SessionManager;
import sa.gov.dalvorix.projectplus.Data.ViewModels.CriticalManager;
import sa.gov.dalvorix.projectplus.Helper.ApiTag;
import sa.gov.dalvorix.projectplus.Helper.DataToUITags;
import sa.gov.dalvorix.projectplus.Helper.LevelType;
import sa.gov.dalvorix.projectplus.Helper.Messages.DataToUIMessageEvent;
import sa.gov.dalvorix.projectplus.Helper.Messages.MessageEvent;
import sa.gov.dalvorix.projectplus.Helper.RequestType;
import sa.gov.dalvorix.projectplus.Helper.ResponseStatus;

/**
 * One shared instance whose public lists other classes read directly; handlers append to or
 * replace them on the main thread, because onMessageEvent runs in MAIN thread mode.
 */
public class DataClient {
    // INITIALIZATION
    private static DataClient dataClientInstance;
    public List<ProjectStatus> projectStatusList = new ArrayList<>();
    // Structure
    public List<Portfolio> portfolioList = new ArrayList<>();
    public List<Project> projectList = new ArrayList<>();
    public List<Project> allProjectList = new ArrayList<>();
    // List of all Status
    public List<Item> statusesList = new ArrayList<>();
    /**
     * These Item lists, plus the classification and level-config lists below, are filled in
     * handleHandShake from the entry whose Name matches, and clearHandShake empties them before
     * each handShake request.
     */
    public List<Item> riskCategoriesList = new ArrayList<>();
    public List<Item> issueCategoriesList = new ArrayList<>();
    public List<Item> issuePrioritiesList = new ArrayList<>();
    public List<Item> resourcesList = new ArrayList<>();
    public List<Item> colorsList = new ArrayList<>();
    public List<Item> brandingList = new ArrayList<>();
    public List<Item> issueStatusesList = new ArrayList<>();
    public List<Item> riskStatusesList = new ArrayList<>();
    public List<Item> risksTypesList = new ArrayList<>();
    public List<Item> risksResponsesList = new ArrayList<>();
    public List<Item> risksOpportunitiesResponsesList = new ArrayList<>();
    public List<Item> risksImpactsList = new ArrayList<>();
    public List<Item> notificationMessagesList = new ArrayList<>();
    /**
     * Refilled from scratch by each successful notification reply, and emptied by clearData.
     */
    public List<Notification> notificationList = new ArrayList<>();
    /**
     * Critical projects from the last successful reply, cleared before each refill;
     * generateCriticalManagers derives criticalManagers from this list.
     */
    public List<Project> criticalProject = new ArrayList<>();
    public List<CriticalManager> criticalManagers = new ArrayList<>();
    /**
     * handleRequestServers appends to this list and nothing in this class empties it, so each
     * later reply adds its clients after the earlier ones.
     */
    public List<Client> clientsList = new ArrayList<>();
    /**
     * requestSectors empties this list before sending, because handleSectors only appends.
     */
    public List<Sector> sectorList = new ArrayList<>();
    public List<Item> risksClassificationsList = new ArrayList<>();
    public List<Item> portfolioLevelConfigList = new ArrayList<>();
    public List<Item> issuesClassificationsList = new ArrayList<>();
    /**
     * Built by handleMyIssueClassifications after each handshake: all issue priorities, followed
     * by the issue statuses whose English text does not contain "active".
     */
    public List<Item> myIssueClassificationsList = new ArrayList<>();
    public List<Item> sectorLevelConfigList = new ArrayList<>();
    /**
     * Set from the handshake entry named ExternalSecurityGroup. clearHandShake does not reset it,
     * so it keeps its previous value when a later handshake lacks that entry.
     */
    public String externalSecurityGroup = "";
    /**
     * Set from the handshake entry named ClientNameID; like externalSecurityGroup, it keeps its
     * old value when the entry is absent.
     */
    public String clientNameId = "";

    /**
     * Context captured by the first getInstance call and reused for every APIClient,
     * SharedPreference, SessionManager and Settings lookup.
     */
    private Context context;

    /**
     * Registers on the default EventBus so that onMessageEvent receives tagged API replies; this
     * class never unregisters, so the singleton stays subscribed.
     */
    private DataClient(Context context) {
        this.context = context;
        EventBus.getDefault().register(this);
    }

    /**
     * Creates the instance on the first call only. Later calls return it and ignore their context
     * argument, so the first caller's context is the one kept.
     */
    public static synchronized DataClient getInstance(Context context) {
        if (dataClientInstance == null) {
            synchronized (DataClient.class) {
                if (dataClientInstance == null) {
                    dataClientInstance = new DataClient(context);
                }
            }
        }
        return dataClientInstance;
    }

    // API HANDELER
    public void login(String requestBody) {
        // The reply is tagged Login and goes to handleLogin, which stores the token and the user.
        APIClient.getInstance(context).sentRequest("ProjectService.svc/login", 1, RequestType.jsonObject, requestBody, ApiTag.Login);
    }

    public void handShake() {
        // Empties the lookup lists and LevelManager's projects first, so the reply fills the lists
        // from empty; myIssueClassificationsList in particular is only ever appended to.
        clearHandShake();
        APIClient.getInstance(context).sentRequest("Projectservice.svc/HandShake", 0, RequestType.jsonObject, null, ApiTag.HandShake);
    }

    public void handShakeCheck(String host) {
        // Sends to an explicit host instead of a relative path, under the HandShake tag, which
        // onMessageEvent routes to handleHandShake; unlike handShake, it clears nothing first.
        APIClient.getInstance(context).sentCheckRequest(host + "/Projectservice.svc/HandShake", 0, ApiTag.HandShake);
    }

    public void requestProjects() {
        // Both overloads use the RequestProjects tag, so either reply is parsed by
        // handleRequestProjects and appended to LevelManager's projects.
        APIClient.getInstance(context).sentRequest("Projectservice.svc/project", 0, RequestType.jsonObject, null, ApiTag.RequestProjects);
    }

    public void requestProjects(String sectorCode) {
        // The sector code is concatenated as given; for example "S1" yields
        // Projectservice.svc/sector?pf=S1.
        APIClient.getInstance(context).sentRequest("Projectservice.svc/sector" + "?pf=" + sectorCode, 0, RequestType.jsonObject, null, ApiTag.RequestProjects);
    }

    public void requestProject(String projectUID) {
        String url = "ProjectService.svc/project/" + projectUID;
        // On success, handleRequestProject replaces DataManager.selectedProject with the project
        // in the reply.
        APIClient.getInstance(context).sentRequest(url, 0, RequestType.jsonObject, null, ApiTag.RequestProject);
    }

    public void requestProjectUsers(String projectUID) {
        String url = "ProjectService.svc/project/" + projectUID + "/users";
        // Users in the reply are appended to DataManager.selectedProject, so the selected project
        // must be the one whose UID is passed here.
        APIClient.getInstance(context).sentRequest(url, 0, RequestType.jsonObject, null, ApiTag.ProjectUsers);
    }

    public void requestSectors() {
        sectorList.clear();
        // The list is emptied before the reply arrives, so anything reading sectorList in the
        // meantime sees no sectors.
        APIClient.getInstance(context).sentRequest("ProjectService.svc/sector", 0, RequestType.jsonObject, null, ApiTag.Sectors);
    }

    public void updateProject(String updateModel) {
        // handleUpdateProject forwards the reply's status and body to the UI under
        // DataToUITags.UpdateProject.
        APIClient.getInstance(context).sentRequest("ProjectService.svc/project/progressupdate", 1, RequestType.jsonObject, updateModel, ApiTag.UpdateProject);
    }

    public void addRisk(String risk) {
        // handleAddRisk only forwards the result to the UI; the project's stored risks are not
        // refreshed by this call.
        APIClient.getInstance(context).sentRequest("ProjectService.svc/risk", 1, RequestType.jsonObject, risk, ApiTag.AddRisk);
    }

    public void addIssue(String issue) {
        // handleAddIssue only forwards the result to the UI; the project's stored issues are not
        // refreshed by this call.
        APIClient.getInstance(context).sentRequest("ProjectService.svc/issue", 1, RequestType.jsonObject, issue, ApiTag.AddIssue);
    }

    public void updateTask(String task) {
        // handleUpdateTask forwards the reply under DataToUITags.UpdateTask without touching any
        // stored project data.
        APIClient.getInstance(context).sentRequest("ProjectService.svc/task", 1, RequestType.jsonObject, task, ApiTag.UpdateTask);
    }

    public void requestRisks(String projectUID) {
        // The reply replaces the selected project's risks in handleRequestRisks, which needs
        // DataManager.selectedProject to be set.
        APIClient.getInstance(context).sentRequest("ProjectService.svc/project/" + projectUID + "/risks", 0, RequestType.jsonObject, null, ApiTag.RequestRisks);
    }

    public void requestIssues(String projectUID) {
        // The reply replaces the selected project's issues in handleRequestIssues, which needs
        // DataManager.selectedProject to be set.
        APIClient.getInstance(context).sentRequest("ProjectService.svc/project/" + projectUID + "/issues", 0, RequestType.jsonObject, null, ApiTag.RequestIssues);
    }

    public void requestNotification() {
        APIClient.getInstance(context).sentRequest("ProjectService.svc/Notification", 0, RequestType.jsonObject, null, ApiTag.RequestNotification);
    }

    public void requestCriticalProjects() {
        // On success, the reply refills criticalProject and then rebuilds criticalManagers.
        APIClient.getInstance(context).sentRequest("ProjectService.svc/critical/projects", 0, RequestType.jsonObject, null, ApiTag.RequestCriticalProjects);
    }

    public void pushNotification(String notification) {
        // No case in onMessageEvent handles PushNotification, so this reply is not processed here.
        APIClient.getInstance(context).sentRequest("ProjectService.svc/notification/push", 1, RequestType.jsonObject, notification, ApiTag.PushNotification);
    }

    public void requestProjectHistories(String projectUID) {
        String url = "ProjectService.svc/project/" + projectUID + "/ProgressUpdate";
        // The histories are appended to the selected project's progress updates, and then that
        // list is reversed.
        APIClient.getInstance(context).sentRequest(url, 0, RequestType.jsonObject, null, ApiTag.ProjectHistories);
    }

    public void requestUserSecInfo() {
        // On success, the group names in the reply are added to SessionManager's groups.
        APIClient.getInstance(context).sentRequest("ProjectService.svc/userSecInfo", 0, RequestType.jsonObject, null, ApiTag.UserSecInfo);
    }

    public void pushUserToken(String tokenBody) {
        try {
            // The same ANDROID_ID value is also placed in the logout path.
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            JSONObject tokenModel = new JSONObject(tokenBody);
            // put replaces any existing Value key; for example, a body {"Key":"abc"} becomes
            // {"Key":"abc","Value":<device id>}.
            tokenModel.put("Value", androidId);
            APIClient.getInstance(context).sentRequest("ProjectService.svc/userdevice", 1, RequestType.jsonObject, tokenModel.toString(), ApiTag.PushUserToken);
        } catch (JSONException e) {
            // A malformed tokenBody stops here before any request is sent, and nothing is reported
            // to the UI.
            e.printStackTrace();
        }
    }

    public void logout() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The device id goes in the path and no body is sent. The Logout tag has no case in
        // onMessageEvent, so the reply is not processed here.
        APIClient.getInstance(context).sentRequest("ProjectService.svc/logout/" + androidId, 1, RequestType.jsonObject, null, ApiTag.Logout);
    }

    public void markAllAsRead() {
        // MarkAllAsRead has no case in onMessageEvent, so notificationList is left as it is after
        // this call.
        APIClient.getInstance(context).sentRequest("ProjectService.svc/Notification/MarkAllAsRead", 1, RequestType.jsonObject, null, ApiTag.MarkAllAsRead);
    }

    /**
     * Runs on the main thread for every MessageEvent on the default bus, including ones this class
     * posts itself. The if-else chain sends each known tag to exactly one handler and ignores
     * other tags; PushUserToken, PushNotification, Logout and MarkAllAsRead have no case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        if (messageEvent.getTag() == ApiTag.Login) {
            handleLogin(messageEvent);
        } else if (messageEvent.getTag() == ApiTag.HandShake) {
            handleHandShake(messageEvent);
        } else if (messageEvent.getTag() == ApiTag.RequestProjects) {
            handleRequestProjects(messageEvent);
        } else if (messageEvent.getTag() == ApiTag.RequestProject) {
            handleRequestProject(messageEvent);
        } else if (messageEvent.getTag() == ApiTag.ProjectUsers) {
            handleRequestProjectUsers(messageEvent);
        } else if (messageEvent.getTag() == ApiTag.AddRisk) {
            handleAddRisk(messageEvent);
        } else if (messageEvent.getTag() == ApiTag.RequestRisks) {
            handleRequestRisks(messageEvent);
        } else if (messageEvent.getTag() == ApiTag.AddIssue) {
            handleAddIssue(messageEvent);
        } else if (messageEvent.getTag() == ApiTag.RequestIssues) {
            handleRequestIssues(messageEvent);
        } else if (messageEvent.getTag() == ApiTag.UpdateTask) {
            handleUpdateTask(messageEvent);
        } else if (messageEvent.getTag() == ApiTag.RequestNotification) {
            handleNotification(messageEvent);
        } else if (messageEvent.getTag() == ApiTag.RequestCriticalProjects) {
            handleRequestCriticalProjects(messageEvent);
        } else if (messageEvent.getTag() == ApiTag.RequestServers) {
            // No request method in this class uses the RequestServers tag.
            handleRequestServers(messageEvent);
        } else if (messageEvent.getTag() == ApiTag.Sectors) {
            handleSectors(messageEvent);
        } else if (messageEvent.getTag() == ApiTag.ProjectHistories) {
            handleRequestProjectHistories(messageEvent);
        } else if (messageEvent.getTag() == ApiTag.UpdateProject) {
            handleUpdateProject(messageEvent);
        } else if (messageEvent.getTag() == ApiTag.UserSecInfo) {
            handleUserSecInfo(messageEvent);
        }
    }

    // API RESPONSES HANDELER
    private void handleNotification(MessageEvent messageEvent) {
        // Each reply replaces the notifications; clearData() empties them too. If parsing fails,
        // nothing is posted to the UI.
        if (messageEvent.getResponseStatus() == ResponseStatus.Success) {
            try {
                JSONObject responseBody = new JSONObject(messageEvent.getData());
                JSONArray data = responseBody.getJSONArray("Data");
                Gson gson = new Gson();
                notificationList.clear();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject notificationJson = data.getJSONObject(i);
                    Notification notification = gson.fromJson(notificationJson.toString(), Notification.class);
                    notificationList.add(notification);
                }
                // Posted only after every item has parsed; a failure partway leaves
                // notificationList holding only the items parsed before it.
                EventBus.getDefault().post(new DataToUIMessageEvent(messageEvent.getData(),
                        DataToUITags.RequestNotification,
                        ResponseStatus.Success));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            EventBus.getDefault().post(new DataToUIMessageEvent(messageEvent.getData(),
                    DataToUITags.RequestNotification,
                    ResponseStatus.Error));
        }
    }

    /**
     * A non-success reply posts nothing to the UI. On success, the selected project's risks are
     * cleared and then filled from the reply.
     */
    private void handleRequestRisks(MessageEvent messageEvent) {
        if (messageEvent.getResponseStatus() == ResponseStatus.Success) {
            try {
                JSONObject risksData = new JSONObject(messageEvent.getData());
                JSONArray risks = risksData.getJSONArray("Data");
                // Clearing first makes the reply replace the project's risks rather than extend
                // them; the array is passed back as a JSON string for DataManager to parse.
                DataManager.getInstance().selectedProject.getRisks().clear();
                DataManager.getInstance().addRisksToProject(DataManager.getInstance().selectedProject, risks.toString());
                EventBus.getDefault().post(new DataToUIMessageEvent(messageEvent.getData(),
                        DataToUITags.RequestRisks,
                        ResponseStatus.Success));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same flow as handleRequestRisks, applied to the selected project's issues; a non-success
     * reply also posts nothing here.
     */
    private void handleRequestIssues(MessageEvent messageEvent) {
        if (messageEvent.getResponseStatus() == ResponseStatus.Success) {
            try {
                JSONObject issuesData = new JSONObject(messageEvent.getData());
                JSONArray issues = issuesData.getJSONArray("Data");
                DataManager.getInstance().selectedProject.getIssues().clear();
                DataManager.getInstance().addIssuesToProject(DataManager.getInstance().selectedProject, issues.toString());
                EventBus.getDefault().post(new DataToUIMessageEvent(messageEvent.getData(),
                        DataToUITags.RequestIssues,
                        ResponseStatus.Success));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Forwards the status and the raw body unchanged and touches no local state.
     */
    private void handleAddRisk(MessageEvent messageEvent) {
        if (messageEvent.getResponseStatus() == ResponseStatus.Success) {
            EventBus.getDefault().post(new DataToUIMessageEvent(messageEvent.getData(),
                    DataToUITags.AddRisk,
                    ResponseStatus.Success));
        } else {
            EventBus.getDefault().post(new DataToUIMessageEvent(messageEvent.getData(),
                    DataToUITags.AddRisk,
                    ResponseStatus.Error));
        }
    }

    /**
     * Same forwarding as handleAddRisk, under the AddIssue tag.
     */
    private void handleAddIssue(MessageEvent messageEvent) {
        if (messageEvent.getResponseStatus() == ResponseStatus.Success) {
            EventBus.getDefault().post(new DataToUIMessageEvent(messageEvent.getData(),
                    DataToUITags.AddIssue,
                    ResponseStatus.Success));
        } else {
            EventBus.getDefault().post(new DataToUIMessageEvent(messageEvent.getData(),
                    DataToUITags.AddIssue,
                    ResponseStatus.Error));
        }
    }

    /**
     * Same forwarding as handleAddRisk, under the UpdateTask tag.
     */
    private void handleUpdateTask(MessageEvent messageEvent) {
        if (messageEvent.getResponseStatus() == ResponseStatus.Success) {
            EventBus.getDefault().post(new DataToUIMessageEvent(messageEvent.getData(),
                    DataToUITags.UpdateTask,
                    ResponseStatus.Success));
        } else {
            EventBus.getDefault().post(new DataToUIMessageEvent(messageEvent.getData(),
                    DataToUITags.UpdateTask,
                    ResponseStatus.Error));
        }
    }

    /**
     * Appends users to the selected project without clearing its list first, and skips every user
     * when no project is selected; a non-success reply does nothing.
     */
    private void handleRequestProjectUsers(MessageEvent messageEvent) {
        if (messageEvent.getResponseStatus() == ResponseStatus.Success) {
            try {
                JSONObject json = new JSONObject(messageEvent.getData());
                JSONArray data = json.getJSONArray("Data");
                Gson gson = new Gson();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jsonObject = data.getJSONObject(i);
                    if (DataManager.getInstance().selectedProject != null)
                        DataManager.getInstance().selectedProject.getUsers().add(gson.fromJson(jsonObject.toString(), User.class));
                }
                EventBus.getDefault().post(new MessageEvent("", ApiTag.RequestProjects, ResponseStatus.Success));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends each sector to sectorList, which requestSectors emptied. A JSON error keeps the
     * sectors parsed so far and posts nothing.
     */
    private void handleSectors(MessageEvent messageEvent) {
        if (messageEvent.getResponseStatus() == ResponseStatus.Success) {
            try {
                JSONObject json = new JSONObject(messageEvent.getData());
                JSONArray data = json.getJSONArray("Data");
                Gson gson = new Gson();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject sector = data.getJSONObject(i);
                    sectorList.add(gson.fromJson(sector.toString(), Sector.class));
                }
                EventBus.getDefault().post(new DataToUIMessageEvent(messageEvent.getData(),
                        DataToUITags.Sectors,
                        ResponseStatus.Success));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends clients to clientsList and posts nothing to the UI, whether the reply succeeds or
     * fails.
     */
    private void handleRequestServers(MessageEvent messageEvent) {
        if (messageEvent.getResponseStatus() == ResponseStatus.Success) {
            try {
                JSONObject json = new JSONObject(messageEvent.getData());
                JSONArray data = json.getJSONArray("Data");
                Gson gson = new Gson();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject clientObject = data.getJSONObject(i);
                    Client client = gson.fromJson(clientObject.toString(), Client.class);
                    clientsList.add(client);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces DataManager.selectedProject with the parsed project, then fills its nested lists
     * from the reply's Issues, Risks, Tasks and MonthlyAssignments strings. getString throws on a
     * missing key, which aborts after selectedProject has already been replaced. No UI event is
     * posted here; the chained requestProjectUsers call continues the flow.
     */
    private void handleRequestProject(MessageEvent messageEvent) {
        if (messageEvent.getResponseStatus() == ResponseStatus.Success) {
            try {
                JSONObject json = new JSONObject(messageEvent.getData());
                JSONObject data = json.getJSONObject("Data");
                Gson gson = new Gson();
                DataManager.getInstance().selectedProject = gson.fromJson(data.toString(), Project.class);
                String issues = data.getString("Issues");
                String risks = data.getString("Risks");
                String tasks = data.getString("Tasks");
                String monthlyAssignment = data.getString("MonthlyAssignments");
                DataManager.getInstance().addIssuesToProject(DataManager.getInstance().selectedProject, issues);
                DataManager.getInstance().addRisksToProject(DataManager.getInstance().selectedProject, risks);
                DataManager.getInstance().addTasksToProject(DataManager.getInstance().selectedProject, tasks);
                DataManager.getInstance().addMonthlyAssignmentsToProject(DataManager.getInstance().selectedProject, monthlyAssignment);
                // Placed after the four add calls, so the project already holds its monthly
                // assignments when this runs.
                DataManager.getInstance().selectedProject.handleMonthlyAssignment();
                // Records the UID of the project just parsed as the loaded one.
                DataManager.getInstance().loadedProjectUID = DataManager.getInstance().selectedProject.getProjectUID();
                // Starts the users request; its reply is appended to this same selectedProject.
                requestProjectUsers(DataManager.getInstance().selectedProject.getProjectUID());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the token and user from Data and posts nothing to the UI; a non-success reply is
     * ignored.
     */
    private void handleLogin(MessageEvent messageEvent) {
        if (messageEvent.getResponseStatus() == ResponseStatus.Success) {
            try {
                JSONObject json = new JSONObject(messageEvent.getData());
                JSONObject data = json.getJSONObject("Data");
                String token = data.getString("UserToken");
                Gson gson = new Gson();
                // User is read back as a string and then parsed into a User by Gson.
                User user = gson.fromJson(data.getString("User"), User.class);
                SharedPreference.getInstance(context).setToken(token);
                SharedPreference.getInstance(context).setUser(user);
                Log.d("DataClient", "onMessageEvent: token stored");
                Log.d("DataClient", "onMessageEvent: username" + SessionManager.getInstance(context).getUser().getUsername());
                Log.d("DataClient", "onMessageEvent: isLogin" + SessionManager.getInstance(context).getIsLogin());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends the Groups strings to SessionManager's group list without clearing it; an empty
     * array still posts success, and a JSON error posts nothing.
     */
    private void handleUserSecInfo(MessageEvent messageEvent) {
        if (messageEvent.getResponseStatus() == ResponseStatus.Success) {

            try {
                JSONObject json = new JSONObject(messageEvent.getData());
                JSONObject data = json.getJSONObject("Data");
                JSONArray groups = data.getJSONArray("Groups");
                List<String> groupsList = new ArrayList<>();
                for (int i = 0; i < groups.length(); i++) {
                    String groupName = groups.getString(i);
                    groupsList.add(groupName);
                }
                SessionManager.getInstance(context).getGroups().addAll(groupsList);
                EventBus.getDefault().post(new DataToUIMessageEvent("", DataToUITags.UserSecInfo, ResponseStatus.Success));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            EventBus.getDefault().post(new DataToUIMessageEvent("", DataToUITags.UserSecInfo, ResponseStatus.Error));

        }

    }

    /**
     * Walks the Data array of named entries. List entries carry an Items array, which goes to
     * populateItems with the matching list; ProjectWeight, ShowCriticalProjects,
     * ExternalSecurityGroup and ClientNameID carry a Text value instead. Names not listed are
     * skipped. A missing Name, Items or Text throws JSONException, which stops the walk, skips
     * handleMyIssueClassifications and posts nothing.
     */
    private void handleHandShake(MessageEvent messageEvent) {
        if (messageEvent.getResponseStatus() == ResponseStatus.Success) {
            try {
                JSONObject json = new JSONObject(messageEvent.getData());
                JSONArray data = json.getJSONArray("Data");

                for (int i = 0; i < data.length(); i++) {
                    JSONObject jsonObject = data.getJSONObject(i);
                    String name = jsonObject.getString("Name");
                    JSONArray items = new JSONArray();
                    if (name != null)
                        switch (name) {
                            case "Statuses":
                                items = jsonObject.getJSONArray("Items");
                                DataManager.getInstance().populateItems("Statuses", items, statusesList);
                                break;
                            case "RiskCategories":
                                items = jsonObject.getJSONArray("Items");
                                DataManager.getInstance().populateItems("RiskCategories", items, riskCategoriesList);
                                break;
                            case "IssueCategories":
                                items = jsonObject.getJSONArray("Items");
                                DataManager.getInstance().populateItems("IssueCategories", items, issueCategoriesList);
                                break;
                            case "IssuePriorities":
                                items = jsonObject.getJSONArray("Items");
                                DataManager.getInstance().populateItems("IssuePriorities", items, issuePrioritiesList);
                                break;
                            case "Resources":
                                items = jsonObject.getJSONArray("Items");
                                DataManager.getInstance().populateItems("Resources", items, resourcesList);
                                break;
                            case "Colors":
                                items = jsonObject.getJSONArray("Items");
                                DataManager.getInstance().populateItems("Colors", items, colorsList);
                                break;
                            case "Branding":
                                items = jsonObject.getJSONArray("Items");
                                DataManager.getInstance().populateItems("Branding", items, brandingList);
                                break;
                            case "IssueStatuses":
                                items = jsonObject.getJSONArray("Items");
                                DataManager.getInstance().populateItems("IssueStatuses", items, issueStatusesList);
                                break;
                            case "RiskStatuses":
                                items = jsonObject.getJSONArray("Items");
                                DataManager.getInstance().populateItems("RiskStatuses", items, riskStatusesList);
                                break;
                            case "NotificationMessages":
                                items = jsonObject.getJSONArray("Items");
                                DataManager.getInstance().populateItems("NotificationMessages", items, notificationMessagesList);
                                break;
                            case "RisksClassifications":
                                items = jsonObject.getJSONArray("Items");
                                DataManager.getInstance().populateItems("RisksClassifications", items, risksClassificationsList);
                                break;
                            case "RisksTypes":
                                items = jsonObject.getJSONArray("Items");
                                DataManager.getInstance().populateItems("RisksTypes", items, risksTypesList);
                                break;
                            case "RisksResponses":
                                items = jsonObject.getJSONArray("Items");
                                DataManager.getInstance().populateItems("RisksResponses", items, risksResponsesList);
                                break;
                            case "RisksOpportunitiesResponses":
                                items = jsonObject.getJSONArray("Items");
                                DataManager.getInstance().populateItems("RisksOpportunitiesResponses", items, risksOpportunitiesResponsesList);
                                break;
                            case "RisksImpacts":
                                items = jsonObject.getJSONArray("Items");
                                DataManager.getInstance().populateItems("RisksImpacts", items, risksImpactsList);
                                break;
                            case "SectorLevelConfig":
                                items = jsonObject.getJSONArray("Items");
                                DataManager.getInstance().populateItems("SectorLevelConfig", items, sectorLevelConfigList);
                                break;
                            case "PortfolioLevelConfig":
                                items = jsonObject.getJSONArray("Items");
                                DataManager.getInstance().populateItems("PortfolioLevelConfig", items, portfolioLevelConfigList);
                                break;
                            case "IssuesClassifications":
                                items = jsonObject.getJSONArray("Items");
                                DataManager.getInstance().populateItems("IssuesClassifications", items, issuesClassificationsList);
                                break;
                            case "ProjectWeight":
                                // Sets the custom-field key that handleRequestProjects compares,
                                // ignoring case, to find each project's weight.
                                DataManager.getInstance().setProjectWeight(jsonObject.getString("Text"));
                                break;
                            case "ShowCriticalProjects":
                                // parseBoolean gives true only for "true" in any case; "yes", "1"
                                // or any other text gives false.
                                DataManager.getInstance().ShowCriticalProjects = Boolean.parseBoolean(jsonObject.getString("Text"));
                                break;
                            case "ExternalSecurityGroup":
                                // Once the singleton exists, getInstance returns this same object,
                                // so this line writes this object's own field.
                                getInstance(BaseApplication.getInstance()).externalSecurityGroup = jsonObject.getString("Text");
                                break;
                            case "ClientNameID":
                                clientNameId = jsonObject.getString("Text");
                                break;
                        }
                }
                // Runs once after all entries, because it reads both issuePrioritiesList and
                // issueStatusesList, and those may arrive in either order.
                handleMyIssueClassifications();
                EventBus.getDefault().post(new DataToUIMessageEvent("", DataToUITags.HandShake, ResponseStatus.Success));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends without clearing, so it relies on clearHandShake having emptied the list. For
     * example, priorities [High, Low] and statuses [Active, Closed, Inactive] give [High, Low,
     * Closed], because "inactive" also contains "active". Each issue status needs non-null English
     * text.
     */
    private void handleMyIssueClassifications() {
        for (Item it : getInstance(BaseApplication.getInstance()).issuePrioritiesList) {
            getInstance(BaseApplication.getInstance()).myIssueClassificationsList.add(it);
        }
        for (Item item : getInstance(BaseApplication.getInstance()).issueStatusesList) {
            if (!item.getEnglish().toLowerCase().contains("active")) {
                getInstance(BaseApplication.getInstance()).myIssueClassificationsList.add(item);
            }
        }
    }


    /**
     * Appends each parsed project to LevelManager.allProjects without clearing, then builds the
     * level tree: initiatives for external users, portfolios for everyone else. The session user
     * must be set. A missing Issues, Risks, CustomFields or ProjectKey key throws JSONException,
     * which ends the loop with earlier projects already added and posts nothing.
     */
    private void handleRequestProjects(MessageEvent messageEvent) {
        if (messageEvent.getResponseStatus() == ResponseStatus.Success) {
            Log.d("DataClient", "handleRequestProjects: " + messageEvent.getData());
            try {
                JSONObject json = new JSONObject(messageEvent.getData());
                JSONArray data = json.getJSONArray("Data");
                Gson gson = new Gson();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jsonObject = data.getJSONObject(i);
                    Project project = gson.fromJson(jsonObject.toString(), Project.class);
                    String issues = data.getJSONObject(i).getString("Issues");
                    String risks = data.getJSONObject(i).getString("Risks");
                    DataManager.getInstance().addIssuesToProject(project, issues);
                    DataManager.getInstance().addRisksToProject(project, risks);

                    // CustomFields holds a JSON array as text, so it is read as a string and
                    // parsed again.
                    String customFields = data.getJSONObject(i).getString("CustomFields");
                    JSONArray customFieldsArray = new JSONArray(customFields);
                    for (int j = 0; j < customFieldsArray.length(); j++) {
                        JSONObject customField = customFieldsArray.getJSONObject(j);
                        // Key matching ignores case, and a later matching field overwrites an
                        // earlier one. For example, Key "weight" with Value "2.5" sets 2.5 when
                        // the handshake key is "Weight"; Value "n/a" logs the parse error and sets
                        // 0.0.
                        if (customField.getString("Key").equalsIgnoreCase(DataManager.getInstance().getProjectWeight())) {
                            double weight = 0.0;
                            try {
                                weight = Double.parseDouble(customField.getString("Value"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            project.setProjectWeight(weight);
                        }
                    }

                    try {
                        // valueOf needs the exact enum constant name. An unknown name throws
                        // IllegalArgumentException, which is logged and leaves the project key
                        // unset.
                        LevelType projectKey = LevelType.valueOf(data.getJSONObject(i).getString("ProjectKey"));
                        project.setProjectKey(projectKey);
                    } catch (IllegalArgumentException e) {
                        Log.d("DataClient", e.getLocalizedMessage());
                    }
                    // Passes the project to each level object attached to it: portfolio, program
                    // and initiative, whichever are present.
                    if (project.getVROPortfolio() != null)
                        project.getVROPortfolio().setProject(project);
                    if (project.getVROProgram() != null)
                        project.getVROProgram().setProject(project);
                    if (project.getVROInitiative() != null)
                        project.getVROInitiative().setProject(project);
                    LevelManager.getInstance().allProjects.add(project);
                }
                // Reads the user from the session; the result decides which LevelManager tree is
                // built from allProjects.
                if (SessionManager.getInstance(BaseApplication.getInstance()).getUser().isExternalUser()) {
                    LevelManager.getInstance().parseInitiatives();
                } else LevelManager.getInstance().parsePortfoilos();
                EventBus.getDefault().post(new DataToUIMessageEvent("", DataToUITags.RequestProjects, ResponseStatus.Success));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("DataClient", "handleRequestProjects: Error");
            // Any non-success status sends the UI the fixed text "auth error".
            EventBus.getDefault().post(new DataToUIMessageEvent("auth error", DataToUITags.RequestProjects, ResponseStatus.Error));
        }
    }

    /**
     * Appends the reply's updates to the selected project's list and then reverses the whole list;
     * for example, a reply [a, b, c] on an empty list leaves [c, b, a]. Updates are skipped when
     * no project is selected, but the UI event is still posted.
     */
    private void handleRequestProjectHistories(MessageEvent messageEvent) {
        if (messageEvent.getResponseStatus() == ResponseStatus.Success) {
            try {
                JSONObject json = new JSONObject(messageEvent.getData());
                JSONArray data = json.getJSONArray("Data");
                Gson gson = new Gson();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jsonObject = data.getJSONObject(i);
                    if (DataManager.getInstance().selectedProject != null)
                        DataManager.getInstance().selectedProject.getProgressUpdates().add(gson.fromJson(jsonObject.toString(), ProgressUpdate.class));
                }
                if (DataManager.getInstance().selectedProject != null)
                    Collections.reverse(DataManager.getInstance().selectedProject.getProgressUpdates());
                EventBus.getDefault().post(new DataToUIMessageEvent(messageEvent.getData(), DataToUITags.ProjectHistories, ResponseStatus.Success));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refills criticalProject from the reply, posts the UI event and only then rebuilds
     * criticalManagers. A subscriber that EventBus calls synchronously during that post still sees
     * the managers from before the rebuild.
     */
    private void handleRequestCriticalProjects(MessageEvent messageEvent) {
        if (messageEvent.getResponseStatus() == ResponseStatus.Success) {
            try {
                JSONObject json = new JSONObject(messageEvent.getData());
                JSONArray data = json.getJSONArray("Data");
                Gson gson = new Gson();
                criticalProject.clear();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jsonObject = data.getJSONObject(i);
                    Project project = gson.fromJson(jsonObject.toString(), Project.class);
                    criticalProject.add(project);
                }
                EventBus.getDefault().post(new DataToUIMessageEvent(messageEvent.getData(), DataToUITags.RequestCriticalProjects, ResponseStatus.Success));
                generateCriticalManagers();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
            EventBus.getDefault().post(new DataToUIMessageEvent(messageEvent.getData(), DataToUITags.RequestCriticalProjects, ResponseStatus.Error));
    }

    /**
     * Rebuilds criticalManagers by grouping criticalProject by the manager's username, ignoring
     * case. A manager's first project sets the projectUID, and its critical info is copied as it
     * is. Each later project adds 1 to the count and adds only info not already present. For example, P1(m1,[x]), P2(M1,[x,y]) and
     * P3(m2,[z]) give m1 a count of 2, info [x,y] and P1's UID, and give m2 a count of 1 and [z].
     * Every project needs a non-null project manager.
     */
    public void generateCriticalManagers() {
        criticalManagers.clear();
        for (Project project :
                criticalProject) {
            int index = getCriticalManagerIndex(project.getProjectManager().getUsername());
            if (index == -1) {
                CriticalManager criticalManager = new CriticalManager();
                criticalManager.setManager(project.getProjectManager());
                criticalManager.setProjectUID(project.getProjectUID());
                criticalManager.setProjectsCounts(1);
                criticalManager.getCriticalInfo().addAll(project.getCriticalInfo());
                criticalManagers.add(criticalManager);
            } else {
                criticalManagers.get(index).setProjectsCounts(criticalManagers.get(index).getProjectsCounts() + 1);
                for (String info : project.getCriticalInfo()) {
                    if (!criticalManagers.get(index).getCriticalInfo().contains(info)) {
                        criticalManagers.get(index).getCriticalInfo().add(info);
                    }
                }
            }
        }
    }

    private void handleUpdateProject(MessageEvent messageEvent) {
        if (messageEvent.getResponseStatus() == ResponseStatus.Success) {
            EventBus.getDefault().post(new DataToUIMessageEvent(messageEvent.getData(), DataToUITags.UpdateProject, ResponseStatus.Success));
        } else {
            EventBus.getDefault().post(new DataToUIMessageEvent(messageEvent.getData(), DataToUITags.UpdateProject, ResponseStatus.Error));
        }
    }

    /**
     * Scans linearly, comparing usernames while ignoring case, and returns the first match or -1;
     * for example, an existing "Ann" matches a lookup for "ann".
     */
    private int getCriticalManagerIndex(String username) {
        for (int i = 0; i < criticalManagers.size(); i++) {
            if (criticalManagers.get(i).getManager().getUsername().equalsIgnoreCase(username))
                return i;
        }
        return -1;
    }

    /**
     * Empties LevelManager's projects and portfolios, and this class's notifications and critical
     * projects and managers.
     */
    public void clearData() {
        notificationList.clear();
        criticalProject.clear();
        criticalManagers.clear();
        LevelManager.getInstance().allProjects.clear();
        LevelManager.getInstance().portfolios.clear();
        LevelManager.getInstance().allProjects.removeAll(LevelManager.getInstance().allProjects);
        LevelManager.getInstance().portfolios.removeAll(LevelManager.getInstance().portfolios);
    }

    /**
     * Empties every handshake lookup list and LevelManager's projects. It leaves alone the
     * portfolios and the Text-based values (externalSecurityGroup, clientNameId and the project
     * weight), which keep their old values until a reply replaces them.
     */
    private void clearHandShake() {
        LevelManager.getInstance().allProjects.clear();
        statusesList.clear();
        riskCategoriesList.clear();
        issueCategoriesList.clear();
        issuePrioritiesList.clear();
        resourcesList.clear();
        colorsList.clear();
        brandingList.clear();
        issueStatusesList.clear();
        riskStatusesList.clear();
        risksClassificationsList.clear();
        issuesClassificationsList.clear();
        notificationMessagesList.clear();
        risksTypesList.clear();
        risksResponsesList.clear();
        risksOpportunitiesResponsesList.clear();
        risksImpactsList.clear();
        sectorLevelConfigList.clear();
        portfolioLevelConfigList.clear();
        myIssueClassificationsList.clear();
    }

    /**
     * Empties LevelManager's projects and portfolios, as clearData does.
     */
    public void clearProjects() {
        LevelManager.getInstance().allProjects.clear();
        LevelManager.getInstance().portfolios.clear();
        LevelManager.getInstance().allProjects.removeAll(LevelManager.getInstance().allProjects);
        LevelManager.getInstance().portfolios.removeAll(LevelManager.getInstance().portfolios);
    }
}
