/*
 * Runs a firmware upgrade of a Bluetooth audio device over an SPP link as a message-driven state
 * machine. Public calls (connectToOTAUUID, onConnected, startOTA, exitOta) and device replies
 * passed to onReceive post numbered commands to CmdHandler, which runs on its own HandlerThread
 * and builds packets and sends them through sendData. Delayed messages on mMsgHandler act as
 * timeouts that re-post a command, and other messages on it carry progress and status text to the
 * IBes2500UpgradeView. A typical run asks for the version, applies the image target, checks a
 * breakpoint, sends the OTA configuration, loads the image into packet arrays, streams it segment
 * by segment, and ends with an overwrite confirmation. Resume data (upgrade way, step, per-segment
 * size, image CRC and breakpoint codes) is kept in SPHelper preferences between sessions, and
 * mOtaLock serializes packet sending with reply handling.
 */
package com.jalnefen.base_tools_bes2500.besold.util;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.jalnefen.base_tools_bes2500.besold.SppConnector;
import com.jalnefen.base_tools_bes2500.besold.util.sp.SPHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Construct it on a thread that has a Looper, because mMsgHandler is bound to Looper.myLooper() of
 * the constructing thread. Call setUpgradeView, connect, and call startOTA once the version reply
 * has chosen a way. onDestroy stops the command thread, so the instance cannot be reused after it.
 */
public class Bes2500UpgradeModel {
	public final static String TAG = "Bes2500UpgradeModel";

	private Context context;

	private BluetoothDevice bluetoothDevice;

	private IBes2500UpgradeView upgradeView;

	/**
	 * isOld with ack_enable false selects a paced mode: onWritten schedules the next packet 100 ms
	 * after each write. In any other combination the next packet waits for a device
	 * acknowledgement such as a single 0x8B byte or a segment reply.
	 */
	private boolean isOld = false;
	private boolean ack_enable = false;

	protected CmdHandler mCmdHandler;

	protected HandlerThread mCmdThread;

	/**
	 * Set by onWritten after each successful write. Only the old profile in otaNext checks it
	 * before sending. It is volatile so that a value set by one thread is seen by otaNext on the
	 * command thread.
	 */
	protected volatile boolean mWritten = true;

	/**
	 * Set by exitOta and cleared by startOTA. While it is set, sendData refuses every packet and
	 * connectToOTAUUID returns at once.
	 */
	protected boolean mExit = false;

	/**
	 * Upgrade way, compared against the same codes as the preference "key_ota_upgrade_way". 0 and
	 * 1 read the stored left and right file, 2 uses the left file across two_bins_in_one_step 0 to
	 * 2, and 3 goes through daul_step 0 then 1 and picks the file by which earbud is connected. -1
	 * and 4 take the readyOta path, and 5 means no way has been chosen yet.
	 */
	private int daulApply = 5;
	/**
	 * Copy of daulApply taken by loadOtaConfig; 100 means nothing is saved. CmdHandler,
	 * onLoadFileSuccessfully and startOtaConfig restore daulApply from it when a version reply has
	 * reset daulApply to 5. onOtaFailed and onOtaOver put it back to 100.
	 */
	private int saveDaulApplyState = 100;
	/**
	 * Which earbud the link is on, taken from byte 5 of the version reply: 1 for the reply
	 * labelled left, 2 for right, and 0 for a stereo device. In way 3 it decides which stored file
	 * is sent at each step.
	 */
	protected volatile int mDaulConnectState = 0;
	/**
	 * Target byte sent as the second byte of the apply-image packet. The code pairs 1 with the
	 * left file and 16 with the right file, and uses 17 for the third step of way 2.
	 */
	private byte imageApply = 0;

	/**
	 * Connection and transfer state: 1 while connecting, 2 once connected or ready to start, 5
	 * while streaming the image, 7 while sending the config, 6 after a failure, and 4 after a
	 * disconnect. Several handlers act only in one of these states.
	 */
	protected volatile int mState = 0;

	/**
	 * The last four hex characters of the 0x9C reply. When it is non-empty, a version request that
	 * has timed out three times sends a fixed request instead of falling back to way 4.
	 */
	private String curPeripheralId = "";
	private boolean curConnectState = false;
	/**
	 * Set only by the 0x9C reply. While it is true, a "true" connect-state message restarts the
	 * OTA, a stereo version reply starts role-switch OTA, and otaConfigNext may resend at the end
	 * of the config (at most twice, counted in connectImmediatelyTimes).
	 */
	private boolean connectImmediately = false;
	private int connectImmediatelyTimes = 0;
	/**
	 * Holds whether the last overwrite confirmation failed to send. The stereo version reply uses
	 * it together with dataSendAndVerifyOver to decide whether to resend the confirmation or to
	 * finish.
	 */
	private boolean connectToRestart = true;
	/**
	 * Set when otaNext sends the one-byte end marker; command 132 is then ignored so no packet
	 * follows the marker.
	 */
	private boolean dataSendOver = false;
	/**
	 * Set when way -1 gets a successful 0x84 result, before the overwrite confirmation runs.
	 * Command 132 ignores further packets while it is true.
	 */
	private boolean dataSendAndVerifyOver = false;
	/**
	 * Role-switch phase: 0 is normal, 1 is set when a role-switch notice arrives, and 2 is set by
	 * a single 0x96 byte received during phase 1. In phase 1, CmdHandler drops most upgrade
	 * commands and onOtaFailed skips the failure count and messages.
	 */
	private int ROLE_SWITCH_FLAG = 0;
	/**
	 * Start time in milliseconds of the transfer, used for the time-cost and speed figures in
	 * onOtaOver and onOtaFailed.
	 */
	protected long castTime;
	private File otaFile;
	private String mOtaIngFile = "";
	private boolean reciveRandomId;
	private boolean reciveUpgradeTypeID;
	/**
	 * Saved way-3 step read by checkResumeState; readyOtaDaul resumes the second earbud only when
	 * it is 1.
	 */
	private int upgradeStep = -1;
	/**
	 * Count of 0x84 segment-verify errors. Each of the first two triggers a reload of the image;
	 * the third gives up.
	 */
	protected int segment_verify_error_time = 0;
	/**
	 * Makes way 2 and way 3 wait for two 0x93 verification replies: the first only sets it to 1
	 * and the second acts and resets it.
	 */
	private int img_overwriting_confirm_response_time = 0;
	/**
	 * True when the next start should first check a breakpoint with the device. It is usually
	 * derived from whether a saved per-segment size exists in "key_pack_num".
	 */
	private boolean resume_enable = false;
	protected long sendMsgFailCount = 0;
	protected long otaImgSize = 0;
	/**
	 * Two-reply gate used in way 2. Most reply handlers set it to 1 and return on the first
	 * matching reply, then act and reset it to 0 on the second. -1 is set while applying the first
	 * two images.
	 */
	private int dual_in_one_response_ok_time = 0;
	private int dual_apply_change_response = 0;
	/**
	 * Two-reply gate for the 0x91 reply in way 3 once ota_response_ok is 2.
	 */
	private int dual_apply_change_response_check = 0;
	/**
	 * False until startOTA runs. While it is false, startOTA and the connect-state handler call
	 * resume() to reload saved state. exitOta and a role-switch notice clear it again.
	 */
	private boolean pick_new_file = false;
	protected int totalCount = 0;
	protected int failedCount = 0;
	protected int resumeSegment = 0;
	protected boolean resumeFlg = false;
	/**
	 * Step of way 2: 0 and 1 apply and check the left and right image in turn, and 2 applies both
	 * (imageApply 17). -1 means the way is not active.
	 */
	private int two_bins_in_one_step = -1;
	/**
	 * Segment offsets reported by the 0x8D breakpoint reply for the right and the left image in
	 * way 2. The transfer resumes only when the two are equal and non-zero.
	 */
	private int segment_right = 0;
	private int segment_left = 0;
	/**
	 * Current segment index into mOtaData; it is advanced by device acknowledgements in onReceive,
	 * not by otaNext.
	 */
	protected int mOtaPacketCount = 0;
	/**
	 * Index of the next packet inside the current segment; otaNext advances it, and reply handlers
	 * reset it to 0 to start a segment over.
	 */
	protected int mOtaPacketItemCount = 0;
	/**
	 * True when mOtaData was built by loadFileForNewProfile. In that case otaNext neither waits
	 * for mWritten nor finishes on the last page.
	 */
	protected boolean mSupportNewOtaProfile = false;
	protected int mOtaConfigPacketCount = 0;
	/**
	 * Marks that the config was already reloaded once after all its packets were sent, so
	 * otaConfigNext does not reload it again in a loop.
	 */
	private int reloadOtaConfigInfotime = 0;
	private int flash_content_byte_num = 0;
	private int flash_content_byte_total_num = 0;
	private byte[] crash_content_byte;
	private byte[] crash_content_byte_from_fireware;
	private byte[] flash_content_byte;
	private byte[] flash_content_byte_from_fireware;
	private String flash_content_str = "";
	private boolean flash_content_end = true;
	private String flash_content_file_path = null;
	private String flash_content_file_all_path = null;
	private int version_content_byte_num = 0;
	private int version_content_byte_total_num = 0;
	/**
	 * Sized for 1024 version bytes read in 129-byte blocks: 1024 * 129 / 128 = 1032.
	 */
	private byte[] version_content_all = new byte[1032];
	private byte[] version_content = new byte[1024];
	private byte[] crash_log_content_tmp = new byte[1024];
	private String crash_content_str = "";
	private boolean crash_content_end = true;
	private String crash_content_file_path = null;
	private String crash_content_file_all_path = null;
	private int crash_content_byte_num = 0;
	private int crash_content_byte_total_num = 0;
	/**
	 * 重连最大次数
	 */
	protected final int RECONNECT_MAX_TIMES = 3;

	/**
	 * 重连间隔时间
	 */
	protected final int RECONNECT_SPAN = 3000;

	/**
	 * 当前发生重连的次数
	 */
	protected int reconnectTimes = 0;


	/**
	 * Number of version requests that have timed out in a row; the handler of message 16 retries
	 * while it is below 3.
	 */
	protected int reGetVersionTimes = 0;

	/**
	 * Breakpoint request built by sendBreakPointCheckReq; it is 45 bytes long.
	 */
	protected byte[] mOtaResumeDataReq;

	/**
	 * Step of way 3: 0 for the first earbud, 1 for the second and 2 after both. onOtaFailed and
	 * exitOta store it as "key_ota_upgrade_step".
	 */
	private int daul_step = -1;

	/**
	 * Way-3 progress marker: 1 after the first earbud succeeded and 2 after the second, which
	 * enables the 0x91 handling that leads to the overwrite confirmation.
	 */
	private int ota_response_ok = 0;

	/**
	 * 0 initially, 1 after a stereo version reply and 2 after an earbud reply. While it is 0 or 1,
	 * every file loader reads otaFile instead of the stored left and right paths.
	 */
	private int stereo_flg = 0;

	/**
	 * Selects what a 0x8A data reply feeds: 2 (the start value) to getVersionAddress, 0 to
	 * readFwVersion, 1 to updateFlashContent and 10 to updateCrashLog. Each step sets the value
	 * for the next one.
	 */
	private int function = 2;

	/**
	 * Bytes per segment, saved as "key_pack_num". A breakpoint offset divided by it gives the
	 * segment to resume from.
	 */
	private int packnum = 0;

	protected int totalPacketCount = 0;

	/**
	 * Way read from preferences by checkResumeState; resume() and resumeRoleSwitch branch on it.
	 */
	private int resumeUpgradeWay = 5;

	/**
	 * Image as [segment][packet][bytes]. The old profile stores one 16-byte-header page per
	 * segment; the new profile stores data packets plus one trailing packet per segment, then a
	 * final segment holding the one-byte end marker.
	 */
	protected byte[][][] mOtaData;

	/**
	 * Config packets, each one a leading 0x86 byte followed by up to getMtu - 1 bytes of the
	 * 92-byte config.
	 */
	protected byte[][] mOtaConfigData;

	private int hardWareType = 0;

	/**
	 * Link payload size reported by the device in bytes 9 and 10 of its reply; getMtu clamps it.
	 */
	private int mMtu;

	/**
	 * otaNext, otaNextDelayed, otaConfigNext and onReceive all hold this lock, so a reply never
	 * changes the packet indexes while a packet is being chosen.
	 */
	protected Object mOtaLock = new Object();

	/**
	 * 初始化资源
	 */
	public Bes2500UpgradeModel(Context context) {
		this.context = context;
		// Starts the command thread here, so mCmdHandler exists before any public method posts to
		// it.
		initConfig();
	}

	private void initConfig() {
		mCmdThread = new HandlerThread(TAG);
		// The thread has to be started before getLooper is called; getLooper then waits until the
		// looper exists.
		mCmdThread.start();
		mCmdHandler = new CmdHandler(mCmdThread.getLooper());
	}

	/**
	 * Reports whether a saved interrupted upgrade can be resumed. It reads the way saved by
	 * onOtaFailed or exitOta; 5, which onOtaOver and onDestroy store, means no.
	 */
	public boolean checkResumeState() {
		resumeUpgradeWay = (Integer) SPHelper.getPreference(context, "key_ota_upgrade_way", 5);
		if (resumeUpgradeWay == 5) {
			return false;
		}

		// Way 2 needs only the left file path to be stored, because both images of that way are
		// read from it.
		if (resumeUpgradeWay == 2) {
			String file = (String) SPHelper.getPreference(context, "ota_file_daul_left", "");
			if (file != null && !file.isEmpty()) {
				return true;
			} else {
				return false;
			}
		} else if (resumeUpgradeWay == 3) {
			// Way 3 needs both file paths and a saved step. Only then are daulApply and daul_step
			// restored, so readyOtaDaul can resume at the right earbud.
			String file1 = (String) SPHelper.getPreference(context, "ota_file_daul_right", "");
			if (file1 == null || file1.isEmpty()) {
				return false;
			}
			String file2 = (String) SPHelper.getPreference(context, "ota_file_daul_left", "");
			if (file2 == null || file2.isEmpty()) {
				return false;
			}
			upgradeStep = (Integer) SPHelper.getPreference(context, "key_ota_upgrade_step", -1);
			if (upgradeStep == -1) {
				return false;
			} else {
				daulApply = resumeUpgradeWay;
				daul_step = upgradeStep;
				Log.e("checkResumeState", "daul_step = " + daul_step);
				return true;
			}
		} else if (resumeUpgradeWay == 1) {
			Log.e("checkResumeState", "resumeUpgradeWay==OtaActivity.APPLY_RIGHT_EARBUD_ONLY");
			String file = (String) SPHelper.getPreference(context, "ota_file_daul_right", "");
			if (file == null || file.isEmpty()) {
				return false;
			} else {
				Log.e("file1111", "file :" + file);
				daulApply = resumeUpgradeWay;
				return true;
			}
		} else if (resumeUpgradeWay == 0) {
			Log.e("checkResumeState", "resumeUpgradeWay==OtaActivity.APPLY_LEFT_EARBUD_ONLY");
			String file = (String) SPHelper.getPreference(context, "ota_file_daul_left", "");
			if (file == null || file == "") {
				Log.e("file1111", "file == null");
				return false;
			} else {
				daulApply = resumeUpgradeWay;
				Log.e("file1111", "file :" + file);
				return true;
			}
		}

		// Any other stored way (for example -1 or 4) counts as resumable without a file check.
		return true;
	}

	/**
	 * Rebuilds the resume flags from resumeUpgradeWay. In every branch resume_enable ends as
	 * whether "key_pack_num" is non-zero. If checkResumeState was never called, resumeUpgradeWay
	 * is still 5 and no branch runs.
	 */
	private void resume() {
		if (resumeUpgradeWay == -1 || resumeUpgradeWay == 4) {
			packnum = (Integer) SPHelper.getPreference(context, "key_pack_num", 0);
			imageApply = 0;
			daulApply = resumeUpgradeWay;
			if (packnum == 0) {
				resume_enable = false;
			} else {
				resume_enable = true;
			}
		} else if (resumeUpgradeWay == 0) {
			// For way 0, daulApply and imageApply 1 are set only when a segment size was saved;
			// otherwise the previous way is left as it was.
			packnum = (Integer) SPHelper.getPreference(context, "key_pack_num", 0);
			if (packnum == 0) {
				resume_enable = false;
			} else {
				resume_enable = true;
				daulApply = resumeUpgradeWay;
				imageApply = 1;
			}
		} else if (resumeUpgradeWay == 2) {
			// Way 2 restarts its three steps at the left image and clears both reported segment
			// offsets before the breakpoint checks run again.
			segment_right = 0;
			segment_left = 0;
			two_bins_in_one_step = 0;
			resume_enable = true;
			daulApply = resumeUpgradeWay;
			packnum = (Integer) SPHelper.getPreference(context, "key_pack_num", 0);
			if (packnum == 0) {
				resume_enable = false;
			} else {
				resume_enable = true;
			}
		} else if (resumeUpgradeWay == 1) {
			daulApply = resumeUpgradeWay;
			imageApply = 16;
			resume_enable = true;
			packnum = (Integer) SPHelper.getPreference(context, "key_pack_num", 0);
			if (packnum == 0) {
				resume_enable = false;
			} else {
				resume_enable = true;
			}
		} else if (resumeUpgradeWay == 3) {
			daulApply = resumeUpgradeWay;
			resume_enable = true;
			packnum = (Integer) SPHelper.getPreference(context, "key_pack_num", 0);
			if (packnum == 0) {
				resume_enable = false;
			} else {
				resume_enable = true;
			}
		}
	}

