/*
 * Moves work onto the thread of the looper it was created on, which is the thread that called
 * AsrManager.init. sendShowMessage queues a recognition dialog to show, and sendInitMessage queues
 * AsrManager.initMSC; handleMessage then runs each of them on that thread.
 */
package org.velberia.asr;

import android.os.Handler;
import android.os.Message;

import com.iflytek.cloud.ui.RecognizerDialog;

/**
 * UI消息处理者
 * <p>SDK中部分操作需要在主线程中完成，如识别的Dialog显示。<p>
 * 为了能在非主线程中调用这些操作，需要使用UI消息处理者机制。
 * 使用该类的静态常量对应消息类型，在AsrManager.msgHandler中使用sendShowMessage()以进一步操作
 */
public class AsrMsgHandler extends Handler {
	/**
	 * No sender in this class uses TYPE_NONE; like any other unknown code, it goes through
	 * handleMessage without a matching case and does nothing.
	 */
	public static final int TYPE_NONE = 0;
	/**显示识别UI消息*/
	public static final int TYPE_SHOW = 1;
	/**语音识别的二次初始化消息，用于在主线程中初始化MSC*/
	public static final int TYPE_INIT = 2;
	
	/**
	 * 发送显示识别UI的消息.
	 * 操作AsrManager.instance().msgHandler.sendShowMessage()
	 * @param dialog 需要显示的对象{@link RecognizerDialog}
	 */
	public void sendShowMessage(RecognizerDialog dialog) {
		Message msg = new Message();
		msg.what = TYPE_SHOW;
		msg.obj = dialog;
		sendMessage(msg);
	}
	/**
	 * 发送语音识别的二次初始化MSC的消息.
	 */
	public void sendInitMessage() {
		Message msg = new Message();
		msg.what = TYPE_INIT;
		sendMessage(msg);
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (msg == null) {
			return;
		}
		
		switch (msg.what) {
		case TYPE_SHOW:
			// A TYPE_SHOW message whose payload is missing or is not a RecognizerDialog is dropped
			// without any error.
			if (msg.obj != null && msg.obj instanceof RecognizerDialog) {
				((RecognizerDialog) msg.obj).show();
			}
			break;
		case TYPE_INIT:
			AsrManager.instance().initMSC();
			break;
		}
	}
}
