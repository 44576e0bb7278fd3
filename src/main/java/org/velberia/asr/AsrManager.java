/*
 * Wraps a speech-recognition SDK in one lazily created shared instance so native game code can
 * start, stop and cancel dictation, upload custom words, turn the recorded PCM into an AMR file
 * and play AMR clips. init must run first to store the context, message handler and toast. initMSC
 * then creates the recognizer and dialog and applies the recognition parameters; AsrMsgHandler
 * calls it when it handles a TYPE_INIT message. SDK callbacks append parsed text to resultText and
 * update the shared isRecognizing flag. They also pass results, failures, upload completion and
 * playback completion to native code through runnables queued on the GL thread. Every static entry
 * point goes through instance(), so all of them act on the same fields.
 */
package org.velberia.asr;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.cloud.util.UserWords;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.plugin.PluginWrapper;

/**
 * 语音识别管理类.负责控制语音识别模块。
 */
public class AsrManager {
	/**
	 * 调试用的Log输出tag. 
	 */
	private static final String TAG = "ASR";
	
	/** 
	 * 是否显示toast 
	 * <p>
	 * 是否显示识别时的提示toast.
	 */
	private static final boolean SHOW_TOAST = true;
	/**
	 * 是否是UI模式的识别
	 * <p>
	 * 是否是UI模式的识别对话框，当前采用非UI的模式。
	 */
	private static final boolean UI_MODE = false;
	/**
	 * SDK 使用的 APP ID
	 * <p>
	 * 使用讯飞语音云时需申请应用，并将申请到的应用的AppID
	 */
	private static final String ASR_APPID = "YOUR_MSC_APP_ID";
	/** 
	 * 使用的语音识别引擎
	 * <p>
	 * 语音引擎( 可选值：local,cloud)。通常设为cloud。 
	 */
	private static final String ENGINE_TYPE = "cloud";
	/**
	 * 使用的识别语言
	 * <p>
	 * 识别语言(可选值：zh_cn,en_us等)。 
	 * <p>通常设为中文(zh_cn)
	 */
	private static final String LANGUAGE = "zh_cn";
	/**
	 * 如果语言为中文，设置识别的口音
	 * <p>
	 * 仅在语言(LANGUAGE)设为zh_cn时有效。
	 * <p>通常设为普通话(mandarin)
	 */
	private static final String ACCENT = "mandarin";
	/**
	 * pcm文件路径.
	 * <p>
	 * 录音后的pcm音频文件保存位置
	 */
	private static final String PCM_FILE = Environment.getExternalStorageDirectory() + "/test/record.pcm";
	
	/**
	 * 单例对象.
	 * 唯一的AsrManager对象。该类控制所有与语音识别相关的操作.
	 */
	private static volatile AsrManager sharedInstance = null;
	/**
	 * 获取语音识别管理单例对象.
	 * @return 唯一的AsrManager对象。该类控制所有与语音识别相关的操作.
	 */
	public static AsrManager instance() {
		// Double-checked locking: the outer check skips the lock once the object exists. The inner
		// check stops two threads that both saw null from each building one, and the volatile
		// field makes the finished reference visible to other threads.
		if (sharedInstance == null) {
			synchronized (AsrManager.class) {
				if (sharedInstance == null) {
					sharedInstance = new AsrManager();
				}
			}
		}
		return sharedInstance;
	}
	
	/**
	 * Set only by init; the SDK objects and the toast are all built from this context.
	 */
	private Context context;
	/**
	 * Null until initMSC runs; every static entry point checks for null and does nothing while it
	 * is unset.
	 */
	private SpeechRecognizer recognizer = null;
	private RecognizerDialog recoDialog = null;
	/**
	 * Created on the first playAmr and reused afterwards; destroy releases it and sets it back to
	 * null.
	 */
	private MediaPlayer mediaPlayer = null;
	
	/** 
	 * UI消息处理者
	 * <p>
	 * SDK中部分操作需要在主线程中完成，如识别的Dialog显示。<p>
	 * 为了能在非主线程中调用这些操作，需要使用UI消息处理者机制。 
	 */
	public AsrMsgHandler msgHandler = null;
	/**
	 * 表示语音识别是否启动.
	 * 调用startRecognize后为true；停止、取消、出错或收到最终结果后为false
	 */
	private boolean isRecognizing = false;
	/**
	 * 当前累计识别结果
	 */
	private StringBuffer resultText = new StringBuffer();
	/** 
	 * 自定义用户词表
	 * <p>
	 * 存放要上传的词表，调用uploadUserWords后上传。
	 */
	private List<String> userWords = null;
	/**
	 * toast提示对象.
	 * <p>
	 * 将需要toast提示的内容设置在该对象中（当SHOW_TOAST为true时有效）即可toast出提示信息
	 */
	private Toast toast = null;
	
