/*
 * Robolectric tests of the Discussion tab of ProjectActivity, with Firestore and Firebase Storage
 * run inside the test. Before each test, resetChat resets the fragment's static player, voice
 * cache and session and FileProvider's path cache, then signs in. seed adds message documents to
 * the collection named by DataClient's clientNameId. open builds ProjectActivity for P1, switches
 * to the tab, waits for the first page and sets the tab and list fields that row and assertRow
 * read. The tests cover paging and live messages, sending text, images and voices, upload failures
 * and voice playback, using capture, pick, touch, recorder, store, play and drag to drive the
 * views.
 */
package sa.gov.dalvorix.projectplus.UI.fragments;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.gson.JsonElement;
import com.stfalcon.chatkit.messages.MessageHolders;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sa.gov.dalvorix.projectplus.AppTestBase;
import sa.gov.dalvorix.projectplus.Data.Remote.DataClient;
import sa.gov.dalvorix.projectplus.R;
import sa.gov.dalvorix.projectplus.UI.activities.ProjectActivity;
import sa.gov.dalvorix.projectplus.chat.CustomIncomingTextMessageViewHolder;
import sa.gov.dalvorix.projectplus.chat.IncomingVoiceMessageViewHolder;
import sa.gov.dalvorix.projectplus.chat.Message;
import sa.gov.dalvorix.projectplus.chat.OutcomingVoiceMessageViewHolder;
import sa.gov.dalvorix.projectplus.chat.User;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The project screen's Discussion tab, signed in as aalharbi, with messages of P1 from several
 * senders in the Firestore stand-in.
 */
public class DiscussionFragmentTest extends AppTestBase {

    /**
     * Project whose messages the tab shows. seed and documents both use it, and one seed with
     * another UID checks that the list filters by project.
     */
    private static final String P1 = "19c39f9c-e694-4ecc-a2f5-5beba04ebe23";
    /**
     * One hour (3600000 ms) before the class loads. Seeds at T0 plus whole minutes stay in the
     * past, so a message seeded with the current time sorts newest.
     */
    private static final long T0 = System.currentTimeMillis() - 3600000;

    /**
     * Set by open, and again by the remade-view test, for row and assertRow.
     */
    private ProjectActivity activity;
    private View tab;
    private RecyclerView list;

    @Before
    public void resetChat() throws Exception {
        // These statics outlive a test, so each test starts with a new player, no cached voice
        // paths and an empty session.
        DiscussionFragment.mediaPlayer = new MediaPlayer();
        DiscussionFragment.cachedVoices.clear();
        DiscussionFragment.currentSession = "";
        // FileProvider keeps the paths of an earlier test's cache directory
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // Signs in after the reset, so the tab opens as that user.
        signIn("aalharbi", "Pmo@2024");
    }

