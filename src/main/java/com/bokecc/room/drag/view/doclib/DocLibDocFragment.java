/*
 * Document tab of the library: gives CommonListFragment the document-list URL, the room and
 * account parameters in descending order, the Gson type for DocLibDocBean lists and an adapter
 * over docList. Item clicks are cast to DocLibDocBean and passed to itemClickListener.
 * onUserVisible is empty, so visibility changes never load; loading comes from initViews or
 * onRefresh.
 */
package com.bokecc.room.drag.view.doclib;

import androidx.recyclerview.widget.RecyclerView;

import com.bokecc.room.drag.model.DocLibDocBean;
import com.bokecc.room.drag.view.doclib.adapter.DocLibDocAdapter;
import com.bokecc.sskt.base.CCAtlasClient;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class DocLibDocFragment extends CommonListFragment {

    /**
     * One list per fragment instance, shared by the adapter and the base class through
     * getDataList.
     */
    private ArrayList<DocLibDocBean> docList = new ArrayList<>();

    // 根据不同的类型返回不同的请求url
    @Override
    protected String getRequestUrl() {
        return "https://api.liveclass.example/api/v1/serve/doc/auth/list";
    }

    @Override
    protected HashMap<String, Object> getRequestParams() {
        // A new map on each call, so the page and size entries the base class adds do not carry
        // over between requests.
        HashMap<String, Object> map = new HashMap<>();
        map.put("room_id", CCAtlasClient.getInstance().getRoomId());
        map.put("account_id", CCAtlasClient.getInstance().getUserId());
        map.put("is_migrate", 1);
        map.put("order","DESC");
        return map;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ArrayList getDataList() {
        return docList;
    }

    @Override
    protected Type getDataType() {
        // Must match the element type the adapter casts to on clicks.
        return new TypeToken<ArrayList<DocLibDocBean>>() {
        }.getType();
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        DocLibDocAdapter adapter = new DocLibDocAdapter(roomActivity, docList);
        adapter.setItemClickListener(new DocLibDocAdapter.AdapterItemClickListener() {
            @Override
            public void onItemClick(Object object, int position) {
                handleItemClick((DocLibDocBean) object, position);
            }
        });
        return adapter;
    }

    private void handleItemClick(DocLibDocBean bean, int position) {
        // Clicks are dropped when no listener is set.
        if (itemClickListener != null)
            itemClickListener.onItemClick(bean, position);
    }

    @Override
    protected void onUserVisible() {
        // do nothing
    }
}
