/*
 * Asks the user to accept the privacy policy and user agreement before binding an account through
 * XSBusiSdk.wxBind. convertView sets the consent checkbox's starting state and turns the two
 * policy phrases in the label into clickable spans that open web pages. It also wires the login
 * and close buttons. Login is refused with a toast until the box is checked. A successful bind
 * notifies the registered callback and closes the dialog, while a failure shows the SDK's message
 * and leaves the dialog open.
 */
package com.evnerex.android.qmshua.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.evnerex.android.qmshua.R;
import com.evnerex.android.qmshua.utils.MusicClicker;
import com.evnerex.android.qmshua.utils.ScaleClicker;
import com.evnerex.android.qmshua.view.BaseDialogFragment;

public class WxLoginDialog extends BaseDialogFragment {


    private OnWxBindSuccessCallback callback;

    public static WxLoginDialog newInstance() {
        return new WxLoginDialog();
    }

    @Override
    public void convertView(ViewHolder holder, BaseDialogFragment dialog) {
        CheckBox cbPrivacy = holder.getView(R.id.cb_privacy);
        // The box starts unchecked for a cooperation channel where XSBusiSdk.hasAttr() is false,
        // or for the channel EE_DEFAUL; in any other case it keeps the state set in the layout.
        if(XSBusiSdk.isCoopChannel() && !XSBusiSdk.hasAttr()){
            cbPrivacy.setChecked(false);
        }else if("EE_DEFAUL".equals(ChannelTools.getChannel())){
            cbPrivacy.setChecked(false);
        }

        TextView tvPrivacyText = holder.getView(R.id.tv_privacy_text);
        tvPrivacyText.getPaint().setFakeBoldText(true);
        // LinkMovementMethod routes taps on the text to the ClickableSpans; without it the two
        // phrases would not react.
        tvPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
        // The spans are laid over the label's existing layout text, so that text decides where the
        // links fall.
        tvPrivacyText.setText(getClickableSpan(tvPrivacyText.getText().toString()));

        ScaleClicker.setView(holder.getView(R.id.iv_login), v -> {
            if(cbPrivacy.isChecked()){
                bindWX();
            }else{
                SafeToast.show(getContext(), "请勾选阅读隐私政策及用户协议后进行微信登录", Toast.LENGTH_SHORT);
            }
        });
        MusicClicker.setView(holder.getView(R.id.iv_close), v -> dismissAllowingStateLoss());
    }

    @Override
    public int intLayoutId() {
        return R.layout.hs_dialog_login;
    }

    @Override
    public void onStart() {
        super.onStart();
        setOutCancel(true);
    }


    private void bindWX() {
        XSBusiSdk.wxBind(new WxHandler.WXLoginResultCallback() {
            @Override
            public void onWxBindSuccess() {
                // The callback is optional and runs before the dialog is dismissed.
                if(callback!=null){
                    callback.onWxBindSuccess();
                }
                dismissAllowingStateLoss();
            }

            @Override
            public void onWxBindError(String errorMsg) {
                // The dialog stays open so the user can try again.
                SafeToast.show(getContext(), errorMsg, Toast.LENGTH_LONG);
            }
        });
    }

    private SpannableString getClickableSpan(String textString) {

        View.OnClickListener privacyListener = v -> {
            //隐私政策
            String url = "http://web.example/drama/pprivacy.html";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        };

        View.OnClickListener agreementListener = v -> {
            //用户协议
            String url = "http://web.example/drama/pservice.html";
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        };

        SpannableString textSpan = new SpannableString(textString);

        // indexOf finds only the first occurrence and returns -1 if the phrase is absent, which
        // setSpan rejects, so the text must contain both phrases. For example, in "阅读隐私政策" the
        // span runs from 2 to 6, because the phrase is four characters long.
        int privacyIndexStart = textString.indexOf("隐私政策");
        int privacyIndexEnd = privacyIndexStart + "隐私政策".length();
        textSpan.setSpan(new Clickable(privacyListener), privacyIndexStart, privacyIndexEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        int agreementIndexStart = textString.indexOf("用户协议");
        int agreementIndexEnd = agreementIndexStart + "用户协议".length();
        textSpan.setSpan(new Clickable(agreementListener), agreementIndexStart, agreementIndexEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return textSpan;
    }


    /**
     * Returns this for chaining; the callback can be set after show, because it is read only when
     * a bind succeeds.
     */
    public WxLoginDialog setOnWxBindSuccessCallback(OnWxBindSuccessCallback callback) {
        this.callback = callback;
        return this;
    }

    public interface OnWxBindSuccessCallback{
        void onWxBindSuccess();
    }

    /**
     * Adapts a plain click listener into a span, and draws the link text in #FC3220 without an
     * underline.
     */
    static class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View view) {
            mListener.onClick(view);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FC3220"));
            ds.setUnderlineText(false);//去掉下划线
        }
    }
}