    @Test
    public void listsMessagesSixAtATimeOwnApartAndLive() throws Exception {
        String[] senders = {"salqahtani", "aalharbi", "mhassan"};
        // i % 3 rotates three senders, so the signed-in user at index 1 sends m1 and m4, which
        // show as outgoing rows.
        for (int i = 0; i < 7; i++) {
            seed(senders[i % 3], "TEXT", "text", "m" + i, T0 + i * 60000, P1);
        }
        // An image and a voice follow as the two newest messages of P1. The last seed belongs to
        // another project and must not appear.
        seed("salqahtani", "IMAGE", "downloadUrl", "file:///tmp/photo.jpg", T0 + 7 * 60000, P1);
        seed("mhassan", "VOICE", "downloadUrl", "file:///tmp/voice", T0 + 8 * 60000, P1);
        seed("salqahtani", "TEXT", "text", "other project", T0 + 9 * 60000, "c9abeee4-1a71-44d4-a1aa-abb247b2b8e3");
        open();

        // The newest six, newest at the bottom (position 0)
        assertEquals(6, list.getAdapter().getItemCount());
        // Position 0 is the voice and position 1 the image, followed by m6 down to m3.
        assertTrue(row(0) instanceof IncomingVoiceMessageViewHolder);
        assertTrue(row(1) instanceof MessageHolders.ImageMessageViewHolder);
        assertRow(2, "m6", MessageHolders.IncomingTextMessageViewHolder.class);
        assertRow(3, "m5", MessageHolders.IncomingTextMessageViewHolder.class);
        assertRow(4, "m4", MessageHolders.OutcomingTextMessageViewHolder.class);
        // Scrolling up to the oldest shown loads the six before it
        assertRow(5, "m3", MessageHolders.IncomingTextMessageViewHolder.class);
        // The count reaches 6 + 3 = 9 because scrolling to m3 fetched m2, m1 and m0, the only
        // earlier P1 messages. The other project's message is never counted.
        waitFor(() -> list.getAdapter().getItemCount() == 9);
        assertRow(8, "m0", MessageHolders.IncomingTextMessageViewHolder.class);
        assertRow(7, "m1", MessageHolders.OutcomingTextMessageViewHolder.class);

        // A message added now reaches the open list without a reload and lands at position 0,
        // making 10.
        seed("mhassan", "TEXT", "text", "live", System.currentTimeMillis(), P1);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertRow(0, "live", MessageHolders.IncomingTextMessageViewHolder.class);
    }

    @Test
    public void sendsTextOnlyWhenNotBlank() throws Exception {
        seed("salqahtani", "TEXT", "text", "Any news?", T0, P1);
        open();
        EditText editText = tab.findViewById(R.id.editTextMessage);
        ImageView sendIcon = tab.findViewById(R.id.imageViewSend);
        // Blank text leaves the send icon black, and the click right after sends nothing, as the
        // count of 2 below shows.
        editText.setText("   ");
        assertEquals(R.drawable.ic_chat_send_black, shadowOf(sendIcon.getDrawable()).getCreatedFromResId());
        tab.findViewById(R.id.frameSendMessage).performClick();
        // Non-blank text turns the icon white, and the text is sent as typed, with its spaces
        // kept.
        editText.setText(" Racks are in ");
        assertEquals(R.drawable.ic_chat_send_white, shadowOf(sendIcon.getDrawable()).getCreatedFromResId());
        tab.findViewById(R.id.frameSendMessage).performClick();

        assertEquals("", editText.getText().toString());
        // The two documents are the seed plus the sent message, whose type, sender, display name
        // and untrimmed text are checked.
        assertEquals(2, documents().size());
        DocumentSnapshot sent = documents().get(1);
        assertEquals(Arrays.asList("TEXT", "aalharbi", "Abdullah Al-Harbi", " Racks are in "), Arrays.asList(
                sent.getString("type"), sent.getString("senderId"), sent.getString("displayName"), sent.getString("text")));
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertRow(0, " Racks are in ", MessageHolders.OutcomingTextMessageViewHolder.class);
        // Sending also creates a server notification. The first one with the same text must carry
        // P1, and returning false keeps waitFor polling until such a notification appears.
        waitFor(() -> {
            for (JsonElement notification : server().state().getAsJsonArray("Notifications")) {
                if (notification.getAsJsonObject().get("Text").getAsString().equals(" Racks are in ")) {
                    return notification.getAsJsonObject().get("ProjectUID").getAsString().equals(P1);
                }
            }
            return false;
        });
    }

