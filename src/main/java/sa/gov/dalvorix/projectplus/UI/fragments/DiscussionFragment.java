/*
 * Shows a chat for the selected project. Messages live in a Firestore collection named by the
 * client id, filtered by project UID and ordered by creationDate. When the view is created, a
 * one-shot query loads the newest page of six messages and a realtime listener picks up documents
 * created from that moment on. Older pages come through the adapter's load-more callback, which
 * queries after a stored cursor. Text is written straight to Firestore, while images and voice
 * recordings are first uploaded to Firebase Storage and their download URL becomes the message.
 * Each send also posts a notification JSON through DataClient.
 */
package sa.gov.dalvorix.projectplus.UI.fragments;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ceylonlabs.imageviewpopup.ImagePopup;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import sa.gov.dalvorix.projectplus.BaseApplication;
import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Data.Local.SharedPreference;
import sa.gov.dalvorix.projectplus.Data.Models.Project;
import sa.gov.dalvorix.projectplus.Data.Remote.DataClient;
import sa.gov.dalvorix.projectplus.Data.SessionManager;
import sa.gov.dalvorix.projectplus.Helper.ImagePicker;
import sa.gov.dalvorix.projectplus.Helper.Utilities;
import sa.gov.dalvorix.projectplus.R;
import sa.gov.dalvorix.projectplus.chat.IncomingVoiceMessageViewHolder;
import sa.gov.dalvorix.projectplus.chat.Message;
import sa.gov.dalvorix.projectplus.chat.OutcomingVoiceMessageViewHolder;
import sa.gov.dalvorix.projectplus.chat.User;

public class DiscussionFragment extends Fragment implements MessageHolders.ContentChecker<Message>, MessagesListAdapter.OnLoadMoreListener,View.OnTouchListener,View.OnClickListener,MessagesListAdapter.OnMessageClickListener<Message> {

    private static final byte VIEW_TYPE_TEXT_MESSAGE = 1;
    /**
     * Request code passed with the storage and camera permission request made before picking an
     * image.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;
    /**
     * Request code passed with the RECORD_AUDIO permission request made when the voice button is
     * pressed without that permission.
     */
    private static final int PERMISSION_RECORDING_REQUEST_CODE = 300;
    /**
     * Request code for the image picker activity; onActivityResult handles only this code itself
     * and hands every other code to the superclass.
     */
    private static final int PICK_IMAGE_ID = 200;
    // Companents
    MessagesList messagesList;
    FrameLayout frameImageCapture;
    FrameLayout frameVoiceRecording;
    FrameLayout frameSendMessage;

    /**
     * Public and static, so one player instance is created when the class loads and is shared by
     * every instance of this fragment for the life of the process.
     */
    public static MediaPlayer mediaPlayer=new MediaPlayer();

    /**
     * Content type id under which the voice layouts are registered with MessageHolders;
     * hasContentFor maps a message to it only when the message carries a non-empty voice URL.
     */
    private static final byte CONTENT_TYPE_VOICE = 1;

    MessagesListAdapter<Message> adapter;

    EditText editTextMessage;
    ImageView imageViewSend;
    ConstraintLayout constraintLayoutContainer;
    AVLoadingIndicatorView loadingIndicator;
    private View viewLoading;
    private  LinearLayout linearRecording;
    private TextView textViewRecordingCounter,textViewRecordingText;
    /**
     * Kept by the text watcher: true only while the trimmed input is non-empty, and onSubmit sends
     * nothing while it is false.
     */
    boolean isEnabledToSend = false;
    /**
     * senderId, displayName and projectUID stay empty strings unless onCreateView finds the
     * required project loaded.
     */
    private String senderId = "";
    private String displayName = "";
    private String projectUID = "";
    private Project project;
    CollectionReference ref;
    ListenerRegistration registration;
    FirebaseFirestore db;
    FirebaseStorage storage;
    /**
     * Paging cursor: the oldest message document seen so far, whose creationDate the next
     * load-more query starts after; null means start from the newest message.
     */
    private DocumentSnapshot lastDocument = null;
    /**
     * Buffer for one load-more page, so its messages reach the adapter in a single addToEnd call
     * in query order, newest to oldest.
     */
    List<Message> loadMoreMessages;
    /**
     * Animator for the upload bar; held so a new upload or hideUploadingLoading can cancel the
     * running one.
     */
    ObjectAnimator objectAnimator = null;
    /**
     * Public and static, so the map is one shared instance for the life of the process.
     */
    public static HashMap<String,String> cachedVoices = new HashMap<>();