	/**
	 * Starts a dual upgrade only when connected (mState 2) and a way other than -1 is set. Every
	 * path ends by posting command 153 (handleApplyTheImage), directly or through resumeCheckMsg.
	 */
	private void readyOtaDaul() {
		if (mState == 2 && daulApply != -1) {
			if (resume_enable == false) {
				daul_step = 0;
				dual_in_one_response_ok_time = 0;
				resumeCheckMsg();
			} else { // resume
				if (daulApply == 0 || daulApply == 1) {
					mCmdHandler.removeMessages(153);
					mCmdHandler.sendEmptyMessageDelayed(153, 0);
				} else if (daulApply == 2) {
					two_bins_in_one_step = 0;
					mCmdHandler.removeMessages(153);
					mCmdHandler.sendEmptyMessageDelayed(153, 0);
				} else if (daulApply == 3) {
					// Way 3 resumes the second earbud only if the saved step is 1. For any other
					// step it starts over at step 0, so a half-sent first image is sent again.
					daul_step = upgradeStep;
					if (daul_step == 1) {
						ota_response_ok = 1;
					} else {
						daul_step = 0;
						ota_response_ok = 0;
					}
					mCmdHandler.removeMessages(153);
					mCmdHandler.sendEmptyMessageDelayed(153, 0);
				}
			}
		}
	}

	/**
	 * Single-image start: way 4 goes straight to the breakpoint check (command 140) and the other
	 * ways apply the image first (command 153). When resuming, resumeCheckMsg makes the same
	 * choice.
	 */
	protected void readyOta() {
		if (resume_enable == false) {
			if (daulApply == 4) {
				mCmdHandler.removeMessages(140);
				mCmdHandler.sendEmptyMessageDelayed(140, 0);
			} else {
				mCmdHandler.removeMessages(153);
				mCmdHandler.sendEmptyMessageDelayed(153, 0);
				castTime = System.currentTimeMillis();
			}
		} else {
			resumeCheckMsg();
		}
	}

	/**
	 * 检查暂停信息
	 */
	private void resumeCheckMsg() {
		// Resets the shown progress to 0 before the command is posted. It also sets resume_enable,
		// so the breakpoint check is expected on the next start.
		updateProgress(0);
		if (daulApply == 4) {
			mCmdHandler.removeMessages(140);
			mCmdHandler.sendEmptyMessageDelayed(140, 0);
			castTime = System.currentTimeMillis();
		} else {
			mCmdHandler.removeMessages(153);
			mCmdHandler.sendEmptyMessageDelayed(153, 0);
		}
		resume_enable = true;
	}

	/**
	 * Overwrites the three stored breakpoint codes (single image, left, right) with 32 zero bytes
	 * in hex form; sendBreakPointCheckReq copies the one that applies into its request.
	 */
	private void clearAllBreakPointInfo() {
		byte[] random_code = new byte[32];
		for (int i = 0; i < random_code.length; i++) {
			random_code[i] = 0;
		}
		SPHelper.putPreference(context, "ota_resume_vertify_random_code", ArrayUtil.toHex(random_code));
		SPHelper.putPreference(context, "key_resume_vertify_random_code_left", ArrayUtil.toHex(random_code));
		SPHelper.putPreference(context, "key_resume_vertify_random_code_right", ArrayUtil.toHex(random_code));

	}

	/**
	 * 开始升级 设置文件
	 * 
	 * @param upFile
	 */
	public void startOTA(File upFile) {

		// Stored for every loader that runs while stereo_flg is 0 or 1; in earbud mode the loaders
		// read the paths stored in preferences instead.
		this.otaFile = upFile;
		if (pick_new_file == false) {
			resume();
		}

		// The codes are kept only while an image transfer is in progress (mState 5).
		if (mState != 5) {
			clearAllBreakPointInfo();
		}
		// Set before the start, so later connect-state messages do not call resume() again for
		// this file.
		pick_new_file = true;
		mExit = false;

		mState = 2;
		ROLE_SWITCH_FLAG = 0;

		// Ways -1 and 4 are single-image starts; every other way goes through readyOtaDaul, which
		// requires mState 2, set just above.
		if (daulApply == -1 || daulApply == 4) {
			readyOta();
		} else {
			readyOtaDaul();
		}

	}

	public void setUpgradeView(IBes2500UpgradeView upgradeView) {
		this.upgradeView = upgradeView;
	}

	/**
	 * 状态机
	 * 
	 * @return
	 */
	private boolean isIdle() {
		// States 0, 4 and 6 count as idle, meaning no connection or transfer is in progress.
		return mState == 0 || mState == 6 || mState == 4;
	}

	/**
	 * 连接
	 */
	public void connectToOTAUUID(BluetoothDevice bluetoothDevice) {
		// After exitOta no reconnect is made, including the one that command 128 posts after a
		// disconnect.
		if (mExit) {
			return;
		}
		this.bluetoothDevice = bluetoothDevice;
		// Moves to state 1 only when the connector accepted the request; a refused connect leaves
		// the state unchanged.
		if (SppConnector.getConnector().connect(bluetoothDevice, isOld)) {
			onConnecting();
		}
	}

	/**
	 * 重连
	 */
	private void reconnect() {
		// Because the state is set to 0 first, the idle check passes and the reconnect is posted
		// as command 128 after RECONNECT_SPAN (3000 ms).
		mState = 0;
		if (!isIdle()) {
			return;
		}

		updateProgress(0);

		sendCmdDelayed(128, RECONNECT_SPAN);
	}

	/**
	 * 获取当前版本
	 */
	private void reGetVersion() {
		// Only re-asks while connected. It posts command 142 after 3 s; the count limits the
		// retries made from the message 16 timeout.
		if (mState != 2) {
			return;
		}
		reGetVersionTimes++;
		mCmdHandler.removeMessages(142);
		mCmdHandler.sendEmptyMessageDelayed(142, 3000);
	}

	/**
	 * 正在连接
	 */
	private void onConnecting() {
		mState = 1;
	}

	/**
	 * 已连接
	 */
	public void onConnected() {
		// Sending "true" through message 7 lets mMsgHandler restart a pending OTA when
		// connectImmediately is set. The version request (command 142) runs at once on the command
		// thread.
		updateConnectState("true");
		sendCmdDelayed(142, 0);
		mState = 2;
		reconnectTimes = 0;
	}

	/**
	 * 断开连接
	 */
	public void onDisconnect() {
		// Clears any pending timeout first, so no stale command is re-posted after the link is
		// gone.
		curConnectState = false;
		removeTimeout();


		if (mState == 1) {
			// 尝试重连
			updateConnectState("true");

			// Disconnects during connecting are retried: with RECONNECT_MAX_TIMES 3, counts 1 to 3
			// reconnect and the fourth ends in state 4 and onOtaFailed.
			reconnectTimes++;
			if (reconnectTimes > RECONNECT_MAX_TIMES) {
				mState = 4;
				onOtaFailed();
				reGetVersionTimes = 0;
				if (ROLE_SWITCH_FLAG == 0 || ROLE_SWITCH_FLAG == 2) {
					updateInfo("UPDATE_INFO_CONNECT_FAILED");
				}
			} else {
				updateInfo("UPDATE_INFO_CONNECT_RECONNECT_TRY");
				reconnect();
			}

		} else if (mState == 5) {
			// 更新失败，提示用户更新失败

			updateConnectState("true");
			// A disconnect in the middle of an image transfer counts as a failed upgrade;
			// onOtaFailed saves the way and step so a later start can resume.
			onOtaFailed();


		} else if (mState != 0) {

			// During a role switch (phase 1) the disconnect is expected, so the user message and
			// the failure are skipped, but the state still becomes 4.
			if (ROLE_SWITCH_FLAG == 0 || ROLE_SWITCH_FLAG == 2) {
				updateInfo("UPDATE_INFO_DISCONNECTED");
				reGetVersionTimes = 0;
			}


			mState = 4;
			if (ROLE_SWITCH_FLAG == 0 || ROLE_SWITCH_FLAG == 2) {

				updateConnectState("false");
				reGetVersionTimes = 0;
				onOtaFailed();

			}

		} else if (mState == 0) {

			// In idle state only the message and state 4 are applied; in role-switch phase 1 the
			// disconnect is ignored completely.
			if (ROLE_SWITCH_FLAG == 0 || ROLE_SWITCH_FLAG == 2) {
				updateInfo("UPDATE_INFO_DISCONNECTED");
				mState = 4;
				reGetVersionTimes = 0;
				updateConnectState("false");
			} else {
				return;
			}

		}

	}

	/**
	 * 断开连接
	 */
	private void disconnect() {
		SppConnector.getConnector().disconnect();
	}

	/**
	 * 升级失败
	 */
	private void onOtaFailed() {

    // Only phase 0 counts the failure and reports it; the resets below run in every phase.
    if (ROLE_SWITCH_FLAG == 0) {
        totalCount += 1;
        failedCount += 1;
        updateResultInfo("Result：Total count = " + totalCount + "  " + "Failure count = " + failedCount);

        // Speed is bytes per second over whole seconds. If diffTime is 0 the size is divided by
        // itself, giving 1, which avoids a division by zero.
        int diffTime = (int)((System.currentTimeMillis() - castTime)/1000);
        if (otaImgSize != 0) {
            String speedTmp = "Failed time-cost " +  diffTime +
                                            " s Retransmission count " +
                                            sendMsgFailCount +
                                            " Speed :" +
                                            otaImgSize / ((diffTime == 0) ? otaImgSize : diffTime) +
                                            "";
        }


        String speed = "";

        if (otaImgSize == 0) {
            speed = "Disconnected";
        } else {
            // For example, 120000 bytes in 60 s gives "Speed :2000"; with no image size known the
            // text is "Disconnected".
            speed = "Failed time-cost " +  diffTime +
                                             " s Speed :" +
                                             otaImgSize / ((diffTime == 0) ? otaImgSize : diffTime) +
                                             "";
        }

        updateInfo(speed);
		updateInfo("UPDATE_INFO_OTA_FAIL");
    }

    // Ends in state 6 with counters and gates cleared and the packet arrays dropped, so the next
    // start reloads everything.
    saveDaulApplyState = 100;
    connectImmediately = false;
    connectImmediatelyTimes = 0;
    dataSendAndVerifyOver = false;
    connectToRestart = true;
    dataSendOver = false;
    reciveRandomId = false;
    curPeripheralId = "";
    reconnectTimes = 0;
    mOtaPacketCount = 0;
    resumeFlg = false;
    mOtaPacketItemCount = 0;
    mOtaConfigPacketCount = 0;
    mState = 6;
    mOtaData = null;
    // The way and step are saved before daul_step is reset to -1, which lets checkResumeState
    // offer a resume on the next start.
    SPHelper.putPreference(context, "key_ota_upgrade_step", daul_step);
	SPHelper.putPreference(context, "key_ota_upgrade_way", daulApply);
    daul_step = -1;
    dual_in_one_response_ok_time = 0;
    dual_apply_change_response = 0;
    two_bins_in_one_step = -1;
    segment_right = 0;
    segment_left = 0;
    dual_apply_change_response_check = 0;
    reloadOtaConfigInfotime = 0;
}
	
	/**
	 * 升级配置文件失败
	 */
	private void onOtaConfigFailed() {
		// Drops the config packets and returns to state 0 without counting a failure; callers
		// disconnect through command 129 afterwards.
		updateInfo("UPDATE_INFO_LOAD_OTA_CONFIG_FAILED");
		mOtaConfigData = null;
		mOtaConfigPacketCount = 0;
		mState = 0;
		reloadOtaConfigInfotime = 0;
	}
	
	
	// 单个 bin 文件升级成功
		private void onOtaOverDaulOneStep() {
			// Counts one finished image in way 3 but keeps the way and step, so command 153 can
			// apply the second earbud's image next.
			totalCount += 1;
			updateResultInfo("Result：Total count = " + totalCount + "  " + "Failure count = " + failedCount);
			updateProgress(100);
			mOtaPacketCount = 0;
			mOtaPacketItemCount = 0;
			mOtaConfigPacketCount = 0;
			mOtaData = null;
			mState = 0;
		}
	
	// 单bin文件升级成功
	private void onOtaOverSingleStep() {
		// Leaves totalCount unchanged, unlike onOtaOverDaulOneStep; the overwrite confirmation
		// (command 155) follows.
		updateResultInfo("Result：Total count = " + totalCount + "  " + "Failure count = " + failedCount);
		updateProgress(100);
		mOtaPacketCount = 0;
		mOtaPacketItemCount = 0;
		mOtaConfigPacketCount = 0;
		resumeFlg = false;
		mOtaData = null;
		mState = 0;
	}

	/**
	 * 升级结束
	 */
	private void onOtaOver() {
		// Full success: reports time and speed, resets all counters and gates, and stores way 5
		// and CRC 0, so checkResumeState reports nothing to resume.
		Log.i(TAG, "");
		totalCount += 1;
		updateResultInfo("Result：OTA SUCCESSFULL !!! Total count = " + totalCount + "  " + "Failure count = " + failedCount);

		int diffTime = (int)((System.currentTimeMillis() - castTime)/1000);
		// The diffTime 0 case divides by the size itself, as in onOtaFailed.
		String speed = "Successful time-cost " +  diffTime + " s Retransmission count " + sendMsgFailCount + " Speed :" + ((otaImgSize /((diffTime == 0)? otaImgSize : diffTime)) + "");
		String speedtmp = "Successful time-cost " + diffTime + " s Speed :" + ((otaImgSize /((diffTime == 0)? otaImgSize : diffTime)) + "");
		updateInfo(speedtmp);
		updateInfo("otaImgSize"+":"+otaImgSize);

		updateInfo("end"+" " + "time"+" " +":"+getStrTime());
		updateProgress(100);
		saveDaulApplyState = 100;
		connectImmediately = false;
		connectImmediatelyTimes = 0;
		reciveRandomId = false;
		mOtaPacketCount = 0;
		resumeFlg = false;
		mOtaPacketItemCount = 0;
		mOtaConfigPacketCount = 0;
		mState = 0;
		daul_step = -1;
		dual_in_one_response_ok_time = 0;
		dual_apply_change_response = 0;
		SPHelper.putPreference(context, "key_ota_upgrade_way", 5);
		resume_enable = false;
		upgradeStep = -1;
		two_bins_in_one_step = -1;
		segment_right = 0;
		segment_left = 0;
		SPHelper.putPreference(context, "key_file_image_size_crc", (long) 0);
		dual_apply_change_response_check = 0;
		ROLE_SWITCH_FLAG = 0;
		reloadOtaConfigInfotime = 0;
		updateInfo("UPDATE_INFO_OTA_SUCCESSFULL");
	}

	/**
	 * 退出升级
	 */
	public void exitOta() {
		// The step is saved before it is reset, so a resume can still find it. Clearing message 3
		// stops a pending file-info timeout from loading the file after the exit.
		SPHelper.putPreference(context, "key_ota_upgrade_step", daul_step);
		removeTimeout();
		dual_in_one_response_ok_time = 0;
		daul_step = 0;
		daulApply = 5;
		mMsgHandler.removeMessages(3);
		// From here on sendData refuses every packet until startOTA clears the flag.
		mExit = true;
		resume_enable = false;
		mDaulConnectState = 0;
		imageApply = 0;
		segment_right = 0;
		segment_left = 0;
		mOtaData = null;
		pick_new_file = false;
		dual_apply_change_response_check = 0;

		// An exit during role-switch phase 1 stores way -1, so the next check sees a single-image
		// resume.
		if(ROLE_SWITCH_FLAG==1){
			SPHelper.putPreference(context, "key_ota_upgrade_way", -1);
		}

		ROLE_SWITCH_FLAG = 0;

		reloadOtaConfigInfotime = 0;
		mOtaConfigPacketCount = 0;
		updateInfo("UPDATE_INFO_OTA_INTERRUPT");

	}

	/**
	 * 销毁
	 */
	public void onDestroy() {
		// The disconnect is posted before the thread is told to quit.
		sendCmdDelayed(129, 0);
		dual_in_one_response_ok_time = 0;
		daulApply = 5;
		daul_step = -1;
		if (mMsgHandler != null) {

			mMsgHandler.removeMessages(3);
			mMsgHandler.removeMessages(2);
		}

		if (mCmdHandler != null) {

			mCmdHandler.removeMessages(132);
			mCmdHandler.removeMessages(146);
		}

		if (mCmdThread != null && mCmdThread.isAlive()) {
			// quitSafely still delivers messages that are already due, so the disconnect posted
			// above runs before the looper stops; delayed ones are dropped.
			mCmdThread.quitSafely();
		}
		dual_apply_change_response_check = 0;

		ROLE_SWITCH_FLAG = 0;

		reloadOtaConfigInfotime = 0;
		// Way 5 makes checkResumeState report nothing to resume on the next session.
		SPHelper.putPreference(context, "key_ota_upgrade_way", 5);
	}

	/**
	 * 发送数据
	 * 
	 * @param data
	 */
	protected boolean sendData(byte[] data) {

		// Returns false when exiting or when the connector's write fails. Callers use false to
		// retry (otaNext after 40 ms, otaConfigNext after 10 ms) or to set connectToRestart.
		if (mExit)

			return false;
		if (!SppConnector.getConnector().write(data)) {
			return false;
		}
		onWritten();
		return true;
	}

	/**
	 * 写出
	 */
	public void onWritten() {
		// In the paced old mode this drives the stream: each write schedules the next packet or
		// config packet through otaNextDelayed.
		mWritten = true;

		// 写出后顺便讲写入下一个块
		if (isOld && !ack_enable) {
			otaNextDelayed(100);
		}
	}

	/**
	 * 发送命令
	 * 
	 * @param wParam1
	 * @param wParam2
	 */
	private void sendCmdDelayed(int wParam1, long wParam2) {
		// Removing the pending message first keeps at most one copy of each command queued; a
		// later call replaces an earlier delay.
		mCmdHandler.removeMessages(wParam1);

		if (wParam2 == 0) {
			mCmdHandler.sendEmptyMessage(wParam1);
		} else {
			mCmdHandler.sendEmptyMessageDelayed(wParam1, wParam2);
		}
	}

