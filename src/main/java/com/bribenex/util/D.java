package com.bribenex.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.bribenex.tools.R;

/**
 * Single shared progress dialog held in the static d, with the Activity in the static ac.
 */
public class D{
	
	/**
	 * Reuses the dialog while it is showing and only updates the timeout, starting the timer if
	 * none runs yet; otherwise it builds a new one. A time_ of -1 means no auto-close.
	 */
	public static synchronized D showMsgDialog(Activity ac_,String msg,int time_){
		ac = ac_;
		if(d == null){
			d = new D();
			d.timeOut = time_;
			createDialog(ac,msg);
		}else{
			d.timeOut = time_;
			if(d.dialog == null || !d.dialog.isShowing()){
				createDialog(ac,msg);
			}else if(!d.isRun && time_ != -1){
				ThreadService.getInstance().executeThread(d.run);
			}
		}
		return d;
	}
	
	/** 显示上传  */
	public static synchronized D createDialogNotAtuo(Activity ac,String msg){
		// Not cancelable, and no timer thread is started, so the caller must dismiss it.
		D.ac = ac;
		if(d == null){
			d = new D();
			d.dialog = new ProgressDialog(ac);
			d.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			d.dialog.setMessage(msg);
			d.dialog.setIndeterminate(false);
			d.dialog.setCancelable(false);
			View v = LinearLayout.inflate(ac, R.layout.layout_pb_load_tip, null);
			d.dialog.setView(v);
			d.dialog.show();
		}else{
			// If d exists but its dialog is null, nothing is created or shown.
			if(d.dialog != null){
				// The old dialog is closed and its timer stopped before it is dropped.
				dismissMsgDialog();
				d.dialog = null;
				d = new D();
				d.dialog = new ProgressDialog(ac);
				d.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				d.dialog.setMessage(msg);
				d.dialog.setIndeterminate(false);
				d.dialog.setCancelable(false);
				View v = LinearLayout.inflate(ac, R.layout.layout_pb_load_tip, null);
				d.dialog.setView(v);
				d.dialog.show();
			}
		}
		return d;
	}
	
	private static void createDialog(Activity ac,String msg){
		// Stops any running timer and closes the previous dialog before the new one replaces it.
		dismissMsgDialog();
		d.dialog = new ProgressDialog(ac);
		d.dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		d.dialog.setMessage(msg);
		d.dialog.setIndeterminate(false);
		d.dialog.setCancelable(true);
		View v = LinearLayout.inflate(ac, R.layout.layout_pb_load_tip, null);
		d.dialog.setView(v);
		d.dialog.show();
		if(d.timeOut == -1)
			return;
		// Every timeout other than -1 starts a counting thread on ThreadService.
		ThreadService.getInstance().executeThread(d.run);
	}
	
	public static synchronized void dismissMsgDialog(){
		if(d != null){
			// Clearing isRun ends the timer loop within about one second.
			d.isRun = false;
			if(d.dialog != null && d.dialog.isShowing()){
				d.dialog.dismiss();
			}
		}
	}
	
	volatile boolean isRun = false;
	// 每秒计数一次，达到 timeOut 秒后关闭对话框并通知监听者
	Runnable run = new Runnable() {
		@Override
		public void run() {
			isRun = true;
			// The dialog this timer counts for; once another dialog replaces it, this timer ends
			// without closing anything, so it never closes a later dialog.
			ProgressDialog shown = dialog;
			int countTime = 0;
			while(isRun && dialog == shown){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				countTime++;
				// Counts whole seconds; a timeout of 0 or 1 still closes after the first sleep.
				if(countTime >= timeOut ){
					// If isRun was cleared elsewhere, or another dialog replaced this one, the timer
					// exits without closing anything.
					if(isRun && dialog == shown)
						isRun = false;
					else
						break;
					ac.runOnUiThread(new Runnable() {
						@Override
						public void run() {
                            // Dismisses only when the Activity is still alive, but the listener is
                            // notified either way.
                            if (ac != null && !ac.isFinishing()) {
                                dismissMsgDialog();
                            }
                            if (listener != null)
                                listener.close();
						}
					});
					break;
				}
			}
		}
	};

	public void setListener(CloseListener listener) {
		this.listener = listener;
	}

	public interface CloseListener {
		void close();
	}

	private CloseListener listener;
	/**
	 * -1 means no timer; showMsgDialog sets the value before the dialog is created.
	 */
	volatile int timeOut = -1;
	static D d;
	static volatile Activity ac;
	volatile ProgressDialog dialog;
	
}