    @Test
    public void sendsPickedImageAndShowsItFullScreen() throws Exception {
        seed("mhassan", "TEXT", "text", "Photo of the room?", T0, P1);
        open();
        // The capture frame opens the chooser only with these permissions granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        tab.findViewById(R.id.frameImageCapture).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());

        // A 6 x 4 PNG is served for the content URI that the chooser result returns.
        Bitmap picked = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picked.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        View uploadBar = tab.findViewById(R.id.viewLoading);
        // The bar shows at once while the document count is still 1, as the upload finishes later.
        assertEquals(View.VISIBLE, uploadBar.getVisibility());
        assertEquals(1, documents().size());

        waitFor(() -> documents().size() == 2);
        assertEquals(View.INVISIBLE, uploadBar.getVisibility());
        DocumentSnapshot sent = documents().get(1);
        assertEquals("IMAGE", sent.getString("type"));
        // The stored image's URL is a file URL whose path decodes back to 6 x 4 pixels, so the
        // picture is sent at its own size.
        String url = sent.getString("downloadUrl");
        Bitmap stored = BitmapFactory.decodeFile(Uri.parse(url).getPath());
        assertEquals(6, stored.getWidth());
        assertEquals(4, stored.getHeight());

        waitFor(() -> list.getAdapter().getItemCount() == 2);
        RecyclerView.ViewHolder row = row(0);
        assertEquals(MessageHolders.ImageMessageViewHolder.class, row.getClass());
        // Tapping the image row opens a dialog whose window has FLAG_FULLSCREEN set.
        row.itemView.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue((ShadowDialog.getLatestDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void recordsVoiceWhileHeldAndSendsIt() throws Exception {
        seed("salqahtani", "TEXT", "text", "Send a voice note", T0, P1);
        open();
        View microphone = tab.findViewById(R.id.frameVoiceRecording);
        // Without RECORD_AUDIO the press is not consumed, the permission is requested and no
        // recorder is made.
        assertFalse(touch(microphone, MotionEvent.ACTION_DOWN));
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(recorder());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With the permission granted, the press is consumed and the recorder runs with the
        // microphone, MPEG-4 output and HE-AAC.
        assertTrue(touch(microphone, MotionEvent.ACTION_DOWN));
        ShadowMediaRecorder recorder = shadowOf(recorder());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(Arrays.asList(MediaRecorder.AudioSource.MIC, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.AudioEncoder.HE_AAC),
                Arrays.asList(recorder.getAudioSource(), recorder.getOutputFormat(), recorder.getAudioEncoder()));
        // What the microphone records
        byte[] voice = {1, 2, 3, 4, 5, 6};
        // Writes six bytes to the recorder's output path as the recording's content, so the upload
        // can be compared byte for byte.
        Files.write(new File(recorder.getOutputPath()).toPath(), voice);
        // The first tick comes at once, then one a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.linearRecording).getVisibility());
        // Two seconds give three ticks, at 0, 1 and 2 s, so the counter reads 00:00:03.
        assertEquals("00:00:03", ((TextView) tab.findViewById(R.id.textViewRecordingCounter)).getText().toString());

        // Releasing the press stops and releases the recorder and starts the upload, which the bar
        // shows.
        assertTrue(touch(microphone, MotionEvent.ACTION_UP));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.viewLoading).getVisibility());
        waitFor(() -> documents().size() == 2);
        DocumentSnapshot sent = documents().get(1);
        assertEquals(Arrays.asList("VOICE", "aalharbi"), Arrays.asList(sent.getString("type"), sent.getString("senderId")));
        // The uploaded file holds the same six bytes. Afterwards the bar and the recording strip
        // are hidden, and the row is an outgoing voice.
        assertArrayEquals(voice, Files.readAllBytes(new File(Uri.parse(sent.getString("downloadUrl")).getPath()).toPath()));
        assertEquals(View.INVISIBLE, tab.findViewById(R.id.viewLoading).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.linearRecording).getVisibility());
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(OutcomingVoiceMessageViewHolder.class, row(0).getClass());
    }

