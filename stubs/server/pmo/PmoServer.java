/*
 * Parses seed.json once into a single JSON tree that every request then reads and changes in
 * place. Before serving, it turns the tree's date strings into /Date(ms)/ form and re-stores each
 * project's risks and issues through store, the same path posted ones take. Every request goes
 * through the synchronized handle, so requests never run at the same time over the tree, the
 * session map or the attachment bytes. handle cuts the path after the service name and serves
 * stored attachment bytes directly; any other route goes to answer, which dispatches on the HTTP
 * method and the lowercased route. Most read routes build new objects or deep copies, while posts
 * change the tree itself.
 */
package pmo;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * A stand-in for the PMO portal's mobile service (ProjectService.svc), for tests and local runs.
 * It keeps its data in memory, starting from seed.json, and answers every path DataClient calls,
 * under any prefix, matched from the service name on without regard to case. Replies are
 * {"Data": ...} with HTTP 200, or {"Message": ...} with an error status. Every request but the
 * login and the handshake needs the session token of a login in the UserToken header.
 */
public class PmoServer {

    private static final String SERVICE = "projectservice.svc/";
    private static final String ATTACHMENT_PATH = "/ProjectService.svc/attachment/";

    private final HttpServer server;
    private final JsonObject state;
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, byte[]> attachments = new HashMap<>();
    private final Gson gson = new Gson();

