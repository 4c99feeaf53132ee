/*
 * Turns an operation code into a command byte array for the lower layer, using the device and
 * bundle held by the ModelManager singleton, and hands received Bluetooth bytes back down.
 * getSendCMD derives the key and phone bytes from the device's eKey. It then builds the command
 * for the requested operation and passes it through ResolveUtils.send_ble_data. checkBleAsyncData
 * and handlecCallbackData only forward to ResolveUtils. The device, and for several operations the
 * bundle, must be set before getSendCMD runs.
 */
package com.synotor.sdk;

import android.os.Bundle;

/**
 * <p>Description:根据操作生成发送给l1层的命令数据，并处理蓝牙回调数据</p>
 */
class SendCMDUtils {
	 /**
	  * These are the operation codes passed to getSendCMD. MANAGER_REGION_MODEL,
	  * MANAGER_EXIT_REGION_MODEL and MANAGER_SET_RSSI have no case there, so they fall to default
	  * and yield null.
	  */
	 final static int MANAGER_OPEN = 0;
	 final static int MANAGER_REGION_MODEL = 1;
	 final static int MANAGER_EXIT_REGION_MODEL = 2;
	 final static int MANAGER_ADD_DEV = 3;
	 final static int MANAGER_TIME_SET = 4;
	 final static int MANAGER_MODIFY_PWD = 5;
	  final static int MANAGER_ENTER_ADD_CARD_MODEL = 6;
	 final static int MANAGER_ENTER_DELETE_CARD_MODEL = 7;
	 final static int MANAGER_EXIT_ADD_CARD_MODEL = 8;
	 final static int MANAGER_EXIT_DELETE_CARD_MODEL = 9;
	  final static int MANAGER_UPDATE_CONFIG = 10;
	  final static int MANAGER_GET_CONFIG = 11;
	 final static int MANAGER_DELETE_ALL_INFO = 12;
	 final static int MANAGER_RESET = 13;
	 final static int MANAGER_GET_CARD_DATA = 14;
	 final static int MANAGER_UPDATE_CARD_DATA = 15;
	 final static int MANAGER_DELETE_CARD_DATA = 16;
	 final static int MANAGER_SET_RSSI = 17;
    
