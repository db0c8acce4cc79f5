/*
 * Gives each fragment one loading dialog that cannot be cancelled and has a transparent window
 * background, built in onCreate. showProgressDialog and hideProgressDialog do nothing if the
 * dialog is already in the requested state.
 */
package com.bokecc.room.drag.view.doclib;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bokecc.room.drag.R;

public class ProgressDialogFragment extends Fragment {

	private Dialog progressDialog;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		createProgressDialog();
	}

	private void createProgressDialog() {
		// Built in onCreate from getContext, so show and hide must not be called before onCreate
		// has run.
		progressDialog = new Dialog(getContext(), R.style.ProgressDialog);
		progressDialog.setContentView(R.layout.cc_saas_doc_lib_progress_layout);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	protected void showProgressDialog() {
		if (progressDialog.isShowing())
			return;

		progressDialog.show();
	}

	protected void hideProgressDialog() {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
	}
}
