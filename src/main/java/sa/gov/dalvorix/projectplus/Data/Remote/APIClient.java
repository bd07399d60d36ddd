package sa.gov.dalvorix.projectplus.Data.Remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.firestore.FirebaseFirestore;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Data.Models.Project;
import sa.gov.dalvorix.projectplus.Data.SessionManager;
import sa.gov.dalvorix.projectplus.Helper.ApiTag;
import sa.gov.dalvorix.projectplus.Helper.Messages.MessageEvent;
import sa.gov.dalvorix.projectplus.Helper.RequestType;
import sa.gov.dalvorix.projectplus.Helper.ResponseStatus;

/**
 * Sends the requests of DataClient to the PMO service. Each call returns at once; the reply is
 * posted on EventBus, from the main thread, as a MessageEvent with the request's tag: Success for
 * a 2xx reply, Error for any other reply or for none.
 */
public class APIClient {

    private static final int GET = 0;
    private static APIClient apiClientInstance;
    private Context context;
    private ExecutorService executor = Executors.newCachedThreadPool();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private APIClient(Context context) {
        this.context = context;
    }

    public static synchronized APIClient getInstance(Context context) {
        if (apiClientInstance == null) {
            apiClientInstance = new APIClient(context);
        }
        return apiClientInstance;
    }

    /**
     * The path is relative to the session's base URL. Method 0 is GET, 1 is POST with the JSON
     * body (none when it is null).
     */
    public void sentRequest(String relativePath, int method, RequestType type, String body, ApiTag tag) {
        send(SessionManager.getInstance(context).getBaseUrl() + "/" + relativePath, method, body, tag);
    }

    public void sentCheckRequest(String url, int method, ApiTag tag) {
        send(url, method, null, tag);
    }

    /**
     * Writes the text as a TEXT message of the project's discussion, from this user, as the
     * Discussion tab writes one, and hands it on as a push notification.
     */
    public void sendTextMessage(String message, String username, String displayName, Project project) {
        Map<String, Object> document = new HashMap<>();
        document.put("type", "TEXT");
        document.put("creationDate", System.currentTimeMillis());
        document.put("senderId", username);
        document.put("displayName", displayName);
        document.put("project", project.getProjectUID());
        document.put("text", message);
        FirebaseFirestore.getInstance().collection(DataClient.getInstance(context).clientNameId).add(document);
        DataManager.getInstance().pushNotification(message, project.getProjectUID(), project);
    }

    private void send(final String url, final int method, final String body, final ApiTag tag) {
        // The token is read now, on the caller's thread, so a request goes out as the user who
        // made it.
        final String token = SessionManager.getInstance(context).getToken();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final MessageEvent reply = request(url, method, body, token, tag);
                // Posted from the main thread, after what it is doing now: a screen that sends a
                // request in onCreate is registered in onStart by the time its reply comes.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(reply);
                    }
                });
            }
        });
    }

    private MessageEvent request(String url, int method, String body, String token, ApiTag tag) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method == GET ? "GET" : "POST");
            connection.setRequestProperty("Accept", "application/json");
            if (!token.isEmpty())
                connection.setRequestProperty("UserToken", token);
            if (method != GET) {
                byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(bytes);
                outputStream.close();
            }
            int code = connection.getResponseCode();
            boolean success = code >= 200 && code < 300;
            InputStream inputStream = success ? connection.getInputStream() : connection.getErrorStream();
            String reply = inputStream == null ? "" : read(inputStream);
            return new MessageEvent(reply, tag, success ? ResponseStatus.Success : ResponseStatus.Error);
        } catch (IOException e) {
            return new MessageEvent(String.valueOf(e.getMessage()), tag, ResponseStatus.Error);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    private static String read(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = inputStream.read(buffer)) != -1)
            outputStream.write(buffer, 0, count);
        inputStream.close();
        return new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
    }
}
