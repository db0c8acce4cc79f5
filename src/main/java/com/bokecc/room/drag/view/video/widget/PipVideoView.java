/*
 * Floating picture-in-picture panel that shows one remote user's video inside the fl_video
 * container and can be dragged and resized. A surface comes from one of two sources.
 * showRemoteStream has the room client render a subscribed stream. showStreamView takes the
 * surface already built into a VideoStreamView. Either way, the previous surface is removed and
 * the new one is detached, centred and added. The out button toggles the panel between its out and
 * in positions and swaps its icon. The restore button only forwards to the RestoreListener.
 * setVideoBounds places the panel by fractions of its parent's size.
 */
package com.bokecc.room.drag.view.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bokecc.common.utils.Tools;
import com.bokecc.room.drag.R;
import com.bokecc.room.drag.common.util.ToastHelper;
import com.bokecc.room.drag.model.VideoStreamView;
import com.bokecc.room.drag.view.widget.DragResizeLayout;
import com.bokecc.sskt.base.CCAtlasClient;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.stream.bean.CCStream;

public class PipVideoView extends DragResizeLayout {

	private final String TAG = "PipVideoView";

	private Context context;
	private CCAtlasClient atlasClient;
	private SurfaceView surfaceView;
	private FrameLayout videoContainer;
	private ImageView outButton;
	private ImageView restoreButton;
	/**
	 * Set only by showRemoteStream and cleared by releaseVideo.
	 */
	private CCStream remoteStream = null;
	private VideoStreamView streamView = null;
	private String userId;
	private RestoreListener restoreListener;
	/**
	 * Stream from whichever show call ran last. releaseVideo does not clear it, so
	 * getSubscribeRemoteStream still returns it after release.
	 */
	private SubscribeRemoteStream subscribeRemoteStream;

	public PipVideoView(Context context) {
		super(context);
		initView(context);
	}

	public PipVideoView(Context context, AttributeSet attr) {
		super(context, attr);
		initView(context);
	}

