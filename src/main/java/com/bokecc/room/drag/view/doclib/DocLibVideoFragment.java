/*
 * Video tab of the library: gives CommonListFragment the related-video URL, the room and account
 * parameters, the Gson type for DocLibVideoBean lists and a DocLibVideoAdapter over videoList.
 * Item clicks are cast to DocLibVideoBean and passed to itemClickListener. onUserVisible is empty,
 * so visibility changes never load; loading comes from initViews or onRefresh.
 */
package com.bokecc.room.drag.view.doclib;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.room.drag.model.DocLibVideoBean;
import com.bokecc.room.drag.view.doclib.adapter.DocLibVideoAdapter;
import com.bokecc.room.drag.view.doclib.adapter.DocLibDocAdapter;
import com.bokecc.sskt.base.CCAtlasClient;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class DocLibVideoFragment extends CommonListFragment {

    /**
     * One list per fragment instance, shared by the adapter and the base class through
     * getDataList.
     */
    private ArrayList<DocLibVideoBean> videoList = new ArrayList<>();

    // 根据不同的类型返回不同的请求url
    @Override
    protected String getRequestUrl() {
        return "https://api.liveclass.example/api/v1/serve/video/onrelated";
    }

    @Override
    protected HashMap<String, Object> getRequestParams() {
        // A new map on each call, so the page and size entries the base class adds start fresh;
        // unlike the document tab, no order is sent.
        HashMap<String, Object> map = new HashMap<>();
        map.put("room_id", CCAtlasClient.getInstance().getRoomId());
        map.put("account_id", CCAtlasClient.getInstance().getUserId());
        map.put("is_migrate", 1);
        return map;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ArrayList getDataList() {
        return videoList;
    }

    @Override
    protected Type getDataType() {
        // Must match the element type the adapter casts to on clicks.
        return new TypeToken<ArrayList<DocLibVideoBean>>() {
        }.getType();
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        DocLibVideoAdapter adapter = new DocLibVideoAdapter(roomActivity, videoList);
        // Uses the click interface declared in DocLibDocAdapter.
        adapter.setItemClickListener(new DocLibDocAdapter.AdapterItemClickListener() {
            @Override
            public void onItemClick(Object object, int position) {
                handleItemClick((DocLibVideoBean) object, position);
            }
        });
        return adapter;
    }

    private void handleItemClick(DocLibVideoBean bean, int position) {
        // Clicks are dropped when no listener is set.
        if (itemClickListener != null)
            itemClickListener.onItemClick(bean, position);
    }

    @Override
    protected void onUserVisible() {
        // do nothing
    }
}