    /**
     * The tab's view is made again, as when its fragment comes back from the back stack.
     */
    @Test
    public void remadeViewShowsTheNewestPageAndEachLiveMessageOnce() throws Exception {
        seed("salqahtani", "TEXT", "text", "Racks ordered", T0, P1);
        open();
        Fragment discussion = activity.getSupportFragmentManager().findFragmentByTag("discussion");
        // Detaching and attaching with commitNow rebuilds the fragment's view at once. The old tab
        // and list belong to the discarded view, so both are read again.
        activity.getSupportFragmentManager().beginTransaction().detach(discussion).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(discussion).commitNow();
        tab = discussion.getView();
        list = tab.findViewById(R.id.messagesList);
        waitFor(() -> tab.findViewById(R.id.loadingIndicator).getVisibility() != View.VISIBLE);
        assertRow(0, "Racks ordered", MessageHolders.IncomingTextMessageViewHolder.class);

        seed("mhassan", "TEXT", "text", "Racks delivered", System.currentTimeMillis(), P1);
        // Waits for the live message, then idles once more so that a second delivery would also
        // show; the count must stay at 2.
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void cancelledPickSendsNoEarlierCapture() throws Exception {
        seed("mhassan", "TEXT", "text", "Photo of the room?", T0, P1);
        open();
        // capture leaves a photo in the cache. A cancelled pick with no data must not upload it,
        // so only the seed remains.
        capture();
        shadowOf(activity).receiveResult(pick(), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, documents().size());
    }

    /**
     * Storage can't be written, so each upload fails; the second image is picked while the first
     * voice upload is still on its way.
     */
    @Test
    public void failedAndOverlappingUploadsLeaveNoBarRunning() throws Exception {
        // The storage folder would sit under a plain file
        String tmp = System.getProperty("java.io.tmpdir");
        // The property is restored right after, so only the getInstance call sees the plain file's
        // path.
        System.setProperty("java.io.tmpdir", File.createTempFile("plain", "").getPath());
        FirebaseStorage.getInstance();
        System.setProperty("java.io.tmpdir", tmp);
        seed("mhassan", "TEXT", "text", "Photo of the room?", T0, P1);
        open();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View bar = tab.findViewById(R.id.viewLoading);
        View microphone = tab.findViewById(R.id.frameVoiceRecording);
        capture();
        // The pick returns OK with no data, and the bar showing proves an upload starts. Idling
        // lets that upload fail, which hides the bar and shows the error toast.
        shadowOf(activity).receiveResult(pick(), Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals(app.getString(R.string.error_message), ShadowToast.getTextOfLatestToast());

        touch(microphone, MotionEvent.ACTION_DOWN);
        touch(microphone, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Clears the earlier toast so that the error toast that follows comes from the failed
        // voice upload.
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals(app.getString(R.string.error_message), ShadowToast.getTextOfLatestToast());

        touch(microphone, MotionEvent.ACTION_DOWN);
        touch(microphone, MotionEvent.ACTION_UP);
        // Takes the first voice upload's animator before the image pick starts another upload on
        // the same bar.
        ObjectAnimator first = ((DiscussionFragment) activity.getSupportFragmentManager().findFragmentByTag("discussion")).objectAnimator;
        capture();
        shadowOf(activity).receiveResult(pick(), Activity.RESULT_OK, null);
        // The host repeats an endless animation only once, so the first bar is looked at now
        assertFalse(first.isStarted());
        // Once both failures have run, the bar is hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    /**
     * A device's recorder fails to stop when no audio was captured yet.
     */
    @Implements(MediaRecorder.class)
    public static class RecorderWithoutAudio extends ShadowMediaRecorder {
        /**
         * Only stop is replaced, so the rest of Robolectric's recorder behaviour stays, and the
         * Config on one test applies this there alone.
         */
        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed");
        }
    }

    /**
     * A press and an immediate release make stop throw. The recorder is cleared, the strip is
     * hidden, and nothing is sent beyond the seed.
     */
    @Test
    @Config(shadows = RecorderWithoutAudio.class)
    public void tapOnTheMicrophoneSendsNothing() throws Exception {
        seed("salqahtani", "TEXT", "text", "Send a voice note", T0, P1);
        open();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View microphone = tab.findViewById(R.id.frameVoiceRecording);
        touch(microphone, MotionEvent.ACTION_DOWN);
        touch(microphone, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(recorder());
        assertEquals(View.GONE, tab.findViewById(R.id.linearRecording).getVisibility());
        assertEquals(1, documents().size());
    }

    /**
     * Both rows download the voice as stored once, play it with the bar moving, and pause it.
     */
    @Test
    public void playsVoicesDownloadedOnceAndPauses() throws Exception {
        // store puts the bytes in storage and returns their download URL. The text seeded last is
        // row 0, the other user's voice row 1 and the own voice row 2.
        String mine = store("mine", new byte[]{1, 2, 3});
        String theirs = store("theirs", new byte[]{4, 5, 6, 7});
        seed("aalharbi", "VOICE", "downloadUrl", mine, T0, P1);
        seed("mhassan", "VOICE", "downloadUrl", theirs, T0 + 60000, P1);
        seed("salqahtani", "TEXT", "text", "Both heard", T0 + 120000, P1);
        open();

        play(row(2), OutcomingVoiceMessageViewHolder.class, mine, new byte[]{1, 2, 3});
        // The second play reads the downloaded file
        new File(Uri.parse(mine).getPath()).delete();
        row(2).itemView.findViewById(R.id.playImageButton).performClick();
        assertTrue(DiscussionFragment.mediaPlayer.isPlaying());
        assertEquals(1, DiscussionFragment.cachedVoices.size());
        row(2).itemView.findViewById(R.id.pauseImageButton).performClick();
        assertFalse(DiscussionFragment.mediaPlayer.isPlaying());

        // The incoming row plays its own voice the same way.
        play(row(1), IncomingVoiceMessageViewHolder.class, theirs, new byte[]{4, 5, 6, 7});
    }

    /**
     * A 10 s voice of mine is paused 1 s in and its bar dragged to 7.5 s, played again while a
     * voice of theirs has its bar dragged, and its row is then bound to another voice of mine.
     */
    @Test
    public void voiceBarFollowsOnlyItsOwnPlayback() throws Exception {
        // Newest first, rows 0 to 2 are the rebound voice, the other user's voice and the paused
        // own voice.
        seed("aalharbi", "VOICE", "downloadUrl", store("paused", new byte[]{1, 2, 3}), T0, P1);
        seed("mhassan", "VOICE", "downloadUrl", store("dragged", new byte[]{4, 5}), T0 + 60000, P1);
        seed("aalharbi", "VOICE", "downloadUrl", store("rebound", new byte[]{6}), T0 + 120000, P1);
        open();
        RecyclerView.ViewHolder mine = row(2);
        SeekBar theirBar = row(1).itemView.findViewById(R.id.voiceSeekBar);
        SeekBar bar = mine.itemView.findViewById(R.id.voiceSeekBar);
        View play = mine.itemView.findViewById(R.id.playImageButton);
        // An array lets the event lambda set the flag.
        boolean[] dragged = {false};
        ShadowMediaPlayer.MediaInfo clip = new ShadowMediaPlayer.MediaInfo(10000, 0);
        // At 1 s into the 10 s clip, the pause is pressed and the bar is dragged to 150.
        clip.scheduleEventAtOffset(1000, (player, shadow) -> {
            mine.itemView.findViewById(R.id.pauseImageButton).performClick();
            drag(bar, 150);
            dragged[0] = true;
        });
        // Every data source gets this clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> clip);
        play.performClick();
        waitFor(() -> dragged[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0:10", ((TextView) mine.itemView.findViewById(R.id.duration)).getText().toString());
        // With a bar max of 200, 150 is three quarters of 10000 ms, or 7500 ms, which is the seek
        // expected when play is pressed again.
        assertEquals(150, bar.getProgress());

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        play.performClick();
        ShadowMediaPlayer player = shadowOf(DiscussionFragment.mediaPlayer);
        assertEquals(7500, player.getPendingSeek());
        // Dragging the other row's bar leaves the pending seek of the playing voice at 7500.
        drag(theirBar, 80);
        assertEquals(7500, player.getPendingSeek());

        // Binding the holder to another voice resets its bar to 0 and shows play with pause
        // hidden.
        list.getAdapter().bindViewHolder(mine, 0);
        assertEquals(0, bar.getProgress());
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.GONE, mine.itemView.findViewById(R.id.pauseImageButton).getVisibility());
    }

    /**
     * Each row's download fails, then its cached file can't be played.
     */
    @Test
    public void voiceRowsThatCannotDownloadOrPlayOfferPlayAgain() throws Exception {
        // These file URLs point at no file, so each download fails.
        seed("aalharbi", "VOICE", "downloadUrl", "file:///nowhere/mine", T0, P1);
        seed("mhassan", "VOICE", "downloadUrl", "file:///nowhere/theirs", T0 + 60000, P1);
        open();
        // setDataSource on this path throws IOException, so a cached voice pointing here cannot
        // play.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/nowhere/cached"), new IOException("unplayable"));
        // Position 0 is the newer message, the other user's voice, so the URLs are listed newest
        // first.
        String[] urls = {"file:///nowhere/theirs", "file:///nowhere/mine"};
        for (int position = 0; position < 2; position++) {
            View row = row(position).itemView;
            View play = row.findViewById(R.id.playImageButton);
            play.performClick();
            // After the failed download, the row offers play again with the loading bar gone.
            waitFor(() -> play.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, row.findViewById(R.id.progressBarLoading).getVisibility());

            // Puts the path in the cache so the next tap uses it, and the player's failure then
            // shows the error toast while play stays offered.
            DiscussionFragment.cachedVoices.put(urls[position], "/nowhere/cached");
            ShadowToast.reset();
            play.performClick();
            assertEquals(View.VISIBLE, play.getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.progressBarLoading).getVisibility());
            assertEquals(app.getString(R.string.error_message), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void customIncomingTextRowShowsTheMessageText() {
        // The holder is bound to a bare row holding only a messageText view.
        TextView text = new TextView(app);
        text.setId(R.id.messageText);
        FrameLayout row = new FrameLayout(app);
        row.addView(text);
        new CustomIncomingTextMessageViewHolder(row).onBind(new Message("1", "Racks are in", new User("mhassan", "mhassan", null), new Date()));
        assertEquals("Racks are in", text.getText().toString());
    }

    /**
     * Plays the row's voice, a clip of 10 s whose player has the pause button pressed 1 s in.
     */
    private void play(RecyclerView.ViewHolder row, Class<?> holder, String url, byte[] voice) throws Exception {
        // The clip's event records the bar's progress at 1 s and then pauses. The value -1 means
        // the event has not yet run, and waitFor polls on it.
        assertEquals(holder, row.getClass());
        View pause = row.itemView.findViewById(R.id.pauseImageButton);
        SeekBar bar = row.itemView.findViewById(R.id.voiceSeekBar);
        int[] progress = {-1};
        ShadowMediaPlayer.MediaInfo clip = new ShadowMediaPlayer.MediaInfo(10000, 0);
        clip.scheduleEventAtOffset(1000, (player, shadow) -> {
            progress[0] = bar.getProgress();
            pause.performClick();
        });
        ShadowMediaPlayer.setMediaInfoProvider(source -> clip);
        row.itemView.findViewById(R.id.playImageButton).performClick();
        waitFor(() -> progress[0] >= 0);
        shadowOf(Looper.getMainLooper()).idle();
        String file = DiscussionFragment.cachedVoices.get(url);
        // The player must read the file the cache maps the URL to, and that file must hold the
        // stored bytes.
        assertEquals(DataSource.toDataSource(file), shadowOf(DiscussionFragment.mediaPlayer).getDataSource());
        assertArrayEquals(voice, Files.readAllBytes(new File(file).toPath()));
        // The bar's max is 200, and its progress is above 0 at the pause and unchanged after it.
        // The player is paused and play is shown again.
        assertEquals(200, bar.getMax());
        assertTrue(progress[0] > 0);
        assertEquals(progress[0], bar.getProgress());
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(DiscussionFragment.mediaPlayer).getState());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.playImageButton).getVisibility());
        assertEquals(View.GONE, pause.getVisibility());
    }

    private static void drag(SeekBar bar, int progress) {
        // Calls the listener's start and stop around setProgress, as a drag would; setProgress
        // alone reports a change not made by the user.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /**
     * Opens the image picker with a photo left by an earlier camera capture.
     */
    private void capture() throws Exception {
        // Writes a 6 x 4 PNG named tempImage to the external cache dir, then taps the capture
        // frame.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        try (FileOutputStream photo = new FileOutputStream(new File(activity.getExternalCacheDir(), "tempImage"))) {
            Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        }
        tab.findViewById(R.id.frameImageCapture).performClick();
    }

    private Intent pick() {
        // Returns the chooser that the last capture tap started for a result. If there is none,
        // the value is null and reading its intent throws.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static String store(String name, byte[] content) {
        StorageReference file = FirebaseStorage.getInstance().getReference(name);
        file.putBytes(content);
        // getResult is read at once, so the URL task must be complete when it returns.
        return file.getDownloadUrl().getResult().toString();
    }

    private MediaRecorder recorder() throws Exception {
        // recorder is a private field of the fragment tagged discussion, read by reflection. It is
        // null before a press and after a failed stop.
        Field recorder = DiscussionFragment.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        return (MediaRecorder) recorder.get(activity.getSupportFragmentManager().findFragmentByTag("discussion"));
    }

    private static boolean touch(View view, int action) {
        // Sends one event at (0, 0) with the current uptime and returns whether the view consumed
        // it.
        return view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 0, 0, 0));
    }

    private void seed(String sender, String type, String field, String value, long when, String project) {
        Map<String, Object> message = new HashMap<>();
        message.put("type", type);
        message.put("creationDate", when);
        message.put("senderId", sender);
        message.put("displayName", sender);
        message.put("project", project);
        // field is "text" or "downloadUrl" and holds the message content; displayName repeats
        // senderId.
        message.put(field, value);
        // Messages of every project share the collection named by clientNameId, and the project
        // field separates them.
        FirebaseFirestore.getInstance().collection(DataClient.getInstance(app).clientNameId).add(message);
    }

    private List<DocumentSnapshot> documents() {
        // Returns every P1 message, seeded or sent, so one seed and one send give 2.
        return FirebaseFirestore.getInstance().collection(DataClient.getInstance(app).clientNameId)
                .whereEqualTo("project", P1).get().getResult().getDocuments();
    }

    /**
     * Opens P1 and its Discussion tab, and waits for the first page.
     */
    private void open() throws Exception {
        Intent intent = new Intent(app, ProjectActivity.class).putExtra("projectUID", P1);
        activity = Robolectric.buildActivity(ProjectActivity.class, intent).setup().get();
        // Waits for the info tab first, then selects discussion and waits for its view and for the
        // loading indicator to hide.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("info") != null);
        ((BottomNavigationView) activity.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.action_discussion);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("discussion") != null
                && activity.getSupportFragmentManager().findFragmentByTag("discussion").getView() != null);
        tab = activity.getSupportFragmentManager().findFragmentByTag("discussion").getView();
        waitFor(() -> tab.findViewById(R.id.loadingIndicator).getVisibility() != View.VISIBLE);
        list = tab.findViewById(R.id.messagesList);
    }

    private RecyclerView.ViewHolder row(int position) {
        // Scrolling lays the row out, and idling lets the list settle so the holder exists.
        // Scrolling to the oldest row can load an earlier page.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position);
    }

    private void assertRow(int position, String text, Class<?> holder) {
        RecyclerView.ViewHolder row = row(position);
        // The row's class must match exactly, not a subclass, and so must its messageText.
        assertEquals(holder, row.getClass());
        assertEquals(text, ((TextView) row.itemView.findViewById(R.id.messageText)).getText().toString());
    }
}
