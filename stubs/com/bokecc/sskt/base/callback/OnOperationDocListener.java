/*
 * Stand-in for the classroom SDK's listener of document rights given by the teacher (draw,
 * lecturer, slide control). Called members only.
 */
package com.bokecc.sskt.base.callback;

public interface OnOperationDocListener {

    void onAuth(String userId, boolean allow);

    void onSetTeacherStatus(String userId, boolean allow);

    void onPPTTigger(String userId, boolean allow);
}
