/*
 * Lists task categories, each paired with the lowercase string returned by getType, for example
 * COMMUNITIES maps to "group".
 */
package org.torrovik.android.commons;

public enum TaskTypes {
    ALL("all"),
    LIKES("like"),
    REPOSTS("repost"),
    FRIENDS("friend"),
    COMMENTS("comment"),
    COMMUNITIES("group");

    private String type;

    private TaskTypes(String taskType) {
        this.type = taskType;
    }

    public String getType() {
        return type;
    }
}
