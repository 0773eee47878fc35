/* Stand-in for the Urban Airship SDK (not served by any registry): one inbox message; read/deleted marks are kept by the inbox. */
package com.urbanairship.richpush;

import java.util.Date;

public class RichPushMessage {
    private final RichPushInbox inbox;
    private final String id;
    private final String title;
    private final Date sentDate;
    private final String body;

    RichPushMessage(RichPushInbox inbox, String id, String title, Date sentDate, String body) {
        this.inbox = inbox;
        this.id = id;
        this.title = title;
        this.sentDate = sentDate;
        this.body = body;
    }

    public String getMessageId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Date getSentDate() {
        return sentDate;
    }

    /** The message's HTML, as served. */
    public String getBody() {
        return body;
    }

    public boolean isRead() {
        return inbox.isMarked(RichPushInbox.READ, id);
    }

    public void markRead() {
        inbox.mark(RichPushInbox.READ, id);
    }

    public void delete() {
        inbox.mark(RichPushInbox.DELETED, id);
    }
}
