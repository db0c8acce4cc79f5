/*
 * Base fragment for paged lists fetched over the network. Subclasses supply the URL, the request
 * parameters, the Gson element type, the adapter and its backing list; this class drives the
 * paging, reloads and empty or error views. initViews wires the recycler view and then either
 * requests at once (loadOnCreate) or waits until the fragment is both prepared and visible to the
 * user. requestData adds the page and size parameters and sends a ListRequest. A success reaches
 * handleResponse, which replaces the list on page 1 and appends on later pages; a failed or empty
 * later page moves the page counter back so the next load-more asks for it again. The inherited
 * progress dialog is shown for each request and hidden when the request ends.
 */
package com.bokecc.room.drag.view.doclib;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bokecc.common.utils.NetUtils;
import com.bokecc.common.utils.Tools;
import com.bokecc.room.drag.R;
import com.bokecc.room.drag.core.request.ListRequest;
import com.bokecc.room.drag.common.util.ToastHelper;
import com.bokecc.room.drag.model.CommonListJson;
import com.bokecc.room.drag.view.base.CCRoomActivity;
import com.bokecc.room.drag.view.doclib.adapter.DocLibDocAdapter;
import com.bokecc.room.drag.view.widget.XRecyclerView.LoadMoreXRecyclerView;
import com.bokecc.sskt.base.common.network.CCRequestCallback;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class CommonListFragment<T> extends ProgressDialogFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreXRecyclerView.LoadingListener {
    private static final String TAG = "CommonListFragment";

    protected LoadMoreXRecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;
    protected View errorHintView;
    protected CCRoomActivity roomActivity;

    /**
     * One-based page number; onRefresh and loadFirstPage set it to 1, onLoadMore raises it, and
     * failures or empty later pages lower it again.
     */
    protected int page = 1;
    private String pageParamName = "page";
    /**
     * Result code that handleResponse uses when a response has no docs; setNoDataCode ignores an
     * empty value and keeps this one.
     */
    private String noDataCode = "10002";
    private String errorCode = "1002";

    /**
     * When true, initViews requests right away instead of waiting for the fragment to become
     * visible.
     */
    private boolean loadOnCreate;
    /**
     * loadFirstPage sends a request only when both are true; isPrepared is set at the end of
     * initViews and cleared in onDestroyView.
     */
    private boolean userVisible, isPrepared;
    private boolean loadMoreEnabled = true;
    private boolean sendPageParam = true;
    private boolean sendSizeParam = true;
    /**
     * Controls whether the empty and error views and the error-message toasts are shown.
     */
    private boolean showEmptyHint = true;

    /**
     * Name and value of the page-size parameter sent with each request, by default lines=50.
     */
    protected String sizeParamName = "lines";
    private int size = 50;

    private int backgroundColor = Color.WHITE;
    /**
     * -1 means not set; then the empty view keeps its own offset and the error view its margin.
     * topMargin is given in dp.
     */
    private int emptyViewOffset = -1;
    protected int topMargin = -1;

    private RecyclerView.Adapter adapter;
    /**
     * The same list instance the subclass hands to its adapter, so changes made here show up after
     * notifyDataSetChanged.
     */
    private ArrayList<T> dataList;

    protected RefreshCallback refreshCallback;

    protected DocLibDocAdapter.AdapterItemClickListener itemClickListener;

    private EmptyViewHelper emptyView;

    private View rootView;

    // 刷新回调
    public interface RefreshCallback {
        /**
         * Called by onRefresh after the new page-1 request has been sent.
         */
        void onRefreshRequest();
    }

    public RefreshCallback getRefreshCallback() {
        return refreshCallback;
    }

    public interface ItemClickListener<T> {
        void onItemClick(T t, int position);
    }

    // 根据不同的类型返回不同的请求url
    protected abstract String getRequestUrl();

    protected abstract HashMap<String, Object> getRequestParams();

    protected abstract Type getDataType();

    protected abstract RecyclerView.Adapter getAdapter();

    protected abstract ArrayList<T> getDataList();

    protected void onDataLoaded() {
    }

    protected void setPageParamName(String pageParamName) {
        this.pageParamName = pageParamName;
    }

    public void setSendPageParam(boolean sendPageParam) {
        this.sendPageParam = sendPageParam;
    }

    public void setSendSizeParam(boolean sendSizeParam) {
        this.sendSizeParam = sendSizeParam;
    }

    public void setSizeParamName(String sizeParamName) {
        this.sizeParamName = sizeParamName;
    }

    public void setSize(int size) {
        this.size = size;
    }

    protected void setNoDataCode(String noDataCode) {
        if (TextUtils.isEmpty(noDataCode))
            return;

        this.noDataCode = noDataCode;
    }

    /**
     * The visibility hint can arrive before the views exist; loadFirstPage then does nothing and
     * the load is left to initViews.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            userVisible = true;
            onUserVisible();
        } else {
            userVisible = false;
            onUserInvisible();
        }
    }

    protected void onUserVisible() {
        loadFirstPage();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cc_saas_fragment_common_list, container, false);
        // The hosting activity must be a CCRoomActivity, or this cast throws ClassCastException.
        roomActivity = (CCRoomActivity) getActivity();
        initViews();
        return rootView;
    }

    /**
     * Works only after onCreateView has set rootView.
     */
    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    protected void initViews() {
        emptyView = new EmptyViewHelper(this, new EmptyViewHelper.EmptyViewListener() {
            @Override
            public void onRetry() {
                onRefresh();
            }
        });

        if (emptyViewOffset != -1)
            emptyView.setOffset(emptyViewOffset);

        errorHintView = findViewById(R.id.errorHintRoot);
        if (topMargin != -1) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) errorHintView.getLayoutParams();
            // The stored dp value is converted to pixels before it is used as the margin.
            params.topMargin = Tools.dipToPixel(topMargin);
        }

        recyclerView = (LoadMoreXRecyclerView) findViewById(R.id.common_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setLoadingListener(this);
        recyclerView.reset();
        recyclerView.setLoadingMoreEnabled(loadMoreEnabled);
        int color = getBackgroundColor();
        // -1 leaves the recycler view's background as the layout set it.
        if (color != -1)
            recyclerView.setBackgroundColor(color);

        // 获取recyclerView的adapter
        adapter = getAdapter();
        // 获取数据源列表
        dataList = getDataList();
        // A null adapter fails at once here instead of later in the request callbacks.
        if (adapter == null)
            throw new NullPointerException("*****Adapter cannot be null****");
        recyclerView.setAdapter(adapter);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setNestedScrollingEnabled(true);
        // Swipe-to-refresh is turned off, so reloads come only from onRefresh calls such as the
        // empty view's retry.
        refreshLayout.setEnabled(false);

        // Set before the first load so that loadFirstPage passes its check.
        isPrepared = true;

        // With loadOnCreate the current page, 1 on first creation, is requested whatever the
        // visibility; otherwise loadFirstPage waits for the hint.
        if (loadOnCreate) {
            requestData();
        } else {
            loadFirstPage();
        }
    }

    protected void loadFirstPage() {
        if (isPrepared && userVisible) {
            page = 1;
            Tools.loge(TAG, "page ==" + page);
            requestData();
        }
    }

    public boolean isUserVisible() {
        return userVisible;
    }

    @Override
    public void onDestroyView() {
        // Once cleared, later visibility changes send no requests against the destroyed views.
        isPrepared = false;
        super.onDestroyView();
    }

    protected void onUserInvisible() {
        stop();
    }

    protected void stop() {
        if (refreshLayout != null)
            refreshLayout.setRefreshing(false);
    }

    public void setEmptyViewOffset(int emptyViewOffset) {
        this.emptyViewOffset = emptyViewOffset;
    }

    protected int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        // Kept for initViews, which applies it once the views exist.
        this.backgroundColor = backgroundColor;
        if (recyclerView == null)
            return;
        recyclerView.setBackgroundColor(backgroundColor);
        emptyView.setBackgroundColor(backgroundColor);
    }

    /**
     * The progress dialog is shown before the URL and parameters are checked. Page and size are
     * written into the map the subclass returns; for example page 2 with the default size sends
     * page=2 and lines=50.
     */
    protected void requestData() {
        showProgressDialog();
        String url = getRequestUrl();
        if (TextUtils.isEmpty(url))
            throw new RuntimeException("***requestUrl cannot be null***");
        HashMap<String, Object> requestParams = getRequestParams();
        if (requestParams == null)
            throw new RuntimeException("***requestParams cannot be null***");

        if (sendPageParam)
            requestParams.put(pageParamName, page);
        if (sendSizeParam)
            requestParams.put(sizeParamName, size);

        new ListRequest(roomActivity, page, url, requestParams, getDataType(), new CCRequestCallback() {
            @Override
            public void onSuccess(Object doclibDocList) {
                handleJson((CommonListJson) doclibDocList);
            }

            @Override
            public void onFailure(int errCode, final String errMsg) {
                hideProgressDialog();
                stop();
                // When nothing is loaded yet, the list is reset and the empty view is shown if the
                // network is up, the error view if it is down.
                if (dataList.isEmpty()) {
                    recyclerView.reset();
                    if (NetUtils.isNetworkAvailable(roomActivity)) {
                        showEmptyView();
                    } else {
                        if (showEmptyHint)
                            emptyView.showError();
                    }
                } else {
                    // A later page that failed is asked for again by the next load-more.
                    if (page > 1)
                        page--;
                    // loadMoreComplete is called only when more than four items are loaded.
                    if (dataList.size() > 4) {
                        recyclerView.loadMoreComplete();
                    }
                }
                // Failure toasts appear only while the fragment is visible to the user.
                if (userVisible) {
                    ToastHelper.showToast(errMsg);
                }
            }

            // The dialog is hidden after handleResponse, so it stays up while the items are added.
            public void handleJson(CommonListJson json){
                handleResponse(json, "");
                hideProgressDialog();
            }
        });
    }

    /**
     * The code is derived from the response: a null json, null docs or empty docs give noDataCode,
     * and any docs give "10000". For example, page 1 with three docs clears the list and shows
     * those three, while page 3 with no docs goes to handleNoMoreData, which moves the page back
     * to 2.
     */
    protected void handleResponse(CommonListJson json, String msg) {
        try {
            stop();
            String code = noDataCode;
            if (json != null) {
                if (json.getDocs() != null){
                    if (json.getDocs().isEmpty()){
                        code = noDataCode;
                    } else {
                        code = "10000";
                    }
                }
            }
            if ("10000".equals(code)) {
                emptyView.hide();
                if (page == 1) {
                    dataList.clear();
                }
                dataList.addAll(json.getDocs());

                adapter.notifyDataSetChanged();
                if (!dataList.isEmpty()) {
                    // getCurrent and getPages decide whether load-more stays on: current 2 of 5
                    // keeps it, current 5 of 5 sets no more.
                    if (json.getCurrent() < json.getPages()) {
                        recyclerView.setNoMore(false);
                    } else {
                        recyclerView.setNoMore(true);
                    }
                } else {
                    // 如果数据为空，显示EmptyView
                    showEmptyView();
                }
            } else if (noDataCode.equals(code)) {
                handleNoMoreData();
            } else if (!TextUtils.equals(errorCode, code)) {
                // 显示emptyView
                showEmptyView();
                if (showEmptyHint && !TextUtils.isEmpty(msg)) {
                    ToastHelper.showToast(msg);
                }
            }
        } catch (Exception e) {
            // Any exception while applying the response stops the refresh indicator and shows the
            // data_error toast.
            e.printStackTrace();
            stop();
            ToastHelper.showToast(roomActivity.getString(R.string.data_error));
        }
    }

    /**
     * On page 1 an empty response clears the old items and shows the empty view; on later pages it
     * marks the end and moves the page back.
     */
    private void handleNoMoreData() {
        if (page == 1) {
            dataList.clear();
            adapter.notifyDataSetChanged();
            // 显示emptyView
            showEmptyView();
        } else {
            recyclerView.setNoMore(true);
            page--;
            Tools.loge(TAG, "page ==" + page);
        }
    }

    /**
     * Reads the "MerList" string from jsonObject, parses it with getDataType and appends the
     * result. Returns true only when at least one item was added and false on any parse error; the
     * json argument is not read.
     */
    protected boolean parseListFromJson(String json, JSONObject jsonObject, ArrayList<T> dataList) {
        try {
            boolean added = false;
            String merList = jsonObject.optString("MerList");
            ArrayList<T> tempList = new Gson().fromJson(merList, getDataType());
            if (tempList != null && !tempList.isEmpty()) {
                dataList.addAll(tempList);
                added = true;
            }
            return added;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    protected void showEmptyView() {
        if (showEmptyHint)
            emptyView.showEmpty();
    }

    @Override
    public void onRefresh() {
        // A null adapter means the views are not built yet, so there is nothing to refresh.
        if (adapter == null)
            return;
        page = 1;
        Tools.loge(TAG, "page ==" + page);
        requestData();
        // The list scrolls to the top once the page-1 request has been sent.
        recyclerView.scrollToPosition(0);
        if (refreshCallback != null) {
            refreshCallback.onRefreshRequest();
        }
    }

    @Override
    public void onLoadMore() {
        // When offline, the load-more spinner is stopped and the page number is left unchanged.
        if (!NetUtils.isNetworkAvailable(roomActivity)) {
            recyclerView.loadMoreComplete();
            return;
        }
        page++;
        Tools.loge(TAG, "onLoadMore page=" + page);
        requestData();
    }

    public void setRefreshCallback(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    public boolean isLoadOnCreate() {
        return loadOnCreate;
    }

    public void setLoadOnCreate(boolean loadOnCreate) {
        this.loadOnCreate = loadOnCreate;
    }

    public void setShowEmptyHint(boolean showEmptyHint) {
        this.showEmptyHint = showEmptyHint;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    protected void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    public void setItemClickListener(DocLibDocAdapter.AdapterItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