    /**
     * Passed to the adapter, which calls it with each image URL it needs to show; Glide loads the
     * URL into the given view using the current activity as its context.
     */
    ImageLoader imageLoader = new ImageLoader() {
        @Override
        public void loadImage(ImageView imageView, String url) {
            Glide.with(getActivity()).load(url).into(imageView);
        }
    };

    // Recording
    private MediaRecorder recorder;
    /**
     * Fixed file in the app cache dir, so each recording overwrites the previous one; uploadVoice
     * reads the file back from this path after the press ends.
     */
    private String voiceMediaPath = null;
    boolean hasAttachment = false;


    /**
     * Lets the full-screen loading indicator be hidden once, after the first fetch that completes
     * successfully; later pages leave the layout as it is.
     */
    private boolean isFirstTimeToLoad = true;

    /**
     * Public and static; holds the last id posted as a String event on the EventBus while this
     * fragment is registered.
     */
    public static String currentSession ="";

    /**
     * The recording timer and its counters; they are reset at the start of each recording and
     * advanced once per tick.
     */
    CountDownTimer downTimer;
    int sec =0,min=0,hr=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discussion, container, false);
        // Views are bound first because the fetch callbacks and listeners below use them.
        initUIMainComponents(view);
        db = FirebaseFirestore.getInstance();
        // The collection name comes from the client id held by DataClient, so every project of
        // that client shares one collection and messages are told apart by their "project" field.
        ref = db.collection(DataClient.getInstance(getActivity()).clientNameId);
        storage = FirebaseStorage.getInstance();

        // Without a loaded project, no query, listener or adapter is set up, and the view stays
        // behind the loading indicator that initUIMainComponents shows.
        if (DataManager.getInstance().isRequiredProjectLoaded()) {
            project = DataManager.getInstance().selectedProject;
            projectUID = project.getProjectUID();
            // The username becomes both the senderId written into outgoing documents and the id
            // handed to the adapter to tell this user's messages from everyone else's.
            senderId = SessionManager.getInstance(BaseApplication.getInstance()).getUser().getUsername();
            displayName = SessionManager.getInstance(BaseApplication.getInstance()).getUser().getDisplayName();
            // Both fetches run before the adapter exists. Their results arrive in later callbacks
            // on the main thread, by which point the adapter has been set. A recreated view starts
            // again from the newest page, behind its loading indicator.
            lastDocument = null;
            isFirstTimeToLoad = true;
            fetchMessages(false);
            fetchRealTimeMessages();
            // Registers the custom voice view holders under CONTENT_TYPE_VOICE, with this fragment
            // as the checker that decides which messages use them; all other messages use the
            // default holders.
            MessageHolders holdersConfig = new MessageHolders()
                    .registerContentType(
                            CONTENT_TYPE_VOICE,
                            IncomingVoiceMessageViewHolder.class,
                            R.layout.item_custom_incoming_voice_message,
                            OutcomingVoiceMessageViewHolder.class,
                            R.layout.item_custom_outcoming_voice_message,
                            this);
            adapter = new MessagesListAdapter<Message>(senderId, holdersConfig, imageLoader);
            // The adapter calls onLoadMore as the user scrolls toward older messages, and
            // onMessageClick when a message is tapped.
            adapter.setLoadMoreListener(this);
            adapter.setOnMessageClickListener(this);
            messagesList.setAdapter(adapter);

        }

        return view;
    }

    /**
     * The realtime listener goes with the view; a recreated view registers its own.
     */
    @Override
    public void onDestroyView() {
        if (registration != null) {
            registration.remove();
        }
        super.onDestroyView();
    }

    /**
     * Binds the views and routes their events to this fragment: touches on the voice button, and
     * clicks on the image and send buttons.
     */
    private void initUIMainComponents(View view) {
        messagesList = view.findViewById(R.id.messagesList);
        frameImageCapture = view.findViewById(R.id.frameImageCapture);
        frameVoiceRecording = view.findViewById(R.id.frameVoiceRecording);
        frameSendMessage = view.findViewById(R.id.frameSendMessage);
        editTextMessage = view.findViewById(R.id.editTextMessage);
        imageViewSend =  view.findViewById(R.id.imageViewSend);
        linearRecording = view.findViewById(R.id.linearRecording);
        textViewRecordingText = view.findViewById(R.id.textViewRecordingText);
        textViewRecordingCounter = view.findViewById(R.id.textViewRecordingCounter);
        viewLoading = view.findViewById(R.id.viewLoading);
        frameVoiceRecording.setOnTouchListener(this);
        frameImageCapture.setOnClickListener(this);
        frameSendMessage.setOnClickListener(this);
        constraintLayoutContainer = view.findViewById(R.id.constraintLayoutContainer);
        loadingIndicator = view.findViewById(R.id.loadingIndicator);
        // Until the first page arrives, only the indicator shows and the chat layout stays
        // invisible.
        loadingIndicator.setVisibility(View.VISIBLE);
        constraintLayoutContainer.setVisibility(View.INVISIBLE);
        // Each new view starts with an empty load-more buffer.
        loadMoreMessages = new ArrayList<>();
        handleMessageTextChange();

    }

    /**
     * Swaps the loading indicator for the chat layout; fetchMessages calls it after its first
     * successful fetch.
     */
    void hideIndicator() {
        loadingIndicator.setVisibility(View.INVISIBLE);
        constraintLayoutContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Shows the upload bar; uploadImage and uploadVoice call it before they start sending.
     */
    private void showUploadingLoading(){
        viewLoading.setVisibility(View.VISIBLE);
        // The bar slides from 150 dp off the left edge to the right edge of the screen, once per
        // second, repeating until hideUploadingLoading cancels it. A bar already running for an
        // earlier upload is cancelled first.
        if (objectAnimator != null){
            objectAnimator.cancel();
        }
        objectAnimator    = ObjectAnimator.ofFloat(viewLoading, "x",
                -Utilities.convertDpToPixel(150), Utilities.convertDpToPixel(Utilities.getScreenWidthInDPs(getActivity())));
        objectAnimator.setDuration(1000);
        objectAnimator.setRepeatMode(ValueAnimator.RESTART);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.start();
    }
    /**
     * Hides and stops the upload bar; called when an upload fails or after the message document
     * for a finished upload is added.
     */
    private void hideUploadingLoading(){
        viewLoading.setVisibility(View.INVISIBLE);
        if (objectAnimator != null){
            objectAnimator.cancel();
            objectAnimator = null;
        }
    }
    /**
     * Enables the send button and switches its icon and background as the input changes;
     * whitespace alone counts as empty, so "   " leaves sending disabled.
     */
    private void handleMessageTextChange() {

        editTextMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (editTextMessage.getText().toString().trim().length() > 0) {
                    isEnabledToSend = true;
                    frameSendMessage.setBackground(ActivityCompat.getDrawable(BaseApplication.getInstance(), R.drawable.corner_reduis_selected));
                    imageViewSend.setImageDrawable(ActivityCompat.getDrawable(BaseApplication.getInstance(),R.drawable.ic_chat_send_white));
                } else {
                    isEnabledToSend = false;
                    imageViewSend.setImageDrawable(ActivityCompat.getDrawable(BaseApplication.getInstance(),R.drawable.ic_chat_send_black));
                    frameSendMessage.setBackground(ActivityCompat.getDrawable(BaseApplication.getInstance(), R.drawable.corner_reduis));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



    }

    @Override
    public boolean hasContentFor(Message message, byte type) {
        switch (type) {
            case CONTENT_TYPE_VOICE:
                if (message.getVoice() != null &&  message.getVoice().getUrl() != null && !message .getVoice().getUrl().isEmpty())
                    return true;
                break;
        }
        return false;
    }

    /**
     * Receives String events on the main thread, but only between onStart and onStop, while this
     * fragment is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdapterSoundPlay(String id){
        currentSession = id;
    }
    @Override
    public void onStop() {
        // Unregisters in onStop, matching the register in onStart, so no events are delivered
        // while the fragment is stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    private void onSubmit() {
        // The raw text is sent untrimmed, so " hi " goes out with its spaces; clearing the field
        // then fires the watcher, which disables sending again.
        if (isEnabledToSend) {
            sendTextMessage(editTextMessage.getText().toString());
            editTextMessage.setText("");
        }
    }

    private void recordingVoice() {
        if (checkRecordingPermission()) {
            try {
                // The counter and recording views start before the recorder so that the catch
                // block below can cancel and hide them if preparing fails.
                handleRecordingCounter();
                recorder = new MediaRecorder();
                // Records mono HE-AAC in an MPEG-4 container at 44.1 kHz and 96 kbps from the
                // microphone.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.HE_AAC);
                recorder.setAudioChannels(1);
                recorder.setAudioSamplingRate(44100);
                recorder.setAudioEncodingBitRate(96000);
                voiceMediaPath = BaseApplication.getInstance().getCacheDir() + File.separator + "mediafile";
                recorder.setOutputFile(voiceMediaPath);
                recorder.prepare();
                recorder.start();
            } catch (IOException e) {
                e.printStackTrace();
                // Nothing is recorded: the recorder and the recording views go, and the user is
                // told.
                recorder.release();
                recorder = null;
                downTimer.cancel();
                hideRecordingView();
                Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), "To Recording voice the application need Mic permission", Toast.LENGTH_LONG).show();
            requestRecordingPermissions();
        }
    }

    private void onImagePick() {
        // All three permissions checkPermission asks for must be granted; otherwise they are
        // requested, and the user has to tap again once they are granted.
        if (checkPermission()) {
            startActivityForResult(ImagePicker.getPickImageIntent(getActivity()), PICK_IMAGE_ID);
        } else {
            requestReadAndWritePermissions();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PICK_IMAGE_ID:
                // A cancelled pick sends nothing, even when an earlier capture left "tempImage".
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                if (data != null) {
                    hasAttachment = true;
                    Bitmap bitmap = ImagePicker.getImageFromResult(getActivity(), resultCode, data);
                    uploadImage(bitmap);
                } else {
                    // An accepted result with no intent is a camera capture. That image is read
                    // from "tempImage" in the external cache dir and is uploaded only if that file
                    // exists.
                    hasAttachment = true;
                    // When the file is missing, nothing is uploaded and no upload bar is shown.
                    File file = new File(getActivity().getExternalCacheDir(), "tempImage");
                    if (file.exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        uploadImage(bitmap);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void requestReadAndWritePermissions() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        }, PERMISSION_REQUEST_CODE);
    }

    private void requestRecordingPermissions() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{
                Manifest.permission.RECORD_AUDIO
        }, PERMISSION_RECORDING_REQUEST_CODE);
    }

    private boolean checkPermission() {
        // True only when read storage, write storage and camera are all granted.
        return ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkRecordingPermission() {
        return ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    //Firebase repository
    private void fetchMessages(boolean isLoadMore) {
        // Newest first, six documents per page, limited to this project.
        Query first = ref.whereEqualTo("project", projectUID).orderBy("creationDate", Query.Direction.DESCENDING).limit(6);
        if (lastDocument != null) {
            // The cursor is passed as its creationDate value, so the next page holds only messages
            // with an earlier creationDate.
            first = first.startAfter(lastDocument.getDouble("creationDate"));
        }

        first.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    List<DocumentSnapshot> messages = task.getResult().getDocuments();
                    // The first page goes to addToStart one message at a time, and each call puts
                    // a message at the newest end, so feeding them oldest first leaves the newest
                    // message at the bottom.
                    if (!isLoadMore) {
                        Collections.reverse(messages); // Oldest first
                    }

                    for (DocumentSnapshot document : messages) {
                        extractMessage(document, isLoadMore);
                    }

                    // Both branches pick the oldest document of the page: index 0 after the
                    // reversal, or the last one in a descending load-more page. For example, a
                    // first page dated 100 down to 95 is reversed to 95..100, the cursor becomes
                    // 95, and the next page starts at 94.
                    if (messages.size() > 0) {
                        if (!isLoadMore) {
                            lastDocument = messages.get(0);
                        } else {
                            lastDocument = messages.get(messages.size() - 1);
                        }
                    }


                    // Only load-more pages fill this buffer, because extractMessage with
                    // isLoadMore false adds straight to the adapter; the buffer is cleared so the
                    // next page starts empty.
                    if (loadMoreMessages.size() > 0) {
                        adapter.addToEnd(loadMoreMessages, false);
                        loadMoreMessages.clear();
                        messages.clear();
                    }

                    if (isFirstTimeToLoad){
                        hideIndicator();
                        isFirstTimeToLoad = false;
                    }

                }
            }
        });
    }

    private void fetchRealTimeMessages() {
        // Only documents created at or after registration time match, so the listener does not
        // repeat the history that fetchMessages loads. Messages this device sends arrive here too,
        // since they are stamped later; that is how the sender's own messages appear in the list.
        registration = ref.whereEqualTo("project", projectUID)
                .whereGreaterThanOrEqualTo("creationDate", System.currentTimeMillis())
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(QuerySnapshot snapshots, FirebaseFirestoreException e) {
                        // The snapshot is null when the listener reports an error
                        if (snapshots == null) {
                            return;
                        }

                        for (DocumentChange dc : snapshots.getDocumentChanges()) {
                            // Only additions are shown; edited or deleted documents do not change
                            // the list.
                            if (dc.getType() == DocumentChange.Type.ADDED) {
                                extractMessage(dc.getDocument(), false);
                            }
                        }
                    }
                });
    }

    /**
     * The message is not added to the adapter here; it appears when the realtime listener sees the
     * new document.
     */
    private void sendTextMessage(String content) {
        // creationDate is stored as epoch milliseconds; both the paging order and the realtime
        // filter rely on it.
        long milliSeconds = System.currentTimeMillis();
        Map<String, Object> message = new HashMap<>();
        message.put("type", "TEXT"); // TEXT , IMAGE , VOICE
        message.put("creationDate", milliSeconds);
        message.put("senderId", senderId);
        message.put("displayName", displayName);
        message.put("project", projectUID);
        message.put("text", content);
        ref.add(message);
        pushNotification(content,"text");
    }

    /**
     * Same document shape as a text message, but type IMAGE and a downloadUrl from Storage instead
     * of text.
     */
    private void sendImageMessage(String downloadUrl) {
        long milliSeconds = System.currentTimeMillis();
        Map<String, Object> message = new HashMap<>();
        message.put("type", "IMAGE"); // TEXT , IMAGE , VOICE
        message.put("creationDate", milliSeconds);
        message.put("senderId", senderId);
        message.put("displayName", displayName);
        message.put("project", projectUID);
        message.put("downloadUrl", downloadUrl);
        ref.add(message);
        pushNotification(null,"image");
    }

    /**
     * Same document shape as an image message, with type VOICE; extractMessage turns it into a
     * voice message by its type.
     */
    private void sendVoiceMessage(String downloadUrl) {
        long milliSeconds = System.currentTimeMillis();
        Map<String, Object> message = new HashMap<>();
        message.put("type", "VOICE"); // TEXT , IMAGE , VOICE
        message.put("creationDate", milliSeconds);
        message.put("senderId", senderId);
        message.put("displayName", displayName);
        message.put("project", projectUID);
        message.put("downloadUrl", downloadUrl);
        ref.add(message);
        pushNotification(null,"voice");
    }

    private void extractMessage(DocumentSnapshot document, Boolean isLoadMore) {
        // Types are matched without regard to case; a document with any other type is skipped.
        String type = document.getString("type");
        if (type.equalsIgnoreCase("TEXT")) {
            addTextMessage(
                    document.getId(),
                    document.getString("senderId"),
                    document.getString("displayName"),
                    document.getString("text"),
                    document.getLong("creationDate"),
                    isLoadMore);

        } else if (type.equalsIgnoreCase("IMAGE")) {
            addImageMessage(document.getId(),
                    document.getString("senderId"),
                    document.getString("displayName"),
                    document.getString("downloadUrl"),
                    document.getLong("creationDate"),
                    isLoadMore);

        } else if (type.equalsIgnoreCase("VOICE")) {
            addVoiceMessage(document.getId(),
                    document.getString("senderId"),
                    document.getString("displayName"),
                    document.getString("downloadUrl"),
                    document.getLong("creationDate"),
                    isLoadMore);
        }
    }

    // Adapters
    private void addTextMessage(String id, String senderId, String displayName, String text, long creationDate, Boolean isLoadMore) {
        // The avatar URL is built from the stored base URL plus "/Attachments.svc/user/" plus the
        // sender id, and the date is formatted by Utilities.getDateChat. A live or first-page
        // message goes to the adapter at once, while a load-more message waits in the buffer for
        // fetchMessages.
        User user = new User(senderId, displayName, SharedPreference.getInstance(getActivity()).getBaseUrl()+"/Attachments.svc/user/" + senderId);
        Message message = new Message(id, text, user, Utilities.getDateChat(creationDate));
        if (!isLoadMore) {
            adapter.addToStart(message, true);
        } else {
            loadMoreMessages.add(message);
        }

    }

    private void addImageMessage(String id, String senderId, String displayName, String downloadUrl, long creationDate, Boolean isLoadMore) {
        // Same routing as addTextMessage; the message carries the image URL instead of text.
        Message.Image imageMessage = new Message.Image(downloadUrl);
        User user = new User(senderId, displayName,SharedPreference.getInstance(getActivity()).getBaseUrl()+"/Attachments.svc/user/" + senderId);
        Message message = new Message(id, imageMessage, user, Utilities.getDateChat(creationDate));
        if (!isLoadMore) {
            adapter.addToStart(message, true);
        } else {
            loadMoreMessages.add(message);
        }

    }

    private void addVoiceMessage(String id, String senderId, String displayName, String downloadUrl, long creationDate, Boolean isLoadMore) {
        // The duration is always 0 because the documents store no length.
        Message.Voice voiceMessage = new Message.Voice(downloadUrl, 0);
        User user = new User(senderId, displayName, SharedPreference.getInstance(getActivity()).getBaseUrl()+"/Attachments.svc/user/" + senderId);
        Message message = new Message(id, voiceMessage, user, Utilities.getDateChat(creationDate));
        if (!isLoadMore) {
            adapter.addToStart(message, true);
        } else {
            loadMoreMessages.add(message);
        }
    }

    //Storage bucket

    private void uploadImage(Bitmap bitmap) {
        // The chain runs in order: show the bar, upload the bytes, fetch the download URL, write
        // the message document, then hide the bar.
        showUploadingLoading();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 50, built in memory from the bitmap.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] data = baos.toByteArray();

        // Each object gets a name made of "android::", the sender id, "::" and the current
        // milliseconds, so two uploads by the same user differ by time.
        final StorageReference storageReference = storage.getReference("android::" + senderId + "::" + System.currentTimeMillis());
        UploadTask uploadTask = storageReference.putBytes(data);
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("Zorvek", "onFailure: " + e.getMessage());
                hideUploadingLoading();
                Toast.makeText(BaseApplication.getInstance(), R.string.error_message, Toast.LENGTH_LONG).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        String downloadUrl = uri.toString();
                        sendImageMessage(downloadUrl);
                        hideUploadingLoading();

                    }
                });

            }
        });


    }

    /**
     * Uploads the recorded cache file as it is, then follows the same download-URL and
     * message-document chain as uploadImage.
     */
    private void uploadVoice() {
        showUploadingLoading();
        final StorageReference storageReference = storage.getReference("android::" + senderId + "::" + System.currentTimeMillis());
        storageReference.putFile(Uri.fromFile(new File(voiceMediaPath))).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                hideUploadingLoading();
                Toast.makeText(BaseApplication.getInstance(), R.string.error_message, Toast.LENGTH_LONG).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        String downloadUrl = uri.toString();
                        sendVoiceMessage(downloadUrl);
                        hideUploadingLoading();
                    }
                });
            }
        });

    }

    /**
     * Builds {"notification": {...}} and hands it to DataClient as a string. A text message uses
     * its own text as Body; voice and image use fixed English sentences with the project's English
     * name, so for a project named Alpha an image gives "New image add to project Alpha". A
     * JSONException only prints a stack trace.
     */
    public void pushNotification(String text ,String type) {

        try {

            JSONObject object = new JSONObject();
            object.put("ProjectUID", projectUID);

            if (type.equalsIgnoreCase("voice")) {
                object.put("Body", "New voice record add to project " + project.getProjectNameEn());
            } else if (type.equalsIgnoreCase("image")){
                object.put("Body", "New image add to project " + project.getProjectNameEn());
            }else {
                object.put("Body", text);
            }
            object.put("Title", "New Message added To project " + project.getProjectNameEn());
            // This is the literal string "null", not a JSON null.
            object.put("ReceiverUserName", "null");
            object.put("Type", "1");


            JSONObject pushNotificationObject = new JSONObject();
            pushNotificationObject.put("notification", object);

            DataClient.getInstance(getActivity()).pushNotification(pushNotificationObject.toString());


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        fetchMessages(true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
           // The voice button works as press-and-hold: the press starts recording and the release
           // stops and sends it. Returning true on the press keeps the release coming to this
           // listener.
           int action = motionEvent.getAction();

        if (frameVoiceRecording == view ) {

             if (action == MotionEvent.ACTION_DOWN) {
                     if (checkRecordingPermission()) {
                         handleDownRecording();
                         Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                         // A 100 ms vibration marks the start of recording.
                         vibrator.vibrate(100);
                     }else{
                         // Returning false on the press lets the rest of this gesture go
                         // elsewhere, so the release does not reach handleUpRecording.
                         requestRecordingPermissions();
                         return false;
                     }

            }
            else if (action == MotionEvent.ACTION_UP) {
                   handleUpRecording();
            }

            }
            return true;
    }


    private void handleDownRecording() {
        // Recording starts on the press; permission was already checked by onTouch.
        recordingVoice();
    }

    /**
     * Ends a press: stops the recorder, uploads the recording if any audio was captured, restores
     * the input views and stops the counter.
     */
    private void handleUpRecording() {
        // recorder is non-null only when recordingVoice started one, so a release without a
        // recording skips the stop and upload. The timer is still cancelled below.
        if (recorder != null) {
            // stop() throws when the button is released before any audio was captured; such a
            // recording is dropped, not sent.
            boolean captured = true;
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                captured = false;
            }
            recorder.release();
            recorder = null;
            if (captured) {
                uploadVoice();
            }
            hideRecordingView();
        }
        if (downTimer != null){
            downTimer.cancel();
        }
    }

    /**
     * Hides the text input, send and image buttons and shows the recording counter in their place.
     */
    private void displayRecordingViews(){
        editTextMessage.setVisibility(View.GONE);
        frameSendMessage.setVisibility(View.GONE);
        frameImageCapture.setVisibility(View.GONE);
        linearRecording.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses displayRecordingViews, bringing back the input views.
     */
    private void hideRecordingView(){
        editTextMessage.setVisibility(View.VISIBLE);
        frameSendMessage.setVisibility(View.VISIBLE);
        frameImageCapture.setVisibility(View.VISIBLE);
        linearRecording.setVisibility(View.GONE);
    }


    private void handleRecordingCounter() {
        displayRecordingViews();
        sec = 0;
        min = 0;
        hr = 0;
        // 300,000,000 ms is about 83 hours, so the timer keeps ticking each second for as long as
        // any press lasts, until handleUpRecording cancels it.
        downTimer = new CountDownTimer(300000000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Counts elapsed ticks as h:m:s. For example, 75 ticks give sec 15 and min 1,
                // shown as "00:01:15"; hours wrap back to 0 at 24.
                sec++;
                if(sec==60){
                    min ++;
                    sec=0;
                }
                if(min == 60){
                    min =0;
                    hr++;
                }
                if (hr==24){
                    hr =0;
                }
               String recordingCounter = String.format("%02d:%02d:%02d", hr, min,sec);

                textViewRecordingCounter.setText(recordingCounter);

                // The trailing dots cycle one, two, three and back to one on each tick, starting
                // from whatever text the label holds when recording begins.
                if (textViewRecordingText.getText().toString().equalsIgnoreCase(getString(R.string.recording)+"...")){
                    textViewRecordingText.setText(getString(R.string.recording)+".");
                }else {
                    textViewRecordingText.setText(textViewRecordingText.getText().toString() +".");
                }


            }

            @Override
            public void onFinish() {

            }
        }.start();
    }


    @Override
    public void onClick(View view) {
        // Dispatches by view id: the send button submits the typed text, and the image button
        // starts an image pick.
        if (view.getId() == R.id.frameSendMessage){
            onSubmit();
        }else if (view.getId() == R.id.frameImageCapture){
            onImagePick();
        }
    }

    @Override
    public void onMessageClick(Message message) {

        // Only messages with a non-empty image URL open a preview; taps on text or voice messages
        // do nothing.
        if(message.getImageUrl() != null && !message.getImageUrl().isEmpty()){
            imagePreview(message.getImageUrl());

        }
    }

    public void imagePreview(String netImage) {
        // Opens a full-screen black popup with no close icon that closes when the image is tapped;
        // ImagePopup loads the URL through Picasso.
        ImagePopup imagePopup = new ImagePopup(getActivity());

        imagePopup.setWindowHeight(800);
        imagePopup.setWindowWidth(800);
        imagePopup.setBackgroundColor(Color.BLACK);
        imagePopup.setFullScreen(true);
        imagePopup.setHideCloseIcon(true);
        imagePopup.setImageOnClickClose(true);

        imagePopup.initiatePopupWithPicasso(netImage);

        imagePopup.viewPopup();


    }

}
