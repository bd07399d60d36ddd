/*
 * Plays a voice message in an outgoing chat row. Pressing play looks the audio up in
 * DiscussionFragment.cachedVoices and, on a miss, downloads it to the cache directory on a new
 * thread before playing it on the MediaPlayer held in DiscussionFragment. A worker thread then
 * steps the seek bar every 50 ms while a drag on the bar seeks playback. Every play press creates
 * a new sessionId and posts it on the default EventBus; the worker quits once that id changes or
 * stops matching DiscussionFragment.currentSession, and on a mismatch the row falls back to its
 * play button.
 */
package sa.gov.dalvorix.projectplus.chat;

import android.media.MediaPlayer;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

import sa.gov.dalvorix.projectplus.BaseApplication;
import sa.gov.dalvorix.projectplus.Helper.FormatUtils;
import sa.gov.dalvorix.projectplus.R;
import sa.gov.dalvorix.projectplus.UI.fragments.DiscussionFragment;

/**
 * Built on the library's outgoing text holder; super.onBind fills the shared row parts first.
 */
public class OutcomingVoiceMessageViewHolder extends MessageHolders.OutcomingTextMessageViewHolder<Message>{

    private TextView tvDuration, tvTime;
    private ImageButton playImageButton, pauseImageButton;
    private SeekBar voiceSeekBar;
    private ProgressBar progressBarLoading;

    private boolean isTouching = false;
    /**
     * Replaced on the UI thread at each play press and polled by the worker thread; volatile lets
     * the worker see the change.
     */
    private volatile String sessionId;

    /**
     * Bar updates from the worker are applied only while this is playing; onBind first sets it to
     * paused.
     */
    private PlayerStatus playerStatus = null;

    enum PlayerStatus {
        playing, paused
    }

    /**
     * Number of 50 ms steps reached, written by the worker and by a finished drag.
     */
    private volatile int progressCounter = 0;

    /**
     * Assigned on the download thread and read by the playVoice call posted once the copy is done.
     */
    private File mediaFile;

    public OutcomingVoiceMessageViewHolder(View itemView) {
        super(itemView);
        tvDuration = itemView.findViewById(R.id.duration);
        tvTime = itemView.findViewById(R.id.time);
        playImageButton = itemView.findViewById(R.id.playImageButton);
        pauseImageButton = itemView.findViewById(R.id.pauseImageButton);
        voiceSeekBar = itemView.findViewById(R.id.voiceSeekBar);
        progressBarLoading = itemView.findViewById(R.id.progressBarLoading);
        // onStopTrackingTouch compares against this id, so it must be non-null before the first
        // play press.
        sessionId = UUID.randomUUID().toString();

        initSeekBar();
    }