    /**
     * A server on 127.0.0.1 with fresh seed data; port 0 takes a free port.
     */
    public PmoServer(int port) throws IOException {
        InputStream seed = PmoServer.class.getResourceAsStream("seed.json");
        state = new JsonParser().parse(new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        convertDates(state);
        // The seed's risks and issues are stored the way posted ones are, which numbers them.
        for (JsonElement project : state.getAsJsonArray("Projects")) {
            for (String list : new String[]{"Risks", "Issues"}) {
                JsonArray entries = project.getAsJsonObject().getAsJsonArray(list);
                project.getAsJsonObject().add(list, new JsonArray());
                for (JsonElement entry : entries)
                    store(project.getAsJsonObject(), list, entry.getAsJsonObject());
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Starts the server by hand: the port is the first argument (default 8080).
     */
    public static void main(String[] args) throws IOException {
        PmoServer pmoServer = new PmoServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        pmoServer.start();
        System.out.println("PMO service stand-in at " + pmoServer.baseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /**
     * The base URL the app is given; requests go to it plus "/ProjectService.svc/...".
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/mobile";
    }

    /**
     * The live data (Users, HandShake, Sectors, Levels, Projects, Notifications, Devices), as
     * loaded from seed.json and changed by requests since.
     */
    public synchronized JsonObject state() {
        return state;
    }

    /**
     * The live handshake item with this Value in the named list, e.g. ("SectorLevelConfig",
     * "ShowSectorLevel"), or null.
     */
    public synchronized JsonObject lookup(String list, String value) {
        for (JsonElement entry : state.getAsJsonArray("HandShake")) {
            if (entry.getAsJsonObject().get("Name").getAsString().equals(list) && entry.getAsJsonObject().has("Items"))
                for (JsonElement item : entry.getAsJsonObject().getAsJsonArray("Items"))
                    if (item.getAsJsonObject().get("Value").getAsString().equalsIgnoreCase(value))
                        return item.getAsJsonObject();
        }
        return null;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject reply = new JsonObject();
        try {
            String path = exchange.getRequestURI().getPath();
            int at = path.toLowerCase(Locale.ROOT).indexOf(SERVICE);
            if (at < 0)
                throw new HttpError(404, "No such service");
            String route = path.substring(at + SERVICE.length());
            boolean get = exchange.getRequestMethod().equalsIgnoreCase("GET");
            if (get && route.toLowerCase(Locale.ROOT).startsWith("attachment/")) {
                byte[] image = attachments.get(route.substring("attachment/".length()));
                if (image == null)
                    throw new HttpError(404, "No such attachment");
                send(exchange, 200, "image/jpeg", image);
                return;
            }
            String body = read(exchange.getRequestBody());
            reply.add("Data", answer(get, route.split("/"), query(exchange, "pf"), body,
                    exchange.getRequestHeaders().getFirst("UserToken")));
        } catch (HttpError e) {
            status = e.status;
            reply.addProperty("Message", e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            reply.addProperty("Message", "Bad request: " + e);
        }
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement answer(boolean get, String[] route, String pf, String body, String token) {
        String name = String.join("/", route).toLowerCase(Locale.ROOT);
        String first = route[0].toLowerCase(Locale.ROOT);
        if (!get && name.equals("login"))
            return login(parse(body));
        if (get && name.equals("handshake"))
            return state.get("HandShake");
        String username = token == null ? null : sessions.get(token);
        if (username == null)
            throw new HttpError(401, "Not signed in");
        if (get) {
            if (name.equals("project"))
                return rows(username, null);
            if (name.equals("sector"))
                return pf == null ? sectors() : rows(username, pf);
            if (name.equals("notification"))
                return notifications(username);
            if (name.equals("critical/projects"))
                return critical(username);
            if (name.equals("usersecinfo")) {
                JsonObject info = new JsonObject();
                info.add("Groups", user(username).get("Groups"));
                return info;
            }
            if (first.equals("project") && route.length == 2)
                return projectJson(project(route[1]), username);
            if (first.equals("project") && route.length == 3) {
                JsonObject project = project(route[1]);
                switch (route[2].toLowerCase(Locale.ROOT)) {
                    case "users":
                        JsonArray users = new JsonArray();
                        for (JsonElement user : project.getAsJsonArray("Users"))
                            users.add(userJson(user.getAsString()));
                        return users;
                    case "risks":
                    case "issues":
                        return entries(project, route[2].equalsIgnoreCase("risks") ? "Risks" : "Issues");
                    case "progressupdate":
                        return project.get("ProgressUpdates");
                }
            }
        } else {
            JsonObject request = body.trim().isEmpty() ? new JsonObject() : parse(body);
            switch (name) {
                case "risk":
                    store(project(request.get("projectUID").getAsString()), "Risks", request.getAsJsonObject("risk"));
                    return new JsonPrimitive(true);
                case "issue":
                    store(project(request.get("projectUID").getAsString()), "Issues", request.getAsJsonObject("issue"));
                    return new JsonPrimitive(true);
                case "task":
                    updateTasks(request);
                    return new JsonPrimitive(true);
                case "project/progressupdate":
                    addProgressUpdate(request.getAsJsonObject("progress"));
                    return new JsonPrimitive(true);
                case "notification/push":
                    push(username, request.getAsJsonObject("notification"));
                    return new JsonPrimitive(true);
                case "notification/markallasread":
                    for (JsonElement notification : state.getAsJsonArray("Notifications"))
                        if (notification.getAsJsonObject().get("ReceiverUserName").getAsString().equalsIgnoreCase(username))
                            notification.getAsJsonObject().addProperty("IsRead", true);
                    return new JsonPrimitive(true);
                case "userdevice":
                    JsonObject device = new JsonObject();
                    device.addProperty("Username", username);
                    device.add("Token", request.getAsJsonObject("userDevice").get("Token"));
                    state.getAsJsonObject("Devices").add(String.valueOf(text(request, "Value")), device);
                    return new JsonPrimitive(true);
            }
            if (first.equals("logout") && route.length == 2) {
                sessions.remove(token);
                state.getAsJsonObject("Devices").remove(route[1]);
                return new JsonPrimitive(true);
            }
        }
        throw new HttpError(404, "No such method");
    }

    private JsonObject login(JsonObject request) {
        JsonObject user = user(text(request, "username"));
        if (user == null || !user.get("Password").getAsString().equals(text(request, "password")))
            throw new HttpError(401, "Wrong username or password");
        String token = UUID.randomUUID().toString();
        sessions.put(token, user.get("Username").getAsString());
        JsonObject data = new JsonObject();
        data.addProperty("UserToken", token);
        data.add("User", userJson(user.get("Username").getAsString()));
        return data;
    }

    // Users

    private JsonObject user(String username) {
        for (JsonElement user : state.getAsJsonArray("Users"))
            if (user.getAsJsonObject().get("Username").getAsString().equalsIgnoreCase(username))
                return user.getAsJsonObject();
        return null;
    }

    /**
     * The user as the app reads it: no password, no groups.
     */
    private JsonObject userJson(String username) {
        JsonObject user = user(username);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("Username", username);
            user.addProperty("DisplayName", username);
            return user;
        }
        user = user.deepCopy();
        user.remove("Password");
        user.remove("Groups");
        return user;
    }

    private boolean isExternal(String username) {
        String group = "";
        for (JsonElement entry : state.getAsJsonArray("HandShake"))
            if (entry.getAsJsonObject().get("Name").getAsString().equals("ExternalSecurityGroup"))
                group = entry.getAsJsonObject().get("Text").getAsString();
        for (JsonElement member : user(username).getAsJsonArray("Groups"))
            if (member.getAsString().equalsIgnoreCase(group))
                return true;
        return false;
    }

    /**
     * Internal users see every project; external users only those they are a member of.
     */
    private boolean canView(JsonObject project, String username) {
        if (!isExternal(username))
            return true;
        for (JsonElement member : project.getAsJsonArray("Users"))
            if (member.getAsString().equalsIgnoreCase(username))
                return true;
        return false;
    }

    // The hierarchy

    private JsonObject level(String code) {
        for (JsonElement level : state.getAsJsonArray("Levels"))
            if (level.getAsJsonObject().get("Code").getAsString().equalsIgnoreCase(code))
                return level.getAsJsonObject();
        return null;
    }

    /**
     * The level with this code and its ancestors, nearest first.
     */
    private List<JsonObject> chain(String code) {
        List<JsonObject> chain = new ArrayList<>();
        for (JsonObject level = level(code); level != null; level = level(text(level, "Parent")))
            chain.add(level);
        return chain;
    }

    private String sectorOf(String code) {
        List<JsonObject> chain = chain(code);
        return text(chain.get(chain.size() - 1), "Sector");
    }

    private List<JsonObject> projectsUnder(String code) {
        List<JsonObject> projects = new ArrayList<>();
        for (JsonElement project : state.getAsJsonArray("Projects"))
            if (chain(text(project.getAsJsonObject(), "Parent")).contains(level(code)))
                projects.add(project.getAsJsonObject());
        return projects;
    }

    /**
     * The mean completion of the projects, in whole percent.
     */
    private int progress(List<JsonObject> projects) {
        int sum = 0;
        for (JsonObject project : projects)
            sum += Integer.parseInt(text(project, "ActualCompletedPercentage"));
        return projects.isEmpty() ? 0 : Math.round((float) sum / projects.size());
    }

    /**
     * Puts the level with this code and its ancestors on a row as VROPortfolio, VROProgram and
     * VROInitiative.
     */
    private void addLevels(JsonObject row, String code) {
        for (JsonObject level : chain(code)) {
            JsonObject json = new JsonObject();
            json.add("Code", level.get("Code"));
            json.add("NameEnglish", level.get("NameEnglish"));
            json.add("NameArabic", level.get("NameArabic"));
            json.addProperty("Progress", progress(projectsUnder(text(level, "Code"))));
            String key = text(level, "Key");
            row.add("VRO" + key.charAt(0) + key.substring(1).toLowerCase(Locale.ROOT), json);
        }
    }

    /**
     * The flat list of hierarchy rows (portfolios, programs, initiatives, projects), or only
     * those of the sector's portfolios.
     */
    private JsonArray rows(String username, String sector) {
        JsonArray rows = new JsonArray();
        for (JsonElement element : state.getAsJsonArray("Levels")) {
            JsonObject level = element.getAsJsonObject();
            String code = text(level, "Code");
            if (sector != null && !sector.equalsIgnoreCase(sectorOf(code)))
                continue;
            JsonObject row = new JsonObject();
            row.add("ProjectKey", level.get("Key"));
            row.addProperty("ProjectUID", UUID.nameUUIDFromBytes(code.getBytes(StandardCharsets.UTF_8)).toString());
            row.add("ProjectName", level.get("NameEnglish"));
            row.add("Status", level.get("Status"));
            JsonArray customFields = new JsonArray();
            customFields.add(customField("اسم المشروع", text(level, "NameArabic")));
            row.add("CustomFields", customFields);
            JsonArray risks = new JsonArray();
            JsonArray issues = new JsonArray();
            long start = Long.MAX_VALUE;
            long finish = 0;
            boolean canView = false;
            for (JsonObject project : projectsUnder(code)) {
                risks.addAll(entries(project, "Risks"));
                issues.addAll(entries(project, "Issues"));
                start = Math.min(start, millis(text(project, "ProjectStartDate")));
                finish = Math.max(finish, millis(text(project, "ProjectExpectedFinishDate")));
                canView |= canView(project, username);
            }
            row.addProperty("ProjectStartDate", "/Date(" + start + ")/");
            row.addProperty("ProjectExpectedFinishDate", "/Date(" + finish + ")/");
            row.addProperty("CanView", canView);
            row.add("Risks", risks);
            row.add("Issues", issues);
            addLevels(row, code);
            rows.add(row);
        }
        for (JsonElement project : state.getAsJsonArray("Projects"))
            if (sector == null || sector.equalsIgnoreCase(sectorOf(text(project.getAsJsonObject(), "Parent"))))
                rows.add(projectJson(project.getAsJsonObject(), username));
        return rows;
    }

    private JsonObject project(String projectUID) {
        for (JsonElement project : state.getAsJsonArray("Projects"))
            if (project.getAsJsonObject().get("ProjectUID").getAsString().equalsIgnoreCase(projectUID))
                return project.getAsJsonObject();
        throw new HttpError(404, "No such project");
    }

    /**
     * A project as a PROJECT row and as its detail: levels, manager and assigned users as
     * objects, custom fields as a Key/Value list, the latest progress update.
     */
    private JsonObject projectJson(JsonObject project, String username) {
        JsonObject json = project.deepCopy();
        json.remove("Parent");
        json.remove("Users");
        json.remove("ProgressUpdates");
        json.addProperty("ProjectKey", "PROJECT");
        json.addProperty("CanView", canView(project, username));
        json.add("ProjectManager", userJson(text(project, "ProjectManager")));
        JsonArray customFields = new JsonArray();
        for (Map.Entry<String, JsonElement> field : project.getAsJsonObject("CustomFields").entrySet())
            customFields.add(customField(field.getKey(), field.getValue().getAsString()));
        json.add("CustomFields", customFields);
        json.add("Risks", entries(project, "Risks"));
        json.add("Issues", entries(project, "Issues"));
        JsonArray history = project.getAsJsonArray("ProgressUpdates");
        json.add("ProgressUpdate", history.size() == 0 ? new JsonObject() : history.get(history.size() - 1));
        addLevels(json, text(project, "Parent"));
        return json;
    }

    private static JsonObject customField(String key, String value) {
        JsonObject field = new JsonObject();
        field.addProperty("Key", key);
        field.addProperty("Value", value);
        return field;
    }

    private JsonArray sectors() {
        JsonArray sectors = new JsonArray();
        for (JsonElement element : state.getAsJsonArray("Sectors")) {
            JsonObject sector = element.getAsJsonObject().deepCopy();
            sector.add("Owner", userJson(text(sector, "Owner")));
            List<JsonObject> projects = new ArrayList<>();
            int portfolios = 0;
            for (JsonElement level : state.getAsJsonArray("Levels"))
                if (text(sector, "Code").equalsIgnoreCase(text(level.getAsJsonObject(), "Sector"))) {
                    portfolios++;
                    projects.addAll(projectsUnder(text(level.getAsJsonObject(), "Code")));
                }
            sector.addProperty("GroupsCount", portfolios);
            sector.addProperty("ProjectsCount", projects.size());
            sector.addProperty("Progress", progress(projects));
            sectors.add(sector);
        }
        return sectors;
    }

    /**
     * Projects that need attention, each with CriticalInfo saying why: "project" for a status of
     * the danger style, "risk" for an active risk whose probability times impact is 4 or more
     * (the app's high cell), "issue" for an active issue of high priority.
     */
    private JsonArray critical(String username) {
        JsonArray critical = new JsonArray();
        for (JsonElement element : state.getAsJsonArray("Projects")) {
            JsonObject project = element.getAsJsonObject();
            JsonArray info = new JsonArray();
            JsonObject status = lookup("Statuses", text(project, "Status"));
            if (status != null && "danger".equals(text(status, "Style")))
                info.add("project");
            for (JsonElement risk : project.getAsJsonArray("Risks"))
                if (isActive("RiskStatuses", risk.getAsJsonObject())
                        && number(text(risk.getAsJsonObject(), "Probability")) * number(text(risk.getAsJsonObject(), "Impact")) >= 4) {
                    info.add("risk");
                    break;
                }
            for (JsonElement issue : project.getAsJsonArray("Issues")) {
                JsonObject priority = lookup("IssuePriorities", text(issue.getAsJsonObject(), "Priority"));
                if (isActive("IssueStatuses", issue.getAsJsonObject()) && priority != null && "High".equalsIgnoreCase(text(priority, "English"))) {
                    info.add("issue");
                    break;
                }
            }
            if (info.size() > 0) {
                JsonObject json = projectJson(project, username);
                json.add("CriticalInfo", info);
                critical.add(json);
            }
        }
        return critical;
    }

    /**
     * Whether the entry's status is open: its English name contains "active", as the app reads it.
     */
    private boolean isActive(String statuses, JsonObject entry) {
        JsonObject status = lookup(statuses, text(entry, "Status"));
        return status != null && text(status, "English").toLowerCase(Locale.ROOT).contains("active");
    }

    // Risks, issues, tasks and progress updates

    /**
     * Risks or issues as the app reads them: AssignedTo as a user object, Comments present.
     */
    private JsonArray entries(JsonObject project, String list) {
        JsonArray entries = new JsonArray();
        for (JsonElement element : project.getAsJsonArray(list)) {
            JsonObject entry = element.getAsJsonObject().deepCopy();
            if (entry.has("AssignedTo"))
                entry.add("AssignedTo", userJson(entry.get("AssignedTo").getAsString()));
            if (!entry.has("Comments"))
                entry.add("Comments", new JsonArray());
            entries.add(entry);
        }
        return entries;
    }

    /**
     * Saves a posted risk or issue. Without a UniqueID, or with ID 0, it is a new one and gets
     * the next ID and a UniqueID; otherwise the one with that UniqueID takes the posted values.
     * New attachments (AttachmentBase64) are kept and given a download path; those marked
     * isDeleted are dropped with their files.
     */
    private void store(JsonObject project, String list, JsonObject entry) {
        entry.remove("hasAttachment");
        entry.remove("imageURL");
        entry.remove("attachment");
        if (entry.has("ResponseDate"))
            entry.addProperty("ResponseDate", jsonDate(entry.get("ResponseDate").getAsString()));
        if (entry.has("Attachments") && entry.get("Attachments").isJsonArray()) {
            JsonArray kept = new JsonArray();
            for (JsonElement element : entry.getAsJsonArray("Attachments")) {
                JsonObject attachment = element.getAsJsonObject();
                String url = text(attachment, "AttachmentDownloadURL");
                if (attachment.has("isDeleted") && attachment.get("isDeleted").getAsBoolean()) {
                    if (url != null && url.startsWith(ATTACHMENT_PATH))
                        attachments.remove(url.substring(ATTACHMENT_PATH.length()));
                    continue;
                }
                String base64 = text(attachment, "AttachmentBase64");
                if (base64 != null && !base64.isEmpty()) {
                    String id = UUID.randomUUID().toString();
                    attachments.put(id, Base64.getMimeDecoder().decode(base64));
                    attachment.remove("AttachmentBase64");
                    attachment.addProperty("AttachmentDownloadURL", ATTACHMENT_PATH + id);
                }
                kept.add(attachment);
            }
            entry.add("Attachments", kept);
        }
        JsonArray entries = project.getAsJsonArray(list);
        String uniqueId = text(entry, "UniqueID");
        if (uniqueId == null || uniqueId.isEmpty() || !entry.has("ID") || entry.get("ID").getAsInt() == 0) {
            int id = 0;
            for (JsonElement element : entries)
                id = Math.max(id, element.getAsJsonObject().get("ID").getAsInt());
            entry.addProperty("ID", id + 1);
            entry.addProperty("UniqueID", UUID.randomUUID().toString());
            entries.add(entry);
            return;
        }
        for (JsonElement element : entries)
            if (text(element.getAsJsonObject(), "UniqueID").equalsIgnoreCase(uniqueId)) {
                for (Map.Entry<String, JsonElement> field : entry.entrySet())
                    element.getAsJsonObject().add(field.getKey(), field.getValue());
                return;
            }
        throw new HttpError(404, "No such " + list.substring(0, list.length() - 1).toLowerCase(Locale.ROOT));
    }

    private void updateTasks(JsonObject request) {
        JsonArray tasks = project(request.get("projectUID").getAsString()).getAsJsonArray("Tasks");
        for (JsonElement posted : request.getAsJsonArray("data"))
            for (JsonElement task : tasks)
                if (text(task.getAsJsonObject(), "ID").equals(text(posted.getAsJsonObject(), "ID")))
                    task.getAsJsonObject().add("PercentComplete", posted.getAsJsonObject().get("PercentComplete"));
    }

    /**
     * The posted texts become the project's latest progress update, dated now.
     */
    private void addProgressUpdate(JsonObject progress) {
        JsonObject update = new JsonObject();
        update.addProperty("CreatedDate", "/Date(" + System.currentTimeMillis() + ")/");
        update.add("PlannedActivity", progress.get("PlannedActivity"));
        update.add("ProgressActivity", progress.get("ProgressActivity"));
        project(progress.get("ProjectUID").getAsString()).getAsJsonArray("ProgressUpdates").add(update);
    }

    // Notifications

    private JsonArray notifications(String username) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement element : state.getAsJsonArray("Notifications"))
            if (text(element.getAsJsonObject(), "ReceiverUserName").equalsIgnoreCase(username)) {
                JsonObject notification = element.getAsJsonObject().deepCopy();
                notification.add("SenderUser", userJson(text(notification, "SenderUsername")));
                mine.add(notification);
            }
        mine.sort((one, other) -> Long.compare(millis(text(other, "TimeStamp")), millis(text(one, "TimeStamp"))));
        JsonArray notifications = new JsonArray();
        for (JsonObject notification : mine)
            notifications.add(notification);
        return notifications;
    }

    /**
     * A new unread notification from the sender to each of the project's other users.
     */
    private void push(String sender, JsonObject posted) {
        JsonObject project = project(text(posted, "ProjectUID"));
        JsonArray notifications = state.getAsJsonArray("Notifications");
        for (JsonElement member : project.getAsJsonArray("Users")) {
            if (member.getAsString().equalsIgnoreCase(sender))
                continue;
            JsonObject notification = new JsonObject();
            notification.addProperty("ID", notifications.size() + 1);
            notification.add("Title", posted.get("Title"));
            notification.add("Text", posted.get("Body"));
            notification.addProperty("TimeStamp", "/Date(" + System.currentTimeMillis() + ")/");
            notification.add("ProjectUID", project.get("ProjectUID"));
            notification.addProperty("SenderUsername", sender);
            notification.add("ReceiverUserName", member);
            notification.addProperty("IsRead", false);
            notification.add("Type", posted.get("Type"));
            notifications.add(notification);
        }
    }

    // Helpers

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static long millis(String jsonDate) {
        return Long.parseLong(jsonDate.replaceAll("[^0-9-]", ""));
    }

    /**
     * "yyyy-MM-dd" (the seed) or "d-M-yyyy" (what the app posts) as "/Date(ms)/"; other text as it
     * is.
     */
    private static String jsonDate(String text) {
        String pattern = text.matches("\\d{4}-\\d{2}-\\d{2}") ? "yyyy-MM-dd" : text.matches("\\d{1,2}-\\d{1,2}-\\d{4}") ? "d-M-yyyy" : null;
        if (pattern == null)
            return text;
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        format.setLenient(false);
        try {
            return "/Date(" + format.parse(text).getTime() + ")/";
        } catch (ParseException e) {
            return text;
        }
    }

    private static void convertDates(JsonElement element) {
        if (element.isJsonArray()) {
            for (JsonElement child : element.getAsJsonArray())
                convertDates(child);
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString())
                    entry.setValue(new JsonPrimitive(jsonDate(value.getAsString())));
                else
                    convertDates(value);
            }
        }
    }

    private JsonObject parse(String body) {
        return new JsonParser().parse(body).getAsJsonObject();
    }

    private static String query(HttpExchange exchange, String key) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null)
            return null;
        for (String pair : query.split("&"))
            if (pair.startsWith(key + "="))
                return URLDecoder.decode(pair.substring(key.length() + 1), "UTF-8");
        return null;
    }

    private static String read(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = inputStream.read(buffer)) != -1)
            outputStream.write(buffer, 0, count);
        return new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream outputStream = exchange.getResponseBody();
        outputStream.write(bytes);
        outputStream.close();
    }

    /**
     * Ends a request with this HTTP status and message.
     */
    private static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
