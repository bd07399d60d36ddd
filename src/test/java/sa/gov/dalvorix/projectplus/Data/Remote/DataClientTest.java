/*
 * Drives DataClient's requests through the real APIClient against PmoServer and checks what each
 * reply leaves behind: the stored token and session user, the lookup lists from the handshake,
 * LevelManager's portfolio and initiative trees, and lists that are replaced when asked for again.
 * Each test waits on reply() for the MessageEvent of its request's tag, which returns only after
 * DataClient has handled that reply, and only then reads DataClient, LevelManager, SessionManager
 * or SharedPreference. withoutLevelCodes takes a real project reply, edits it and posts it on the
 * EventBus again, so the trees can be built from data PmoServer does not serve. toUI instead waits
 * for the DataToUIMessageEvent that DataClient sends on to the screens.
 */
package sa.gov.dalvorix.projectplus.Data.Remote;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sa.gov.dalvorix.projectplus.AppTestBase;
import sa.gov.dalvorix.projectplus.Data.ConfigManager;
import sa.gov.dalvorix.projectplus.Data.LevelManager;
import sa.gov.dalvorix.projectplus.Data.Local.SharedPreference;
import sa.gov.dalvorix.projectplus.Data.Models.Item;
import sa.gov.dalvorix.projectplus.Data.Models.Level;
import sa.gov.dalvorix.projectplus.Data.Models.Project;
import sa.gov.dalvorix.projectplus.Data.SessionManager;
import sa.gov.dalvorix.projectplus.Helper.ApiTag;
import sa.gov.dalvorix.projectplus.Helper.DataToUITags;
import sa.gov.dalvorix.projectplus.Helper.Messages.DataToUIMessageEvent;
import sa.gov.dalvorix.projectplus.Helper.Messages.MessageEvent;
import sa.gov.dalvorix.projectplus.Helper.ResponseStatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * DataClient through the real APIClient against the service stand-in.
 */
public class DataClientTest extends AppTestBase {

    // Primary Data Center Migration, of initiative IN-DC
    private static final String P1 = "19c39f9c-e694-4ecc-a2f5-5beba04ebe23";

    /**
     * A full sign-in through AppTestBase.signIn: the successful login must leave a token in
     * SharedPreference, the user in SessionManager and the login flag set.
     */
    @Test
    public void loginStoresTokenAndUser() throws Exception {
        signIn("aalharbi", "Pmo@2024");
        // The token's value is whatever the server issued, so only its presence is checked.
        assertFalse(SharedPreference.getInstance(app).getToken().isEmpty());
        assertEquals("Abdullah Al-Harbi", SessionManager.getInstance(app).getUser().getDisplayName());
        assertTrue(SessionManager.getInstance(app).getIsLogin());
    }

    /**
     * No handshake or sign-in comes first, and the password differs from the working one only in
     * the case of its first letter, so the login must come back as an error.
     */
    @Test
    public void wrongPasswordGivesError() throws Exception {
        DataClient.getInstance(app).login(new JSONObject().put("username", "aalharbi").put("password", "pmo@2024").toString());
        assertEquals(ResponseStatus.Error, reply(ApiTag.Login).getResponseStatus());
        // The failed login must store no token, so getToken() still gives the empty string.
        assertEquals("", SharedPreference.getInstance(app).getToken());
    }

    @Test
    public void handShakeFillsLookupLists() throws Exception {
        DataClient dataClient = DataClient.getInstance(app);
        dataClient.handShake();
        reply(ApiTag.HandShake);
        // The lists are read by index, so this also checks that DataClient keeps the order of the
        // reply.
        assertEquals("OnTrack", dataClient.statusesList.get(0).getValue());
        assertEquals("Opportunity", dataClient.risksTypesList.get(1).getValue());
        // The three priorities, then the issue statuses that are not active
        assertEquals(Arrays.asList("High", "Medium", "Low", "Postponed", "Closed"), english(dataClient.myIssueClassificationsList));
        assertEquals("PMO External Viewers", dataClient.externalSecurityGroup);
        assertEquals("dalvorix-pmo", dataClient.clientNameId);
        // ConfigManager was dropped by clearSingletons before this test, so this reads the setting
        // as the handshake left it.
        assertTrue(ConfigManager.getInstance().isProjectsStatusInPortfolioCardChartType());
    }

