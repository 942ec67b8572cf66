/*
 * Shows the app's dialogs: a reusable progress dialog and a reusable untitled dialog, both held in
 * static fields and closed together by hideDialog, plus one-off dialogs built with
 * AlertDialog.Builder or CustomDialog.Builder. Each reusable dialog remembers the context it was
 * created with and is rebuilt only when a different context is passed. Repeated calls from the
 * same screen therefore update and reshow one window. The one-off dialogs are not kept after they
 * are shown, and their buttons hand control to the caller's listeners.
 */
package com.garvirel.android.news.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.activity.LoginActivity;

/**
 * Dialog Utils
 */
public class DialogUtils {

    /**
     * The shared progress dialog, created lazily by showDialog; dialogContext records the context
     * it was built with.
     */
    private static ProgressDialog dialog;
    private static Context dialogContext;
    /**
     * The shared untitled dialog used by showNoTitleDialog, with its own record of the context
     * that created it.
     */
    private static Dialog noTitleDialog;
    private static Context noTitleContext;

    /**
     * show Dialog with Title
     *
     * @param touch   whether touching outside cancels the dialog
     */
    public static void showDialog(Context context, int titleId, int msgId, boolean touch) {
        // Contexts are compared by identity, so a new activity instance gets a new dialog. The old
        // dialog is replaced in the field without being dismissed.
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialogContext = context;
        } else if (dialogContext != context) {
            dialog = new ProgressDialog(context);
            dialogContext = context;
        }
        // Title and message are set on every call, so a reused dialog always shows the latest
        // text.
        dialog.setTitle(titleId);
        dialog.setMessage(context.getResources().getString(msgId));
        dialog.show();
        // Applied on each call after show(), so the touch-outside rule follows whichever caller
        // showed the dialog last.
        dialog.setCanceledOnTouchOutside(touch);
    }

    /**
     * shows an edit dialog whose input replaces the subtitle of the list item at position
     */
    public static void showCustomDialog(Context context, String title, final int position, final ListView mListView) {
        // getChildAt counts only the rows currently laid out on screen, so position must be an
        // index among visible children, not into the adapter. For example, if the first visible
        // row is adapter item 10, position 2 edits the row for item 12.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mLayout = inflater.inflate(
                R.layout.custom_dialog, null);
        final CustomDialogEditText mContent = (CustomDialogEditText) mLayout
                .findViewById(R.id.request_content);
        TextView mTitle = (TextView) mLayout.findViewById(R.id.sele_ph);
        mTitle.setText(title);

        new AlertDialog.Builder(context).setView(mLayout)
                .setPositiveButton("确定修改",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                TextView text = (TextView) mListView
                                        .getChildAt(position).findViewById(
                                                R.id.tv_subtitle);
                                // The typed text replaces the tv_subtitle text of that row view;
                                // the caller's adapter data is not touched here.
                                text.setText(mContent.getText().toString());

                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * @param context
     * @param okLis
     * @param message the message string resource
     */
    public static void showAlertDialogNoCancel(Context context,
                                               DialogInterface.OnClickListener okLis, int message) {
        // Offers only a positive button. message is a string resource id, and setText resolves it
        // to text.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_exit_layout, null);
        TextView tv = (TextView) v.findViewById(R.id.textView1);
        tv.setText(message);
        // If okLis is null, the button still closes the dialog but nothing else runs.
        new AlertDialog.Builder(context).setView(v)
                .setPositiveButton("确定", okLis).show();
    }

    public static void showAlertDialog(Context context,
                                       DialogInterface.OnClickListener okLis,
                                       DialogInterface.OnClickListener cancelLis, int message) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_exit_layout, null);
        TextView tv = (TextView) v.findViewById(R.id.textView1);
        tv.setText(message);

        // Same layout as the single-button variant, with a cancel button added; either listener
        // may be null.
        new AlertDialog.Builder(context).setView(v)
                .setPositiveButton("确定", okLis)
                .setNegativeButton("取消", cancelLis).show();
    }

    /**
     * display the custom subscribe dialog
     *
     * @param context   the context
     * @param okLis     positive listener
     * @param cancelLis negative listener
     * @param message   the message
     * @param titleId   the title string resource
     * @param cancel    if can cancel touch outside
     * @param btn       btn string resource id
     */
    public static void showCustomSubscribeDialog(Context context,
                                                 DialogInterface.OnClickListener okLis,
                                                 DialogInterface.OnClickListener cancelLis,
                                                 String message,
                                                 int titleId,
                                                 boolean cancel,
                                                 int btn) {
        // Built through CustomDialog.Builder, so it gets the app's Dialog style and 80% of the
        // screen width. Each button first calls its listener with BUTTON_POSITIVE or
        // BUTTON_NEGATIVE, then dismisses the dialog.
        final CustomDialog.Builder builder = new CustomDialog.Builder(context);
        CustomDialog dialog = builder.setTitle(titleId)
                .setMessage(message)
                .setPositiveButton(btn, okLis)
                .setNegativeButton(R.string.exit_account_dialog_cancel, cancelLis)
                .create();

        // The builder has no option for touch-outside cancelling, so it is set on the created
        // dialog before it is shown.
        dialog.setCanceledOnTouchOutside(cancel);
        dialog.show();
    }

    /**
     * display the custom account exit dialog
     *
     * @param context   the context
     * @param okLis     positive listener
     * @param cancelLis negative listener
     * @param messageId the message
     * @param titleId   the title string resource
     * @param cancel    if can cancel touch outside
     */
    public static void showCustomExitAccountDialog(Context context,
                                                   DialogInterface.OnClickListener okLis,
                                                   DialogInterface.OnClickListener cancelLis,
                                                   int messageId,
                                                   int titleId,
                                                   boolean cancel) {
        final CustomDialog.Builder builder = new CustomDialog.Builder(context);
        // Same construction as the subscribe dialog, but the message is a resource id and both
        // button labels are fixed exit-account strings.
        CustomDialog dialog = builder.setTitle(titleId)
                .setMessage(messageId)
                .setPositiveButton(R.string.exit_account_dialog_sure, okLis)
                .setNegativeButton(R.string.exit_account_dialog_cancel, cancelLis)
                .create();

        dialog.setCanceledOnTouchOutside(cancel);
        dialog.show();
    }

    /**
     * display the custom dialog with an icon and two buttons
     */
    public static void showCustomJumpToNewsDialog(Activity context,
                                                  DialogInterface.OnClickListener okLis,
                                                  DialogInterface.OnClickListener cancelLis,
                                                  int sure,
                                                  int cancel,
                                                  int titleId,
                                                  boolean cancelTouch) {
        // No message is set, so setupContentPanel hides the message view and only the title, icon
        // and two buttons are shown.
        final CustomDialog.Builder builder = new CustomDialog.Builder(context);
        CustomDialog.Builder bt = builder.setTitle(titleId)
                .setIcon(R.drawable.baike_icon)
                .setPositiveButton(sure, okLis)
                .setNegativeButton(cancel, cancelLis);

        // create() builds a fresh CustomDialog each time, so nothing from an earlier call is
        // reused.
        CustomDialog dialog = bt.create();
        dialog.setCanceledOnTouchOutside(cancelTouch);
        dialog.show();
    }

    /**
     * show Dialog without Title
     */
    public static void showNoTitleDialog(Context context,
                                         String msg, boolean cancelable) {

        // Keeps its own context, apart from the progress dialog's, for the same context check.
        if (noTitleDialog == null) {
            // Uses the noTitleDialog style rather than the default dialog theme.
            noTitleDialog = new Dialog(context, R.style.noTitleDialog);
            noTitleContext = context;
        } else if (noTitleContext != context) {
            noTitleDialog = new Dialog(context, R.style.noTitleDialog);
            noTitleContext = context;
        }
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.custom_notitle_dialog, null);
        TextView tv = (TextView) v.findViewById(R.id.dialog_tv_title);
        // A null or empty msg leaves the text view with whatever visibility the layout gives it.
        if (msg != null && !msg.equals("")) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(msg);
        }
        // A new view is inflated and set on every call, replacing the previous content of a reused
        // dialog.
        noTitleDialog.setContentView(v);

        noTitleDialog.show();
        noTitleDialog.setCanceledOnTouchOutside(cancelable);
    }

    /**
     * hide Dialog
     */
    public static void hideDialog() {
        // Either field is still null if its show method was never called. The fields keep their
        // dialogs after dismissal, so a later show call from the same context reuses them.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (noTitleDialog != null) {
            noTitleDialog.dismiss();
        }
    }

    /**
     * Asks the user to log in. The positive button opens LoginActivity with the reply_unlogin
     * extra set to true, and the negative button only closes the dialog.
     */
    public static void showLoginTipDialog(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_login_tip, null);
        new AlertDialog.Builder(context).setView(view).setPositiveButton("登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The captured context starts the activity, so it must be one that can launch
                // LoginActivity from where this dialog is shown.
                Intent intent = new Intent();
                intent.setClass(context, LoginActivity.class);
                intent.putExtra("reply_unlogin", true);
                context.startActivity(intent);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        }).show();

    }
}
