/*
 * Builds and shows a two-button dialog from a custom layout, with the caller's message, button
 * labels and click listeners. Each button's tag holds the dialog, so a listener can get it from
 * the clicked view and dismiss it.
 */
package com.dorvaren.info.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorvaren.info.R;

public class ShowSystemDialog {

	public static void ShowUpdateDialog(Context context, String message, String positiveButton,
                                        String negativeButton, View.OnClickListener positiveListener, View.OnClickListener negativeListener) {

		Dialog dialog = new AlertDialog.Builder(context).create();
		// The dialog is shown first so that the setContentView call below replaces the content the
		// AlertDialog installs as it is created; set earlier, the custom layout would be
		// overwritten.
		dialog.show();

		View view = LayoutInflater.from(context).inflate(R.layout.layout_system_dialog, null);
		final TextView tvPositiveButton = (TextView) view.findViewById(R.id.positive_button);
		final TextView tvNegativeButton = (TextView) view.findViewById(R.id.negative_button);
		final TextView tvMessage = (TextView) view.findViewById(R.id.message);

		tvMessage.setText(message);
		tvPositiveButton.setTag(dialog);
		tvNegativeButton.setTag(dialog);

		tvPositiveButton.setText(positiveButton);
		tvNegativeButton.setText(negativeButton);
		tvPositiveButton.setOnClickListener(positiveListener);
		tvNegativeButton.setOnClickListener(negativeListener);

		dialog.setContentView(view);
		// A transparent window background leaves only the inflated layout's own background
		// visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
