/*
 * Binds an incoming text message row: the library's incoming text holder fills the row first, and
 * the messageText view is then set again to the message's text.
 */
package sa.gov.dalvorix.projectplus.chat;

import android.view.View;
import android.widget.TextView;

import com.stfalcon.chatkit.messages.MessageHolders;

import sa.gov.dalvorix.projectplus.R;

public class CustomIncomingTextMessageViewHolder
        extends MessageHolders.IncomingTextMessageViewHolder<Message> {
    protected TextView text;

    public CustomIncomingTextMessageViewHolder(View itemView){
        super(itemView);
        text = (TextView) itemView.findViewById(R.id.messageText);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        this.text.setText(message.getText());
    }
}
