/*
 * Payloads are plain Object fields, so a receiver must cast each one by what, and a wrong cast
 * fails only at run time.
 */
package com.bokecc.room.drag.model;

/**
 * One event of the room, as the room screens receive it in onInteractEvent: its code and up to
 * three payloads (their types per code).
 */
public class MyEBEvent {
    public int what;
    public Object obj;
    public Object obj2;
    public Object obj3;

    public MyEBEvent(int what, Object obj, Object obj2, Object obj3) {
        this.what = what;
        this.obj = obj;
        this.obj2 = obj2;
        this.obj3 = obj3;
    }
}
