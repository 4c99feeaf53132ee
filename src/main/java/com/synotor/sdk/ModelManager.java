/*
 * Holds one shared device model and parameter bundle in a static singleton. getInstance(device)
 * stores the device and getInstance() reads it back, so a device must be stored before readers use
 * mDevice.
 */
package com.synotor.sdk;

import android.os.Bundle;

/**
 * <p>Description:提供门锁设备信息及bundle参数</p>
 */
class ModelManager {
    LibDevModel mDevice = null;
    Bundle mBundle = null;

    private ModelManager() {
    }   

    private static ModelManager instance = new ModelManager();

    static ModelManager getInstance() {
        return instance;
    }

    /**
     * 提供model对象
     */
    static ModelManager getInstance(LibDevModel device){
    	if(device == null)
    		return null;
    	else{
    		getInstance().mDevice = device;
    		return instance;
    	}
    }
    void setParam(Bundle bundle){
    	mBundle = bundle;
    }
    
    /**
     * 检查设备参数是否正确
     * 返回0表示正确，145表示mac/sn/ekey缺失，85表示设备类型不支持
     */
    static int checkDeviceParam(LibDevModel dev){
    	// The result starts at 145, so any missing mac, sn or eKey returns it. With all three
    	// present, devType 5 gives 85 and devType 3 gives 0. A null dev throws on the first field
    	// read.
    	int rslt = 145;
    	if(dev.devMac != null)
    		if(dev.devSn != null)
    			if(dev.eKey != null){
    				if(dev.devType >0 && dev.devType <= 4)
    	    			rslt = 0;
    				else 
    					return 85;
    	    	}else
    	    		return 145;
    		else
    			return 145;
    	else
    		return 145;
    	
    	return rslt;
    	
    }

}