	/**
	 * 初始化状态监测监听器.
	 * <p>
	 * 在初始化监测器中对异常结果进行处理即可。
	 */
	private InitListener mInitListener = new InitListener() {
		
		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
			// A failed init only produces a toast and native code is not told; a successful one is
			// just logged.
			if (code != ErrorCode.SUCCESS) {
				showTip("初始化失败,错误码："+code);
			}
		}
	};
	
	/**
	 * 上传用户词表的监听器.
	 * <p>
	 * 在用户词表上传结束后会收到通知.
	 * 上传成功后会调用Cocos2dxHelper.nativeNotifyUploadUserWordsDone()通知native
	 */
	private LexiconListener lexiconListener = new LexiconListener() {

		@Override
		public void onLexiconUpdated(String lexiconId, SpeechError error) {
			// An upload failure only shows a toast, so native code hears nothing. Success is
			// posted to the GL thread, where the native notifications in this class are run.
			if(error != null){
				showTip(error.toString());
			} else {
				PluginWrapper.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxHelper.nativeNotifyUploadUserWordsDone();
					}
				});
			}
		}
	};
	/**
	 * 识别结果监听对象.
	 * <p>
	 * 非UI模式识别时使用该监听器。
	 * <p>每次收到onResult时会调用Cocos2dxHelper.nativeNotifyRecoResult(text, isLast)通知native；<br>
	 * 识别出错时会调用Cocos2dxHelper.nativeNotifyRecoEndFailed()通知native
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {
		@Override
		public void onBeginOfSpeech() {
			showTip("开始说话");
		}

		@Override
		public void onError(SpeechError error){
			// Clearing the flag on error lets the next startRecognize begin a new session instead
			// of returning false.
			AsrManager.instance().isRecognizing = false;
			
			showTip(error.getPlainDescription(false));
			PluginWrapper.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxHelper.nativeNotifyRecoEndFailed();
				}
			});
		}

		@Override
		public void onEndOfSpeech() {
			// The flag is cleared when speech ends, before the final result arrives, so
			// startRecognize accepts a new call from this point on.
			AsrManager.instance().isRecognizing = false;
			showTip("结束说话");
		}

		@Override
		public void onResult(RecognizerResult results, final boolean isLast) {
			Log.d(TAG, results.getResultString());
	        // The SDK's JSON result string is parsed into plain text. resultText gathers every
	        // piece of the current session, because startRecognize empties it when a session
	        // starts, while native code receives each piece on its own.
	        final String text = AsrJsonParser.parseIatResult(results.getResultString());
			resultText.append(text);
	        
			// Each runnable keeps its own result, since it runs later on the GL thread.
			PluginWrapper.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					// isLast crosses to native code as the string "true" or "false", not as a
					// boolean.
					Cocos2dxHelper.nativeNotifyRecoResult(text, isLast?"true":"false");
				}
			});
			
			// Only the final piece of a session clears the flag; earlier pieces leave it set.
			if (isLast) {
				AsrManager.instance().isRecognizing = false;
			}
			
		}

		@Override
		public void onVolumeChanged(int volume) {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};
	/**
	 * 识别对话框的结果监听器.
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		@Override
		public void onResult(RecognizerResult results, final boolean isLast) {
			// Handles results like the non-UI listener's onResult, but also turns a null parse
			// result into an empty string before passing it on.
			String text = AsrJsonParser.parseIatResult(results.getResultString());
			resultText.append(text);
			
			// A null parse result is sent as an empty string.
			final String result = text == null ? "" : text;
			PluginWrapper.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxHelper.nativeNotifyRecoResult(result, isLast?"true":"false");
				}
			});
			
			if (isLast) {
				AsrManager.instance().isRecognizing = false;
			}
		}

		@Override
		public void onError(SpeechError error) {
			// Same handling as the non-UI onError: clear the flag, show the error text, and tell
			// native code the session failed.
			AsrManager.instance().isRecognizing = false;
			
			showTip(error.getPlainDescription(false));
			PluginWrapper.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxHelper.nativeNotifyRecoEndFailed();
				}
			});
		}
	};
	/**
	 * 播放Amr格式的录音文件后的完成回调.
	 * 用于收到播放完成的通知后，通过Cocos2dxHelper.nativeNotifyPlayAmrStatus("1")通知native
	 */
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// Status "1" is also sent by playAmr when it stops a running clip or fails to prepare
			// one, so native code sees one signal for every way a clip ends.
			PluginWrapper.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxHelper.nativeNotifyPlayAmrStatus("1");
				}
			});
		}
	};

	/**
	 * 单例模式，私有构造函数.
	 * <p>无法通过new创建对象
	 */
	private AsrManager() {
	}
	
	/**
	 * 语音识别模块的初始化函数.
	 * <p>
	 * 该方法为语音识别管理初始化的入口，应当在程序其他模块前调用.<p>
	 * 相关操作：<p>
	 * 1、创建UI消息处理者msgHandler<p>
	 * 2、创建toast提示
	 * @param context  上下文
	 */
	public void init(Context context) {
		// Must run before initMSC, which uses this context, and before any showTip call, since the
		// toast is null until the line below.
		this.context = context;
		msgHandler = new AsrMsgHandler();
		
		// A single toast is reused; showTip replaces its text instead of creating a new one each
		// time.
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
	}

	/**
	 * MSC的初始化函数.
	 * <p>
	 * 注意：在AsrMsgHandler中调用该方法，而非直接在Library中调用
	 */
	public void initMSC() {
		// The built-in ASR_APPID is used only when native code returns null or an empty string.
		String appID = ASR_APPID;
		String appIDStr = Cocos2dxHelper.nativeGetMscAppID();
		if (appIDStr != null && !"".equals(appIDStr)) {
			appID = appIDStr;
		}
		// 初始化参数
		SpeechUtility.createUtility(context, "appid=" + appID);
		// 1、创建识别对象
		recognizer = SpeechRecognizer.createRecognizer(context, mInitListener);
		
		// 2、创建识别对话框
		recoDialog = new RecognizerDialog(context, mInitListener);

		// 3、设置参数
		setParam();
	}
	/** 反初始化. */
	public void destroy() {
		// The recognizer is null if initMSC never ran, so destroy then only handles the player.
		if (recognizer != null) {
			// Cancelling first drops any running session before the recognizer is released;
			// recoDialog is left as it is.
			recognizer.cancel();
			recognizer.destroy();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			// Clearing the reference makes the next playAmr create a new player instead of using
			// the released one.
			mediaPlayer = null;
		}
	}
	
	/**
	 * 识别参数设置.
	 * <p>
	 * 如果使用ASR对象需要做的相关设置
	 */
	private void setParam() {
		// 清空参数
		recognizer.setParameter(SpeechConstant.PARAMS, null);
		// 设置语音识别引擎
		recognizer.setParameter(SpeechConstant.ENGINE_TYPE, ENGINE_TYPE);
		// 返回结果格式 ( 可选值：json,xml,plain)。通常设为json
		recognizer.setParameter(SpeechConstant.RESULT_TYPE, "json");
		// 设置语音的语言( 可选值：zh_cn,en_us,*_sichuan)。通常设为中文(zh_cn)
		recognizer.setParameter(SpeechConstant.LANGUAGE, LANGUAGE);
		// 设置语言的口音( 可选值： mandarin,cantonese……)。通常设为普通话(mandarin)
		recognizer.setParameter(SpeechConstant.ACCENT,ACCENT);
		// 设置语音前端点
		recognizer.setParameter(SpeechConstant.VAD_BOS, "4000");
		// 设置语音后端点
		recognizer.setParameter(SpeechConstant.VAD_EOS, "1000");
		// 设置标点符号( 可选值：0 无标点，1 有标点)。通常设为有标点(1)
		recognizer.setParameter(SpeechConstant.ASR_PTT, "1");
		// 设置采样率( 可选值： 16000,8000)
		recognizer.setParameter(SpeechConstant.SAMPLE_RATE, "8000");
		// 设置录音 pcm 文件的保存路径
		recognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, PCM_FILE);
		//设置识别超时时间
		recognizer.setParameter("speech_timeout", "15000");
	}
	/**
	 * 控制Toast输出.
	 * <p>
	 * 通过toast输出需要的提示信息。<p>需要先将toast设置在AsrManager对象中再执行该方法
	 * 
	 * @param str toast输出的内容
	 */
	private void showTip(String str) {
		// Depends on init having created the toast.
		if (SHOW_TOAST) {
			toast.setText(str);
			toast.show();
		}
	}
	/**
	 * 开始录音并识别.
	 * <p>供native调用，用于开启语音识别功能.
	 * @return 是否开始录音识别成功
	 */
	public static boolean startRecognize() {
		boolean recoStart = false;
		// A call made while a session is marked running returns false and changes nothing.
		if (!instance().isRecognizing) {
			// Removing the previous recording means a file from an earlier session is not taken
			// for this one's audio by isPCMFileExist.
			Cocos2dxHelper.deletePath(PCM_FILE);
			
			// Empties the text gathered by the last session so the result callbacks start from
			// nothing.
			int len_sb = instance().resultText.length();
			if (len_sb > 0) {
				instance().resultText.delete(0, len_sb);
			}
			
			// 创建识别
			SpeechRecognizer reco = instance().recognizer;
			// Before initMSC has run the recognizer is null, so the method returns false and
			// leaves the flag unset.
			if (reco != null) {
				// The flag is set before startListening so a callback fired during the start sees
				// a running session; it is reset if the SDK returns an error code.
				instance().isRecognizing = true;
				int ret = reco.startListening(instance().recognizerListener);
				if (ret != ErrorCode.SUCCESS) {
					instance().isRecognizing = false;
					instance().showTip("听写失败,错误码：" + ret);
				} else {
					instance().showTip("开始说话");
					recoStart = true;
				}
			}
		}
		
		return recoStart;
	}
	/**
	 * 手动停止录音.
	 * <p>供native调用，用于停止当前正在录音的对象，停止后将对当前录音内容进行识别。
	 */
	public static void stopRecognize() {
		// The flag is cleared at once, though the recognition of the recorded audio still arrives
		// later through onResult and onError.
		instance().isRecognizing = false;
		SpeechRecognizer reco = instance().recognizer;
		if (reco != null) {
			reco.stopListening();
		}
	}
	/**
	 * 取消本次识别.
	 * <p>
	 * 取消录音。取消当前录音后，本次录制的内容不会被识别。
	 * <p>调用后再次startRecognize()会启动全新的识别
	 */
	public static void cancelRecognize() {
		// After cancel no result for this session is delivered, so clearing the flag here is the
		// only place the session ends.
		instance().isRecognizing = false;
		SpeechRecognizer reco = instance().recognizer;
		if (reco != null) {
			reco.cancel();
		}
	}
	/**
	 * pcm音频文件是否存在.
	 * <p>使用流程：<br>1、调用startRecognize 开始识别，<br>2、调用stopRecognize结束识别，<br>3、isPCMFileExist判断PCM文件是否生成，<br>4、生成后调用convertToAmr转换成Amr格式文件,
	 * @return pcm文件是否存在
	 *  
	 */
	public static boolean isPCMFileExist() {
		boolean isExist = false;
		// Any exception raised while checking, such as a security exception, is reported as "no
		// file".
		try {
			File f = new File(PCM_FILE);
			isExist = f.exists();
		} catch (Exception e) {
			isExist = false;
		}
		return isExist;
	}
	/**
	 * 将录制并识别好的pcm音频文件转换成Amr格式.
	 * <p>使用流程：<br>1、调用startRecognize 开始识别，<br>2、调用stopRecognize结束识别，<br>3、isPCMFileExist判断PCM文件是否生成，<br>4、生成后调用convertToAmr转换成Amr格式文件,
	 * @param outputAmrFile 输出的Amr文件名
	 * @return 转换结果
	 * 返回值 说明 <br>
	 * <0 转换失败 <br>
	 * 0  转换成功 <br>
	 * -2 不能把pcm文件转换成了wav文件<br>
	 * -1 参数错误<br>
	 * -3 不能将wav文件转换成amr文件
	 */
	public static int convertToAmr(String outputAmrFile) {
		// The intermediate WAV is written beside the recording: for PCM_FILE ending in
		// "/test/record.pcm" it is "/test/record.wav" in the same external storage folder.
		return convertPcmToAmr(PCM_FILE, outputAmrFile);
	}
	/**
	 * 将录制并识别好的pcm音频文件转换成Amr格式.
	 * <p>
	 * 将pcm转换成了wav才能够转换成amr文件.
	 * @param pcmFile
	 * 				要转换格式的pcm音频文件
	 * @param outputAmrFile
	 * 				转换后要输出的amr文件名称
	 *  
	 * @return 0：成功 <p> -1：参数错误 <p> -2：转换wav文件失败 <p> -3：转换amr文件失败
	 */
	public static int convertPcmToAmr(String pcmFile, String outputAmrFile) {
		return AudioConverter.pcmToAmr(pcmFile, outputAmrFile);
	}
	// --------------------------------------------------------------------------------
	// MSC支持----开始--------------------------------------------------------------------------------------
	/**
	 * 添加用户自定义词汇以提高指定词汇的识别准确度.
	 * <p>添加词汇成功后，需要调用uploadUserWords()才会上传
	 * @param word 用户自定义词汇
	 */
	public static void addUserWord(String word) {
		// Null and empty words are ignored. Duplicates are kept, and nothing in this class ever
		// clears the list, so each upload sends every word added so far.
		if (word != null && !"".equals(word)) {
			if (instance().userWords == null) {
				instance().userWords = new ArrayList<String>();
			}
			instance().userWords.add(word);
		}
	}
	// 上传用户词表
	/**
	 * 上传用户定义词表.
	 * <p>上传之前需要先调用addUserWord添加自定义词汇
	 * <p>在上传结束后lexiconListener会收到通知<p>
	 * <br>上传成功后会调用Cocos2dxHelper.nativeNotifyUploadUserWordsDone()通知native
	 */
	public static void uploadUserWords() {
		// Without initMSC nothing is sent and lexiconListener is never called, so native code gets
		// no completion notice.
		SpeechRecognizer reco = instance().recognizer;
		if (reco != null) {
			String contents = toUploadString();
			if (contents != null && !"".equals(contents)) {
				// The lexicon text is marked as UTF-8 before updateLexicon sends it under the name
				// "userword"; the outcome arrives in lexiconListener.
				reco.setParameter(SpeechConstant.TEXT_ENCODING, "utf-8");
				reco.updateLexicon("userword", contents, instance().lexiconListener);
			}
		}
	}
	
	/**
	 * 将当前自定义的词汇转换成待上传的内容
	 * @return 需要上传的内容
	 */
	private static String toUploadString() {
		UserWords userwords = null;
		List<String> words = instance().userWords;
		// Both a list that was never created and an empty one return null, which makes
		// uploadUserWords skip the upload.
		if (words == null) {
			return null;
		}
		
		int len = words.size();
		if (len == 0) {
			return null;
		}
		
		userwords = new UserWords();
		for (int i=0; i<len; i++) {
			String word = words.get(i);
			if (word != null && !"".equals(word)) {
				userwords.putWord(word);
			}
		}
		
		// The SDK's UserWords object builds the text that uploadUserWords passes to updateLexicon.
		return userwords.toString();
	}
	
	// MSC支持----结束--------------------------------------------------------------------------------------
	
	/**
	 * 播放Amr格式的录音文件.
	 * <p>供native调用，用于播放Amr格式的录音文件，对应已转换生成的Amr文件
	 * <p>播放结束后会收到onCompletion的回调通知，并通知native
	 * <p>播放前会先停止正在播放的文件，同时native通知前一个停止播放
	 * @param amrFile Amr格式的录音文件
	 */
	public static void playAmr(String amrFile) {
		// A null path does nothing at all, and no status is sent to native code.
		if (amrFile != null) {
			// Stopping a clip does not fire onCompletion, so status "1" is sent here directly to
			// close the previous clip for native code.
			if (isPlaying()) {
				stopAmr();
				Cocos2dxHelper.nativeNotifyPlayAmrStatus("1");
			}
			
			if (instance().mediaPlayer == null) {
				instance().mediaPlayer = new MediaPlayer();
			}
			
			MediaPlayer player = instance().mediaPlayer;
			try {
				player.stop();
				// reset returns the player to its idle state so setDataSource is accepted whatever
				// state the last clip left it in; prepare is synchronous, so start runs once the
				// file is ready.
				player.reset();
				player.setDataSource(amrFile);
				player.prepare();
				// The completion listener is attached before start so the end of this clip is
				// reported to native code.
				player.setOnCompletionListener(instance().completionListener);
				player.start();
			} catch (Exception e) {
                Log.e(TAG, "prepare() failed");
                // Nothing plays, so native code is told at once that the clip ended.
                Cocos2dxHelper.nativeNotifyPlayAmrStatus("1");
            }
		}
	}
	/**
	 * 停止播放Amr录音.
	 */
	public static void stopAmr() {
		// Only stops playback; the player is kept so playAmr can reuse it.
		if (instance().mediaPlayer != null) {
			instance().mediaPlayer.stop();
		}
	}
	/**
	 * 是否正在播放.
	 * <p>供native调用，用于判断当前是否正在播放Amr文件
	 * @return false 未播放<p>true 正在播放
	 */
	public static boolean isPlaying() {
		// Reports false until the first playAmr has created the player.
		if (instance().mediaPlayer == null) {
			return false;
		}
		return instance().mediaPlayer.isPlaying();
	}
}
