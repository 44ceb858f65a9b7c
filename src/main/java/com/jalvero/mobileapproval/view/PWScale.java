/*
 * Shows one ImpProcessModel record enlarged in a full-screen popup, filling the item_process_large
 * layout each time it opens. The layout and window are built on the first call and reused
 * afterwards, so each optional field is either set or hidden on every call; otherwise text from
 * the previous record would remain. Taps on the root or on the three content containers close the
 * window.
 */
package com.jalvero.mobileapproval.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvero.mobileapproval.R;
import com.jalvero.mobileapproval.model.ImpProcessModel;

public class PWScale extends LinearLayout implements View.OnClickListener {

    private Context c;
    private PopupWindow window;
    private View convertView;
    private View parent;
    private View sv_content;
    private View rl_content, rl_content1;

    // item_process_large
    private TextView bossName, maintainTime, processNext, processContent, tv_comment;
    private View tv_processNext_p;
    private ImageView firstLine, iv_comment;
    private View thirdLine;
    private LinearLayout llProcessContent;


    private OnSuccess oSuccess;


    public PWScale(Context context, View parent) {
        super(context);
        this.c = context;
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity: only the four containers registered in showPopAwindow
        // close the window, and a tap on any other view does nothing.
        if (v == convertView || v == rl_content || v==sv_content || v==rl_content1) {
            window.dismiss();
        }
    }

    public void showPopAwindow(ImpProcessModel ipModel) {
        if (window == null) {
            convertView = View.inflate(c, R.layout.item_process_large, null);

            bossName = (TextView) convertView.findViewById(R.id.bossName);
            firstLine = (ImageView) convertView.findViewById(R.id.firstLine);
            thirdLine = convertView.findViewById(R.id.thirdLine);
            processNext = (TextView) convertView.findViewById(R.id.processNext);
            maintainTime = (TextView) convertView.findViewById(R.id.maintainTime);
            llProcessContent = (LinearLayout) convertView.findViewById(R.id.ll_processContent);
            processContent = (TextView) convertView.findViewById(R.id.processContent);
            tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);// 评论
            iv_comment = (ImageView) convertView.findViewById(R.id.iv_comment);// 评论
            rl_content=convertView.findViewById(R.id.rl_content);
            sv_content= convertView.findViewById(R.id.sv_content);
            rl_content1= convertView.findViewById(R.id.rl_content1);
            tv_processNext_p= convertView.findViewById(R.id.tv_processNext_p);
            window = new PopupWindow(convertView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        // Registration repeats on each show, but it sets the same listener again, so this has no
        // cumulative effect.
        convertView.setOnClickListener(this);
        rl_content.setOnClickListener(this);
        sv_content.setOnClickListener(this);
        rl_content1.setOnClickListener(this);

        bossName.setText(this.getResources().getString(R.string.tracerText)
                + ipModel.getLstupdtuser());

        if (!TextUtils.isEmpty(ipModel.getContent())) {
            // The text goes into a plain TextView, so each "<br>" separator becomes a real line
            // break.
            processContent.setText(ipModel.getContent().replace("<br>", "\n"));
            llProcessContent.setVisibility(VISIBLE);
        } else {
            llProcessContent.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(ipModel.getNotes())) {
            tv_comment.setVisibility(VISIBLE);
            // Each line gets the text before its first colon colored and the rest, colon included,
            // kept as is. For example, "A:ok<br>B" becomes "<font
            // color=#44C1A5>A</font>:ok<br>B<br>", and the trailing separator is removed below.
            if (ipModel.getNotes().contains("<br>")) {
                String[] strs = ipModel.getNotes().split("<br>");
                String str = "";
                for (int i = 0; i < strs.length; i++) {
                    int colon = strs[i].indexOf(":");
                    // 没有冒号的行不着色
                    if (colon < 0) {
                        str += strs[i] + "<br>";
                        continue;
                    }
                    str += "<font color=" + "#44C1A5" + ">"
                            + strs[i].substring(0, colon)
                            + "</font>"
                            + strs[i].substring(colon) + "<br>";
                }
                // Every segment appends "<br>", so one trailing separator is stripped, which is
                // exactly 4 characters. The else branch handles an empty result, because split
                // drops trailing empty strings and notes made only of separators yield no pieces.
                if (str.endsWith("<br>")) {
                    tv_comment.setText(Html.fromHtml(str.substring(0,
                            str.length() - 4)));
                } else {
                    tv_comment.setText(Html.fromHtml(str));
                }
            } else {
                // Notes with no separator are shown as plain text, without any coloring.
                tv_comment.setText(ipModel.getNotes());
            }
        } else {
            tv_comment.setVisibility(GONE);
        }

        // An empty maintain time clears the text a previous model left.
        if (!TextUtils.isEmpty(ipModel.getMaintaintime())) {
            maintainTime.setText(ipModel.getMaintaintime());
        } else {
            maintainTime.setText("");
        }

        if (!TextUtils.isEmpty(ipModel.getRemark())) {
            processNext.setText((ipModel.getRemark()).replace("<br>", "\n"));
            processNext.setVisibility(VISIBLE);
            tv_processNext_p.setVisibility(VISIBLE);
        } else {
            processNext.setVisibility(GONE);
            tv_processNext_p.setVisibility(GONE);
        }

        // Both connector lines are hidden in the enlarged view whatever the record holds.
        firstLine.setVisibility(GONE);
        thirdLine.setVisibility(GONE);

        window.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.transparent_dish_bg));
        window.setAnimationStyle(R.style.popwin_anim_style_middle);// 设置PopupWindow弹出窗体动画效果
        window.setFocusable(true);
        window.update();
        window.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public void setSuccessClick(OnSuccess os) {
        this.oSuccess = os;
    }

    public interface OnSuccess {
        void onClick(int add);
    }

}