	public PipVideoView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		initView(context);
	}

	private void initView(final Context context) {
		this.context = context;
		atlasClient = CCAtlasClient.getInstance();
		LayoutInflater.from(context).inflate(R.layout.cc_pip_video_ui_layout, this);
		setOnCompleteDragListener(new OnCompleteDragListener() {
			@Override
			public void onCompleteDrag(int state, boolean centerScrollTo, int width, int height) {
			}
		});
		videoContainer = findViewById(R.id.fl_video);
		outButton = findViewById(R.id.iv_out);
		restoreButton = findViewById(R.id.iv_restore);
		outButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isOut decides the direction, and the icon is switched to show the opposite
				// action.
				if (!isOut()) {
					animateOut();
					outButton.setBackground(getResources().getDrawable(R.mipmap.iv_pip_in_button));
				} else {
					animateIn();
					outButton.setBackground(getResources().getDrawable(R.mipmap.iv_pip_out_button));
				}
			}
		});

		restoreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (restoreListener != null) {
					restoreListener.restore();
				}
			}
		});

	}

	/**
	 * 显示远端流
	 *
	 * @param subscribeRemoteStream
	 */
	public synchronized void showRemoteStream(SubscribeRemoteStream subscribeRemoteStream) {
		// Nothing changes unless the remote stream already has a surface, so a stream that is not
		// ready leaves the current video in place.
		if (subscribeRemoteStream == null || subscribeRemoteStream.getRemoteStream().getSurfaceView() == null) return;
		this.subscribeRemoteStream = subscribeRemoteStream;
		setUserId(subscribeRemoteStream.getUserId());
		FrameLayout.LayoutParams layoutParams;

		remoteStream = subscribeRemoteStream.getRemoteStream();
		// The SurfaceView is produced on each call, so the one held in surfaceView is replaced
		// every time; the earlier one leaves the container first.
		if (surfaceView != null) {
			videoContainer.removeView(surfaceView);
		}
		// Renders with the room's mirror setting. The returned view may already belong to another
		// layout, and a view with a parent cannot be added again, so it is detached first.
		surfaceView = atlasClient.setSubRender(context, subscribeRemoteStream.getRemoteStream(), 1, atlasClient.getInteractBean().isRoomMirror());
		ViewGroup v = (ViewGroup) surfaceView.getParent();
		if (v != null) {
			v.removeView(surfaceView);
		}
		ViewParent parent = surfaceView.getParent();
		if (parent != null) {
			v = (ViewGroup) parent;
			v.removeView(surfaceView);
		}
		layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// 让SurfaceView在FrameLayout中居中。
		layoutParams.gravity = Gravity.CENTER;
		if (surfaceView != null) {
			surfaceView.setLayoutParams(layoutParams);
			setVideoTop(true);
		}
		videoContainer.addView(surfaceView);
		setVisibility(VISIBLE);
	}

	public synchronized void showStreamView(VideoStreamView videoStreamView) {
		if (videoStreamView == null || videoStreamView.getSurfaceViewList() == null) return;
		this.streamView = videoStreamView;
		// Also replaces the subscribed stream, but remoteStream keeps its value from any earlier
		// showRemoteStream.
		this.subscribeRemoteStream = videoStreamView.getStream();
		setUserId(videoStreamView.getUserId());
		FrameLayout.LayoutParams layoutParams;

		if (surfaceView != null) {
			videoContainer.removeView(surfaceView);
		}
		surfaceView = videoStreamView.getSurfaceViewList();
		// The surface is raised over other surfaces before it is attached, so it is not hidden
		// behind the main video.
		surfaceView.setZOrderMediaOverlay(true);
		ViewGroup v = (ViewGroup) surfaceView.getParent();
		if (v != null) {
			v.removeView(surfaceView);
		}
		layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// 让SurfaceView在FrameLayout中居中。
		layoutParams.gravity = Gravity.CENTER;
		if (surfaceView != null) {
			surfaceView.setLayoutParams(layoutParams);
			setVideoTop(true);
		}
		videoContainer.addView(surfaceView);
		surfaceView.setVisibility(VISIBLE);
		setVisibility(VISIBLE);
	}

	public void releaseVideo() {
		// These layout params are built but never applied. The surface leaves the container, but
		// surfaceView, userId and the subscribed stream stay set, so a later show call removes the
		// old view again before adding the new one.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		if (surfaceView != null) {
			videoContainer.removeView(surfaceView);
		}
		remoteStream = null;
		streamView = null;
	}

	public SurfaceView getStreamVideoViewSurfaceView() {
		return surfaceView;
	}

	public void setVideoBounds(double top, double left, double width, double height) {
		// The arguments are fractions of the parent's size. With a 1000×600 parent and 0.1, 0.2,
		// 0.5, 0.5, the panel gets a top margin of 60, a left margin of 200, and a size of
		// 500×300. The parent must be attached and be a ViewGroup.
		int screenWidth = ((ViewGroup) getParent()).getWidth();
		int screenHeight = ((ViewGroup) getParent()).getHeight();
		int videoTop = (int) (screenHeight * top);
		int videoLeft = (int) (screenWidth * left);
		int videoWidth = (int) (screenWidth * width);
		int videoHeight = (int) (screenHeight * height);
		FrameLayout.LayoutParams videoParam = new FrameLayout.LayoutParams(videoWidth, videoHeight);
		videoParam.leftMargin = videoLeft;
		videoParam.topMargin = videoTop;
		setLayoutParams(videoParam);
		Tools.log("videoParam Top:" + videoTop + "-left-" + videoLeft + "-width-" + videoWidth + "-height-" + videoHeight);
	}

	// 默认在前面
	private void setVideoTop(boolean isTop) {
		// The flag is not read; every call puts the current surface in the media-overlay layer.
		if (surfaceView != null) {
			surfaceView.setZOrderMediaOverlay(true);
		}
	}

	/**
	 * 留个接口
	 *
	 * @param l
	 */
	public void setOnRestorePipListener(RestoreListener l) {
		this.restoreListener = l;
	}

	public SubscribeRemoteStream getSubscribeRemoteStream() {
		return subscribeRemoteStream;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public interface RestoreListener {
		void restore();
	}

}
