/*
 * Document library panel with two ViewPager tabs, documents first and videos second, each a list
 * fragment that loads when its view is created. Item clicks from either list and the close button
 * are forwarded to a DocLibListener. The refresh button refreshes any list that reports itself
 * visible to the user. When the panel is shown again it returns to the first tab and refreshes the
 * document list if that list is visible.
 */
package com.bokecc.room.drag.view.doclib;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.bokecc.room.drag.R;
import com.bokecc.room.drag.model.DocLibDocBean;
import com.bokecc.room.drag.model.DocLibVideoBean;
import com.bokecc.room.drag.view.doclib.adapter.DocLibDocAdapter;
import com.bokecc.room.drag.view.doclib.adapter.DocLibPagerAdapter;
import com.bokecc.room.drag.view.widget.SlidingTabLayout;

import java.util.ArrayList;

public class DocLibFragment extends ProgressDialogFragment {

	private Button refreshButton;
	private Button closeButton;
	/**
	 * Null until onCreateView, which onHiddenChanged checks before using it.
	 */
	private SlidingTabLayout tabLayout;

	private ArrayList<String> tabTitles;
	ArrayList<ProgressDialogFragment> fragments;

	private DocLibListener listener;

	/**
	 * Receives the selected document or video with its position in the list, and the close
	 * request.
	 */
	public interface DocLibListener {
		void onDocClick(DocLibDocBean docListBean, int position);

		void onVideoClick(DocLibVideoBean videoListBean, int position);

		void onClose();
	}

	private DocLibDocFragment docListFragment;
	private DocLibVideoFragment videoListFragment;

	/**
	 * Runs only when the panel is shown again; before onCreateView the tab layout is null and
	 * nothing happens.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if (tabLayout != null) {
				tabLayout.setCurrentTab(0);
				if (docListFragment != null && docListFragment.isUserVisible())
					docListFragment.onRefresh();
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.cc_saas_fragment_doc_lib_list, container, false);
		tabLayout = (SlidingTabLayout) view.findViewById(R.id.id_slidingtab_indicator);
		refreshButton = (Button) view.findViewById(R.id.bt_doc_lib_refresh);
		closeButton = (Button) view.findViewById(R.id.bt_doc_lib_close);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each list reports the last visibility hint it was given, so only a visible tab
				// reloads.
				if (docListFragment.isUserVisible())
					docListFragment.onRefresh();
				if (videoListFragment.isUserVisible())
					videoListFragment.onRefresh();
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no listener set, the close button does nothing.
				if (null != listener) {
					listener.onClose();
				}
			}
		});

		// The title order must match the order in which the fragments are added: documents at 0,
		// videos at 1.
		tabTitles = new ArrayList<>();
		tabTitles.add(getString(R.string.doc_lib_docs_list));
		tabTitles.add(getString(R.string.doc_lib_videos_list));

		ViewPager viewPager = (ViewPager) view.findViewById(R.id.course_list_home_viewPager);
		ArrayList<ProgressDialogFragment> fragments = new ArrayList<>();
		docListFragment = new DocLibDocFragment();
		docListFragment.setItemClickListener(new DocLibDocAdapter.AdapterItemClickListener() {
			@Override
			public void onItemClick(Object object, int position) {
				handleDocClick((DocLibDocBean) object, position);
			}

			private void handleDocClick(DocLibDocBean docListBean, int position) {
				if (listener != null)
					listener.onDocClick(docListBean, position);
			}
		});
		// Both list classes leave onUserVisible empty, so without this flag a list would not load
		// when its view is created.
		docListFragment.setLoadOnCreate(true);
		fragments.add(docListFragment);

		videoListFragment = new DocLibVideoFragment();
		videoListFragment.setItemClickListener(new DocLibDocAdapter.AdapterItemClickListener() {
			@Override
			public void onItemClick(Object object, int position) {
				handleVideoClick((DocLibVideoBean) object, position);
			}

			private void handleVideoClick(DocLibVideoBean videoListBean, int position) {
				if (listener != null)
					listener.onVideoClick(videoListBean, position);
			}
		});
		videoListFragment.setLoadOnCreate(true);
		fragments.add(videoListFragment);
		// The child fragment manager makes the pages children of this fragment.
		DocLibPagerAdapter adapter = new DocLibPagerAdapter(getChildFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		tabLayout.setViewPager(viewPager, tabTitles);
		return view;
	}

	@Override
	public void onDestroyView() {
		// The references are dropped with the view; the next onCreateView creates new list
		// fragments.
		super.onDestroyView();

		if (docListFragment != null) {
			docListFragment = null;
		}

		if (videoListFragment != null) {
			videoListFragment = null;
		}
	}

	public void setListener(DocLibListener listener) {
		this.listener = listener;
	}
}
