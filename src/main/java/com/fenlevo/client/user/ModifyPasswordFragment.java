/*
 * Provides the change-password form: a new password, a confirmation field and a submit button.
 * Submit runs two CheckInputValue checks in order, first the password and then the confirmation
 * against it, and starts ModifyPasswordTask only when both pass. The task sends the new password
 * through NetworkJob in the background and, back on the main thread, shows a success or failure
 * dialog or a network-error toast. On success the new password is also handed to
 * NetworkJob.setPassword, and the success dialog's button calls showMenu on the host, so this
 * fragment must be hosted by MainActivity.
 */
package com.fenlevo.client.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.fenlevo.client.MainActivity;
import com.fenlevo.client.R;
import com.fenlevo.client.Util.CheckInputValue;
import com.fenlevo.client.Util.Log;
import com.fenlevo.client.Util.ProgressDialogManager;
import com.fenlevo.client.network.NetworkJob;

public class ModifyPasswordFragment extends SherlockFragment {
    protected EditText mPassword = null;
    protected EditText mPasswordConfirm = null;
    private Button mSubmit = null;
    public ScrollView mScroll = null;

    /**
     * Created in onActivityCreated; the task uses it to show and close the wait dialog.
     */
    protected ProgressDialogManager mPgdManager = null;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_modify_password, null);
    }

    protected void initView() {
        mPassword = (EditText)getActivity().findViewById(R.id.et_password);

        mPasswordConfirm = (EditText)getActivity().findViewById(R.id.et_password_confirm);
        mSubmit = (Button)getActivity().findViewById(R.id.btn_submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Read before validation; it is the same text checkPwdConfirm compares the
                // confirmation field against.
                String pwd = mPassword.getText().toString();
                // A failed check only logs here; no task is started.
                if(CheckInputValue.checkUserPwd(getActivity(), null, mPassword) != true) {
                    Log.e("mPassword error");
                } else if(CheckInputValue.checkPwdConfirm(getActivity(), mPassword.getText().toString(), mPasswordConfirm) != true) {
                    Log.e("mPasswordConfirm error");
                } else {
                    new ModifyPasswordTask(ModifyPasswordFragment.this, pwd).execute();
                }
            }
        });
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // Set before initView so it exists before the submit button can start a task.
        mPgdManager = new ProgressDialogManager();
        mScroll = (ScrollView)getActivity().findViewById(R.id.sv_scroll);
		initView();
	}

    //显示修改密码失败Dialog
    protected void showModifyFailDialog(String errorMsg) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_title_modify_password)
                .setMessage(getString(R.string.dialog_message_modify_password_fail, errorMsg))
                .setPositiveButton(R.string.button_sure,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    //显示修改密码成功Dialog
    protected void showModifySucDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_title_modify_password)
                .setMessage(R.string.dialog_message_modify_password_suc)
                .setPositiveButton(R.string.button_sure,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ((MainActivity)getActivity()).showMenu();
                            }
                        }).create().show();
    }

    /**
     * The reply is stored in mRet: "true" means success, other text is an error message, and null
     * means no response.
     */
    public static class ModifyPasswordTask extends AsyncTask<Integer, Integer, String> {
        private String mPassword = null;
        String mRet;
        final ModifyPasswordFragment fragment;

        public ModifyPasswordTask(ModifyPasswordFragment f, String password){
            fragment = f;
            mPassword = password;
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Runs on a background thread, so the dialogs and toasts are left to onPostExecute.
            mRet = NetworkJob.getInstance().ModifyPassword(mPassword);
            Log.d("ModifyPassword ret: " + mRet);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // When the fragment has been detached there is no activity for a dialog, so only the
            // wait dialog is closed.
            if(fragment.getActivity() == null) {
                fragment.mPgdManager.dismissLoginProgressDlg();
                return;
            }

            if(mRet != null) {
                if("true".equals(mRet)) {
                    // Recorded only after the server accepts the change, so NetworkJob keeps the
                    // old password when the change fails.
                    NetworkJob.getInstance().setPassword(mPassword);
                    fragment.showModifySucDialog();
                } else {
                    fragment.showModifyFailDialog(mRet);
                }
            } else {		// no response
                Toast.makeText(fragment.getActivity(), R.string.toast_network_exception_message,
                        Toast.LENGTH_LONG).show();
            }

            // Reached in each attached case, closing the dialog opened in onPreExecute.
            fragment.mPgdManager.dismissLoginProgressDlg();
        }

        @Override
        protected void onPreExecute() {
            fragment.mPgdManager.showWaitProgressDlg(fragment.getActivity());
        }
    }
}
