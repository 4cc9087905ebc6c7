/*
 * Drives a tower-crane height setup through four steps inside one popup: enter the tower height,
 * enter the multiplier, then two hook-position calibration prompts. Each button's handler checks
 * its input where there is any, reports to the PopupWindowClickListener, then swaps the title,
 * message and visible input and button to show the next step. The listener must be set before any
 * button is pressed, because every handler calls it without a check.
 */
package com.example.hookvideo.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hookvideo.R;

public class AddPopWindowForHeight extends PopupWindow {

    private EditText towerHeightEt,beiLv;
    private TextView saveBtn,saveBeilvBtn,biaoDingBtn,completeBtn,titleTv,msgTv;

    private Activity context;
    /**
     * Hold the last text read from each field, overwritten on every save press, including presses
     * whose input is then rejected.
     */
    private String towerHeightStr = "";
    private String beiLvStr = "";
    //弹出框的布局
    private View contentView;
    //弹出框监听
    private PopupWindowClickListener popupWindowClickListener;

    public void setPopupWindowClickListener(PopupWindowClickListener popupWindowClickListener) {
        this.popupWindowClickListener = popupWindowClickListener;
    }

    public AddPopWindowForHeight(Activity context) {
        LayoutInflater inflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) ;
        contentView = inflater.inflate(R.layout.height_pop_layout,null);
        this.context = context;
        setContentView(contentView);
        // Size is fixed at 400 by 300 pixels rather than following the inflated layout.
        setWidth(400);
        setHeight(300);
        // Focusable lets the EditText fields take keyboard input, and touches outside the popup do
        // not dismiss it.
        setFocusable(true);
        setOutsideTouchable(false);

        towerHeightEt = contentView.findViewById(R.id.bichang_et);
        saveBtn = contentView.findViewById(R.id.save_btn);
        titleTv = contentView.findViewById(R.id.pop_title_tv);
        msgTv = contentView.findViewById(R.id.pop_msg_tv);
        // This handler uses saveBeilvBtn and beiLv, which are looked up further down; that works
        // because the fields are read only when a click happens, after the constructor has
        // finished.
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                towerHeightStr = String.valueOf(towerHeightEt.getText());
                if ("".equals(towerHeightStr)) {
                    Toast.makeText(context, "塔机高度不能为空", Toast.LENGTH_LONG).show();
                } else {
                    // At most three characters pass, so "120" is accepted and "1000" is rejected;
                    // only the exact empty string counts as empty, so a lone space gets through.
                    if(towerHeightStr.length() >= 4){
                        Toast.makeText(context, "塔机高度超过限制", Toast.LENGTH_LONG).show();
                        return;
                    }else {
                        // The listener gets the height before the views switch to the multiplier
                        // step.
                        popupWindowClickListener.saveClick(towerHeightStr);
                        titleTv.setText("塔机倍率设置");
                        msgTv.setText("请设置“塔机倍率”参数：");
                        saveBtn.setVisibility(View.GONE);
                        saveBeilvBtn.setVisibility(View.VISIBLE);
                        towerHeightEt.setVisibility(View.GONE);
                        beiLv.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        beiLv = contentView.findViewById(R.id.bei_lv_et);
        saveBeilvBtn = contentView.findViewById(R.id.save_beilv_btn);
        saveBeilvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beiLvStr = String.valueOf(beiLv.getText());
                if ("".equals(beiLvStr)) {
                    Toast.makeText(context, "倍率不能为空", Toast.LENGTH_LONG).show();
                } else {
                    // Unlike the height, the multiplier has no length limit, only the empty check.
                    popupWindowClickListener.beiLvSaveClick(beiLvStr);
                    titleTv.setText("高度上限值标定");
                    msgTv.setText("请将塔机吊钩收至高度上限位置，到位后，点击“下一步”");
                    beiLv.setVisibility(View.GONE);
                    saveBeilvBtn.setVisibility(View.GONE);
                    biaoDingBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        biaoDingBtn = contentView.findViewById(R.id.biao_ding_btn);
        biaoDingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This step reports through minClick, then shows the lower-limit prompt together
                // with the complete button.
                popupWindowClickListener.minClick();
                titleTv.setText("高度下限值标定");
                msgTv.setText("请将塔机吊钩收至高度下限位置，到位后，点击“完成”，完成标定");
                completeBtn.setVisibility(View.VISIBLE);
                beiLv.setVisibility(View.GONE);
                biaoDingBtn.setVisibility(View.GONE);
            }
        });

        completeBtn = contentView.findViewById(R.id.wang_cheng_btn);
        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Completion only notifies the listener; the popup stays open with its views
                // unchanged.
                popupWindowClickListener.maxClick();
            }
        });
    }


    /**
     * Acts as a toggle: a call while showing dismisses the popup, and each opening restarts at the
     * height step wherever the last session stopped.
     */
    public void showPopupWindow(View view){
        if (!this.isShowing()) {
            titleTv.setText("塔机高度设置");
            msgTv.setText("请设置“塔机高度”参数");
            towerHeightEt.setVisibility(View.VISIBLE);
            beiLv.setVisibility(View.GONE);
            saveBtn.setVisibility(View.VISIBLE);
            saveBeilvBtn.setVisibility(View.GONE);
            biaoDingBtn.setVisibility(View.GONE);
            completeBtn.setVisibility(View.GONE);
            // Anchored below the given view, shifted 130 pixels left and 100 pixels down.
            this.showAsDropDown(view, -130, 100);
        } else {
            this.dismiss();
        }
    }

    //弹出框监听事件
    public interface PopupWindowClickListener {
        void saveClick(String towerHeightStr);
        void beiLvSaveClick(String beiLv);
        void minClick();
        void maxClick();
    }

}