    @Override
    public void onBind(final Message message) {
        super.onBind(message);
        // A recycled row starts like a finished one: bar at the start, play button shown.
        playerCompleted();

        // The length is known once the voice is played.
        tvDuration.setText(FormatUtils.getDurationString(0));
        tvTime.setText(DateFormatter.format(message.getCreatedAt(),
                DateFormatter.Template.TIME));

        playImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The worker loop started by an earlier press holds the old id, so this
                // replacement ends it.
                sessionId = UUID.randomUUID().toString();
                EventBus.getDefault().post(sessionId);
                // The cache is keyed by the URL as stored, the same string that is downloaded.
                downloadAudio(message.getVoice().getUrl());
            }
        });
        pauseImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusPaused();
            }
        });
    }

    private void downloadAudio(final String mediaUrl) {
        // Loading look before the lookup, whether the file is cached or must be fetched.
        handlePlayClick();

        String path = DiscussionFragment.cachedVoices.get(mediaUrl);

        // On a hit the file plays immediately, without a thread or network access.
        if(path != null) {
            playVoice(path);
            return;
        }

        try {
            // Blocking network and file I/O stay off the UI thread; results come back through
            // voiceSeekBar.post.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        int count;

                        URL url = new URL(mediaUrl);
                        URLConnection conection = url.openConnection();
                        conection.connect();

                        // download the file
                        InputStream input = conection.getInputStream();

                        // one file per download so cached entries don't overwrite each other
                        mediaFile = new File(BaseApplication.getInstance().getCacheDir(), "mediafile-" + UUID.randomUUID());

                        // Output stream to write file
                        FileOutputStream output = new FileOutputStream(mediaFile);

                        // 16 KiB buffer; the loop ends when read returns -1 at the end of the
                        // stream.
                        byte data[] = new byte[16*1024];

                        // closing streams, also when the copy fails
                        try {
                            while ((count = input.read(data)) > 0) {
                                output.write(data, 0, count);
                            }

                            output.flush();
                        } finally {
                            output.close();
                            input.close();
                        }

                        // Only a completely written and closed file is entered in the cache. If
                        // anything throws, no entry is made and handlePlayFailed brings the play
                        // button back.
                        DiscussionFragment.cachedVoices.put(mediaUrl, mediaFile.getAbsolutePath());

                        voiceSeekBar.post(new Runnable() {
                            @Override
                            public void run() {
                                playVoice(mediaFile.getAbsolutePath());
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception from connecting through caching leads here, and the
                        // failure look is applied on the UI thread.
                        voiceSeekBar.post(new Runnable() {
                            @Override
                            public void run() {
                                handlePlayFailed();
                            }
                        });
                    }
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playVoice(String media) {
        // With no player in DiscussionFragment the call is a no-op.
        if(DiscussionFragment.mediaPlayer != null) {

            // The completion callback of the shared player is set to this row on every play,
            // replacing the previous row's listener.
            initMediaPlayer();
            if(DiscussionFragment.mediaPlayer.isPlaying()){
                DiscussionFragment.mediaPlayer.stop();
            }
            // reset returns the player to idle so setDataSource can load the new file even after
            // an earlier voice.
            DiscussionFragment.mediaPlayer.reset();
            try {
                DiscussionFragment.mediaPlayer.setDataSource(media);
                // Synchronous prepare; duration, seek and start are valid only after it.
                DiscussionFragment.mediaPlayer.prepare();
                // Duration in whole seconds, for example 61,900 ms shows as 61.
                tvDuration.setText(FormatUtils.getDurationString(DiscussionFragment.mediaPlayer.getDuration() / 1000));
                // Bar step times 50 gives milliseconds: step 40 starts at 2,000 ms, and a bar
                // reset to 0 starts at the beginning.
                DiscussionFragment.mediaPlayer.seekTo(voiceSeekBar.getProgress() * 50);
                DiscussionFragment.mediaPlayer.start();
                handleDownloadComplete();
                handleSeekBar(DiscussionFragment.mediaPlayer.getDuration());
            } catch (IOException e) {
                e.printStackTrace();
                handlePlayFailed();
            }

        }
    }



    private void initMediaPlayer(){
        DiscussionFragment.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playerCompleted();
            }
        });
    }

    private void initSeekBar(){
        voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Keeps the worker's updates from moving the bar while the finger holds it.
                isTouching = true;
            }
            // The new position is sent to the player only while it plays this row's voice; when
            // paused, the next playVoice seeks to it instead.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if(DiscussionFragment.mediaPlayer.isPlaying() && sessionId.equals(DiscussionFragment.currentSession)){
                    DiscussionFragment.mediaPlayer.seekTo(seekBar.getProgress() * 50);
                    // The worker resumes counting from the dropped step.
                    progressCounter = seekBar.getProgress();
                }
                isTouching = false;
            }
        });
    }

    /**
     * Sets the bar's max to duration / 50 and starts a worker that moves it one step per 50 ms.
     * For 61,900 ms the max is 1,238. The worker ends at the max, when a new press replaces
     * sessionId, or when currentSession holds another id.
     */
    private void handleSeekBar(int duration) {

        final int netDuration = duration/50;

        voiceSeekBar.setMax(netDuration);
        progressCounter = voiceSeekBar.getProgress();
        // A later play of this row ends this loop, so one loop at a time counts.
        final String loopSession = sessionId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                progressCounter = voiceSeekBar.getProgress();

                while(progressCounter < netDuration && loopSession.equals(sessionId)) {
                    Log.d("VoiceMsg", "run: position: "+sessionId);
                    Log.d("VoiceMsg", "run: activity position: "+DiscussionFragment.currentSession);
                    // Case-insensitive compare; on a mismatch the row shows play again, only if
                    // pause was showing, and the loop exits.
                    if(!sessionId.equalsIgnoreCase(DiscussionFragment.currentSession)) {
                        voiceSeekBar.post(new Runnable() {
                            @Override
                            public void run() {
                                if(pauseImageButton.getVisibility() == View.VISIBLE) {
                                    playImageButton.setVisibility(View.VISIBLE);
                                    pauseImageButton.setVisibility(View.GONE);
                                    progressBarLoading.setVisibility(View.GONE);
                                    playerStatus = PlayerStatus.paused;
                                    isTouching = false;
                                }
                            }
                        });
                        break;
                    }
                    // Pacing comes from this sleep, so the bar tracks elapsed time rather than the
                    // player's position.
                    SystemClock.sleep(50);
                    // A final copy fixes the value the posted update will show.
                    final int progress = progressCounter;
                    voiceSeekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            // Once paused or finished, the bar stays where the user or
                            // playerCompleted put it.
                            if(!isTouching && playerStatus == PlayerStatus.playing) {
                                voiceSeekBar.setProgress(progress);
                            }
                        }
                    });
                    progressCounter++;
                }
            }
        }).start();
    }

    /**
     * The voice could not be downloaded or played: the play button comes back for another try.
     */
    private void handlePlayFailed(){
        playImageButton.setVisibility(View.VISIBLE);
        progressBarLoading.setVisibility(View.GONE);
        Toast.makeText(itemView.getContext(), R.string.error_message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Spinner replaces play while the file is fetched or prepared.
     */
    private void handlePlayClick(){
        playImageButton.setVisibility(View.GONE);
        progressBarLoading.setVisibility(View.VISIBLE);
    }

    private void handleDownloadComplete(){
        statusPlaying();
    }

    /**
     * Pause shown, and isTouching cleared so the worker's updates reach the bar.
     */
    private void statusPlaying() {
        playImageButton.setVisibility(View.GONE);
        pauseImageButton.setVisibility(View.VISIBLE);
        progressBarLoading.setVisibility(View.GONE);
        playerStatus = PlayerStatus.playing;
        isTouching = false;
    }

    /**
     * The bar keeps its position, and the next play press seeks to it.
     */
    private void statusPaused(){
        DiscussionFragment.mediaPlayer.pause();
        isTouching = true;
        playImageButton.setVisibility(View.VISIBLE);
        pauseImageButton.setVisibility(View.GONE);
        progressBarLoading.setVisibility(View.GONE);
        playerStatus = PlayerStatus.paused;
    }

    /**
     * Runs on bind and on player completion: bar back to 0, play button shown.
     */
    private void playerCompleted(){
        playerStatus = PlayerStatus.paused;
        voiceSeekBar.setProgress(0);
        playImageButton.setVisibility(View.VISIBLE);
        pauseImageButton.setVisibility(View.GONE);
        progressBarLoading.setVisibility(View.GONE);
    }
}
