/*
 * Wraps a Chainway UART UHF reader to read one memory area of a tag, picked by its EPC, and return
 * the result as JSON text. doInit must run first: it gets the reader through
 * CCChainwayRFIDWithUHFUART.initReader. doFree releases the reader and clears the field. The power
 * and frequency methods pass their arguments straight to the reader.
 */
package com.midevo.ccfmx.chainway;

import com.rscja.deviceapi.RFIDWithUHFUART;

import org.json.JSONException;
import org.json.JSONObject;

public class CCChainwayRFIDWithUHF {
    private RFIDWithUHFUART mReader = null;

    public void doInit() {
        mReader = CCChainwayRFIDWithUHFUART.initReader(mReader);
    }

    public boolean doFree() {
        boolean result = false;
        if (mReader != null) {
            result = mReader.free();
            // The field is cleared, so a second doFree returns false and doInit is needed again.
            mReader = null;
        }

        return result;
    }

    public boolean isPowerOn() {
        return mReader.isPowerOn();
    }

    public boolean setPower(int i) {
        return mReader.setPower(i);
    }

    public boolean setFrequencyMode(byte by) {
        return mReader.setFrequencyMode(by);
    }

    public String readData(String accessPassword, String epcHex
            , int memBank, int startAddress
            , int length) throws JSONException {
        // An empty string, never null, comes back when there is no reader or no data.
        String result = "";
        JSONObject jsData = new JSONObject();
        if (mReader != null) {
            // The tag is picked by its EPC, which starts 32 bits into the EPC bank (after CRC and PC).
            String data = mReader.readData(accessPassword, RFIDWithUHFUART.Bank_EPC, 32, epcHex.length() * 4, epcHex,
                    memBank, startAddress, length);
            // The filter length is epcHex.length() * 4 bits, four per hex digit, so a 24-digit EPC
            // filters on 96 bits. Null or empty data from the reader leaves the result empty.
            if (data != null && !data.isEmpty()) {
                jsData.put("EPC", epcHex);
                jsData.put("MemBank", memBank);
                jsData.put("StartAddress", startAddress);
                jsData.put("Length", length);
                jsData.put("Data", data);
                result = jsData.toString();
            }
        }
        return result;
    }
}