    @Test
    public void projectListBuildsPortfolioTree() throws Exception {
        // A different seed user from the other tests, whose projects span two portfolios.
        signIn("salqahtani", "Pmo@2024");
        DataClient.getInstance(app).requestProjects();
        reply(ApiTag.RequestProjects);
        List<Level> portfolios = LevelManager.getInstance().portfolios;
        assertEquals(Arrays.asList("PF-DGT", "PF-HLT"), codes(portfolios));
        assertEquals(Arrays.asList("PG-INF", "PG-ESV"), codes(portfolios.get(0).programs));
        // The program's project without an initiative comes first, in a group of its own
        Level infrastructure = portfolios.get(0).programs.get(0);
        // codes() keeps a null code as null, so the group of projects without an initiative is
        // told apart from a group whose code is an empty string.
        assertEquals(Arrays.asList(null, "IN-DC", "IN-NET"), codes(infrastructure.levels));
        // The IN-DC group must hold two projects in projectsOfTypeProject.
        assertEquals(2, infrastructure.levels.get(1).projectsOfTypeProject.size());
    }

    @Test
    public void externalUserGetsInitiativesOfTheirProjects() throws Exception {
        // For the external seed user, LevelManager fills initiatives instead of a portfolio tree.
        signIn("mhassan", "Ext@2024");
        DataClient.getInstance(app).requestProjects();
        reply(ApiTag.RequestProjects);
        List<Level> initiatives = LevelManager.getInstance().initiatives;
        // Unlike the portfolio tree, where a missing level has a null code, the group for the rest
        // here has the empty string as its code.
        assertEquals(Arrays.asList("IN-DC", ""), codes(initiatives));
        assertEquals("Primary Data Center Migration", initiatives.get(0).projects.get(0).getProjectNameEn());
        assertEquals("Cloud Readiness Assessment", initiatives.get(1).projects.get(0).getProjectNameEn());
    }

    /**
     * Signs in, then hands DataClient the user's project list again with the portfolio, program and
     * initiative codes of P1 null, and returns P1.
     */
    private Project withoutLevelCodes(String username, String password) throws Exception {
        signIn(username, password);
        DataClient.getInstance(app).requestProjects();
        // By the time reply() returns, DataClient has already built the tree from the untouched
        // data; the same JSON is parsed here so that it can be edited and posted again.
        JSONObject reply = new JSONObject(reply(ApiTag.RequestProjects).getData());
        // Data is the array of project rows, and each row nests VROPortfolio, VROProgram and
        // VROInitiative objects; only P1's three Code values are set to JSON null.
        JSONArray rows = reply.getJSONArray("Data");
        for (int i = 0; i < rows.length(); i++)
            if (rows.getJSONObject(i).getString("ProjectUID").equals(P1))
                for (String level : Arrays.asList("VROPortfolio", "VROProgram", "VROInitiative"))
                    rows.getJSONObject(i).getJSONObject(level).put("Code", JSONObject.NULL);
        // The tree read below must come from the edited reply alone, so clearProjects() runs
        // before the repost.
        DataClient.getInstance(app).clearProjects();
        // The MessageEvent looks to DataClient as though APIClient had sent it, and the loop below
        // reads LevelManager as soon as post returns, without waiting.
        EventBus.getDefault().post(new MessageEvent(reply.toString(), ApiTag.RequestProjects, ResponseStatus.Success));
        for (Project project : LevelManager.getInstance().allProjects)
            if (project.getProjectUID().equals(P1))
                return project;
        // Returns null if P1 is not in LevelManager.allProjects.
        return null;
    }

    /**
     * With P1's three level codes null, a portfolio with a null code comes first, and the first
     * level of its first program holds P1.
     */
    @Test
    public void projectOfLevelsWithoutCodeIsInTheGroupsOfNoLevel() throws Exception {
        Project project = withoutLevelCodes("salqahtani", "Pmo@2024");
        List<Level> portfolios = LevelManager.getInstance().portfolios;
        assertEquals(Arrays.asList(null, "PF-DGT", "PF-HLT"), codes(portfolios));
        // asList(project) is compared with the whole projects list, so P1 must be the only project
        // in that group.
        assertEquals(Arrays.asList(project), portfolios.get(0).programs.get(0).levels.get(0).projects);
    }

