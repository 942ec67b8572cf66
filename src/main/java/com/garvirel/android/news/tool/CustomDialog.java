package com.garvirel.android.news.tool;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirel.android.news.R;

/**
 * Dialog whose title, icon, message, buttons and custom view are filled in by CustomDialog.Builder
 * from the dialog layout; parts left unset are hidden.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * 设置dialog的宽高
     */
    public void setLayout(double width, double height) {

        // Both values are truncated to int, so fractional sizes drop their decimals (e.g. 719.9
        // becomes 719); WRAP_CONTENT and MATCH_PARENT pass through unchanged because they are
        // whole negatives.
        getWindow().setLayout((int) width, (int) height);

    }

    /**
     * 设置dialog动画效果
     */
    public void setAnimStyle(int resId) {

        // getWindow() may return null, so the animation is only applied when a window exists.
        if (getWindow() != null) {
            getWindow().setWindowAnimations(resId);
        }
    }

    public interface IOnClickItemListener {
        void onClickItem(View view, int which);
    }

    /**
     * Collects the dialog's parts; nothing is inflated until create() or show(), so setters may be
     * called in any order.
     */
    public static class Builder {

        private CustomDialog mDialog;

        private Context mContext;
        private CharSequence mTitleText;

        private LinearLayout mTitlePanel;
        private LinearLayout mContentPanel;
        private LinearLayout mButtonPanel;

        private View mDividerLeftView;

        private CharSequence mMessageText; // message text
        private View mCustomView;          // custom view

        // positive and negative button
        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private OnClickListener mPositiveButtonListener;
        private OnClickListener mNegativeButtonListener;

        private Drawable mIcon;
        /**
         * Used both as the dialog theme in create() and as the window animation style in
         * setupWindowParams().
         */
        private static final int DEFAULT_STYLE = com.garvirel.android.news.R.style.Dialog; // default theme

        private OnClickListener mItemListener;
        private CharSequence[] mItems;
        /**
         * -1 means no item layout was given.
         */
        private int mItemResourceId = -1; // the resource of listview item id
        private int mItemTextViewId = -1; // the resource of listview item title id

        private TextView mTitleTextView;
        private TextView mMessageTextView;

        private Button mPositiveButton;
        private Button mNegativeButton;

        private boolean mIsSingleChoice;
        private int mCheckedItemIndex;

        public Builder(Context context) {

            mContext = context;
        }

        //  set icon
        public Builder setIcon(int resId) {
            // Resolves the drawable immediately; an unresolvable id leaves the icon null, so the
            // icon view is hidden.
            mIcon = getDrawable(mContext, resId);

            return this;
        }

        /**
         * sets the icon and its drawable.
         *
         * @param drawable - the drawable to use as the icon or null
         *                 if no icon is needed.
         * @return This Builder object to allow for chaining of calls to set
         * methods.
         */
        public Builder setIcon(Drawable drawable) {
            mIcon = drawable;

            return this;
        }

        // sets the title by inflating it from a resource id
        public Builder setTitle(int resId) {
            // A failed lookup yields null, which setupTitlePanel treats as no title.
            mTitleText = getText(mContext, resId);

            return this;
        }

        // set the title by display a CharSequence in the title view
        public Builder setTitle(CharSequence title) {
            mTitleText = title;

            return this;
        }

        // sets the message by inflating it from a resource id
        public Builder setMessage(int resId) {
            mMessageText = getText(mContext, resId);

            return this;
        }

        //  set the message by display a CharSequence in the message view
        public Builder setMessage(CharSequence message) {
            mMessageText = message;

            return this;
        }

        // sets the content view that will replace the alert dialog
        public Builder setContentView(View view) {
            mCustomView = view;

            return this;
        }

        /**
         * Sets the positive button text and its listener by inflating it from a resource ID and
         * listener.
         */
        public Builder setPositiveButton(int resId, OnClickListener onClick) {

            // An empty or unresolvable text hides the positive button, and its listener is then
            // never attached.
            mPositiveText = getText(mContext, resId);
            mPositiveButtonListener = onClick;

            return this;
        }

        public Builder setPositiveButton(CharSequence text, OnClickListener onClick) {

            mPositiveText = text;
            mPositiveButtonListener = onClick;

            return this;
        }

        /**
         * Sets the negative button text and its listener
         */
        public Builder setNegativeButton(int resId, OnClickListener onClick) {

            mNegativeText = getText(mContext, resId);
            mNegativeButtonListener = onClick;

            return this;
        }

        public Builder setNegativeButton(CharSequence text,
                                         OnClickListener onClick) {
            mNegativeText = text;
            mNegativeButtonListener = onClick;

            return this;
        }

        public Builder setItems(int resId, DialogInterface.OnClickListener listener) {
            mItems = getTextArray(mContext, resId);
            mItemListener = listener;

            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            mItems = items;
            mItemListener = listener;

            return this;
        }

        public Builder setItems(int resId, int itemResId, int itemTextViewId, DialogInterface.OnClickListener listener) {
            mItems = getTextArray(mContext, resId);
            mItemListener = listener;
            mItemResourceId = itemResId;
            mItemTextViewId = itemTextViewId;

            return this;
        }

        public Builder setItems(CharSequence[] items, int itemResId, int itemTextViewId, DialogInterface.OnClickListener listener) {
            mItems = items;
            mItemListener = listener;
            mItemResourceId = itemResId;
            mItemTextViewId = itemTextViewId;

            return this;
        }

        public Builder setSingleChoiceItems(int itemsId, int checkedItem,
                                            DialogInterface.OnClickListener listener) {
            // Unlike the other resource setters, this reads the array directly, so a bad id throws
            // instead of yielding null.
            mItems = mContext.getResources().getTextArray(itemsId);
            mItemListener = listener;
            mCheckedItemIndex = checkedItem;
            mIsSingleChoice = true;

            return this;
        }

        public Builder setSingleChoiceItems(CharSequence[] items,
                                            int checkedItem, DialogInterface.OnClickListener listener) {
            mItems = items;
            mItemListener = listener;
            mCheckedItemIndex = checkedItem;
            mIsSingleChoice = true;

            return this;
        }

        /**
         * create and returns the CustomDialog, or you can call show() directly
         */
        public CustomDialog create() {

            // Each call builds a new dialog and overwrites mDialog; the button and item handlers
            // keep the dialog they were made for.
            mDialog = new CustomDialog(mContext, DEFAULT_STYLE);

            View dialogView = LayoutInflater.from(mContext).inflate(
                    com.garvirel.android.news.R.layout.dialog, null);

            // the title view
            setupTitlePanel(dialogView);

            // the icon view
            setupIconPanel(dialogView);

            // the content view
            setupContentPanel(dialogView);

            // the button view
            setupButtonPanel(dialogView);

            // the item list takes the place of a custom view
            if (mItems != null) {
                mCustomView = createItemList();
            }

            // custom content view
            setupCustomView(dialogView);

            // The content panel steps must run before this, because they change visibility within
            // dialogView.
            mDialog.setContentView(dialogView);

            // Must come after setContentView, since the window size is applied to the already
            // populated window.
            setupWindowParams();

            return mDialog;
        }

        @SuppressLint("NewApi")
        private void setupIconPanel(View view) {

            // Looks up the content panel too, but setupContentPanel reassigns the same view.
            mContentPanel = (LinearLayout) view.findViewById(com.garvirel.android.news.R.id.content_panel);
            // display the icon
            ImageView iconPanel = (ImageView) view.findViewById(com.garvirel.android.news.R.id.icon);
            if (mIcon != null) {
                iconPanel.setVisibility(View.VISIBLE);
                // setBackground is API 16 and up, hence the NewApi suppression.
                iconPanel.setBackground(mIcon);
            } else {
                iconPanel.setVisibility(View.GONE);
            }
        }

        private void setupWindowParams() {
            int width, height;

            mDialog.setAnimStyle(com.garvirel.android.news.R.style.Dialog);

            // 80% of the screen width, height wraps the content
            WindowManager windowManager = mDialog.getWindow().getWindowManager();
            // 80% of the display width, e.g. 1080 px gives 864; the display size is read only
            // once, at create time.
            width = (int) (windowManager.getDefaultDisplay().getWidth()*0.8);
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mDialog.setLayout(width,height);
        }

        private void setupTitlePanel(View view) {

            mTitlePanel = (LinearLayout) view.findViewById(com.garvirel.android.news.R.id.title_panel);
            mTitleTextView = (TextView) view.findViewById(com.garvirel.android.news.R.id.title);

            // if the title is not empty , display else set the visibility to gone
            if (!TextUtils.isEmpty(mTitleText)) {
                mTitleTextView.setText(mTitleText);
            } else {
                // no title , the whole title panel should be gone
                mTitlePanel.setVisibility(View.GONE);
            }
        }

        private void setupContentPanel(View view) {

            mContentPanel = (LinearLayout) view.findViewById(com.garvirel.android.news.R.id.content_panel);
            mMessageTextView = (TextView) view.findViewById(com.garvirel.android.news.R.id.message);

            // alter the content view
            if (!TextUtils.isEmpty(mMessageText)) {
                mMessageTextView.setText(mMessageText);
            } else {
                // Only the message text is hidden; the content panel stays visible for a custom
                // view.
                mMessageTextView.setVisibility(View.GONE);
            }
        }

        private void setupButtonPanel(View view) {

            final CustomDialog dialog = mDialog;

            mPositiveButton = (Button) view.findViewById(com.garvirel.android.news.R.id.btn_positive);
            mNegativeButton = (Button) view.findViewById(com.garvirel.android.news.R.id.btn_negative);

            mDividerLeftView = view.findViewById(com.garvirel.android.news.R.id.view_divider_left);

            mButtonPanel = (LinearLayout) view.findViewById(com.garvirel.android.news.R.id.button_panel);

            boolean hasPositive = false;
            boolean hasNegative = false;
            boolean hasNeutral;

            // if set the positive button , add the listener and click event
            if (!TextUtils.isEmpty(mPositiveText)) {
                hasPositive = true;
                mPositiveButton.setText(mPositiveText);

                // Clicking calls the user listener first and then always dismisses the dialog,
                // even when no listener is set.
                mPositiveButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        if (mPositiveButtonListener != null) {
                            mPositiveButtonListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                        }

                        dialog.dismiss();
                    }
                });
            } else {
                mPositiveButton.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(mNegativeText)) {
                hasNegative = true;
                mNegativeButton.setText(mNegativeText);

                mNegativeButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        if (mNegativeButtonListener != null) {
                            mNegativeButtonListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                        }

                        dialog.dismiss();
                    }
                });
            } else {
                mNegativeButton.setVisibility(View.GONE);
            }

            // No neutral button exists in this builder, so this is fixed false.
            hasNeutral = false;

            // hide the divider unless the negative button has a button beside it
            if (!hasNegative) {
                mDividerLeftView.setVisibility(View.GONE);
            } else if (!hasNeutral && !hasPositive) {
                mDividerLeftView.setVisibility(View.GONE);
            }

            // no button should be gone the entire button panel
            if (!hasPositive && !hasNegative && !hasNeutral) {
                mButtonPanel.setVisibility(View.GONE);
            }
        }

        private void setupCustomView(View view) {

            // custom the content view
            if (mCustomView != null) {
                mContentPanel.setVisibility(View.VISIBLE);
                // mCustomView must not already have a parent, or addView will throw.
                mContentPanel.removeAllViews();
                mContentPanel.addView(mCustomView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        /**
         * A list of the items; a click passes the position to the item listener and closes the dialog.
         */
        private ListView createItemList() {
            int layout = mItemResourceId != -1 ? mItemResourceId : (mIsSingleChoice
                    ? android.R.layout.simple_list_item_single_choice : android.R.layout.simple_list_item_1);
            // the dialog layout is white in both skins, so the items take the light theme's colours
            Context light = new ContextThemeWrapper(mContext, android.R.style.Theme_Light);
            ListView list = new ListView(light);
            list.setAdapter(mItemTextViewId != -1 ? new ArrayAdapter<CharSequence>(light, layout, mItemTextViewId, mItems)
                    : new ArrayAdapter<CharSequence>(light, layout, mItems));
            if (mIsSingleChoice) {
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                list.setItemChecked(mCheckedItemIndex, true);
            }
            final CustomDialog dialog = mDialog;
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mItemListener != null) {
                        mItemListener.onClick(dialog, position);
                    }
                    dialog.dismiss();
                }
            });
            return list;
        }

        /**
         * Builds a new dialog each call; earlier dialogs from this builder are not dismissed.
         */
        public CustomDialog show() {

            mDialog = create();
            mDialog.show();

            return mDialog;
        }

        /**
         * Returns null when context is null or the resource lookup throws; the error is only
         * logged.
         */
        private CharSequence getText(Context context, int resId) {
            CharSequence text = null;

            if (context != null) {
                try {
                    text = context.getText(resId);
                } catch (Exception e) {
                    Log.e("test", "getText exception: " + e.getMessage());
                }
            }

            return text;
        }

        private CharSequence[] getTextArray(Context context, int resId) {
            CharSequence[] text = null;

            if (context != null) {
                try {
                    text = context.getResources().getTextArray(resId);
                } catch (Exception e) {
                    Log.e("test", "getTextArray exception: " + e.getMessage());
                }
            }

            return text;
        }

        public Drawable getDrawable(Context context, int resId) {
            Drawable drawable = null;

            if (context != null) {
                try {
                    drawable = context.getResources().getDrawable(resId);
                } catch (Exception e) {
                    Log.e("test", "getDrawable exception: " + e.getMessage());
                }
            }

            return drawable;
        }
    }

}
