package sa.gov.dalvorix.projectplus.chat;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

/**
 * A chat message: a text, an image or a voice recording.
 */
public class Message implements IMessage, MessageContentType, MessageContentType.Image {
    private final String id;
    private final String text;
    private final Image image;
    private final Voice voice;
    private final User user;
    private final Date createdAt;

    public Message(String id, String text, User user, Date createdAt) {
        this(id, text, null, null, user, createdAt);
    }

    public Message(String id, Image image, User user, Date createdAt) {
        this(id, null, image, null, user, createdAt);
    }

    public Message(String id, Voice voice, User user, Date createdAt) {
        this(id, null, null, voice, user, createdAt);
    }

    private Message(String id, String text, Image image, Voice voice, User user, Date createdAt) {
        this.id = id;
        this.text = text;
        this.image = image;
        this.voice = voice;
        this.user = user;
        this.createdAt = createdAt;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    /**
     * The image's URL, or null when this is not an image message.
     */
    @Override
    public String getImageUrl() {
        return image == null ? null : image.getUrl();
    }

    /**
     * The recording, or null when this is not a voice message.
     */
    public Voice getVoice() {
        return voice;
    }

    /**
     * The image of an image message.
     */
    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * The recording of a voice message and its duration.
     */
    public static class Voice {
        private final String url;
        private final int duration;

        public Voice(String url, int duration) {
            this.url = url;
            this.duration = duration;
        }

        public String getUrl() {
            return url;
        }
    }
}
