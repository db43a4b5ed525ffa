/*
 * Dialog with a text field for an audit reason. newInstance stores the hint and the callback in
 * fields. The confirm button hands the typed text to the callback, and cancel dismisses the
 * dialog. Confirm leaves the dialog open for the caller to close.
 */
package com.dalviren.fzuxiaoyoutong.module.audit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dalviren.fzuxiaoyoutong.R;

/**
 * 审核理由输入框：确定后把理由交给CallBack（通过框实现doAccept，拒绝框实现doReject），
 * 对话框留到调用者在操作成功后dismiss
 */
public class ReasonDialogFragment extends DialogFragment {
    private String hint;
    /**
     * Kept only in fields, not in the arguments bundle, so an instance the system recreates has
     * neither a hint nor a callback.
     */
    private CallBack callBack;

    public interface CallBack {
        void doAccept(String reason);

        void doReject(String reason);
    }

    public static ReasonDialogFragment newInstance(String hint, CallBack callBack) {
        ReasonDialogFragment fragment = new ReasonDialogFragment();
        fragment.hint = hint;
        fragment.callBack = callBack;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Inflated without a parent because the AlertDialog supplies the container; the root's
        // layout params are ignored.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_reason, null);
        final EditText reasonEdit = view.findViewById(R.id.reason_edit);
        reasonEdit.setHint(hint);
        view.findViewById(R.id.reason_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passed on exactly as typed, including an empty string.
                String reason = reasonEdit.getText().toString();
                // Each confirm calls doAccept and then doReject with the same text.
                callBack.doAccept(reason);
                callBack.doReject(reason);
            }
        });
        view.findViewById(R.id.reason_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return new AlertDialog.Builder(getActivity()).setView(view).create();
    }
}
