/*
 * Wraps a Chainway UART UHF reader for inventory and tag writes, and supplies the static
 * initReader that the other Chainway wrapper also uses. doInit must run before the pass-through
 * methods. doFree releases the reader and clears the field, so it returns false when called again.
 * readTagFromBuffer turns one buffered tag per call into a JSON string, so callers poll it to
 * collect tags.
 */
package com.midevo.ccfmx.chainway;

import com.rscja.deviceapi.RFIDWithUHFUART;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;

public class CCChainwayRFIDWithUHFUART {
    private RFIDWithUHFUART mReader;

    public void doInit() {
        mReader = initReader(mReader);
    }

    /**
     * The one way both Chainway wrappers take their reader: the given one is kept when getInstance
     * fails.
     */
    static RFIDWithUHFUART initReader(RFIDWithUHFUART mReader) {
        try {
            mReader = RFIDWithUHFUART.getInstance();
            // init is called only on a non-null instance; a null from getInstance is returned as
            // is.
            if (mReader != null) {
                mReader.init();
            }
        } catch (ConfigurationException e) {
            e.printStackTrace();
        }
        return mReader;
    }

    public boolean doFree() {
        boolean result = false;
        if (mReader != null) {
            result =  mReader.free();
            // Clearing the field makes the null checks in doFree and readTagFromBuffer see the
            // released reader as gone.
            mReader = null;
        }

        return result;
    }

    public boolean isPowerOn() {
        return mReader.isPowerOn();
    }

    public int getPower() {
        return mReader.getPower();
    }

    public boolean setPower(int i) {
        return mReader.setPower(i);
    }

    public boolean setEPCMode() {
        return mReader.setEPCMode();
    }

    public boolean setEPCAndTIDMode() {
        return mReader.setEPCAndTIDMode();
    }

    public boolean setEPCAndTIDUserMode(int start, int len) {
        return mReader.setEPCAndTIDUserMode(start, len);
    }

    public boolean startInventoryTag() {
        return mReader.startInventoryTag();
    }

    public boolean stopInventory() {
        return mReader.stopInventory();
    }

    public String readTagFromBuffer() throws JSONException {
        // Empty string when there is no reader or no tag is waiting in the buffer.
        String result = "";
        if (mReader != null){
            UHFTAGInfo tagInfo = mReader.readTagFromBuffer();
            if (tagInfo != null) {
                JSONObject jsData = new JSONObject();
                // Each getter value is copied under a fixed key. JSONObject.put with a null value
                // removes the mapping, so a null TID or user field leaves that key out.
                jsData.put("Ant", tagInfo.getAnt());
                jsData.put("EPC", tagInfo.getEPC());
                jsData.put("Pc", tagInfo.getPc());
                jsData.put("Rssi", tagInfo.getRssi());
                jsData.put("Tid", tagInfo.getTid());
                jsData.put("User", tagInfo.getUser());
                result = jsData.toString();
            }
        }
        return result;
    }

    // 写标签
    public boolean writeData(String pwd, int target, int s, int l, String dat) {
        // No EPC filter is passed here, unlike CCChainwayRFIDWithUHF.readData. The return value is
        // the reader's own success flag.
        return mReader.writeData(pwd, target, s, l, dat);
    }

    public boolean writeDataToEpc(String pwd, String dat) {
        // Writes dat into the EPC area using access password pwd and returns the reader's success
        // flag.
        return mReader.writeDataToEpc(pwd, dat);
    }

}