	/**
	 * Handler for the cmd
	 */
	public class CmdHandler extends Handler {
		/**
		 * Runs every command on mCmdThread, so file loading and packet building never block the
		 * thread that created the model.
		 */
		public CmdHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Restores a way that a version reply reset to 5 during a dual upgrade, before any
			// command reads daulApply.
			if (daulApply == 5 && saveDaulApplyState != 100) {
				daulApply = saveDaulApplyState;
			}
			switch (msg.what) {
			case 128:

				connectToOTAUUID(bluetoothDevice);
				break;

			case 129:
				disconnect();
				break;
			case 130:
				loadFile();
				break;
			case 131:
				// In role-switch phase 1 (waiting for 0x96), commands that start or continue the
				// upgrade are dropped; phases 0 and 2 let them through.
				if (ROLE_SWITCH_FLAG == 0 || ROLE_SWITCH_FLAG == 2) {
					startOta();
				} else {
					return;
				}
				break;
			case 132:

				// Once the end marker was sent or verification has finished, late retries and
				// timeouts no longer send packets.
				if (dataSendAndVerifyOver || dataSendOver) {
					return;
				}
				otaNext();
				break;
			case 133:

				if (ROLE_SWITCH_FLAG == 0 || ROLE_SWITCH_FLAG == 2) {
					sendFileInfo();
				} else {
					return;
				}
				break;
			case 134:
				loadFileForNewProfile();
				break;
			case 136:
				if (ROLE_SWITCH_FLAG == 0 || ROLE_SWITCH_FLAG == 2) {
					sendCmdDelayed(132, 0);
				}
				break;
			case 140:
				if (ROLE_SWITCH_FLAG == 0 || ROLE_SWITCH_FLAG == 2) {
					sendBreakPointCheckReq();
				}
				break;
			case 142:

				if (ROLE_SWITCH_FLAG == 0 || ROLE_SWITCH_FLAG == 2) {
					handleGetCurrentVersion();
				}
				break;
			case 144:
				loadOtaConfig();
				break;
			case 145:
				if (ROLE_SWITCH_FLAG == 0 || ROLE_SWITCH_FLAG == 2) {
					startOtaConfig();
				} else {
					return;
				}
				break;
			case 146:
				if (ROLE_SWITCH_FLAG == 0 || ROLE_SWITCH_FLAG == 2) {

					// Config packets go out only while no image is loaded; after
					// loadFileForNewProfile has filled mOtaData, a late command 146 is ignored.
					if (mOtaData != null && mOtaData.length > 0) {
						return;
					}
					otaConfigNext();
				} else {
					return;
				}
				break;

			case 147:
				if (ROLE_SWITCH_FLAG == 0 || ROLE_SWITCH_FLAG == 2) {
					ReadyFlashContent(function);
				} else {
					return;
				}
				break;
			case 153:

				// handleApplyTheImage continues through command 162 (handleSetUpgradetype) and
				// then otastartcmd.
				if (ROLE_SWITCH_FLAG == 0 || ROLE_SWITCH_FLAG == 2) {
					handleApplyTheImage();
				} else {
					return;
				}
				break;

			case 154:
				if (ROLE_SWITCH_FLAG == 0 || ROLE_SWITCH_FLAG == 2) {
					handleChangeApply();
				} else {
					return;
				}
				break;
			case 155:
				if (ROLE_SWITCH_FLAG == 0 || ROLE_SWITCH_FLAG == 2) {
					handleConfirmOverWriting();
				} else {
					return;
				}
				break;
			case 156:
				if (ROLE_SWITCH_FLAG == 0 || ROLE_SWITCH_FLAG == 2) {
					GetBuildInfoAddress("", "04");
				} else {
					return;
				}
				break;
			case 157:
				if (ROLE_SWITCH_FLAG == 0 || ROLE_SWITCH_FLAG == 2) {
					GetFlashContentStop();
				} else {
					return;
				}
				break;
			case 158:
				if (ROLE_SWITCH_FLAG == 0 || ROLE_SWITCH_FLAG == 2) {
					handleCrashLog();
				} else {
					return;
				}
				break;
			case 159:
				connectToOTAUUID(bluetoothDevice);
				break;
			case 160:
				handleCmdRoleSwitchAck();
				break;
			case 161:
				handleCmdRoleSwitchReconnectTimeOut();
				break;
			case 162:
				handleSetUpgradetype();
				break;
			case 163:
				otastartcmd();
				break;

			default:
				break;

			}
		}

	}

	/**
	 * 处理获取当前版本
	 */
	private void handleGetCurrentVersion() {
		try {
			byte[] data_opcode;
			data_opcode = new byte[] { };
			sendData(data_opcode);
			Message msg = mMsgHandler.obtainMessage(16);
			// If no version reply removes message 16 within 3 s, the handler of message 16 re-asks
			// up to three times.
			mMsgHandler.sendMessageDelayed(msg, 3000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleApplyTheImage() {
		// Chooses imageApply for the current step. In way 3 the earbud not connected gets the
		// first image: on the left link (state 1) step 0 targets 16 and step 1 targets 1, and the
		// reverse holds on the right link.
		if ((daulApply == 3) && (daul_step == 0)) {
			if (mDaulConnectState == 1) {
				imageApply = 16;
			} else if (mDaulConnectState == 2) {
				imageApply = 1;
			}
		} else if ((daulApply == 3) && (daul_step == 1)) {
			if (mDaulConnectState == 1) {
				imageApply = 1;
			} else if (mDaulConnectState == 2) {
				imageApply = 16;
			}
		} else if ((daulApply == 2) && (two_bins_in_one_step == 0)) {
			// Way 2 applies the left image, then the right, then both (17). The gate is set to -1
			// for the first two so that their replies do not match its 0 or 1 checks.
			imageApply = 1;
			dual_in_one_response_ok_time = -1;
		} else if ((daulApply == 2) && (two_bins_in_one_step == 1)) {
			imageApply = 16;
			dual_in_one_response_ok_time = -1;
		} else if ((daulApply == 2) && (two_bins_in_one_step == 2)) {
			imageApply = 17;
			dual_in_one_response_ok_time = 0;
		}
		// Every path continues with the upgrade-type command, so the target is set before the
		// start command sends imageApply.
		sendCmdDelayed(162, 0);
	}

	public void handleChangeApply() {
		try {
			byte[] data_opcode;
			// Sent for way 3 after the second earbud has finished; the 0x91 reply then leads to
			// the overwrite confirmation.
			data_opcode = new byte[] { (byte) 0x90, (byte) 0x11 };
			sendData(data_opcode);
			String dataSend = ArrayUtil.toHex(data_opcode);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void handleConfirmOverWriting() {
		updateInfo("UPDATE_INFO_OTA_VERSION_INTEGRITY_VERIFICATION");
		try {

			byte[] data_opcode;
			data_opcode = new byte[] {   };

			if (sendData(data_opcode) == false) {
				// A failed send leaves connectToRestart true, so the stereo version reply after a
				// reconnect calls this method again.
				connectToRestart = true;
			} else {
				connectToRestart = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadFile() {
		// Builds the old-profile image: fixed 256-byte pages, each with a 16-byte header. Failures
		// leave mOtaData null and report a load failure instead of starting.
		mSupportNewOtaProfile = false;
		FileInputStream fileIS = null;
		try {
			String fileStr = "";
			// The file choice matches sendFileInfo, loadOtaConfig and loadFileForNewProfile, so
			// size, CRC and data all come from the same image.
			if (stereo_flg == 0 || stereo_flg == 1) {
				fileIS = new FileInputStream(otaFile);
			} else if (daulApply == 0) {
				fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_left", "");
				Log.e("daulApply==0", fileStr);
				fileIS = new FileInputStream(fileStr);
			} else if (daulApply == 1) {
				fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_right", "");
				fileIS = new FileInputStream(fileStr);
				Log.e("daulApply==1", fileStr);
			} else if (daulApply == 2) {
				fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_left", "");
				fileIS = new FileInputStream(fileStr);
				Log.e("daulApply==2", fileStr);
			} else if ((daulApply == 3) && (daul_step == 0)) {
				if (mDaulConnectState == 1) {
					fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_right", "");
					fileIS = new FileInputStream(fileStr);
				} else if (mDaulConnectState == 2) {
					fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_left", "");
					fileIS = new FileInputStream(fileStr);
				}
				Log.e("daulApply==3 s 0", fileStr);
			} else if ((daulApply == 3) && (daul_step == 1)) {
				if (mDaulConnectState == 1) {
					fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_left", "");
					fileIS = new FileInputStream(fileStr);
				} else {
					fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_right", "");
					fileIS = new FileInputStream(fileStr);
					Log.e("daulApply==3 s 1", fileStr);
				}
			} else {
				return;
			}
			mOtaIngFile = fileStr;
			// available() is taken as the file length, and the last 4 bytes are left out of the
			// pages.
			int mFileLength = fileIS.available() - 4;

			int pageSize = 256;
			getMtu(stereo_flg);

			// Ceiling division: 1000 content bytes give (1000 + 255) / 256 = 4 pages of 256, 256,
			// 256 and 232 bytes.
			int pageCount = (mFileLength + (pageSize - 1)) / pageSize;

			mOtaData = new byte[pageCount][][];
			int tempPageSize;

			int mSum = 0; 
			for (int i = 0; i < pageCount; i++) {

				if (mSum + pageSize > mFileLength) {
					tempPageSize = (mFileLength - mSum);
				} else {
					tempPageSize = pageSize;
				}

				// 16 字节包头 + 页数据
				mOtaData[i] = new byte[1][];
				// Data is read straight to offset 16 so that the header can be filled in front of
				// it afterwards.
				mOtaData[i][0] = new byte[tempPageSize + 16];
				fileIS.read(mOtaData[i][0], 16, tempPageSize);

				// The CRC covers only this page's data, not its header.
				long crc = ArrayUtil.crc32(mOtaData[i][0], 16, tempPageSize);

				// Header layout, little endian: bytes 0 and 1 fixed, 2 and 3 page count, 4 to 7
				// page size, 8 to 11 page CRC32, 12 and 13 page index, 14 zero, 15 check byte. For
				// page 3 of 4 with 232 bytes, byte 2 is 4, byte 4 is 232 and byte 12 is 3.
				mOtaData[i][0][0] = (byte) 0xBE;
				mOtaData[i][0][1] = (byte) 0x64;
				mOtaData[i][0][2] = (byte) pageCount;
				mOtaData[i][0][3] = (byte) (pageCount >> 8);
				mOtaData[i][0][4] = (byte) tempPageSize;
				mOtaData[i][0][5] = (byte) (tempPageSize >> 8);
				mOtaData[i][0][6] = (byte) (tempPageSize >> 16);
				mOtaData[i][0][7] = (byte) (tempPageSize >> 24);
				mOtaData[i][0][8] = (byte) crc;
				mOtaData[i][0][9] = (byte) (crc >> 8);
				mOtaData[i][0][10] = (byte) (crc >> 16);
				mOtaData[i][0][11] = (byte) (crc >> 24);
				mOtaData[i][0][12] = (byte) i;
				mOtaData[i][0][13] = (byte) (i >> 8);
				mOtaData[i][0][14] = 0;
				// The check byte is the bitwise complement of ArrayUtil.checkSum over the header,
				// and it is computed last so the other header bytes are final.
				mOtaData[i][0][15] = (byte) ~ArrayUtil.checkSum(mOtaData[i][0], 15);

				mSum += tempPageSize;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mOtaData = null;
		} catch (IOException e) {
			e.printStackTrace();
			mOtaData = null;
		} catch (Exception e) {
			e.printStackTrace();
			mOtaData = null;
		} finally {
			if (fileIS != null) {
				try {
					fileIS.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				fileIS = null;
			}
		}

		// A null mOtaData after any caught exception routes to the failure report; otherwise
		// command 131 starts the stream.
		if (mOtaData == null) {
			onLoadFileFailed();
		} else {
			onLoadFileSuccessfully();
		}
	}

	/**
	 * 加载文件失败
	 */
	private void onLoadFileFailed() {
		updateInfo("UPDATE_INFO_LOAD_FILE_FAILED");

	}

	/**
	 * 文件加载成功
	 */
	private void onLoadFileSuccessfully() {
		// Restores the way saved by loadOtaConfig if a version reply reset daulApply in between.
		if (daulApply == 5 && saveDaulApplyState != 100) {
			daulApply = saveDaulApplyState;
		}
		updateInfo("UPDATE_INFO_LOAD_FILE_SUCCESSFULLY");
		mCmdHandler.removeMessages(131);
		mCmdHandler.sendEmptyMessageDelayed(131, 0);
	}

	/**
	 * 发送下一帧数据
	 */
	private void otaNext() {

		synchronized (mOtaLock) {

			// Sends one packet per call and is re-entered through command 132 by timers,
			// acknowledgements or onWritten. It holds mOtaLock so reply handling cannot move the
			// indexes while a packet is chosen.
			if (mOtaData == null) {
				Log.e("", "mOtaData == null");
			}

			// Sends only during the image transfer (state 5) and stops once the segment index has
			// passed the last segment.
			if ((mState != 5)

					|| mOtaData == null || mOtaPacketCount == mOtaData.length) {
				return;
			}

			// The new profile streams without waiting for mWritten; the old one sends only after
			// the previous write has completed.
			if (mSupportNewOtaProfile) {

			} else {
				if (!mWritten) {
					return;
				}
			}

			// When every packet of a segment has gone out, nothing more is sent until a device
			// reply moves to the next segment or resets the packet index.
			if (mOtaPacketItemCount >= mOtaData[mOtaPacketCount].length) {
				return;
			}

			boolean result = false;
			if (ROLE_SWITCH_FLAG == 0 || ROLE_SWITCH_FLAG == 2) {
				// A one-byte 0x88 packet is the end marker that loadFileForNewProfile appends;
				// sending it sets dataSendOver.
				if ((mOtaData[mOtaPacketCount][mOtaPacketItemCount].length == 1)
						&& ((mOtaData[mOtaPacketCount][mOtaPacketItemCount][0] & 0xFF) == 0x88)) {
					Log.i(TAG, "");
					dataSendOver = true;
				}
				result = sendData(mOtaData[mOtaPacketCount][mOtaPacketItemCount]);
			}

			// A failed write is retried through command 132 after 40 ms without advancing the
			// indexes.
			if (!result) { 

				if (ROLE_SWITCH_FLAG == 0 || ROLE_SWITCH_FLAG == 2) {
					sendCmdDelayed(132, 40);
				}
			} else {
				// In the old profile the last page ends the upgrade as soon as it is written,
				// without waiting for a device reply.
				if (!mSupportNewOtaProfile && mOtaPacketCount == mOtaData.length - 1) {
					onOtaOver();
					return;
				}

				++mOtaPacketItemCount;

				// After a segment's last packet a 30 s timeout disconnects (command 129) unless a
				// reply clears it. Between packets a 10 s timeout re-posts command 136, which
				// calls otaNext again.
				if (mOtaPacketItemCount == mOtaData[mOtaPacketCount].length) {
	
					removeTimeout();
					sendTimeout("TIME_OUT_INFO_IN_OTA", 129, 30000);
				} else {
					removeTimeout();

					sendTimeout("TIME_OUT_INFO_IN_OTA", 136, 10000);

				}
			}
		}

	}

	/**
	 * 发送下一帧数据
	 * 
	 * @param wParam
	 */
	private void otaNextDelayed(long wParam) {

		synchronized (mOtaLock) {

			// Picks the pending command from the state: image packets (132) only in the paced old
			// mode during state 5, and config packets (146) in state 7.
			if (mState == 5) {

				if (isOld && !ack_enable) {
					sendCmdDelayed(132, wParam);
				}
			} else if (mState == 7) {
				sendCmdDelayed(146, wParam);
			}
		}
	}

	private void startOta() {
		// Both branches start the speed timer; only the status text differs for way 3.
		if (daulApply == 3) {
			castTime = System.currentTimeMillis();
			updateInfo("UPDATE_INFO_OTA_FILE_ON_GOING_IS");

		} else {
			castTime = System.currentTimeMillis();
			updateInfo("UPDATE_INFO_OTA_ING");
		}
		// State 5 is what lets otaNext send; it is set before command 132 is posted.
		mState = 5;

		sendCmdDelayed(132, 0);
	}

	/**
	 * send the size and crc check value to the device
	 */
	private void sendFileInfo() {
		// Reads the image, computes the CRC of its padded content and stores it as
		// "key_file_image_size_crc" for later resume checks, then sends the file info. Unless
		// something removes message 3 within 5 s, command 130 (loadFile) runs.
		FileInputStream fileIS = null;
		try {
			String fileStr = "";
			if (stereo_flg == 1 || stereo_flg == 0) {
				fileIS = new FileInputStream(otaFile);
			} else if (daulApply == 0) {
				fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_left", "");
				fileIS = new FileInputStream(fileStr);
			} else if (daulApply == 1) {
				fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_right", "");
				fileIS = new FileInputStream(fileStr);

			} else if (daulApply == 2) {
				fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_left", "");
				fileIS = new FileInputStream(fileStr);
			} else if ((daulApply == 3) && (daul_step == 0)) {
				if (mDaulConnectState == 1) {
					fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_right", "");
					fileIS = new FileInputStream(fileStr);
				} else if (mDaulConnectState == 2) {
					fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_left", "");
					fileIS = new FileInputStream(fileStr);
				}
			} else if ((daulApply == 3) && (daul_step == 1)) {
				if (mDaulConnectState == 1) {
					fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_left", "");
					fileIS = new FileInputStream(fileStr);
				} else {
					fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_right", "");
					fileIS = new FileInputStream(fileStr);
				}
			} else {
				return;
			}
			mOtaIngFile = fileStr;
			// The full length, including the last 4 bytes, is what the speed figures use as
			// otaImgSize.
			int mFileLength = fileIS.available();
			otaImgSize = mFileLength;

			int mContentLength = mFileLength - 4;
			int mByteLength;
			// Content is rounded up to a multiple of 256: a 1004-byte file has 1000 content bytes
			// and 1024 are hashed. The buffer is zero-filled, so the padding is hashed as zeros.
			if (mContentLength % 256 > 0) {
				mByteLength = (mContentLength / 256 + 1) * 256;
			} else {
				mByteLength = mContentLength;
			}

			byte[] bytes = new byte[mByteLength];
			long result;
			fileIS.read(bytes, 0, mByteLength);
			result = ArrayUtil.crc32(bytes, 0, mByteLength);

			byte[] data_opcode;
			data_opcode = new byte[] { };
			sendData(data_opcode);
			// GetOtaFileImgCRC repeats the same computation, so resumeFileImgCRCCheck can tell
			// whether the chosen file has changed since this was stored.
			SPHelper.putPreference(context, "key_file_image_size_crc", result);
			Message msg = mMsgHandler.obtainMessage(3);
			msg.obj = "TIME_OUT_OLD_OTA_PROFILE";
			msg.arg2 = 130;
			mMsgHandler.sendMessageDelayed(msg, 5000);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fileIS != null) {
					fileIS.close();
					fileIS = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取配置数据 使用简化profile时
	 */
	private void loadOtaConfig() {
		// Builds the 92-byte OTA configuration from the image tail and the user's options in
		// preferences, then splits it into link-sized packets. Success posts command 145; failure
		// only reports.
		FileInputStream fileIS = null;
		try {
			String fileStr = "";
			if (stereo_flg == 1 || stereo_flg == 0) {
				fileIS = new FileInputStream(otaFile);
			} else if (daulApply == 0) {
				fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_left", "");
				fileIS = new FileInputStream(fileStr);
			} else if (daulApply == 1) {
				fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_right", "");
				fileIS = new FileInputStream(fileStr);
			} else if (daulApply == 2) {
				fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_left", "");
				fileIS = new FileInputStream(fileStr);
			} else if ((daulApply == 3) && (daul_step == 0)) {
				if (mDaulConnectState == 1) {
					fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_right", "");
					fileIS = new FileInputStream(fileStr);
				} else if (mDaulConnectState == 2) {
					fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_left", "");
					fileIS = new FileInputStream(fileStr);
				}
			} else if ((daulApply == 3) && (daul_step == 1)) {
				if (mDaulConnectState == 1) {
					fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_left", "");
					fileIS = new FileInputStream(fileStr);
				} else {
					fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_right", "");
					fileIS = new FileInputStream(fileStr);
					Log.e("daulApply==3 s 1", fileStr);
				}
			} else {
				return;
			}
			// The way is saved here so it survives a version reply that resets daulApply to 5
			// before the file is loaded.
			saveDaulApplyState = daulApply;
			mOtaIngFile = fileStr;

			int mFileLength = fileIS.available();
			byte[] fileBuffer = new byte[mFileLength];
			fileIS.read(fileBuffer, 0, mFileLength);

			// Layout: byte 0 fixed, bytes 4 to 6 from the file tail, byte 8 option flags, BT name
			// at 12 and BLE name at 44 (up to 32 bytes each), BT address at 76 to 81, BLE address
			// at 82 to 87, and CRC32 at 88 to 91.
			byte[] configData = new byte[92];
			configData[0] = (byte) 0x58;
			configData[1] = 0;
			configData[2] = 0;
			configData[3] = 0;
			// These are the 4th-, 3rd- and 2nd-last bytes of the file, the tail that loadFile and
			// the CRC leave out.
			configData[4] = fileBuffer[mFileLength - 4];
			configData[5] = fileBuffer[mFileLength - 3];
			configData[6] = fileBuffer[mFileLength - 2];
			// Flag bits: 1 clear user data, 2 BT name, 4 BLE name, 8 BT address, 16 BLE address.
			// Enabling BT name and BT address gives 2 | 8 = 10.
			byte config = 0;
			boolean clear = (Boolean) SPHelper.getPreference(context, "ota_config_clear_user_data", false);
			boolean updateBtAddress = (Boolean) SPHelper.getPreference(context, "ota_config_update_bt_address",
					false);
			boolean updateBtName = (Boolean) SPHelper.getPreference(context, "ota_config_update_bt_name",
					false);
			boolean updateBleAddress = (Boolean) SPHelper.getPreference(context,
					"ota_config_update_ble_address", false);
			boolean updateBleName = (Boolean) SPHelper.getPreference(context, "ota_config_update_ble_name",
					false);

			if (clear) {
				config = (byte) (config | 1);
			}

			if (updateBtName) {
				config = (byte) (config | 2);
			}

			if (updateBleName) {
				config = (byte) (config | 4);
			}

			if (updateBtAddress) {
				config = (byte) (config | 8);
			}

			if (updateBleAddress) {
				config = (byte) (config | 16);
			}

			configData[8] = config;

			if (updateBtName) {
				String btName = (String) SPHelper.getPreference(context, "ota_config_update_bt_name_value", "");
				byte[] array = btName.getBytes();

				// Longer names are cut to 32 bytes so that they do not run into the next field.
				int temp_len = array.length;
				if (temp_len > 32) {
					temp_len = 32;
				}
				for (int i = 0; i < temp_len; i++) {
					configData[i + 12] = array[i];
				}
			}

			if (updateBleName) {
				String bleName = (String) SPHelper.getPreference(context, "ota_config_update_ble_name_value",
						"");
				byte[] array = bleName.getBytes();

				int temp_len = array.length;
				if (temp_len > 32) {
					temp_len = 32;
				}
				for (int i = 0; i < temp_len; i++) {
					configData[i + 44] = array[i];
				}
			}

			if (updateBtAddress) {
				String btAddress = (String) SPHelper.getPreference(context,
						"ota_config_update_bt_address_value", "");
				// The address string is read as six pairs of hex digits stored in reverse: the
				// first pair goes to byte 81 and the last to byte 76. The BLE address uses 87 down
				// to 82 the same way.
				for (int i = 0; i < 6; i++) {
					String temp_str = btAddress.substring(i * 2, i * 2 + 2);
					configData[81 - i] = (byte) (Integer.valueOf(temp_str, 16)).intValue();
				}

			}

			if (updateBleAddress) {
				String bleAddress = (String) SPHelper.getPreference(context,
						"ota_config_update_ble_address_value", "");
				for (int i = 0; i < 6; i++) {
					String temp_str = bleAddress.substring(i * 2, i * 2 + 2);
					configData[87 - i] = (byte) (Integer.valueOf(temp_str, 16)).intValue();
				}
			}

			long crc_value;
			// CRC32 of bytes 0 to 87 is stored little endian, after all fields are set.
			crc_value = ArrayUtil.crc32(configData, 0, 88);
			configData[88] = (byte) crc_value;
			configData[89] = (byte) (crc_value >> 8);
			configData[90] = (byte) (crc_value >> 16);
			configData[91] = (byte) (crc_value >> 24);

			// One byte per packet is kept for the header. With the default MTU of 512 the payload
			// is 511 and the 92 bytes fit one 93-byte packet. With an MTU of 23, (92 + 21) / 22 =
			// 5 packets of 22, 22, 22, 22 and 4 bytes.
			int mtu = getMtu(stereo_flg) - 1;
			int wholeLength = configData.length;
			int count = (wholeLength + mtu - 1) / mtu;
			mOtaConfigData = new byte[count][];
			int mSum = 0; 
			int tempLength = 0;
			for (int i = 0; i < count; ++i) {
				if (mSum + mtu > wholeLength) {
					tempLength = wholeLength - mSum;

				} else {
					tempLength = mtu;
				}

				mOtaConfigData[i] = new byte[tempLength + 1];
				mOtaConfigData[i][0] = (byte) 0x86;

				System.arraycopy(configData, mSum, mOtaConfigData[i], 1, tempLength);
				mSum += tempLength;

			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mOtaConfigData = null;
		} catch (IOException e) {
			e.printStackTrace();
			mOtaConfigData = null;
		} catch (Exception e) {
			e.printStackTrace();
			mOtaConfigData = null;
		} finally {
			if (fileIS != null) {
				try {
					fileIS.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				fileIS = null;
			}
		}

		if (mOtaConfigData != null) {
			onLoadOtaConfigSuccessfully();
		} else {
			onLoadOtaConfigFailed();
		}
	}

	protected void onLoadOtaConfigFailed() {

		updateInfo("UPDATE_INFO_LOAD_OTA_CONFIG_FAILED");
	}

	protected void onLoadOtaConfigSuccessfully() {
		updateInfo("UPDATE_INFO_LOAD_OTA_CONFIG_SUCCESS");
		// Command 145 (startOtaConfig) switches to state 7 and starts sending.
		mCmdHandler.removeMessages(145);
		mCmdHandler.sendEmptyMessageDelayed(145, 0);
	}

	/**
	 * 升级配置文件
	 */
	private void startOtaConfig() {
		if (daulApply == 5 && saveDaulApplyState != 100) {
			daulApply = saveDaulApplyState;
		}
		// Never interrupts an image transfer already in state 5.
		if (mState == 5) {
			return;
		}

		mState = 7;
		mCmdHandler.removeMessages(146);
		mCmdHandler.sendEmptyMessageDelayed(146, 0);
	}

	private void otaConfigNext() {

		// Sends one config packet per call and is re-entered through command 146 by otaNextDelayed
		// or after a failed write. After the last packet, a 5 s timeout disconnects unless the
		// 0x87 reply clears it.
		synchronized (mOtaLock) {
			if (mOtaConfigData != null) {
			} else {
				Log.e("ConfigNext  ConfigData", "==null");
			}
			if ((mState != 7) || mOtaConfigData == null) {
				return;
			}

			// When the counter equals the length, everything was sent. The first time, only a
			// reload (command 144) is made, and the counter is not reset, so the packets are not
			// sent again.
			if (mOtaConfigPacketCount == mOtaConfigData.length) {
				if (reloadOtaConfigInfotime == 0) {
					reloadOtaConfigInfotime = 1;
					Log.i(TAG, "otaConfigNext: +++++++++2");
					mCmdHandler.removeMessages(144);
					mCmdHandler.sendEmptyMessageDelayed(144, 0);
				} else if (connectImmediately && connectImmediatelyTimes < 2) {
					Log.i(TAG, "otaConfigNext: +++++++++connectImmediatelyTimes");
					connectImmediatelyTimes++;
					reloadOtaConfigInfotime = 0;

					Log.i(TAG, "otaConfigNext: +++++++++4");

					byte[] data_opcode;
					data_opcode = new byte[] { };
					sendData(data_opcode);
				}
				return;
			} else {
				reloadOtaConfigInfotime = 0;

				Log.i(TAG, "otaConfigNext: +++++++++3");
			}

			// A failed send keeps the same index and retries after 10 ms.
			boolean result = sendData(mOtaConfigData[mOtaConfigPacketCount]);
			if (!result) {
				mCmdHandler.removeMessages(146);
				mCmdHandler.sendEmptyMessageDelayed(146, 10);
			} else {
				++mOtaConfigPacketCount;

				if (mOtaConfigPacketCount == mOtaConfigData.length) {
					sendTimeout("TIME_OUT_INFO_IN_OTA", 129, 5000);
				}
			}
		}
	}

	private void loadFileForNewProfile() {

		// Builds the new-profile image: content rounded up to 256 bytes, split into segments of
		// packnum bytes, each segment into link-sized packets with a leading 0x85 byte, plus a
		// trailing packet per segment and a final end marker. The segment size is saved for
		// resume.
		mSupportNewOtaProfile = true;
		FileInputStream fileIS = null;
		try {
			String fileStr = "";
			if (stereo_flg == 0 || stereo_flg == 1) {
				fileIS = new FileInputStream(otaFile);
			} else if (daulApply == 0) {
				fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_left", "");
				fileIS = new FileInputStream(fileStr);
			} else if (daulApply == 1) {
				fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_right", "");
				fileIS = new FileInputStream(fileStr);
			} else if (daulApply == 2) {
				fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_left", "");
				fileIS = new FileInputStream(fileStr);
			} else if ((daulApply == 3) && (daul_step == 0)) {
				if (mDaulConnectState == 1) {
					fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_right", "");
					fileIS = new FileInputStream(fileStr);
				} else if (mDaulConnectState == 2) {
					fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_left", "");
					fileIS = new FileInputStream(fileStr);
				} else {
					// In way 3 at step 0 with no earbud side known there is no file to choose, so
					// the load fails.
					mOtaData = null;
					onLoadFileFailed();
					return;
				}
				Log.e("daulApply==3 s 0", fileStr);
			} else if ((daulApply == 3) && (daul_step == 1)) {
				if (mDaulConnectState == 1) {
					fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_left", "");
					fileIS = new FileInputStream(fileStr);
				} else {
					fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_right", "");
					fileIS = new FileInputStream(fileStr);

				}
			} else {
				return;
			}
			mOtaIngFile = fileStr;
			int mFileLength = fileIS.available() - 4;

			int mByteLength;
			// Same rounding as sendFileInfo: 1000 content bytes become 1024.
			if (mFileLength % 256 > 0) {
				mByteLength = (mFileLength / 256 + 1) * 256;
			} else {
				mByteLength = mFileLength;
			}

			// Packet and segment sizes come from ProfileUtils, based on the rounded size, the
			// clamped MTU and stereo_flg.
			int singlePacketLen = ProfileUtils.calculateBLESinglePacketLen(mByteLength, getMtu(stereo_flg), false,
					stereo_flg);
			int itemCounts = (mByteLength + singlePacketLen - 1) / singlePacketLen;
			int onePercentBytes = ProfileUtils.calculateBLEOnePercentBytes(mByteLength, false, stereo_flg);
			int percentCount = (mByteLength + onePercentBytes - 1) / onePercentBytes;

			// Saved so that a later breakpoint offset can be turned into a segment index.
			packnum = onePercentBytes;
			SPHelper.putPreference(context, "key_pack_num", packnum);

			totalPacketCount = itemCounts;

			// One extra segment slot holds the end marker.
			mOtaData = new byte[percentCount + 1][][];
			int sum = 0;
			int temp = 0;

			byte[] fileBytes = new byte[mByteLength];

			fileIS.read(fileBytes, 0, mByteLength);

			// The outer loop advances sum by each segment's byte count, so the CRC and copies of
			// segment i start at i * packnum.
			for (int i = 0; i < percentCount; ++i, sum += temp) {
				if (singlePacketLen == 0) {
					Log.e(TAG, ">>");
				}
				itemCounts = (onePercentBytes + singlePacketLen - 1) / singlePacketLen;
				// The last segment takes whatever remains. For example, with 1024 bytes and
				// 256-byte segments of 100-byte packets, segments hold 3 packets each: 100, 100
				// and 56 bytes.
				if ((percentCount - 1) == i) {
					temp = (mByteLength - sum);
					itemCounts = (temp + singlePacketLen - 1) / singlePacketLen;
				} else {
					temp = onePercentBytes;
				}
				mOtaData[i] = new byte[itemCounts + 1][];
				int tempSum = sum;
				for (int j = 0; j < itemCounts; ++j) {

					int singlePacketSize = singlePacketLen;
					// Only the last packet of a segment is shortened, to the remainder of the
					// segment size.
					if (j == itemCounts - 1) {
						if ((temp % singlePacketLen) != 0) {
							singlePacketSize = (temp % singlePacketLen);
						}
					}

					mOtaData[i][j] = new byte[singlePacketSize + 1];

					System.arraycopy(fileBytes, tempSum, mOtaData[i][j], 1, singlePacketSize);

					mOtaData[i][j][0] = (byte) 0x85;
					tempSum += singlePacketSize;

				}

				long crc = ArrayUtil.crc32(fileBytes, sum, temp);

				byte[] crcData = new byte[] {
				};
				mOtaData[i][itemCounts] = crcData;
			}

			// otaNext recognises this one-byte 0x88 packet and sets dataSendOver when it is sent.
			mOtaData[percentCount] = new byte[1][];
			mOtaData[percentCount][0] = new byte[] { (byte) 0x88 };

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mOtaData = null;
		} catch (IOException e) {
			e.printStackTrace();
			mOtaData = null;
		} finally {
			if (fileIS != null) {
				try {
					fileIS.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				fileIS = null;
			}
		}

		if (mOtaData == null) {
			onLoadFileFailed();
		} else {
			onLoadFileSuccessfully();
		}
	}

	private void sendBreakPointCheckReq() {

		// Builds a 45-byte breakpoint request: a fixed 5-byte start, the 32-byte stored code, 4
		// fixed bytes and a CRC32. Way 2 uses the left code at step 0 and the right code at step
		// 1; every other way uses the single-image code.
		if ((daulApply == 2) && (two_bins_in_one_step == 0)) {
			try {
				mOtaResumeDataReq = new byte[45];
				byte[] random_code = new byte[32];
				String random_code_str = (String) SPHelper.getPreference(context, "key_resume_vertify_random_code_left",
						"");

				// A stored code is copied into bytes 5 to 36. If none is stored, 32 bytes of 0x01
				// are used and saved under the same key.
				if (random_code_str != null && random_code_str != "") {
					random_code = ArrayUtil.toBytes(random_code_str);
					for (int i = 0; i < random_code.length; i++) {
						mOtaResumeDataReq[i + 5] = random_code[i];
					}
				} else {
					for (int i = 0; i < random_code.length; i++) {
						random_code[i] = 0x01;
						mOtaResumeDataReq[i + 5] = random_code[i];
					}
					SPHelper.putPreference(context, "key_resume_vertify_random_code_left",
							ArrayUtil.toHex(random_code));
				}

				mOtaResumeDataReq[0] = (byte) 0x8C; 
				mOtaResumeDataReq[1] = 0x42; 
				mOtaResumeDataReq[2] = 0x45; 
				mOtaResumeDataReq[3] = 0x53; 
				mOtaResumeDataReq[4] = 0x54; 

				mOtaResumeDataReq[37] = 0x01; 
				mOtaResumeDataReq[38] = 0x02; 
				mOtaResumeDataReq[39] = 0x03; 
				mOtaResumeDataReq[40] = 0x04; 

				// The CRC covers bytes 5 to 40 (code plus fixed bytes) and is written little
				// endian into bytes 41 to 44.
				byte[] dataTemp = new byte[36];
				for (int i = 0; i < dataTemp.length; i++) {
					dataTemp[i] = mOtaResumeDataReq[i + 5];
				}
				long check_sum = ArrayUtil.crc32(dataTemp, 0, 36);
				mOtaResumeDataReq[41] = (byte) check_sum;
				mOtaResumeDataReq[42] = (byte) (check_sum >> 8);
				mOtaResumeDataReq[43] = (byte) (check_sum >> 16);
				mOtaResumeDataReq[44] = (byte) (check_sum >> 24);
				updateInfo("UPDATE_INFO_RESUME_REQUEST_VERIFY");
				sendData(mOtaResumeDataReq);
				// If no 0x8D reply removes message 17 within 10 s, command 133 (sendFileInfo)
				// runs.
				Message msg = mMsgHandler.obtainMessage(17);
				msg.obj = "TIME_OUT_OLD_OTA_PROFILE";
				msg.arg2 = 133;
				mMsgHandler.sendMessageDelayed(msg, 10000);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if ((daulApply == 2) && (two_bins_in_one_step == 1)) {
			try {
				mOtaResumeDataReq = new byte[45];
				byte[] random_code = new byte[32];
				String random_code_str = (String) SPHelper.getPreference(context, "key_resume_vertify_random_code_right",
						"");
				if (random_code_str != null && random_code_str != "") {
					random_code = ArrayUtil.toBytes(random_code_str);
					for (int i = 0; i < random_code.length; i++) {
						mOtaResumeDataReq[i + 5] = random_code[i];
					}
				} else {
					for (int i = 0; i < random_code.length; i++) {
						random_code[i] = 0x01;
						mOtaResumeDataReq[i + 5] = random_code[i];
					}
					SPHelper.putPreference(context, "key_resume_vertify_random_code_right",
							ArrayUtil.toHex(random_code));
				}

				mOtaResumeDataReq[0] = (byte) 0x8C; 
				mOtaResumeDataReq[1] = 0x42; 
				mOtaResumeDataReq[2] = 0x45; 
				mOtaResumeDataReq[3] = 0x53; 
				mOtaResumeDataReq[4] = 0x54; 

				mOtaResumeDataReq[37] = 0x01; 
				mOtaResumeDataReq[38] = 0x02; 
				mOtaResumeDataReq[39] = 0x03; 
				mOtaResumeDataReq[40] = 0x04; 

				byte[] dataTemp = new byte[36];
				for (int i = 0; i < dataTemp.length; i++) {
					dataTemp[i] = mOtaResumeDataReq[i + 5];
				}
				long check_sum = ArrayUtil.crc32(dataTemp, 0, 36);
				mOtaResumeDataReq[41] = (byte) check_sum;
				mOtaResumeDataReq[42] = (byte) (check_sum >> 8);
				mOtaResumeDataReq[43] = (byte) (check_sum >> 16);
				mOtaResumeDataReq[44] = (byte) (check_sum >> 24);
				updateInfo("UPDATE_INFO_RESUME_REQUEST_VERIFY");
				sendData(mOtaResumeDataReq);
				Message msg = mMsgHandler.obtainMessage(17);
				msg.obj = "TIME_OUT_OLD_OTA_PROFILE";
				msg.arg2 = 133;
				mMsgHandler.sendMessageDelayed(msg, 10000);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			try {
				mOtaResumeDataReq = new byte[45];
				byte[] random_code = new byte[32];
				// Single-image and way-3 requests use the code that the 0x8D reply saved from its
				// bytes 5 to 36.
				String random_code_str = (String) SPHelper.getPreference(context, "ota_resume_vertify_random_code", "");
				if (random_code_str != null && random_code_str != "") {
					random_code = ArrayUtil.toBytes(random_code_str);
					for (int i = 0; i < random_code.length; i++) {
						mOtaResumeDataReq[i + 5] = random_code[i];
					}
				} else {
					for (int i = 0; i < random_code.length; i++) {
						random_code[i] = 0x01;
						mOtaResumeDataReq[i + 5] = random_code[i];
					}
					SPHelper.putPreference(context, "ota_resume_vertify_random_code", ArrayUtil.toHex(random_code));
				}

				mOtaResumeDataReq[0] = (byte) 0x8C; 
				mOtaResumeDataReq[1] = 0x42; 
				mOtaResumeDataReq[2] = 0x45; 
				mOtaResumeDataReq[3] = 0x53; 
				mOtaResumeDataReq[4] = 0x54; 

				mOtaResumeDataReq[37] = 0x01; 
				mOtaResumeDataReq[38] = 0x02; 
				mOtaResumeDataReq[39] = 0x03; 
				mOtaResumeDataReq[40] = 0x04; 

				byte[] dataTemp = new byte[36];
				for (int i = 0; i < dataTemp.length; i++) {
					dataTemp[i] = mOtaResumeDataReq[i + 5];
				}
				long check_sum = ArrayUtil.crc32(dataTemp, 0, 36);
				mOtaResumeDataReq[41] = (byte) check_sum;
				mOtaResumeDataReq[42] = (byte) (check_sum >> 8);
				mOtaResumeDataReq[43] = (byte) (check_sum >> 16);
				mOtaResumeDataReq[44] = (byte) (check_sum >> 24);
				updateInfo("UPDATE_INFO_RESUME_REQUEST_VERIFY");
				sendData(mOtaResumeDataReq);
				Message msg = mMsgHandler.obtainMessage(17);
				msg.obj = "TIME_OUT_OLD_OTA_PROFILE";
				msg.arg2 = 133;
				mMsgHandler.sendMessageDelayed(msg, 10000);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Exception", e.getMessage().toString());
			}
		}
	}

	/**
	 * Builds a 10-byte read request: opcode at bytes 0 and 1, the offset bytes from byte 2, and
	 * the size bytes from byte 6.
	 */
	private void GetBuildInfoAddress(String offset, String content_size) {

		byte[] data_opcode;
		data_opcode = new byte[10];
		byte[] content_size_hex = ArrayUtil.hexStringToByte(content_size);

		for (int i = 0; i < content_size_hex.length; i++) {
			data_opcode[i + 6] = content_size_hex[i];
		}

		byte[] dataTemp = ArrayUtil.hexStringToByte(offset);

		for (int i = 0; i < dataTemp.length; i++) {
			data_opcode[i + 2] = dataTemp[i];
		}
		try {
			data_opcode[0] = (byte) 0x89;
			data_opcode[1] = 0x01;

			sendData(data_opcode);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the output file for the data read that follows and resets its counters; function 1
	 * selects the flash dump file and any other value the crash file.
	 */
	private void ReadyFlashContent(int function) {
		if (function == 1) {
			flash_content_file_path = FileUtils.writeFlashContentfile(0);
			flash_content_str = "";
			flash_content_byte_num = 0;

			flash_content_end = false;
		} else {
			flash_content_file_path = FileUtils.writeFlashContentfile(1);
			crash_content_str = "";
			crash_content_byte_num = 0;

			crash_content_end = false;
		}
	}

	private void GetFlashContentStop() {
	}

	/**
	 * role switch start ota
	 */
	private void roleSwitchOtaStart() {

		// Restarts the upgrade after a role switch as a single-image run (way -1).
		// resumeRoleSwitch can replace that way with a saved one when no file was picked in this
		// session.
		ROLE_SWITCH_FLAG = 0;
		daulApply = -1;
		if (pick_new_file == false) {
			resumeRoleSwitch();
			if (daulApply == -1 || daulApply == 4) {
				readyOta();
			} else {
				readyOtaDaul();
			}
		} else {
			readyOta();
		}

	}

	/**
	 * resume ota pointer --role switch
	 */
	private void resumeRoleSwitch() {

		// Same rules as resume(), used on the role-switch path.
		if (resumeUpgradeWay == -1 || resumeUpgradeWay == 4) {
			packnum = (Integer) SPHelper.getPreference(context, "key_pack_num", 0);
			imageApply = 0;
			daulApply = resumeUpgradeWay;
			if (packnum == 0) {
				resume_enable = false;
			} else {
				resume_enable = true;
			}
		} else if (resumeUpgradeWay == 0) {
			packnum = (Integer) SPHelper.getPreference(context, "key_pack_num", 0);
			if (packnum == 0) {
				resume_enable = false;
			} else {
				resume_enable = true;
				daulApply = resumeUpgradeWay;
				imageApply = 1;
			}
		} else if (resumeUpgradeWay == 2) {
			segment_right = 0;
			segment_left = 0;
			two_bins_in_one_step = 0;
			resume_enable = true;
			daulApply = resumeUpgradeWay;
			packnum = (Integer) SPHelper.getPreference(context, "key_pack_num", 0);
			if (packnum == 0) {
				resume_enable = false;
			} else {
				resume_enable = true;
			}
		} else if (resumeUpgradeWay == 1) {
			daulApply = resumeUpgradeWay;
			imageApply = 16;
			resume_enable = true;
			packnum = (Integer) SPHelper.getPreference(context, "key_pack_num", 0);
			if (packnum == 0) {
				resume_enable = false;
			} else {
				resume_enable = true;
			}
		} else if (resumeUpgradeWay == 3) {
			daulApply = resumeUpgradeWay;
			resume_enable = true;
			packnum = (Integer) SPHelper.getPreference(context, "key_pack_num", 0);
			if (packnum == 0) {
				resume_enable = false;
			} else {
				resume_enable = true;
			}
		}
	}

	private void handleCrashLog() {
		byte[] data_opcode;
		data_opcode = new byte[10];
		byte[] content_size_hex = ArrayUtil.hexStringToByte("3000");
		int value = 0;

		value = Integer.parseInt("3000", 16);
		crash_content_byte_num = value;

		// The reply arrives in 129-byte blocks whose first byte is dropped later: 0x3000 = 12288
		// content bytes need 12288 * 129 / 128 = 12384 received bytes.
		crash_content_byte_total_num = value * 129 / 128;
		crash_content_byte_from_fireware = new byte[crash_content_byte_total_num];
		crash_content_byte = new byte[value];

		for (int i = 0; i < content_size_hex.length; i++) {
			data_opcode[i + 6] = content_size_hex[i];
		}

		byte[] dataTemp = {};

		for (int i = 0; i < 4; i++) {
			data_opcode[i + 2] = dataTemp[i];
		}
		try {
			data_opcode[0] = (byte) 0x89;
			data_opcode[1] = 0x01;
			sendData(data_opcode);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	/**
	 * role switch ack
	 */
	private void handleCmdRoleSwitchAck() {
		byte[] data_opcode;
		data_opcode = new byte[] { };
		sendData(data_opcode);
	}

	/**
	 * role switch reconnect timeout
	 */
	private void handleCmdRoleSwitchReconnectTimeOut() {
		// Ends role-switch waiting so that commands run again.
		ROLE_SWITCH_FLAG = 0;

	}

	// -setUpgradetype
	private void handleSetUpgradetype() {
		String data_opcode_upgradetype;
		// The type comes from preferences, "1" by default; only "1" and "2" send a packet.
		data_opcode_upgradetype=(String) SPHelper.getPreference(context, "KEY_OTA_upgrade_TYPE", "1");
		try {
			if(data_opcode_upgradetype.equals("1")){
			byte[] data_opcode;
			data_opcode = new byte[] {  };
			sendData(data_opcode);
			Log.i(TAG, "type++++++" + data_opcode_upgradetype);

	    }else if (data_opcode_upgradetype.equals("2")) {
			byte[] data_opcode;
			data_opcode = new byte[] {  };
			sendData(data_opcode);
			Log.i(TAG, "type++++++" + data_opcode_upgradetype);

		}
			// If no 0x9E reply sets reciveUpgradeTypeID within 800 ms, the start command is sent
			// from this background thread anyway.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(800);
						if(reciveUpgradeTypeID==false) {
							otastartcmd();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
			// Message 23 is removed by the 0x9E reply.
			Message msg = mMsgHandler.obtainMessage(23);
			mMsgHandler.sendMessageDelayed(msg, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	private void otastartcmd() {
		// With a random id from a 0x9C reply the image is applied with 0x90 at once. Otherwise a
		// 0x9B request goes first and 0x90 follows after 800 ms if still no 0x9C reply has
		// arrived.
		if (reciveRandomId == true) {
			applyTheImage((byte) 0x90);
		} else {
			Log.i(TAG, "handleApplyTheImage: +++++++++++++++++----------" + (reciveRandomId));
			applyTheImage((byte) 0x9b);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(800);
						if (reciveRandomId == false){
							applyTheImage((byte) 0x90);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	private void applyTheImage(byte format){
		try {
			byte[] data_opcode;
			// Two-byte packet: the format byte, then the target chosen by handleApplyTheImage or
			// resume.
			data_opcode = new byte[] { format, imageApply };
			sendData(data_opcode);
			String dataSend = ArrayUtil.toHex(data_opcode);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean resumeFileImgCRCCheck() {
		// Only a file whose padded content CRC equals the one stored by sendFileInfo counts as the
		// same image.
		long crc_from_resume = (Long) SPHelper.getPreference(context, "key_file_image_size_crc", Long.valueOf(0));

		long fileCRC = GetOtaFileImgCRC();

		if (crc_from_resume == fileCRC) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * get image crc
	 * 
	 * @return
	 */

	private long GetOtaFileImgCRC() {
		// Repeats sendFileInfo's file choice and CRC. It returns 0 when the file cannot be read,
		// or in way 3 at step 0 with no earbud side known.
		FileInputStream fileIS = null;
		long crc_timg = 0;
		try {
			String fileStr = "";
			if (stereo_flg == 1 || stereo_flg == 0) {
				fileIS = new FileInputStream(otaFile);
			} else if (daulApply == 0) {
				fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_left", "");
				fileIS = new FileInputStream(fileStr);
			} else if (daulApply == 1) {
				fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_right", "");
				fileIS = new FileInputStream(fileStr);

			} else if (daulApply == 2) {
				fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_left", "");
				fileIS = new FileInputStream(fileStr);
			} else if ((daulApply == 3) && (daul_step == 0)) {
				if (mDaulConnectState == 1) {
					fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_right", "");
					fileIS = new FileInputStream(fileStr);
				} else if (mDaulConnectState == 2) {
					fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_left", "");
					fileIS = new FileInputStream(fileStr);
				} else {
					return crc_timg;
				}
			} else if ((daulApply == 3) && (daul_step == 1)) {
				if (mDaulConnectState == 1) {
					fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_left", "");
					fileIS = new FileInputStream(fileStr);
				} else {
					fileStr = (String) SPHelper.getPreference(context, "ota_file_daul_right", "");
					fileIS = new FileInputStream(fileStr);
				}
			}

			mOtaIngFile = fileStr;
			int mFileLength = fileIS.available();
			otaImgSize = mFileLength;
			int mContentLength = mFileLength - 4;
			int mByteLength;
			if (mContentLength % 256 > 0) {
				mByteLength = (mContentLength / 256 + 1) * 256;
			} else {
				mByteLength = mContentLength;
			}

			byte[] bytes = new byte[mByteLength];

			fileIS.read(bytes, 0, mByteLength);

			crc_timg = ArrayUtil.crc32(bytes, 0, mByteLength);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			if (fileIS != null) {
				try {

					fileIS.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

		return crc_timg;
	}

	/**
	 * update FlashContent UI
	 * 
	 * @param function
	 */
	private void updateFlashContentDetails(int function) {
		// Both codes post message 18; mMsgHandler picks the label from the function field, not
		// from this argument.
		if (function == 1) {
			Message msg = mMsgHandler.obtainMessage(18);
			msg.obj = "";
			mMsgHandler.sendMessage(msg);
			Log.e("updateFlashContent", "flash_content_str" + flash_content_str);
		} else if (function == 10) {
			Message msg = mMsgHandler.obtainMessage(18);
			msg.obj = "";
			mMsgHandler.sendMessage(msg);
			Log.e("updateFlashContent", "flash_content_str" + flash_content_str);
		}
	}

	/**
	 * update crash log
	 * 
	 * @param value
	 * @param flashcontentstr
	 */
	protected void updateCrashLog(byte[] value, String flashcontentstr) {
		if (flash_content_file_path == null) {
			return;
		}
		FileOutputStream fout;
		try {

			// Appends each 0x8A reply to the raw buffer until the expected total is reached. It
			// then drops the first byte of every 129-byte block (index i % 129 == 0), appends the
			// rest to the file, notifies message 19 and disconnects.
			if (crash_content_byte_num < crash_content_byte_total_num) {
				int copyLength = Math.min(value.length,
						crash_content_byte_from_fireware.length - crash_content_byte_num);
				for (int i = 0; i < copyLength; i++) {
					crash_content_byte_from_fireware[crash_content_byte_num + i] = value[i];
				}
				crash_content_byte_num += copyLength;
				if (crash_content_byte_num == crash_content_byte_total_num) {
					// For 12384 received bytes, 96 block-start bytes are skipped and 12288 bytes
					// remain, which exactly fills crash_content_byte.
					int count = 0;
					for (int i = 0; i < crash_content_byte_from_fireware.length; i++) {
						if (i % 129 > 0) {
							crash_content_byte[count] = crash_content_byte_from_fireware[i];
							count++;
						}
					}

					// Opened in append mode, so repeated reads add to the file.
					fout = new FileOutputStream(flash_content_file_path, true);
					fout.write(crash_content_byte);
					fout.flush();
					fout.close();
					Message msg = mMsgHandler.obtainMessage(19);
					msg.obj = "get flash content info ready";
					mMsgHandler.sendMessage(msg);
					sendCmdDelayed(129, 0);
				}

			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * update flash content
	 * 
	 * @param value
	 * @param flashcontentstr
	 */
	private void updateFlashContent(byte[] value, String flashcontentstr) {
		if (flash_content_file_path == null) {
			return;
		}
		FileOutputStream fout;
		try {

			// Same reassembly as updateCrashLog, with the size set by readyForGetFlashContent.
			if (flash_content_byte_num < flash_content_byte_total_num) {
				int copyLength = Math.min(value.length,
						flash_content_byte_from_fireware.length - flash_content_byte_num);
				for (int i = 0; i < copyLength; i++) {
					flash_content_byte_from_fireware[flash_content_byte_num + i] = value[i];
				}
				flash_content_byte_num += copyLength;
				if (flash_content_byte_num == flash_content_byte_total_num) {
					int count = 0;
					for (int i = 0; i < flash_content_byte_from_fireware.length; i++) {
						if (i % 129 > 0) {
							flash_content_byte[count] = flash_content_byte_from_fireware[i];
							count++;
						}
					}

					fout = new FileOutputStream(flash_content_file_path, true);
					fout.write(flash_content_byte);
					fout.flush();
					fout.close();
					Message msg = mMsgHandler.obtainMessage(19);
					msg.obj = "get flash content info ready";
					mMsgHandler.sendMessage(msg);
					sendCmdDelayed(129, 0);
				}

			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * get version address
	 * 
	 * @param data
	 */
	protected void getVersionAddress(byte[] data) {

		byte[] data_opcode;
		// Builds a 1024-byte read at the address in bytes 1 to 3 of the 0x8A reply, and sets
		// function 0 so that the next replies go to readFwVersion.
		data_opcode = new byte[10];

		ArrayUtil.toHex(data);

		for (int i = 0; i < 3; i++) {
			data_opcode[i + 2] = data[i + 1];
		}

		// "0400" gives the bytes 0x04 and 0x00 at positions 6 and 7.
		byte[] content_size_hex = ArrayUtil.hexStringToByte("0400");
		for (int i = 0; i < content_size_hex.length; i++) {
			data_opcode[i + 6] = content_size_hex[i];
		}

		try {
			data_opcode[0] = (byte) 0x89;
			data_opcode[1] = 0x01;
			Log.e("data_req", ArrayUtil.toHex(data_opcode));
			sendData(data_opcode);
			function = 0;
			version_content_byte_total_num = 0;
			version_content_byte_num = 0;

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * read fw version
	 * 
	 * @param data
	 */
	protected void readFwVersion(byte[] data) {
		Log.e("readFwVersion", ArrayUtil.toHex(data));
		Log.e("data.length", "" + data.length);

		// 0x0400 = 1024 content bytes arrive as 1024 * 129 / 128 = 1032 bytes, which is exactly
		// the size of version_content_all.
		version_content_byte_total_num = Integer.parseInt("0400", 16) * 129 / 128;
		Log.e("readFwVersion total", "" + version_content_byte_total_num);

		if (version_content_byte_num < version_content_byte_total_num) {
			// The copy is capped at both the expected total and the buffer size, so an overlong
			// reply cannot write past either.
			int copyLength = Math.min(data.length,
					Math.min(version_content_byte_total_num, version_content_all.length) - version_content_byte_num);
			for (int i = 0; i < copyLength; i++) {
				version_content_all[version_content_byte_num + i] = data[i];
			}
			version_content_byte_num += copyLength;
			if (version_content_byte_num == version_content_byte_total_num) {

				int count = 0;
				// Dropping the first byte of each of the 8 blocks leaves 1024 text bytes for
				// readyForGetFlashContent.
				for (int i = 0; i < version_content_byte_total_num; i++) {
					if (i % 129 > 0) {
						version_content[count] = version_content_all[i];
						count++;
					}
				}
				readyForGetFlashContent(ArrayUtil.toASCII(version_content));

			}
		}
	}

	/**
	 * ready for get falsh content
	 * 
	 * @param info_version
	 */
	protected void readyForGetFlashContent(String info_version) {
		byte[] data_opcode;
		data_opcode = new byte[10];

		info_version = info_version.substring(0, info_version.indexOf(""));

		info_version = info_version.replaceFirst("", "VERSION_INFO");

		String[] history = info_version.split("");

		updateReadVersionInfo(history[8] + "\n" + history[9] + "\n" + history[11] + "\n");

		String dump_address_info = history[8];
		int len = dump_address_info.indexOf("");

		Log.e("len", "" + len);

		dump_address_info = dump_address_info.substring(len + 4, dump_address_info.length());
		Log.e("dump_address_info", dump_address_info);

		byte[] dump_address_req;

		dump_address_req = ArrayUtil.hexStringToByte(dump_address_info);
		Log.e("dump_address_req", ArrayUtil.toHex(dump_address_req));

		// Only bytes 2 to 4 take address bytes, and byte 5 is zeroed afterwards, so a longer hex
		// string cannot spill into the size field.
		for (int i = 0; i < dump_address_req.length && i + 2 < 6; i++) {
			data_opcode[i + 2] = dump_address_req[i];
		}

		data_opcode[5] = 0;

		String dump_size_info = history[9];
		int len2 = dump_size_info.indexOf("");
		dump_size_info = dump_size_info.substring(len2 + 2, dump_size_info.length());

		Log.e("dump_size_info", dump_size_info);
		// Odd-length hex gets a leading zero: "400" becomes "0400", which gives two whole bytes.
		if (dump_size_info.length() % 2 > 0) {
			dump_size_info = '0' + dump_size_info;
		}
		byte[] content_size_hex = ArrayUtil.hexStringToByte(dump_size_info);
		int value = 0;

		value = Integer.parseInt(dump_size_info, 16);
		// Sizes above Integer.MAX_VALUE / 129 (16,647,160) are refused so that value * 129 cannot
		// overflow.
		if (value < 0 || value > Integer.MAX_VALUE / 129) {
			return;
		}
		flash_content_byte_total_num = value * 129 / 128;
		flash_content_byte_from_fireware = new byte[flash_content_byte_total_num];
		flash_content_byte = new byte[value];

		for (int i = 0; i < content_size_hex.length && i + 6 < data_opcode.length; i++) {
			data_opcode[i + 6] = content_size_hex[i];
		}

		try {
			data_opcode[0] = (byte) 0x89;
			data_opcode[1] = 0x01;

			Log.e("flash_content_req", ArrayUtil.toHex(data_opcode));
			sendData(data_opcode);
			// function 1 sends the following 0x8A replies to updateFlashContent.
			function = 1;
			flash_content_byte_num = 0;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateConnectState(String state) {
		// Message 7 reaches mMsgHandler, which restarts a pending OTA on "true" and tells the view
		// on anything else.
		Message msg = mMsgHandler.obtainMessage(7);
		msg.obj = state;
		mMsgHandler.sendMessage(msg);
	}

	/**
	 * 进度刷新
	 * 
	 * @param progress
	 */
	private void updateProgress(int progress) {
		// Message codes used by these helpers: 0 status text, 1 progress, 4 result text, 5
		// version, 7 connect state, 20 read version info.
		Message msg = mMsgHandler.obtainMessage(1);
		msg.obj = progress;
		mMsgHandler.sendMessage(msg);
	}

	/**
	 * 结果信息刷新
	 * 
	 * @param msgInfo
	 */
	private void updateResultInfo(String msgInfo) {
		Message msg = mMsgHandler.obtainMessage(4);
		msg.obj = msgInfo;
		mMsgHandler.sendMessage(msg);
	}

	private void updateVersion(String versionInfo) {
		Message msg = mMsgHandler.obtainMessage(5);
		msg.obj = versionInfo;
		mMsgHandler.sendMessage(msg);
	}

	/**
	 * 更新信息
	 * 
	 * @param info
	 */
	private void updateInfo(String info) {
		Message msg = mMsgHandler.obtainMessage(0);
		msg.obj = info;
		mMsgHandler.sendMessage(msg);
	}

	private void updateReadVersionInfo(String versionInfo) {
		Message msg = mMsgHandler.obtainMessage(20);
		msg.obj = versionInfo;
		mMsgHandler.sendMessage(msg);
	}

	/**
	 * Removes only message 2, the timeout set by sendTimeout; messages 3, 16 and 17 are cleared
	 * separately.
	 */
	private void removeTimeout() {
		mMsgHandler.removeMessages(2);
	}

	/**
	 * The command to re-post when the timeout fires is carried in arg2.
	 */
	private void sendTimeout(String msgInfo, int wHead, long delay) {
		Message msg = mMsgHandler.obtainMessage(2);
		msg.obj = msgInfo;
		msg.arg2 = wHead;
		mMsgHandler.sendMessageDelayed(msg, delay);
	}

	/**
	 * 消息处理，回调界面及超时重发命令
	 */
	private Handler mMsgHandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Log.e("TEST", msg.obj.toString());
				if (upgradeView != null)
					upgradeView.onUpgradeStateChange(msg.obj.toString());
				break;
			case 1:
				int progress = (Integer) msg.obj;

				if (upgradeView != null)
					upgradeView.onProgressChange(progress);
				break;
			case 2:
			// Messages 2 and 3 carry the command in arg2; for example a packet timeout re-posts
			// 136, and the file-info timeout posts 130.
			case 3:
				// 超时后重发 arg2 中的命令
				sendCmdDelayed(msg.arg2, 0);
				break;
			case 5:
				String versionInfo = msg.obj.toString();
				if (upgradeView != null)
					upgradeView.getCurrentVersion(versionInfo);
				break;
			case 7:

				// On "true" nothing happens unless a 0x9C reply set connectImmediately. The OTA is
				// then restarted, resuming saved state only if no file was picked in this session.
				if (msg.obj.toString().equals("true")) {

					if (connectImmediately == true) {
						if (pick_new_file == false) {
							resume();
						} else {
							resume_enable = false;
							pick_new_file = false;
						}

						if (daulApply == -1 || daulApply == 4) {
							readyOta();
						} else {
							readyOtaDaul();
						}

					}
				} else {
					if (upgradeView != null)
						upgradeView.onOtaConnectStateChange(false);
				}

				break;
			case 16:
				// The version request is retried while the timeout count is below 3.
				if (reGetVersionTimes < 3) {
					reGetVersion();
				} else if (curPeripheralId.length() > 0) {
					// After the retries, a known peripheral id gets a fixed request instead of the
					// fallback.
					sendData(new byte[] { (byte) 0x95, 0x01 });
				} else {
					reGetVersionTimes = 0;
					// With no id, way 4 is chosen and saved, so readyOta starts from the
					// breakpoint check.
					daulApply = 4;
					SPHelper.putPreference(context, "key_ota_upgrade_way", 4);
				}
				break;
			case 17:
				sendCmdDelayed(msg.arg2, 0);
				break;
			// Tells the view that a flash read is ready, labelled by the current function value
			// (10 for crash log, anything else dump).
			case 18:

				if (upgradeView != null) {

					if (function == 10) {
						upgradeView.onUpgradeStateChange("UPDATE_FLASH_CONTENT_CRASH_LOG");

					} else {

						upgradeView.onUpgradeStateChange("UPDATE_FLASH_CONTENT_DUMP_LOG");
					}

				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Called with each device reply and dispatched on the first byte and the length. Most branches
	 * clear the pending timeout and post the next command. In way 2 most of them act only on the
	 * second of two matching replies, using dual_in_one_response_ok_time. It holds mOtaLock so the
	 * packet indexes cannot change while otaNext is choosing a packet.
	 */
	public void onReceive(byte[] data) {
		synchronized (mOtaLock) {

			// A two-byte 0x9E reply confirms the upgrade type and schedules the start command 500
			// ms later.
			if ((data[0] & 0xFF) == 0x9e) {
				if (data.length == 2) {
					reciveUpgradeTypeID = true;
					removeTimeout();
					mMsgHandler.removeMessages(23);
					sendCmdDelayed(163, 500);
					return;
				}
			}

			// A 0x95 0x83 0x01 notice in phase 0 starts a role switch: phase 1, cleared dual gates
			// and way -1. In phase 2 the reply is answered and the file is reloaded through
			// command 134.
			if ((data.length == 3) && ((data[0] & 0xFF) == 0x95) && (((data[1] & 0xFF) == 0x83)) && (((data[2] & 0xFF) == 0x01))) {
				removeTimeout();
				if (ROLE_SWITCH_FLAG == 0) {
					Log.i(TAG, "onReceive ROLE_SWITCH_FLAG = 1: ++++++0");
					ROLE_SWITCH_FLAG = 1;
					pick_new_file = false;
					mOtaPacketItemCount = 0;
					mOtaConfigPacketCount = 0;
					daul_step = -1;
					dual_in_one_response_ok_time = 0;
					dual_apply_change_response = 0;
					resume_enable = true;
					upgradeStep = -1;
					two_bins_in_one_step = -1;
					segment_right = 0;
					segment_left = 0;
					dual_apply_change_response_check = 0;
					daulApply = -1;

					byte[] data_opcode;
					data_opcode = new byte[] {  };
					sendData(data_opcode);

					if (((data[1] & 0xFF) == 0x01) && (data.length == 2)) {
						if (daulApply == 2 && dual_in_one_response_ok_time == 1) {
							removeTimeout();
							++mOtaPacketCount;
							if (mOtaData.length > 0) {
								updateProgress(100 * mOtaPacketCount / mOtaData.length);
							}
							dual_in_one_response_ok_time = 0;
						} else if (daulApply == 2 && dual_in_one_response_ok_time == 0) {
							removeTimeout();
							dual_in_one_response_ok_time = 1;
							return;
						} else {
							removeTimeout();
							++mOtaPacketCount;
							if (mOtaData.length > 0) {
								updateProgress(100 * mOtaPacketCount / mOtaData.length);
							}
						}
					}
				}
				if (ROLE_SWITCH_FLAG == 2) {
					byte[] data_opcode;
					data_opcode = new byte[] {  };
					sendData(data_opcode);

					removeTimeout();

					if ((data[2] & 0xFF) == 0x01) {
						if (daulApply == 2 && dual_in_one_response_ok_time == 0) {
							dual_in_one_response_ok_time = 1;
							return;
						} else if (daulApply == 2 && dual_in_one_response_ok_time == 1) {
							dual_in_one_response_ok_time = 0;
							sendCmdDelayed(134, 0);
						} else {
							sendCmdDelayed(134, 0);
						}
					} else {
						if (daulApply == 2 && dual_in_one_response_ok_time == 0) {
							dual_in_one_response_ok_time = 1;
							return;
						} else if (daulApply == 2 && dual_in_one_response_ok_time == 1) {
							dual_in_one_response_ok_time = 0;
							onOtaConfigFailed();
							sendCmdDelayed(129, 0);
							return;
						} else {
							onOtaConfigFailed();
							sendCmdDelayed(129, 0);
						}
					}

				}
			}

			// The 0x95 0x87 0x01 notice is handled like the 0x83 one; its failure path drops the
			// config and disconnects.
			if ((data.length == 3) && ((data[0] & 0xFF) == 0x95) && (((data[1] & 0xFF) == 0x87)) && (((data[2] & 0xFF) == 0x01))) {
				removeTimeout();
				if (ROLE_SWITCH_FLAG == 0) {
					ROLE_SWITCH_FLAG = 1;
					pick_new_file = false;
					mOtaPacketItemCount = 0;
					mOtaConfigPacketCount = 0;
					daul_step = -1;
					dual_in_one_response_ok_time = 0;
					dual_apply_change_response = 0;
					resume_enable = true;
					upgradeStep = -1;
					two_bins_in_one_step = -1;
					segment_right = 0;
					segment_left = 0;
					dual_apply_change_response_check = 0;
					daulApply = -1;

					
					byte[] data_opcode;
					data_opcode = new byte[] {  };
					sendData(data_opcode);
				}
				if (ROLE_SWITCH_FLAG == 2) {
					
					
					byte[] data_opcode;
					data_opcode = new byte[] {  };
					sendData(data_opcode);

					removeTimeout();
					if ((data[2] & 0xFF) == 0x01) {
						if (daulApply == 2 && dual_in_one_response_ok_time == 0) {
							Log.e("", "dual_in_one_response_ok_time == 0");

							dual_in_one_response_ok_time = 1;
							return;
						} else if (daulApply == 2 && dual_in_one_response_ok_time == 1) {
							Log.e("", "dual_in_one_response_ok_time == 1");
							dual_in_one_response_ok_time = 0;

							sendCmdDelayed(134, 0);
						} else {
							sendCmdDelayed(134, 0);
						}
					} else {
						if (daulApply == 2 && dual_in_one_response_ok_time == 0) {
							dual_in_one_response_ok_time = 1;
							return;
						} else if (daulApply == 2 && dual_in_one_response_ok_time == 1) {
							dual_in_one_response_ok_time = 0;
							onOtaConfigFailed();
							sendCmdDelayed(129, 0);
							return;
						} else {
							onOtaConfigFailed();
							sendCmdDelayed(129, 0);
						}
					}

				}
			} else if ((data.length == 2) && ((data[0] & 0xFF) == 0x95) && (((data[1] & 0xFF) == 0x8B))) {
				// A 0x95 0x8B reply starts a role switch in phase 0. In phase 2 it is answered
				// and, in acknowledged mode, sends the next packet.
				removeTimeout();
				if (ROLE_SWITCH_FLAG == 0) {

					ROLE_SWITCH_FLAG = 1;
					pick_new_file = false;
					mOtaPacketItemCount = 0;
					mOtaConfigPacketCount = 0;
					daul_step = -1;
					dual_in_one_response_ok_time = 0;
					dual_apply_change_response = 0;
					resume_enable = true;
					upgradeStep = -1;
					two_bins_in_one_step = -1;
					segment_right = 0;
					segment_left = 0;
					dual_apply_change_response_check = 0;
					daulApply = -1;

					
					byte[] data_opcode;
					data_opcode = new byte[] {  };
					sendData(data_opcode);
				}

				if (ROLE_SWITCH_FLAG == 2) {
					byte[] data_opcode;
					data_opcode = new byte[] {  };
					sendData(data_opcode);

					if (ack_enable || !isOld) {
						if (ROLE_SWITCH_FLAG == 0 || ROLE_SWITCH_FLAG == 2) {
							removeTimeout();
							sendCmdDelayed(132, 0);
						}
					}
				}
			} else if ((data.length == 2) && ((data[0] & 0xFF) == 0x8B) && (((data[1] & 0xFF) == 0x95))) {

				// In acknowledged mode, a 0x8B 0x95 reply either answers (phase 2) or starts a
				// role switch (phase 0).
				if (ack_enable || !isOld) {
					removeTimeout();
					if (ROLE_SWITCH_FLAG == 2) {
						byte[] data_opcode;
						data_opcode = new byte[] {  };
						sendData(data_opcode);
						return;
					} else if (ROLE_SWITCH_FLAG == 0) {

						ROLE_SWITCH_FLAG = 1;
						pick_new_file = false;
						mOtaPacketItemCount = 0;
						mOtaConfigPacketCount = 0;
						daul_step = -1;
						dual_in_one_response_ok_time = 0;
						dual_apply_change_response = 0;
						resume_enable = true;
						upgradeStep = -1;
						two_bins_in_one_step = -1;
						segment_right = 0;
						segment_left = 0;
						dual_apply_change_response_check = 0;
						daulApply = -1;
		
						byte[] data_opcode;
						data_opcode = new byte[] {  };
						sendData(data_opcode);

					}
				}
			} else if ((data[0] & 0xFF) == 0x96 && (data.length == 1)) {
				// The single 0x96 byte ends role-switch waiting: it moves to phase 2, marks the
				// link as connected and asks for the version again.
				removeTimeout();
				if (ROLE_SWITCH_FLAG == 1) {
					ROLE_SWITCH_FLAG = 2;

					updateConnectState("true"); 

					sendCmdDelayed(142, 0);
					updateInfo("UPDATE_INFO_CONNECTED");
					mState = 2;
					mOtaConfigPacketCount = 0;
					reconnectTimes = 0;
					daulApply = -1;

					
				}
			} else if ((data[0] & 0xFF) == 0x95 && (data.length == 1)) {
				removeTimeout();
				curConnectState = false;

			} else if ((data[0] & 0xFF) == 0x8B && (data.length == 1)) {
				// A single 0x8B byte acknowledges a packet in acknowledged mode; the next one is
				// sent at once.
				if (ack_enable || !isOld) {
					if (ROLE_SWITCH_FLAG == 0 || ROLE_SWITCH_FLAG == 2) {
						removeTimeout();
						sendCmdDelayed(132, 0);
					}
				}
			} else if (ArrayUtil.isEqual(Bes2500OTAConstants.OTA_PASS_RESPONSE, data)) {
				// A pass reply moves to the next segment from packet 0 and updates the progress.
				// With 101 segments, reaching segment 50 shows 100 * 50 / 101 = 49%.
				if (daulApply == 2 && dual_in_one_response_ok_time == 1) {
					dual_in_one_response_ok_time = 0;
					removeTimeout();
					mOtaPacketItemCount = 0;
					++mOtaPacketCount;
					if (mOtaData != null) {
						updateProgress(100 * mOtaPacketCount / mOtaData.length);
					}

					if (isOld && !ack_enable) {
						sendCmdDelayed(132, 0);
					}
				} else if (daulApply == 2 && dual_in_one_response_ok_time == 0) {
					removeTimeout();
					dual_in_one_response_ok_time = 1;
					return;
				} else {
					removeTimeout();
					mOtaPacketItemCount = 0;
					++mOtaPacketCount;
					if (mOtaData != null) {
						updateProgress(100 * mOtaPacketCount / mOtaData.length);
					}

					if (isOld && !ack_enable) {
						sendCmdDelayed(132, 0);
					}
				}

			} else if (ArrayUtil.isEqual(Bes2500OTAConstants.OTA_RESEND_RESPONSE, data)) {
				// A resend reply keeps the segment and restarts it from packet 0.
				if (daulApply == 2 && dual_in_one_response_ok_time == 0) {
					removeTimeout();
					dual_in_one_response_ok_time = 1;
					return;
				} else if (daulApply == 2 && dual_in_one_response_ok_time == 1) {
					dual_in_one_response_ok_time = 0;
					removeTimeout();
					mOtaPacketItemCount = 0;
					if (isOld && !ack_enable) {
						sendCmdDelayed(132, 0);
					}
				} else {
					removeTimeout();
					mOtaPacketItemCount = 0;
					if (isOld && !ack_enable) {
						sendCmdDelayed(132, 0);
					}
				}
			} else if (ArrayUtil.startsWith(data, new byte[] { })) {
				// This reply carries device details. Its MTU is saved, and the config is loaded
				// next (command 144). Removing message 3 stops the file-info timeout from loading
				// the old-profile file.
				if (daulApply == 2 && dual_in_one_response_ok_time == 1) {
					dual_in_one_response_ok_time = 0;
					return;
				} else if (daulApply == 2 && dual_in_one_response_ok_time == 0) {
					dual_in_one_response_ok_time = 1;
					mMsgHandler.removeMessages(3);

					byte device_type_is = data[5];
					byte side_is = data[6];
					byte version_is = data[7];
					byte is_connect = data[8];
					int mtu_value = 0;
					// The MTU is little endian in bytes 9 and 10: 0x00 and 0x02 give 512.
					mtu_value = (data[9] & 0x000000FF);
					mMtu = mtu_value | ((data[10] & 0x000000FF) << 8);

					SPHelper.putPreference(context, "", mMtu);
					int savedMtu = (Integer) SPHelper.getPreference(context, "", 0);

					sendCmdDelayed(144, 0);
				} else {
					mMsgHandler.removeMessages(3);

					byte device_type_is = data[5];
					byte side_is = data[6];
					byte version_is = data[7];
					byte is_connect = data[8];
					int mtu_value = 0;
					mtu_value = (data[9] & 0x000000FF);
					mMtu = mtu_value | ((data[10] & 0x000000FF) << 8);

					SPHelper.putPreference(context, "", mMtu);
					int savedMtu = (Integer) SPHelper.getPreference(context, "", 0);

					sendCmdDelayed(144, 0);
				}

			} else if ((data[0] & 0xFF) == 0x83) {
				// A four-byte reply with 0x84 in byte 2 is the final check; byte 3 set to 1 leads
				// to the overwrite confirmation (155) and 0 to failure and disconnect.
				if (data.length == 4 && (data[2] & 0xFF) == 0x84) {

					if (daulApply == 2 && dual_in_one_response_ok_time == 0) {
						dual_in_one_response_ok_time = 1;
						return;
					} else if (daulApply == 2 && dual_in_one_response_ok_time == 1) {
						dual_in_one_response_ok_time = 0;
						removeTimeout();
						if ((data[3] & 0xFF) == 0x01) { 

							sendCmdDelayed(155, 0);

						} else if ((data[3] & 0xFF) == 0x00) {
							if (ROLE_SWITCH_FLAG == 0 || ROLE_SWITCH_FLAG == 2) {
								onOtaFailed();

								sendCmdDelayed(129, 0);
							}
						}
						mOtaPacketItemCount = 0;
					} else {
						// Ways 0 and 1 confirm without looking at byte 3, and way 4 finishes at
						// once.
						if (daulApply == 0 || daulApply == 1) {

							sendCmdDelayed(155, 0);
							mOtaPacketItemCount = 0;
						} else if (daulApply == 4) {
                            onOtaOver();
							sendCmdDelayed(129, 0);
                             mOtaPacketItemCount = 0;
						} else {
							removeTimeout();
							if ((data[3] & 0xFF) == 0x01) { 

								sendCmdDelayed(155, 0);

							} else if ((data[3] & 0xFF) == 0x00) {
								if (ROLE_SWITCH_FLAG == 0 || ROLE_SWITCH_FLAG == 2) {
									onOtaFailed();

									sendCmdDelayed(129, 0);
								}
							}
							mOtaPacketItemCount = 0;
						}
					}
				} else {
					// A segment ack (byte 1 is 1) advances to the next segment. In way 2 only the
					// second of the two acks advances.
					if ((data[1] & 0xFF) == 0x01 && data.length == 2) {
						if (daulApply == 2 && dual_in_one_response_ok_time == 1) {
							removeTimeout();

							++mOtaPacketCount;
							if (mOtaData != null && mOtaData.length > 0) {
								updateProgress(100 * mOtaPacketCount / mOtaData.length);
							}

							dual_in_one_response_ok_time = 0;
						} else if (daulApply == 2 && dual_in_one_response_ok_time == 0) {
							removeTimeout();
							dual_in_one_response_ok_time = 1;
							return;
						} else {
							removeTimeout();

							++mOtaPacketCount;
							if (mOtaData != null && mOtaData.length > 0) {
								updateProgress(100 * mOtaPacketCount / mOtaData.length);
							}
						}

					} else if (ArrayUtil.startsWith(data, new byte[] { }) && data.length == 4) {
						if (daulApply == 2) {
							removeTimeout();
							++mOtaPacketCount;
							if (mOtaData != null && mOtaData.length > 0) {
								updateProgress(100 * mOtaPacketCount / mOtaData.length);
							}
							dual_in_one_response_ok_time = 0;
						} else {
							removeTimeout();
							++mOtaPacketCount;
							if (mOtaData != null && mOtaData.length > 0) {
								updateProgress(100 * mOtaPacketCount / mOtaData.length);
							}
						}
					} else if ((data[1] & 0xFF) == 0x00) {
						// A negative segment reply leaves the segment index unchanged, so the
						// reset below makes otaNext send the same segment again from packet 0.
						removeTimeout();

						if (daulApply == 2 && dual_in_one_response_ok_time == 1) {

							if (mOtaData != null) {
								updateProgress(100 * mOtaPacketCount / mOtaData.length);
							}
							dual_in_one_response_ok_time = 0;
						} else if (daulApply == 2 && dual_in_one_response_ok_time == 0) {
							dual_in_one_response_ok_time = 1;
							return;
						} else {

							if (mOtaData != null && mOtaData.length > 0) {
								updateProgress(100 * mOtaPacketCount / mOtaData.length);
							}
						}
					}

					// Every non-returning path restarts the packet index and asks otaNext for the
					// next packet.
					mOtaPacketItemCount = 0;
					Log.e("test", "befor time " + System.currentTimeMillis());

					sendCmdDelayed(132, 0);

				}
			} else if ((data[0] & 0xFF) == 0x84) {
				removeTimeout();

				// 0x84 with status 1 is a successful image; what follows depends on the way and
				// step.
				if ((data[1] & 0xFF) == 0x01) {
					if (daulApply == 2 && dual_in_one_response_ok_time == 0) {
						dual_in_one_response_ok_time = 1;
						return;
					} else if (daulApply == 2 && dual_in_one_response_ok_time == 1) {
						dual_in_one_response_ok_time = 0;
						sendCmdDelayed(155, 0);
					} else if (daul_step == 0 && daulApply == 3) {
						daul_step = 1;
						onOtaOverDaulOneStep();
						sendCmdDelayed(153, 0);
						ota_response_ok = 1;
						return;
					} else if (daul_step == 1 && daulApply == 3) {
						ota_response_ok = 2;
						daul_step = 2;
						onOtaOverDaulOneStep();
						sendCmdDelayed(154, 0);
					} else if (daulApply == 0 || daulApply == 1) {
						onOtaOverSingleStep();
						sendCmdDelayed(155, 0);
					} else if (daulApply == -1) {
						dataSendAndVerifyOver = true;
						sendCmdDelayed(155, 0);
					} else if (daulApply == 4) {
						onOtaOver();
						sendCmdDelayed(129, 0);
						sendCmdDelayed(21, 0);
					} else {
						onOtaOver();
						sendCmdDelayed(129, 0);
						sendCmdDelayed(21, 0);
					}
				} else if ((data[1] & 0xFF) == 0x00) {
					// Status 0 is a failure: it counts as failed, disconnects and saves the resume
					// state through onOtaFailed.
					if (daulApply == 2 && dual_in_one_response_ok_time == 0) {
						dual_in_one_response_ok_time = 1;
						return;
					} else if (daulApply == 2 && dual_in_one_response_ok_time == 1) {
						if (ROLE_SWITCH_FLAG == 0 || ROLE_SWITCH_FLAG == 2) {
							onOtaFailed();
							sendCmdDelayed(129, 0);
							dual_in_one_response_ok_time = 0;
							sendCmdDelayed(21, 0);
						}
					} else {
						if (ROLE_SWITCH_FLAG == 0 || ROLE_SWITCH_FLAG == 2) {
							onOtaFailed();
							sendCmdDelayed(129, 0);
							sendCmdDelayed(21, 0);
						}
					}
				} else if ((data[1] & 0xFF) == 0x02) {
					if (daulApply == 2 && dual_in_one_response_ok_time == 0) {
						dual_in_one_response_ok_time = 1;
						return;
					} else if (daulApply == 2 && dual_in_one_response_ok_time == 1) {
						dual_in_one_response_ok_time = 0;
						updateInfo("UPDATE_INFO_RECEIVED_SIZE_ERROR");
						sendCmdDelayed(129, 0);
					} else {
						updateInfo("UPDATE_INFO_RECEIVED_SIZE_ERROR");
						sendCmdDelayed(129, 0);
					}
				} else if ((data[1] & 0xFF) == 0x03) {
					if (daulApply == 2 && dual_in_one_response_ok_time == 0) {
						dual_in_one_response_ok_time = 1;
						return;
					} else if (daulApply == 2 && dual_in_one_response_ok_time == 1) {
						dual_in_one_response_ok_time = 0;
						updateInfo("UPDATE_INFO_WRITE_FLASH_OFFSET_ERROR");
						sendCmdDelayed(129, 0);
					} else {
						updateInfo("UPDATE_INFO_WRITE_FLASH_OFFSET_ERROR");
						sendCmdDelayed(129, 0);
					}
				} else if ((data[1] & 0xFF) == 0x04) {
					if (daulApply == 2 && dual_in_one_response_ok_time == 0) {
						dual_in_one_response_ok_time = 1;
						return;
					} else if (daulApply == 2 && dual_in_one_response_ok_time == 1) {
						dual_in_one_response_ok_time = 0;
						// The pre-increment gives retries at counts 1 and 2; at 3 the counter
						// resets, the single-image code is cleared and the link drops.
						if (++segment_verify_error_time < 3) {
							updateInfo(segment_verify_error_time + "times resend");
							sendCmdDelayed(134, 0);
						} else {
							updateInfo("Resend fail");
							segment_verify_error_time = 0;
							byte[] random_code = new byte[32];
							for (int i = 0; i < random_code.length; i++) {
								random_code[i] = 0;
							}
							SPHelper.putPreference(context, "ota_resume_vertify_random_code",
									ArrayUtil.toHex(random_code));
							updateInfo("UPDATE_INFO_SEGMENT_VERIFY_ERROR");
							sendCmdDelayed(129, 0);
						}
					} else if (++segment_verify_error_time < 3) {
						updateInfo(segment_verify_error_time + "");
						sendCmdDelayed(134, 0);
					} else {
						updateInfo("");
						segment_verify_error_time = 0;
						byte[] random_code = new byte[32];
						for (int i = 0; i < random_code.length; i++) {
							random_code[i] = 0;
						}
						SPHelper.putPreference(context, "ota_resume_vertify_random_code",
								ArrayUtil.toHex(random_code));
						updateInfo("UPDATE_INFO_SEGMENT_VERIFY_ERROR");
						sendCmdDelayed(129, 0);
					}
				} else if ((data[1] & 0xFF) == 0x05) {
					if (daulApply == 2 && dual_in_one_response_ok_time == 1) {
						dual_in_one_response_ok_time = 0;
						updateInfo("UPDATE_INFO_BREAKPOINT_ERROR");
						sendCmdDelayed(129, 0);
					} else if (daulApply == 2 && dual_in_one_response_ok_time == 0) {
						dual_in_one_response_ok_time = 1;
						return;
					} else {
						updateInfo("UPDATE_INFO_BREAKPOINT_ERROR");
						sendCmdDelayed(129, 0);
					}
				} else if ((data[1] & 0xFF) == 0x06) {
					if (daulApply == 2 && dual_in_one_response_ok_time == 1) {
						dual_in_one_response_ok_time = 0;
						updateInfo("UPDATE_INFO_IMAGE_SIZE_ERROR");
						sendCmdDelayed(129, 0);
					} else if (daulApply == 2 && dual_in_one_response_ok_time == 0) {
						dual_in_one_response_ok_time = 1;
						return;
					} else {
						updateInfo("UPDATE_INFO_BREAKPOINT_ERROR");
						sendCmdDelayed(129, 0);
					}
				}
				mOtaPacketItemCount = 0;

			} else if ((data[0] & 0xFF) == 0x8D) {
				// The breakpoint reply: bytes 1 to 4 hold a little-endian offset. All 0xFF or all
				// 0 (or no saved segment size) means a fresh start. Removing message 17 stops the
				// fallback to command 133.
				removeTimeout();
				mMsgHandler.removeMessages(17);
				byte[] segment_bytes = ArrayUtil.extractBytes(data, 1, 4);
				if (ArrayUtil.isEqual(segment_bytes, new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF })) {
					if (daulApply == 2 && two_bins_in_one_step == 0) {
						two_bins_in_one_step = 1;
						resumeFlg = false;
						resumeSegment = 0;
						mState = 2;
						reconnectTimes = 0;
						// A fresh start saves the device's new 32-byte code from bytes 5 to 36, to
						// be used in the next breakpoint request.
						String random_code_str = ArrayUtil.toHex(ArrayUtil.extractBytes(data, 5, 32));
						SPHelper.putPreference(context, "key_resume_vertify_random_code_left", random_code_str);
						sendCmdDelayed(153, 0);
					} else if (daulApply == 2 && two_bins_in_one_step == 1) {
						two_bins_in_one_step = 2;
						Log.e("resume", "two_bins_in_one_step == 1");
						resumeFlg = false;
						resumeSegment = 0;
						mState = 2;
						reconnectTimes = 0;
						String random_code_str = ArrayUtil.toHex(ArrayUtil.extractBytes(data, 5, 32));
						SPHelper.putPreference(context, "key_resume_vertify_random_code_right", random_code_str);
						sendCmdDelayed(153, 0);
					} else {
						resumeSegment = 0;
						resumeFlg = false;
						sendCmdDelayed(133, 0);
						mState = 2;
						reconnectTimes = 0;
						String random_code_str = ArrayUtil.toHex(ArrayUtil.extractBytes(data, 5, 32));
						SPHelper.putPreference(context, "ota_resume_vertify_random_code", random_code_str);
					}
				} else if (ArrayUtil.isEqual(segment_bytes, new byte[] { 0, 0, 0, 0 }) || packnum == 0) {
					// In way 2 a fresh start for one image moves to the next step and applies it
					// (command 153); for the other ways the file info is sent (command 133).
					if (daulApply == 2 && two_bins_in_one_step == 0) {
						two_bins_in_one_step = 1;
						resumeFlg = false;
						resumeSegment = 0;
						mState = 2;
						reconnectTimes = 0;
						String random_code_str = ArrayUtil.toHex(ArrayUtil.extractBytes(data, 5, 32));
						SPHelper.putPreference(context, "key_resume_vertify_random_code_left", random_code_str);
						sendCmdDelayed(153, 0);
					} else if (daulApply == 2 && two_bins_in_one_step == 1) {
						two_bins_in_one_step = 2;
						resumeFlg = false;
						resumeSegment = 0;
						mState = 2;
						reconnectTimes = 0;
						String random_code_str = ArrayUtil.toHex(ArrayUtil.extractBytes(data, 5, 32));
						SPHelper.putPreference(context, "key_resume_vertify_random_code_right", random_code_str);
						sendCmdDelayed(153, 0);
					} else {
						if (resume_enable) {
							daulApply = resumeUpgradeWay;
						}
						resumeFlg = false;
						resumeSegment = 0;
						sendCmdDelayed(133, 0);
						mState = 2;
						reconnectTimes = 0;
						String random_code_str = ArrayUtil.toHex(ArrayUtil.extractBytes(data, 5, 32));
						SPHelper.putPreference(context, "ota_resume_vertify_random_code", random_code_str);
					}
				} else {
					// In way 2 the offsets are only recorded here; the 0x91 reply at step 2
					// decides whether to resume.
					if (daulApply == 2 && two_bins_in_one_step == 1) {
						segment_right = ArrayUtil.bytesToIntLittle(segment_bytes);
						two_bins_in_one_step = 2;
						resumeSegment = 0;
						mState = 2;
						reconnectTimes = 0;
						sendCmdDelayed(153, 0);
					} else if (daulApply == 2 && two_bins_in_one_step == 0) {
						segment_left = ArrayUtil.bytesToIntLittle(segment_bytes);
						two_bins_in_one_step = 1;
						Log.e("resume", "from 0 devuser");
						resumeFlg = false;
						resumeSegment = 0;
						mState = 2;
						reconnectTimes = 0;
						sendCmdDelayed(153, 0);
					} else if ((resumeUpgradeWay != 1 && resumeUpgradeWay != 0 && resumeUpgradeWay != 3)
							|| !resumeFileImgCRCCheck()) {
						int segment = ArrayUtil.bytesToIntLittle(segment_bytes);
						if (segment != 0) {
							resumeFlg = true;
							// The offset is turned into a segment index, for example 5120 / 1024 =
							// 5. The saved MTU is restored and the config reloaded (command 144)
							// before the stream resumes.
							mOtaPacketCount = segment / packnum;
							updateInfo("UPDATE_INFO_RESUME_START");
							mMtu = (Integer) SPHelper.getPreference(context, "", 0);
							sendCmdDelayed(144, 0);
							resumeFlg = false;
						}
					} else {
						daulApply = resumeUpgradeWay;
						int segment = ArrayUtil.bytesToIntLittle(segment_bytes);
						Log.e("segment", "" + segment);
						if (segment != 0) {
							resumeFlg = true;
							mOtaPacketCount = segment / packnum;
							updateInfo("UPDATE_INFO_RESUME_START");
							mMtu = (Integer) SPHelper.getPreference(context, "", 0);
							sendCmdDelayed(144, 0);
						}
					}
				}
			} else if ((data[0] & 0xFF) == 0x87) {
				removeTimeout();

				// 0x87 is the config reply: status 1 loads the image (command 134) and any other
				// status drops the config and disconnects.
				if ((data[1] & 0xFF) == 0x01) {

					if (daulApply == 2 && dual_in_one_response_ok_time == 0) {
						dual_in_one_response_ok_time = 1;
						return;
					} else if (daulApply == 2 && dual_in_one_response_ok_time == 1) {
						dual_in_one_response_ok_time = 0;

						sendCmdDelayed(134, 0);
					} else {
						sendCmdDelayed(134, 0);
					}
				} else { 

					if (daulApply == 2 && dual_in_one_response_ok_time == 0) {
						dual_in_one_response_ok_time = 1;
						return;
					} else if (daulApply == 2 && dual_in_one_response_ok_time == 1) {
						dual_in_one_response_ok_time = 0;
						onOtaConfigFailed();
						sendCmdDelayed(129, 0);
						return;
					} else {
						onOtaConfigFailed();
						sendCmdDelayed(129, 0);
					}
				}

			} else if (ArrayUtil.startsWith(data, new byte[] { })) {
				// The version reply stops the version timeout. Byte 5 tells a stereo device (0)
				// from a link to the left (1) or right (2) earbud.
				mMsgHandler.removeMessages(16);
				reGetVersionTimes = 0;
				hardWareType = 3;
				byte device_type_is = data[5];
				if ((device_type_is & 0xFF) == 0x00) {

					// A reconnect after data was sent and verified, with the confirmation not
					// sent, resends the overwrite confirmation.
					if ((dataSendAndVerifyOver == true) && (connectToRestart == true)) {
						handleConfirmOverWriting();
						return;
					} else if (connectImmediately == true) {
						roleSwitchOtaStart();
						return;
					} else {
						Log.e("received 0x8f", "stereo device");
						String versionMsg = ArrayUtil
								.bytesToVersion(ArrayUtil.extractBytes(data, 6, 4));
						mDaulConnectState = 0;

						
						if (versionMsg == null) {
							updateVersion("");
							return;
						} else {
							updateVersion(versionMsg);
						}
						
						// A reconnect after a confirmation that was sent finishes here: the flags
						// are reset and no new upgrade starts.
						if ((dataSendAndVerifyOver == true) && (connectToRestart == false)) {
							dataSendAndVerifyOver = false;
							connectToRestart = true;
							dataSendOver = false;
							return;
						} else {
							daulApply = -1;

						}
						SPHelper.putPreference(context, "key_ota_upgrade_way", -1);
						SPHelper.putPreference(context, "key_ota_upgrade_way", -1);
						imageApply = 0;
						// Stereo mode makes every loader read otaFile; the way is set to -1 and
						// saved.
						stereo_flg = 1;
						if (ROLE_SWITCH_FLAG == 2) {
							roleSwitchOtaStart();
						} else if (ROLE_SWITCH_FLAG == 1) {
							roleSwitchOtaStart();
						}
					}

				} else if ((data[5] & 0xFF) == 0x01) { 
					String versionMsg = "current connected device is left earbud\n"
							+ "left earbud version :"
							+ ArrayUtil.bytesToVersion(ArrayUtil.extractBytes(data, 6, 4)) + "\n";
					versionMsg = versionMsg + "right earbud version:"
							+ ArrayUtil.bytesToVersion(ArrayUtil.extractBytes(data, 10, 4));

					// The earbud side decides the file choice of way 3. daulApply 5 waits for the
					// caller to pick a way, and saveDaulApplyState restores it later if needed.
					mDaulConnectState = 1;
					updateVersion(versionMsg);
					daulApply = 5;
					stereo_flg = 2;
					
				} else if ((data[5] & 0xFF) == 0x02) { 
					String versionMsg = "current connected device is right earbud\n"
							+ "left earbud version :"
							+ ArrayUtil.bytesToVersion(ArrayUtil.extractBytes(data, 6, 4)) + "\n";
					versionMsg = versionMsg + "right earbud version:"
							+ ArrayUtil.bytesToVersion(ArrayUtil.extractBytes(data, 10, 4));

					mDaulConnectState = 2;
					updateVersion(versionMsg);
					daulApply = 5;
					stereo_flg = 2;
					
				}

			} else if ((data[0] & 0xFF) == 0x89) {
				// A two-byte 0x89 0x01 reply accepts a read; command 147 then opens the output
				// file for function 1 or 10.
				if (data.length == 2 && (data[1] & 0xFF) == 0x01) {
					if (function == 1) {
						updateFlashContentDetails(1);

						sendCmdDelayed(147, 0);
						flash_content_end = false;

					} else if (function == 10) {
						updateFlashContentDetails(10);

						sendCmdDelayed(147, 0);
						flash_content_end = false;
					}

				} else if (data.length == 4 && (data[1] & 0xFF) == 0x01 && (data[2] & 0xFF) == 0x89
						&& (data[3] & 0xFF) == 0x01) {
					Log.e("", "4");
					flash_content_end = true;

				}
			} else if ((data[0] & 0xFF) == 0x8A) {
				Log.e("devuser 0x8A", ArrayUtil.toHex(data));

				// Routes read data according to the function chain: version address, then version
				// text, then flash dump or crash log.
				if (function == 1) {
					updateFlashContent(data, ArrayUtil.toHex(data));
				} else if (function == 2) {
					
					getVersionAddress(data);
				} else if (function == 0) {
					
					readFwVersion(data);
				} else if (function == 10) {
					updateCrashLog(data, ArrayUtil.toHex(data));
				}
			} else if ((data[0] & 0xFF) == 0x91) {
				removeTimeout();
				// 0x91 with status 1 in way 2 runs the breakpoint check for the left and right
				// image, and after both images decides whether to resume.
				if ((data[1] & 0xFF) == 0x01) {
					if (daulApply == 2 && two_bins_in_one_step == 0) {
						mCmdHandler.removeMessages(140);
						mCmdHandler.sendEmptyMessageDelayed(140, 0);
					} else if (daulApply == 2 && two_bins_in_one_step == 1) {
						mCmdHandler.removeMessages(140);
						mCmdHandler.sendEmptyMessageDelayed(140, 0);
					} else if (daulApply == 2 && two_bins_in_one_step == 2 && dual_in_one_response_ok_time == 1) {
						dual_in_one_response_ok_time = 0;
						two_bins_in_one_step = 0;
						// Resume is possible only when both images stopped at the same non-zero
						// offset and the stored image CRC still matches; otherwise the file info
						// is sent again.
						if (segment_left == segment_right && segment_left != 0 && resumeFileImgCRCCheck()) {
							resumeFlg = true;
							mOtaPacketCount = segment_left / packnum;
							updateInfo("UPDATE_INFO_RESUME_START");
							mMtu = (Integer) SPHelper.getPreference(context, "", 0);
							sendCmdDelayed(144, 0);
						} else {

							resumeFlg = false;
							resumeSegment = 0;
							sendCmdDelayed(133, 0);
							mState = 2;

							reconnectTimes = 0;
						}

					} else if (daulApply == 2 && two_bins_in_one_step == 2 && dual_in_one_response_ok_time == 0) {
						dual_in_one_response_ok_time = 1;
						return;
					} else if (daulApply == 2 && dual_in_one_response_ok_time == 0) {
						dual_in_one_response_ok_time = 1;
						return;
					} else if (daulApply == 2 && dual_in_one_response_ok_time == 1) {
						dual_in_one_response_ok_time = 0;
						mCmdHandler.removeMessages(140);
						mCmdHandler.sendEmptyMessageDelayed(140, 0);
					} else if (daulApply == 3 && ota_response_ok == 2 && dual_apply_change_response_check == 1) {
						dual_apply_change_response_check = 0;
						ota_response_ok = 0;

						mCmdHandler.removeMessages(155);
						mCmdHandler.sendEmptyMessageDelayed(155, 0);

					} else if (daulApply == 3 && ota_response_ok == 2 && dual_apply_change_response_check == 0) {
						dual_apply_change_response_check = 1;
						return;
					} else {
						sendCmdDelayed(140, 0);
					}
				} else if ((data[1] & 0xFF) == 0x00) {
					if (daulApply == 2 && dual_in_one_response_ok_time == 0) {
						dual_in_one_response_ok_time = 1;
						return;
					} else if (daulApply == 2 && dual_in_one_response_ok_time == 1) {
						dual_in_one_response_ok_time = 0;
					} else {
						if (daulApply == 3) {
							if (ota_response_ok == 2 && dual_apply_change_response_check == 1) {
								dual_apply_change_response_check = 0;
								ota_response_ok = 0;
								return;
							}
						}
						if (daulApply == 3 && ota_response_ok == 2 && dual_apply_change_response_check == 0) {
							dual_apply_change_response_check = 1;
							return;
						}
					}
				}
			} else if ((data.length == 4) && ArrayUtil.startsWith(data, new byte[] { }) && daulApply == 3) {
				img_overwriting_confirm_response_time = 0;
				onOtaOver();
				sendCmdDelayed(129, 0);
				sendCmdDelayed(21, 0);
			} else if ((data.length == 4) && ArrayUtil.startsWith(data, new byte[] { }) && daulApply == 3) {
				img_overwriting_confirm_response_time = 0;
				onOtaConfigFailed();
				sendCmdDelayed(129, 0);
			} else if ((data[0] & 0xFF) == 0x93 && (data.length == 2)) {
				removeTimeout();
				// A 0x93 reply with status 1 means the confirmation passed. Ways 2 and 3 finish on
				// the second such reply; the link is closed 3 s later so the success message can
				// be seen first.
				if ((data[1] & 0xFF) == 0x01) {
					updateInfo("UPDATE_INFO_OTA_VERSION_VERIFICATION_OK");

					if ((daulApply == 3 || daulApply == 2)
							&& img_overwriting_confirm_response_time == 1) {
						img_overwriting_confirm_response_time = 0;
						onOtaOver();
						sendCmdDelayed(129, 3000);
						sendCmdDelayed(21, 0);

					} else if (daulApply == 3 && img_overwriting_confirm_response_time == 0) {
						img_overwriting_confirm_response_time = 1;
						return;
					}

					else if (daulApply == -1) {
						onOtaOver();
						sendCmdDelayed(129, 3000);
						sendCmdDelayed(21, 0);

					} else {

						onOtaOver();

						sendCmdDelayed(129, 3000);
						sendCmdDelayed(21, 0);

					}
				} else if ((data[1] & 0xFF) == 0x00) { 
					Log.e("received 0x93", " 0 is fail");
					// A failed confirmation drops the config and disconnects; ways 2 and 3 wait
					// for a second failed reply first.
					if ((daulApply == 2 || daulApply == 3)
							&& img_overwriting_confirm_response_time == 0) {
						img_overwriting_confirm_response_time = 1;
						return;
					} else if ((daulApply == 2 || daulApply == 3)
							&& img_overwriting_confirm_response_time == 1) {

						img_overwriting_confirm_response_time = 0;

						onOtaConfigFailed();
						sendCmdDelayed(129, 0);

					} else if (daulApply == -1) {

						onOtaConfigFailed();
						sendCmdDelayed(129, 0);
					}

					else {

						onOtaConfigFailed();
						sendCmdDelayed(129, 0);
					}
				}

			} else if ((data[0] & 0xFF) == 0x9C) {
				// A 0x9C reply carries the random id. It enables connectImmediately and starts the
				// single-image path at once through readyOta.
				reciveRandomId = true;
				connectImmediately = true;
				String oppositePeripheralId = ArrayUtil.toHex(data).replace(",", "");
                // Keeps the last four hex characters after the separators are removed.
                curPeripheralId = oppositePeripheralId.substring(oppositePeripheralId.length()
						- 4);
				readyOta();
				
			}
		}
	}

	private int getMtu(int stereoFlag) {
		// Clamps the device MTU: the cap is 661 in stereo mode and 512 otherwise, and 0 or a
		// negative value falls back to the cap. For example, 800 in stereo mode gives 661, 200
		// gives 200, and 0 gives 512.
		int mtu = 0;
		int mtuDefault = 512;
		if (stereoFlag == 1) {
			mtuDefault = 661;
			mtu = mMtu > mtuDefault ? mtuDefault
					: (mMtu > 0 && mMtu < mtuDefault) ? mMtu : mtuDefault;
		} else {
			mtuDefault = 512;
			mtu = mMtu > mtuDefault ? mtuDefault
					: (mMtu > 0 && mMtu < mtuDefault) ? mMtu : mtuDefault;
		}
		return mtu;
	}

	private static String getStrTime() { 
		// Local time text for the end-of-upgrade status line.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return simpleDateFormat.format(new Date(System.currentTimeMillis()));
	}

}
