/*
 * Shows a consent dialog whose message links to two policy pages, and whose buttons report the
 * user's choice through OnClickBottomListener. showPrivacy reads a flag from the LuckyPrivacy
 * preferences and opens the dialog only while that flag is still true. Agreeing writes false so
 * later calls skip the dialog, while refusing leaves the flag as it was. On creation the views are
 * bound, the message spans are built and the click handlers are wired, and every show rebuilds the
 * message text.
 */
package com.sp.tp.ys.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.sp.tp.ys.R;
import com.sp.tp.ys.activity.PrivacyActivity;

/**
 * PrivacyDialog :隐私对话框
 */
public class PrivacyDialog extends Dialog {

    /**
     * Required, since both button handlers call it without a null check.
     */
    public OnClickBottomListener onClickBottomListener;

    private TextView negtiveBn;
    private QMUIAlphaImageButton positiveBn;
    private TextView messageTv1;
    private TextView messageTv2;

    public PrivacyDialog(Context context, OnClickBottomListener onClickBottomListener) {
        super(context, R.style.CustomDialog);
        this.onClickBottomListener = onClickBottomListener;
    }

    /**
     * agreePrivacy负责点击同意用户隐私的时候调用
     * @param view
     */
    private void agreePrivacy(View view){

        //保存状态到本地
        getContext().getSharedPreferences("LuckyPrivacy", Context.MODE_PRIVATE).edit().putBoolean("first",false).apply();

        //回调
        onClickBottomListener.onPositiveClick();
        dismiss();
    }

    /**
     * refusePrivacy 点击不同意时调用
     * @param view view
     */
    private void refusePrivacy(View view){
        // Refusing does not change the stored flag, so the next showPrivacy call opens the dialog
        // again.
        onClickBottomListener.onNegtiveClick();
        dismiss();
    }

    private void initEvent() {
        positiveBn.setOnClickListener(view -> agreePrivacy(view));
        negtiveBn.setOnClickListener(view -> refusePrivacy(view));
    }

    /**
     * Binds all four views, though messageTv2 is not written anywhere here. The clickable and red
     * color spans set on messageTv1 here are replaced right away, because onCreate calls
     * refreshView next.
     */
    private void initView() {
        negtiveBn = findViewById(R.id.negtive);
        positiveBn = findViewById(R.id.positive);
        messageTv1 = findViewById(R.id.message1);
        messageTv2 = findViewById(R.id.message2);

        SpannableStringBuilder spanStr = new SpannableStringBuilder();

        spanStr.append("我们将继续按照工信部要求," +
                "保护您的隐私和个人信息安全," +
                "您可以通过阅读《隐私政策》和《用户协议》了解详情。");

        ClickableSpan clickableSpan = new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                PrivacyActivity.launchPage(getContext(),0);
            }
        };

        ClickableSpan clickableSpan2 = new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                PrivacyActivity.launchPage(getContext(),1);
            }
        };

        // These are fixed character indices into the appended text, so any change to the message
        // wording must update them as well.
        spanStr.setSpan(clickableSpan, 33, 39, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(clickableSpan2, 41, 47, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTv1.setText(spanStr);

        ForegroundColorSpan colorSpanA = new ForegroundColorSpan(Color.parseColor("#FF3030"));

        //设置颜色
        spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FF3030")), 33, 39, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(colorSpanA, 41, 47, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTv1.setMovementMethod(LinkMovementMethod.getInstance());
        messageTv1.setText(spanStr);
    }
    
    /**
     * Rebuilds the message with link spans drawn in red with no underline, and sets
     * LinkMovementMethod so taps on the text reach the spans.
     */
    private void refreshView(){
        //隐私政策
        SpannableStringBuilder spanStr = new SpannableStringBuilder();

        spanStr.append("我们将继续按照工信部要求," +
                "保护您的隐私和个人信息安全," +
                "您可以通过阅读《隐私政策》和《用户协议》了解详情。");

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PrivacyActivity.launchPage(getContext(),0);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#FF3030"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };

        ClickableSpan clickableSpan2 = new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                PrivacyActivity.launchPage(getContext(),1);
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#FF3030"));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };

        // In this text, indices 34 to 40 cover 《隐私政策》 with both brackets and 41 to 47 cover
        // 《用户协议》, leaving index 40, the character 和, outside both links.
        spanStr.setSpan(clickableSpan, 34,40, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(clickableSpan2, 41, 47, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageTv1.setMovementMethod(LinkMovementMethod.getInstance());
        messageTv1.setText(spanStr);
    }

    /**
     * 隐私弹框显示
     */
    public static boolean showPrivacy(Context context, OnClickBottomListener onClickBottomListener){
        // 本地标志获取用户隐私是否同意过
        boolean first = context.getSharedPreferences("LuckyPrivacy",Context.MODE_PRIVATE).getBoolean("first",true);

        // A missing key reads as true, so on a fresh install the dialog is shown.
        if(first){
            PrivacyDialog dialog = new PrivacyDialog(context,onClickBottomListener);
            dialog.show();
        }

        // Callers get true when the dialog was opened and false when consent was already stored.
        return first;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.privacy_dialog_layout);

        // The back key and outside taps are disabled, so the dialog closes only through one of the
        // two buttons, and each of them dismisses it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        initView();
        refreshView();
        initEvent();
    }

    @Override
    public void show() {
        // The first super.show() triggers onCreate, so the views exist before refreshView runs
        // here; on that first show the message is built twice in a row.
        super.show();
        refreshView();
    }

    /**
     * OnClickBottomListener 事件回调
     */
    public interface OnClickBottomListener {
        void onPositiveClick(); //点击同意按钮时候回调
        void onNegtiveClick();  //点击不同意按钮时候回调
    }
}
