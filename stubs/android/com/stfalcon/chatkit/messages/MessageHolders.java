// Stand-in for the ChatKit library (com.stfalcon.chatkit), written from this project's callers.
package com.stfalcon.chatkit.messages;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.stfalcon.chatkit.R;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Which holder class and layout show a message: one registered with registerContentType whose
 * checker accepts it, else an image one when it has an image URL, else a text one; the outcoming
 * pair when its user id is the sender id, the incoming pair otherwise. Holders are made through
 * their public (View) constructor.
 */
public class MessageHolders {
    // A view type is an index here: incoming holders at even indexes, their outcoming pair next
    private final List<Class<? extends BaseMessageViewHolder>> holders = new ArrayList<>();
    private final List<Integer> layouts = new ArrayList<>();
    private final List<ContentType> contentTypes = new ArrayList<>();

    public MessageHolders() {
        add(IncomingTextMessageViewHolder.class, R.layout.item_incoming_text_message,
                OutcomingTextMessageViewHolder.class, R.layout.item_outcoming_text_message);
        add(ImageMessageViewHolder.class, R.layout.item_incoming_image_message,
                ImageMessageViewHolder.class, R.layout.item_outcoming_image_message);
    }

    /**
     * Messages for which the checker's hasContentFor(message, type) is true get these holders.
     */
    public <TYPE extends MessageContentType> MessageHolders registerContentType(
            byte type, Class<? extends BaseMessageViewHolder<TYPE>> incomingHolder, int incomingLayout,
            Class<? extends BaseMessageViewHolder<TYPE>> outcomingHolder, int outcomingLayout,
            ContentChecker<TYPE> contentChecker) {
        contentTypes.add(new ContentType(type, holders.size(), contentChecker));
        add(incomingHolder, incomingLayout, outcomingHolder, outcomingLayout);
        return this;
    }

    private void add(Class<? extends BaseMessageViewHolder> incomingHolder, int incomingLayout,
                     Class<? extends BaseMessageViewHolder> outcomingHolder, int outcomingLayout) {
        holders.add(incomingHolder);
        layouts.add(incomingLayout);
        holders.add(outcomingHolder);
        layouts.add(outcomingLayout);
    }

    @SuppressWarnings("unchecked")
    int getViewType(IMessage message, String senderId) {
        int outcoming = message.getUser().getId().equals(senderId) ? 1 : 0;
        for (ContentType contentType : contentTypes) {
            if (contentType.checker.hasContentFor(message, contentType.type)) {
                return contentType.viewType + outcoming;
            }
        }
        if (message instanceof MessageContentType.Image && ((MessageContentType.Image) message).getImageUrl() != null) {
            return 2 + outcoming;
        }
        return outcoming;
    }

    BaseMessageViewHolder create(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layouts.get(viewType), parent, false);
        try {
            return holders.get(viewType).getConstructor(View.class).newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make " + holders.get(viewType), e);
        }
    }

    @SuppressWarnings("unchecked")
    void bind(BaseMessageViewHolder holder, IMessage message, ImageLoader imageLoader) {
        holder.imageLoader = imageLoader;
        holder.onBind(message);
    }

    /**
     * Tells whether a message has content of the given registered type.
     */
    public interface ContentChecker<MESSAGE extends IMessage> {
        boolean hasContentFor(MESSAGE message, byte type);
    }

    private static class ContentType {
        final byte type;
        final int viewType;
        final ContentChecker checker;

        ContentType(byte type, int viewType, ContentChecker checker) {
            this.type = type;
            this.viewType = viewType;
            this.checker = checker;
        }
    }

    /**
     * Shows what its layout has room for: the text in messageText, the time in messageTime, the
     * user's avatar (through the ImageLoader) in messageUserAvatar. Clicks on the bubble view (or
     * the whole row without one) are message clicks.
     */
    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {
        final View bubble;
        private final TextView text;
        private final TextView time;
        private final ImageView userAvatar;
        ImageLoader imageLoader;

        public BaseMessageViewHolder(View itemView) {
            super(itemView);
            bubble = itemView.findViewById(R.id.bubble);
            text = itemView.findViewById(R.id.messageText);
            time = itemView.findViewById(R.id.messageTime);
            userAvatar = itemView.findViewById(R.id.messageUserAvatar);
        }

        public void onBind(MESSAGE message) {
            if (text != null) {
                text.setText(message.getText());
            }
            if (time != null) {
                time.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));
            }
            if (userAvatar != null) {
                imageLoader.loadImage(userAvatar, message.getUser().getAvatar());
            }
        }
    }

    /**
     * A message from another user.
     */
    public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {

        public IncomingTextMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * A message from the sender.
     */
    public static class OutcomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {

        public OutcomingTextMessageViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * An image message: the image, through the ImageLoader, in the view with id image.
     */
    public static class ImageMessageViewHolder<MESSAGE extends MessageContentType.Image> extends BaseMessageViewHolder<MESSAGE> {
        private final ImageView image;

        public ImageMessageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            imageLoader.loadImage(image, message.getImageUrl());
        }
    }
}
