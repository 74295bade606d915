/*
 * Holds a tag starting at 1 and a free flag starting false; outside code can only create an
 * instance with these defaults and print it, since every other member is private.
 */
package com.cyrevan.view.assist;

public final class Entity {

    private int tag = 1;
    private boolean isFree = false;

    public Entity() {
        this.tag = 1;
        this.isFree = false;
    }

    private Entity(int tag, boolean isFree) {
        this.tag = tag;
        this.isFree = isFree;
    }

    private int getTag() {
        return tag;
    }

    private void setTag(int tag) {
        this.tag = tag;
    }

    private boolean isFree() {
        return isFree;
    }

    private void setFree(boolean isFree) {
        this.isFree = isFree;
    }

    @Override
    public final String toString() {
        return "DREntity{tag=" + tag + ", isFree=" + isFree + "}";
    }
}
