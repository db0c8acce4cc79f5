/*
 * Backs the user list RecyclerView, reading the users list by position. Row 0 always binds the
 * header strings, so element 0 of the list is never read as a user. Each user row shows the name,
 * a role label looked up in the cc_userlist_roles array, and a mic state; a state pushed through
 * setUserMicState overrides the one derived from the user's lianmai status. setData does not
 * notify, so a refresh or setRole call is needed to redraw. The main-thread handler only drives
 * the button rest period and is emptied by release.
 */
package com.bokecc.room.drag.view.userlist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.room.drag.R;
import com.bokecc.sskt.base.bean.CCUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the user list: position 0 is the header, each other row a user with role and mic state.
 */
public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserHolder> {

    /** How long a room-wide button rests after its command went through. */
    static final long BUTTON_REST_MS = 3000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Mic state by user id. It is filled by setUserMicState and only emptied by unregister, and an
     * entry here wins over the user's own lianmai status.
     */
    private final Map<String, Boolean> micStates = new HashMap<>();
    private List<CCUser> users;
    private int role;

    public UserListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<CCUser> users) {
        this.users = users;
    }

    public void setRole(int role) {
        this.role = role;
        notifyDataSetChanged();
    }

    /** The button stays disabled for a while after its command went through. */
    public void updateButtonState(final TextView button, String id) {
        // The posted runnable holds the button until it fires, and release drops any pending
        // re-enable.
        button.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                button.setEnabled(true);
            }
        }, BUTTON_REST_MS);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void removeUser(String userId) {
        // Starts at 1 because element 0 stands for the header row. Only the first matching user is
        // removed, and an unknown id changes nothing.
        for (int i = 1; i < users.size(); i++) {
            if (userId.equals(users.get(i).getUserId())) {
                users.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    public void setUserMicState(String userId, boolean microState) {
        micStates.put(userId, microState);
        notifyDataSetChanged();
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    public void unregister() {
        micStates.clear();
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserHolder(LayoutInflater.from(context).inflate(R.layout.cc_user_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(UserHolder holder, int position) {
        // Only the teacher manages the mic, so only the teacher sees its column.
        holder.mic.setVisibility(role == 0 ? View.VISIBLE : View.GONE);
        if (position == 0) {
            holder.name.setText(R.string.cc_userlist_head_name);
            holder.role.setText(R.string.cc_userlist_head_role);
            holder.mic.setText(R.string.cc_userlist_head_mic);
            return;
        }
        CCUser user = users.get(position);
        holder.name.setText(user.getUserName());
        String[] roles = context.getResources().getStringArray(R.array.cc_userlist_roles);
        // A role index beyond the array shows an empty label instead of throwing.
        holder.role.setText(user.getUserRole() < roles.length ? roles[user.getUserRole()] : "");
        Boolean micOn = micStates.get(user.getUserId());
        // Without a pushed state, status 2 counts as on the mic; otherwise status 1 shows as
        // queued and any other status as off. For example, a user with status 1 and a pushed true
        // shows as on.
        boolean onMic = micOn != null ? micOn : user.getLianmaiStatus() == 2;
        holder.mic.setText(onMic ? R.string.cc_userlist_mic_on
                : user.getLianmaiStatus() == 1 ? R.string.cc_userlist_mic_queue : R.string.cc_userlist_mic_off);
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    static class UserHolder extends RecyclerView.ViewHolder {
        final TextView name, role, mic;

        UserHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.user_item_name);
            role = itemView.findViewById(R.id.user_item_role);
            mic = itemView.findViewById(R.id.user_item_mic);
        }
    }
}
