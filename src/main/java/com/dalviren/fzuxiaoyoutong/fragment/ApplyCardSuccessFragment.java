/*
 * Shows the card-success layout inside an AlertDialog built when the dialog is created. The
 * inflated view is also kept in a field.
 */
package com.dalviren.fzuxiaoyoutong.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dalviren.fzuxiaoyoutong.R;

/**
 * 校友卡领取成功界面
 */
public class ApplyCardSuccessFragment extends DialogFragment {
    private View view;
    private Button mButton;
    /**
     * The layout is inflated with a null parent because AlertDialog.Builder.setView supplies the
     * container.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // 通过LayoutInflater对象来创建
        view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_apply_card_success, null);
        // 用AlertDialog.Builder创建对话框
        return new AlertDialog.Builder(getActivity()).setView(view).create();
    }

    /**
     * 初始化控件
     */
    private void init() {

    }
}