    /**
     * 根据API操作，获取发送数据
     */
    static byte[] getSendCMD(int managerState){
    	byte[] sendData = null;
    	// Both values come from the shared singleton, so the device must have been stored through
    	// ModelManager.getInstance(device). A null device returns null before any key work.
    	LibDevModel mDevice  = ModelManager.getInstance().mDevice;
    	Bundle mBundle = ModelManager.getInstance().mBundle;
    	  if(mDevice == null){
              return null;
          }
    	  // The key, the verified byte and the identity all derive from the same eKey string.
    	  // parseInt throws NumberFormatException on a non-decimal res part, and the byte cast
    	  // keeps only the low 8 bits, so 300 becomes 44.
    	  String eKey = Ekey.getDevKey(mDevice.eKey,false);
    	  byte[] key = XXtea.getKey(eKey);
          String resName = Ekey.getRes(mDevice.eKey,false);
          byte verified = (byte) Integer.parseInt(resName);
          String resIdentity = Ekey.getResIdentity(mDevice.eKey, false);
    	  // phone combines the identity with the verified byte and goes into most commands built
    	  // below.
    	  byte[] phone= Communication.phoneTobyteArray(resIdentity,verified);
  		  byte[]phoneRaw = null;
    	  switch (managerState) {
		case MANAGER_OPEN:// 获取rand
				// Opening starts with a random-value request built from the one-argument identity
				// bytes and the verified byte, without the key.
				phoneRaw = Communication.phoneTobyteArray(resIdentity);
				sendData = ResolveUtils.make_get_rand_cmd(verified,phoneRaw);
			break;
		case MANAGER_ADD_DEV://添加设备
		break;
		case MANAGER_TIME_SET://设备校时
			// mBundle is read here and in the other bundle cases without a null check, so setParam
			// must be called first or a NullPointerException follows.
			String timeStr = mBundle.getString("com.synotor.sdk.ConstantsUtils.SYC_SET_TIME");
			byte[] timeByte = Communication.handleStringTime(timeStr);
			sendData = ResolveUtils.make_sync_time_cmd(timeByte, key);
		break;
		case MANAGER_MODIFY_PWD://修改设备密码
			String oldPwdStr = mBundle.getString("com.synotor.sdk.ConstantsUtils.MODIFY_OLD_PWD");
			String newPwdStr = mBundle.getString("com.synotor.sdk.ConstantsUtils.MODIFY_NEW_PWD");
			byte[] oldPwd = Communication.handleStringPwd(oldPwdStr);
			byte[] newPwd = Communication.handleStringPwd(newPwdStr);
			sendData = ResolveUtils.make_modify_password_cmd(oldPwd, newPwd, key, phone);
		break;
		case MANAGER_ENTER_ADD_CARD_MODEL://进入添加卡模式
			SDKLog.Assert(mBundle != null);
			sendData = ResolveUtils.make_enter_add_card_reg_cmd(key, phone);
		break;
		case MANAGER_ENTER_DELETE_CARD_MODEL://进入删除卡模式
			SDKLog.Assert(mBundle != null);
			sendData = ResolveUtils.make_enter_delete_card_reg_cmd(key, phone);
		break;
		case MANAGER_EXIT_ADD_CARD_MODEL://退出添加卡模式
			SDKLog.Assert(mBundle != null);
			sendData = ResolveUtils.make_exit_add_card_reg_cmd(key, phone);
		break;
		case MANAGER_EXIT_DELETE_CARD_MODEL://退出删除卡模式
			SDKLog.Assert(mBundle != null);
			sendData = ResolveUtils.make_exit_delete_card_reg_cmd(key, phone);
		break;
		case MANAGER_UPDATE_CONFIG://更新系统配置
			 
	        // Each bundle int is narrowed to a byte, keeping the low 8 bits. A missing key reads
	        // as 0 from getInt.
	        byte WIEGAND = (byte)mBundle.getInt("com.synotor.sdk.ConstantsUtils.WIEGAND");
	        byte opendelay = (byte)mBundle.getInt("com.synotor.sdk.ConstantsUtils.OPEN_DELAY");
	        byte control = (byte)mBundle.getInt("com.synotor.sdk.ConstantsUtils.CONTROL");
	        int devType = (byte)mDevice.devType;
	        SDKLog.debug("wg_format: "+WIEGAND + " open_delay: "+opendelay+" dev_switch:"+control);
	        // Device type 2 gets the variant that also carries phone. Every other type gets the
	        // reader variant without it.
	        if(devType == 2)
	        	sendData = ResolveUtils.make_update_config_cmd(WIEGAND, opendelay, control, key, phone);
	        else
	        	sendData = ResolveUtils.make_update_config_cmd_reader(WIEGAND, opendelay, control, key);
		break;
		case MANAGER_GET_CONFIG://获取系统配置
			SDKLog.debug("send_phone:"+Communication.byteToHex(phone));
			sendData = ResolveUtils.make_get_config_cmd(key, phone);
		break;
		case MANAGER_DELETE_ALL_INFO://清除信息
			sendData = ResolveUtils.make_data_init_cmd(key, phone);
		break;
		case MANAGER_RESET://恢复出厂设置
			sendData = ResolveUtils.make_config_init_cmd(key, phone);
		break;
		case MANAGER_GET_CARD_DATA://获取卡信息
			 // Card data is requested from index 0, given as separate high and low bytes.
			 byte IDX_H = 0;
	         byte IDX_L = 0;
	         
	         sendData  = ResolveUtils.make_get_card_data_cmd(IDX_H, IDX_L, key);
		break;
		case MANAGER_UPDATE_CARD_DATA://更新卡信息
			// Update and delete read the card number from the same bundle key.
			byte[] cardNumberSet =  mBundle.getByteArray("com.synotor.sdk.ConstantsUtils.CardsManageActivity.CARD_NUMBER");
			SDKLog.debug("card :"+Communication.byteToHex(cardNumberSet));
			sendData  = ResolveUtils.make_set_card_data_with_input(cardNumberSet, key);
		break;
		case MANAGER_DELETE_CARD_DATA://删除卡信息
			byte[] cardNumberDelete =  mBundle.getByteArray("com.synotor.sdk.ConstantsUtils.CardsManageActivity.CARD_NUMBER");
			SDKLog.debug("card :"+Communication.byteToHex(cardNumberDelete));
			sendData = ResolveUtils.make_delete_card_data_with_input(cardNumberDelete, key);
		break;
		default:
				
		break;
		}
	      
    	  // A null result here covers unhandled codes, MANAGER_ADD_DEV and any builder returning
    	  // null. Otherwise the result of send_ble_data is returned.
    	  if(sendData == null){
    		  SDKLog.error("send_data null");
    		  return null;
    		  
    	  }else{
    		  SDKLog.debug("send_data :"+Communication.byteToHex(sendData));
    		  return ResolveUtils.send_ble_data(sendData);
    	  }
    }
    
    /**
     * 获取蓝牙异步发送数据
     */
    static byte[] checkBleAsyncData(){
    	// Pending asynchronous send data is pulled from ResolveUtils with no use of the singleton
    	// state.
    	return  ResolveUtils.send_ble_data_async();
    }
    /**
     * 接收蓝牙回调回来的字节数据
     */
    static void handlecCallbackData(byte[] data){
		SDKLog.Assert(data != null);
    	// Incoming Bluetooth bytes go straight to the lower layer receiver.
    	ResolveUtils.l1_data_receive(data);
    }
}
