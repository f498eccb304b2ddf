/*
 * Premium purchase dialog built on RxDialog. Every constructor calls initView, which inflates the
 * layout and binds the logo, title, content, three plan radio buttons and the sure and cancel
 * buttons. The setters and setPrice rely on those views already being bound. setOnDialogListener
 * wires both buttons. A plan code is reported to the listener, and the dialog then dismisses
 * itself.
 */
package com.teldanix.videomaster.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldanix.videomaster.R;
import com.vondear.rxui.view.dialog.RxDialog;

/**
 * Dialog offering the premium subscription plans (week, month, 3 months).
 */
public class DialogUpgratePremium extends RxDialog {

    /**
     * Only the Activity constructor sets this; every other constructor leaves it null.
     */
    private Context mContext;
    private TextView mTvTitle, mTvContent, mTvSure, mTvCancel;
    private ImageView mIvLogo;
    /**
     * The third button is labelled as a three-month plan by setPrice.
     */
    private  AppCompatRadioButton rdWeek,rdMonth,rdYear;

    public DialogUpgratePremium(Context context, int theme) {
        super(context, theme);
        initView();
    }

    public DialogUpgratePremium(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    public DialogUpgratePremium(Context context) {
        super(context);
        initView();
    }

    /**
     * Keeps the application context rather than the Activity itself.
     */
    public DialogUpgratePremium(Activity context) {
        super(context);
        this.mContext = context.getApplicationContext();
        initView();
    }

    public DialogUpgratePremium(Context context, float alpha, int gravity) {
        super(context, alpha, gravity);
        initView();
    }

    public interface OnUpgratePremiumListener {
        /**
         * Receives 7, 1 or 12 for the plan chosen on confirm, and 0 on cancel.
         */
        public void OnUpgrate(int typePayment);
    }

    public ImageView getLogoView() {
        return mIvLogo;
    }

    public void setTitle(String strTitle) {
        mTvTitle.setText(strTitle);
    }

    public TextView getTitleView() {
        return mTvTitle;
    }

    public void setContent(String strContent) {
        mTvContent.setText(strContent);
    }

    public TextView getContentView() {
        return mTvContent;
    }

    public void setSure(String strSure) {
        mTvSure.setText(strSure);
    }

    public TextView getSureView() {
        return mTvSure;
    }

    public void setCancel(String strCancel) {
        mTvCancel.setText(strCancel);
    }

    public TextView getCancelView() {
        return mTvCancel;
    }
    /**
     * Needs an array of at least three entries, in week, month, three-month order; a shorter array
     * throws. A null or empty entry leaves that button's layout text unchanged. For example,
     * {"$1.99", null, ""} changes only the week label, which becomes "$1.99/week".
     */
    public void setPrice(String[] price){
        if(price[0]!=null&&!price[0].isEmpty())
            rdWeek.setText(price[0]+"/week");
        if(price[1]!=null&&!price[1].isEmpty()) {
            rdMonth.setText(price[1] + "/month");
        }
        if(price[2]!=null&&!price[2].isEmpty()) {
            rdYear.setText(price[2] + "/3 month");
        }

    }


    /**
     * Until this is called, neither button has a click handler. Calling it again replaces the
     * earlier handlers.
     */
    public void setOnDialogListener(final OnUpgratePremiumListener OnDialogListener) {

        // 7 = week, 1 = month, 12 = longest plan, 0 = cancelled
        mTvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (OnDialogListener != null) {
                    // The final else covers both the third button and the case where no button is
                    // checked, so either case reports 12.
                    if (rdWeek.isChecked()) {
                        OnDialogListener.OnUpgrate(7);
                    }else if(rdMonth.isChecked()){
                        OnDialogListener.OnUpgrate(1);
                    }
                    else {
                        OnDialogListener.OnUpgrate(12);
                    }
                }
                // Dismisses whether or not a listener was given.
                dismiss();
            }
        });

        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OnDialogListener != null) {
                    OnDialogListener.OnUpgrate(0);
                }
                dismiss();
            }
        });
    }

    private void initView() {
        // Inflated with no parent, so the layout is attached only by the setContentView call
        // below.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_upgrate_premium, null);

        mIvLogo = (ImageView) view.findViewById(R.id.iv_logo);
        mTvSure = (TextView) view.findViewById(R.id.tv_sure);
        mTvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        mTvContent = (TextView) view.findViewById(R.id.tv_content);
        // Lets the user select and copy the content text.
        mTvContent.setTextIsSelectable(true);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        rdWeek= (AppCompatRadioButton) view.findViewById(R.id.rd_week);
        rdMonth    = (AppCompatRadioButton) view.findViewById(R.id.rd_month);
        rdYear= (AppCompatRadioButton) view.findViewById(R.id.rd_year);


        setContentView(view);
    }

}
