/*
 * Shows and hides one reusable progress dialog in the same way as ProgressDialogManager, with one
 * extra step at the end of showProgressDlg. After showing, it reads the user's display name from
 * NetworkJob and closes the dialog at once when that name equals StaticValue.mDefaultName. The
 * dialog field is the only state, and it is dropped only when dismiss throws.
 */
package com.fenlevo.client.Util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.fenlevo.client.R;
import com.fenlevo.client.network.NetworkJob;
import com.fenlevo.staticvalue.StaticValue;

public class ProgressDialogManagerOther {
	private ProgressDialog m_pDialog = null;
	
	public void dismissLoginProgressDlg()
    {
    	if(m_pDialog == null || !m_pDialog.isShowing())
    		return;

		try {
			m_pDialog.dismiss();
		} catch (Exception e) {
			// Clearing the reference after a failed dismiss makes the next showProgressDlg build a
			// new dialog.
			m_pDialog = null;
		}
    }
    
    public void showProgressDlg(Context context,String strMessage)
    {
    	
    	dismissLoginProgressDlg();
    	if(m_pDialog == null){
    		m_pDialog = new ProgressDialog(context);
    	}
    	m_pDialog.setIndeterminate(true); 
		m_pDialog.setCancelable(false);
        m_pDialog.setMessage(strMessage);
        // Because the dialog is not cancelable, this listener is what lets the first back-key
        // event close it. Returning false lets the key event continue to other handlers.
        m_pDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            /**
			 * 按返回键时关闭对话框
			 */
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
				{
					dismissLoginProgressDlg();
				}
				return false;
			}
        });
        
        try {
        	m_pDialog.show();
        } catch (Exception e) {}
        
        
        // 该账号不显示等待对话框
        String userName = NetworkJob.getInstance().getUserShowName();
        // The name check runs after show(), so for the default account the dialog is shown and
        // then closed within the same call.
        if(userName.equals(StaticValue.mDefaultName))
        {
        	dismissLoginProgressDlg();
        }
    }
    
    public void showWaitProgressDlg(Context context)
    {
    	showProgressDlg(context,context.getString(R.string.progress_wait));
    }

}