    /**
     * For the external user the same edit must leave the list of initiatives as it was, and P1
     * must now be among the projects of the empty-code group.
     */
    @Test
    public void externalUsersProjectOfInitiativeWithoutCodeIsAnOtherProject() throws Exception {
        Project project = withoutLevelCodes("mhassan", "Ext@2024");
        List<Level> initiatives = LevelManager.getInstance().initiatives;
        assertEquals(Arrays.asList("IN-DC", ""), codes(initiatives));
        assertTrue(initiatives.get(1).projects.contains(project));
    }

    @Test
    public void listsAskedForAgainAreReplaced() throws Exception {
        signIn("aalharbi", "Pmo@2024");
        DataClient dataClient = DataClient.getInstance(app);
        // Each list is asked for twice, and each reply is awaited before the next request.
        for (int i = 0; i < 2; i++) {
            dataClient.requestNotification();
            reply(ApiTag.RequestNotification);
            dataClient.requestCriticalProjects();
            reply(ApiTag.RequestCriticalProjects);
        }
        // The sizes are those of one reply; had the second reply been appended, there would be 6
        // notifications and 8 critical projects.
        assertEquals(3, dataClient.notificationList.size());
        assertEquals(4, dataClient.criticalProject.size());
        assertEquals(2, dataClient.criticalManagers.size());
        // The first critical manager counts 2 projects, not a total doubled by the repeated
        // request.
        assertEquals(2, dataClient.criticalManagers.get(0).getProjectsCounts());
    }

    @Test
    public void refusedCriticalProjectsAreAnError() throws Exception {
        // With no sign-in, the request is refused, and the failure must reach the screens as an
        // error event with this tag.
        DataClient.getInstance(app).requestCriticalProjects();
        assertEquals(ResponseStatus.Error, toUI(DataToUITags.RequestCriticalProjects).getResponseStatus());
    }

    @Test
    public void historiesWithNoProjectSelectedAreStillPassedOn() throws Exception {
        // After sign-in no project has been selected in DataManager, yet the histories reply must
        // still reach the screens as a success.
        signIn("aalharbi", "Pmo@2024");
        DataClient.getInstance(app).requestProjectHistories(P1);
        assertEquals(ResponseStatus.Success, toUI(DataToUITags.ProjectHistories).getResponseStatus());
    }

    /**
     * Waits for DataClient's first event to the screens with this tag.
     */
    private DataToUIMessageEvent toUI(DataToUITags tag) throws Exception {
        // Unlike reply(), this leaves matching events in the events list, so a later call can find
        // the same tag again.
        final DataToUIMessageEvent[] found = new DataToUIMessageEvent[1];
        waitFor(() -> {
            for (Object event : events)
                if (event instanceof DataToUIMessageEvent && ((DataToUIMessageEvent) event).getTag() == tag)
                    found[0] = (DataToUIMessageEvent) event;
            // found[0] is never reset between checks, so the wait ends as soon as any match has
            // been seen.
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void baseUrlIsTheStoredSetting() throws Exception {
        // clearSingletons() drops SessionManager and SharedPreference, so the base URL is read
        // again from the setting that startServer stored, not from an instance that already held
        // it.
        clearSingletons();
        assertEquals(server().baseUrl(), SessionManager.getInstance(app).getBaseUrl());
    }

    /**
     * Each level's code in list order, with null kept as null.
     */
    private static List<String> codes(List<Level> levels) {
        List<String> codes = new ArrayList<>();
        for (Level level : levels)
            codes.add(level.getCode());
        return codes;
    }

    /**
     * The English name of each item, in the list's order.
     */
    private static List<String> english(List<Item> items) {
        List<String> names = new ArrayList<>();
        for (Item item : items)
            names.add(item.getEnglish());
        return names;
    }
}
