/*
 * Shows a one-button dialog from a custom layout, with an optional title and an optional message.
 * A null or empty title or message hides its view rather than leaving a blank line. The confirm
 * button's tag holds the dialog, so the listener can dismiss it from the clicked view.
 */
package com.dorvaren.info.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorvaren.info.R;

public class ShowSystemDialog2 {

	public static void ShowUpdateDialog(Context context, String title, String message, View.OnClickListener onClickListener) {

		Dialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();

		View view = LayoutInflater.from(context).inflate(R.layout.layout_system_dialog2, null);
		final TextView tvTitle = (TextView) view.findViewById(R.id.title);
		final TextView tvSure = (TextView) view.findViewById(R.id.sure);
		final TextView tvMessage = (TextView) view.findViewById(R.id.message);

		// TextUtils.isEmpty is true for both null and "", so either one hides the title.
		if (TextUtils.isEmpty(title)) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(title);
		}

		if (TextUtils.isEmpty(message)) {
			tvMessage.setVisibility(View.GONE);
		} else {
			tvMessage.setText(message);
		}

		tvSure.setTag(dialog);
		tvSure.setOnClickListener(onClickListener);

		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
