/*
 * Tests the notification list: its rows, the unread colouring, the see-more control of a long
 * body, marking all as read, and opening a project from a row. open() builds the activity and
 * waits for its content container, leaving sign-in to the caller; background() reads a row's
 * colour after text() has idled the looper and laid the row out. The first test sets one
 * notification's text on the server to three lines before sign-in, so its body is longer than a
 * collapsed row shows.
 */
package sa.gov.dalvorix.projectplus.UI.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;

import at.blogc.android.views.ExpandableTextView;
import sa.gov.dalvorix.projectplus.AppTestBase;
import sa.gov.dalvorix.projectplus.Data.Remote.DataClient;
import sa.gov.dalvorix.projectplus.Helper.ApiTag;
import sa.gov.dalvorix.projectplus.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sa.gov.dalvorix.projectplus.UI.activities.ExternalDashboardTest.click;
import static sa.gov.dalvorix.projectplus.UI.activities.ExternalDashboardTest.text;

/**
 * aalharbi's notifications: the first two unread, the third read.
 */
public class NotificationActivityTest extends AppTestBase {

    private NotificationActivity open() throws Exception {
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        waitFor(() -> activity.constraintLayoutContainer.getVisibility() == View.VISIBLE);
        return activity;
    }

    private int background(RecyclerView list, int position) {
        // Called only for its idle, so the row exists before its background is read.
        text(list, position, R.id.textViewNotificationTitle);
        // The row background is expected to be a plain ColorDrawable.
        return ((ColorDrawable) list.findViewHolderForAdapterPosition(position).itemView.getBackground()).getColor();
    }

    @Test
    public void listedWithTheUnreadMarkedAndReadOnTheNextLoad() throws Exception {
        server().state().getAsJsonArray("Notifications").get(0).getAsJsonObject()
                .addProperty("Text", "Please review the revised wave 2 plan.\nIt moves the storage cut-over.\nTeam leads confirm by Thursday.");
        signIn("aalharbi", "Pmo@2024");
        NotificationActivity activity = open();
        RecyclerView list = activity.recyclerViewNotification;
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("New Message added To project Primary Data Center Migration", text(list, 0, R.id.textViewNotificationTitle));
        assertEquals("Sara Al-Qahtani", text(list, 0, R.id.textViewNotificationSender));
        // The date's format is not checked, only that one is shown.
        assertFalse(text(list, 0, R.id.textViewNotificationDate).isEmpty());
        int unread = ContextCompat.getColor(app, R.color.unread_color);
        int read = ContextCompat.getColor(app, R.color.white);
        // Rows 0 and 1 are unread and take the unread colour; row 2 is already read.
        assertEquals(unread, background(list, 1));
        assertEquals(read, background(list, 2));

        View row = list.findViewHolderForAdapterPosition(0).itemView;
        ExpandableTextView body = row.findViewById(R.id.textViewNotificationText);
        // A body starts collapsed to two lines; the control is hidden on a short body and shown on
        // the three-line one.
        assertEquals(2, body.getMaxLines());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textViewSeeMore).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.textViewSeeMore).getVisibility());
        row.findViewById(R.id.textViewSeeMore).performClick();
        // Expansion is animated, so the test waits for it before checking that the control has
        // gone.
        waitFor(body::isExpanded);
        assertEquals(View.GONE, row.findViewById(R.id.textViewSeeMore).getVisibility());

        // Waits for the MarkAllAsRead reply the opened screen caused; after it, every notification
        // of this user is read on the server.
        reply(ApiTag.MarkAllAsRead);
        for (JsonElement notification : server().state().getAsJsonArray("Notifications"))
            if (notification.getAsJsonObject().get("ReceiverUserName").getAsString().equals("aalharbi"))
                assertTrue(notification.getAsJsonObject().get("IsRead").getAsBoolean());
        // The client's cached list is cleared so the next open() loads the notifications again and
        // shows their read state.
        DataClient.getInstance(app).notificationList.clear();
        RecyclerView next = open().recyclerViewNotification;
        assertEquals(read, background(next, 0));
        assertEquals(read, background(next, 1));
    }

    @Test
    public void tapOpensTheProjectOnItsInfo() throws Exception {
        signIn("aalharbi", "Pmo@2024");
        NotificationActivity activity = open();
        // Tapping the third row starts ProjectActivity for that notification's project.
        click(activity.recyclerViewNotification, 2);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("5419259d-da7f-4679-8d17-b091a5b7b1b2", intent.getStringExtra("projectUID"));
        ProjectActivity project = Robolectric.buildActivity(ProjectActivity.class, intent).setup().get();
        // The manager's name view only exists once the project info is shown, so the wait ends
        // there.
        waitFor(() -> project.findViewById(R.id.textViewProjectManagerName) != null);
        assertEquals("EHR Rollout", project.textViewProjectTitle.getText().toString());
        assertEquals("Abdullah Al-Harbi", ((TextView) project.findViewById(R.id.textViewProjectManagerName)).getText().toString());
    }
}
