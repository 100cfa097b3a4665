// Stand-in for the Chainway device API's RFIDWithUHFUART: a UHF reader that sees the tags placed in
// its field. Inventory puts them in the buffer; reads and writes check the access password and act
// on the tag's banks (hex, four digits a word).
package com.rscja.deviceapi;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

public class RFIDWithUHFUART {
    public static final int Bank_RESERVED = 0;
    public static final int Bank_EPC = 1;
    public static final int Bank_TID = 2;
    public static final int Bank_USER = 3;

    private static RFIDWithUHFUART instance;

    private final List<Tag> field = new ArrayList<>();
    private final Deque<UHFTAGInfo> buffer = new ArrayDeque<>();
    private boolean powerOn;
    private int power = 30;
    private int frequencyMode;
    private boolean withTid;
    private boolean withUser;
    private int userStart;
    private int userLength;

    /** A tag in the reader's field: its banks as hex words. */
    private static final class Tag {
        final String[] banks = new String[4];
        final String rssi;

        Tag(String epc, String tid, String user, String accessPassword, String rssi) {
            banks[Bank_RESERVED] = "00000000" + accessPassword;
            banks[Bank_EPC] = "0000" + pc(epc) + epc;
            banks[Bank_TID] = tid;
            banks[Bank_USER] = user;
            this.rssi = rssi;
        }

        String epc() { return banks[Bank_EPC].substring(8); }

        String password() { return banks[Bank_RESERVED].substring(8, 16); }

        static String pc(String epc) {
            return String.format(Locale.ROOT, "%04X", (epc.length() / 4) << 11);
        }
    }

    public static synchronized RFIDWithUHFUART getInstance() throws ConfigurationException {
        if (instance == null) {
            instance = new RFIDWithUHFUART();
        }
        return instance;
    }

    /** Places a tag in the field (EPC, TID and user memory as hex, an 8-digit access password). */
    public synchronized void placeTag(String epc, String tid, String user, String accessPassword, String rssi) {
        field.add(new Tag(epc, tid, user, accessPassword, rssi));
    }

    public synchronized void clearField() {
        field.clear();
        buffer.clear();
    }

    public synchronized boolean init() {
        powerOn = true;
        return true;
    }

    public synchronized boolean free() {
        boolean wasOn = powerOn;
        powerOn = false;
        buffer.clear();
        return wasOn;
    }

    public synchronized boolean isPowerOn() { return powerOn; }

    public synchronized int getPower() { return power; }

    public synchronized boolean setPower(int value) {
        if (!powerOn || value < 5 || value > 30) {
            return false;
        }
        power = value;
        return true;
    }

    public synchronized boolean setFrequencyMode(int mode) {
        if (!powerOn || mode < 0) {
            return false;
        }
        frequencyMode = mode;
        return true;
    }

    public synchronized boolean setEPCMode() {
        return setMode(false, false, 0, 0);
    }

    public synchronized boolean setEPCAndTIDMode() {
        return setMode(true, false, 0, 0);
    }

    public synchronized boolean setEPCAndTIDUserMode(int start, int length) {
        return setMode(true, true, start, length);
    }

    private boolean setMode(boolean tid, boolean user, int start, int length) {
        if (!powerOn || start < 0 || length < 0) {
            return false;
        }
        withTid = tid;
        withUser = user;
        userStart = start;
        userLength = length;
        return true;
    }

    public synchronized boolean startInventoryTag() {
        if (!powerOn) {
            return false;
        }
        for (Tag tag : field) {
            String tid = withTid ? tag.banks[Bank_TID] : "";
            String user = withUser ? words(tag.banks[Bank_USER], userStart, userLength) : "";
            buffer.add(new UHFTAGInfo("1", tag.epc(), tag.banks[Bank_EPC].substring(4, 8), tag.rssi, tid, user == null ? "" : user));
        }
        return true;
    }

    public synchronized boolean stopInventory() {
        return powerOn;
    }

    public synchronized UHFTAGInfo readTagFromBuffer() {
        return buffer.poll();
    }

    /**
     * Reads cnt words of bank from ptr on the tag whose filterBank bits (from filterPtr, filterCnt
     * long) are filterData; null when no such tag answers or the password is wrong.
     */
    public synchronized String readData(String accessPwd, int filterBank, int filterPtr, int filterCnt, String filterData,
                                        int bank, int ptr, int cnt) {
        Tag tag = find(filterBank, filterPtr, filterCnt, filterData);
        if (tag == null || !tag.password().equalsIgnoreCase(accessPwd)) {
            return null;
        }
        return words(tag.banks[bank], ptr, cnt);
    }

    /** Writes cnt words of data to bank from ptr on the single tag in the field. */
    public synchronized boolean writeData(String accessPwd, int bank, int ptr, int cnt, String data) {
        Tag tag = powerOn && field.size() == 1 ? field.get(0) : null;
        if (tag == null || !tag.password().equalsIgnoreCase(accessPwd) || data.length() != cnt * 4) {
            return false;
        }
        String memory = tag.banks[bank];
        if ((ptr + cnt) * 4 > memory.length()) {
            return false;
        }
        tag.banks[bank] = memory.substring(0, ptr * 4) + data.toUpperCase(Locale.ROOT) + memory.substring((ptr + cnt) * 4);
        return true;
    }

    /** Gives the single tag in the field a new EPC (whole words), with its PC to match. */
    public synchronized boolean writeDataToEpc(String accessPwd, String data) {
        Tag tag = powerOn && field.size() == 1 ? field.get(0) : null;
        if (tag == null || !tag.password().equalsIgnoreCase(accessPwd) || data.isEmpty() || data.length() % 4 != 0) {
            return false;
        }
        String epc = data.toUpperCase(Locale.ROOT);
        tag.banks[Bank_EPC] = tag.banks[Bank_EPC].substring(0, 4) + Tag.pc(epc) + epc;
        return true;
    }

    private Tag find(int filterBank, int filterPtr, int filterCnt, String filterData) {
        if (!powerOn || filterPtr % 4 != 0 || filterCnt % 4 != 0) {
            return null;
        }
        for (Tag tag : field) {
            String memory = tag.banks[filterBank];
            int from = filterPtr / 4;
            int to = from + filterCnt / 4;
            if (to <= memory.length() && filterData.length() >= filterCnt / 4
                    && memory.substring(from, to).equalsIgnoreCase(filterData.substring(0, filterCnt / 4))) {
                return tag;
            }
        }
        return null;
    }

    private static String words(String memory, int ptr, int cnt) {
        if (memory == null || ptr < 0 || cnt <= 0 || (ptr + cnt) * 4 > memory.length()) {
            return null;
        }
        return memory.substring(ptr * 4, (ptr + cnt) * 4);
    }
}
