/* Stand-in for the Urban Airship SDK (not served by any registry): the inbox user, a UUID made once and kept. */
package com.urbanairship.richpush;

public class RichPushUser {
    private final String id;

    RichPushUser(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
