/*
 * An enum-style table of RPC method ids. Each constant pairs a wire value, such as 202, with its
 * name, such as GET_WECHAT_PAY_CODE. The static block builds the 30 instances in index order, and
 * the constructor stores each one in the values array. The two convert methods scan that array to
 * map a wire value or a name back to its constant.
 */
package com.alvalin.wechatpay.phoneside.command;

import java.io.Serializable;

public final class MSG_RPC_METHOD implements Serializable {
    /**
     * These ints, not the array index, are what value() returns and what convert(int) matches.
     * They form three unbroken runs: 1 to 4, 100 to 116 and 200 to 208.
     */
    public static final int _APDU_EXCHANGE = 2;
    public static final int _APDUARRAY_EXCHANGE = 115;
    public static final int _APPLET_MANAGE = 103;
    public static final int _AUTH_CONFIRM = 205;
    public static final int _CARD_LIST_QUERY = 100;
    public static final int _CARD_PERSO = 104;
    public static final int _CARD_QUERY = 106;
    public static final int _CARD_SWITCH = 101;
    public static final int _CARD_TOPUP = 105;
    public static final int _CHECK_SUPPORT_STATUS = 108;
    public static final int _CLEAR_CODE = 208;
    public static final int _DE_AUTH = 204;
    public static final int _GET_AUTH_STATE = 201;
    public static final int _GET_AUTH_URL = 200;
    public static final int _GET_CPLC = 107;
    public static final int _GET_OPEN_ID = 206;
    public static final int _GET_PAY_ORDER = 114;
    public static final int _GET_SESSION = 102;
    public static final int _GET_WECHAT_PAY_CODE = 202;
    public static final int _INIT_SE = 112;
    public static final int _ISSUE_CARD = 113;
    public static final int _IS_INSTANCE_EXISTED = 109;
    public static final int _PASS_DATA = 116;
    public static final int _REPORT_DISCARDED_PAY_CODES = 203;
    public static final int _SELECT_AID = 3;
    public static final int _SET_UID = 111;
    public static final int _SHUTDOWN = 4;
    public static final int _TRANS_QUERY_SE = 110;
    public static final int _UNKNOWN = 1;
    public static final int _WECHAT_LOGIN = 207;
    /**
     * Sized in the static block to exactly the number of constants. A slot left empty would make
     * both convert methods throw a NullPointerException when the scan reaches it.
     */
    private static MSG_RPC_METHOD[] values;
    public static final MSG_RPC_METHOD UNKNOWN;
    public static final MSG_RPC_METHOD APDU_EXCHANGE;
    public static final MSG_RPC_METHOD SELECT_AID;
    public static final MSG_RPC_METHOD SHUTDOWN;
    public static final MSG_RPC_METHOD CARD_LIST_QUERY;
    public static final MSG_RPC_METHOD CARD_SWITCH;
    public static final MSG_RPC_METHOD GET_SESSION;
    public static final MSG_RPC_METHOD APPLET_MANAGE;
    public static final MSG_RPC_METHOD CARD_PERSO;
    public static final MSG_RPC_METHOD CARD_TOPUP;
    public static final MSG_RPC_METHOD CARD_QUERY;
    public static final MSG_RPC_METHOD GET_CPLC;
    public static final MSG_RPC_METHOD CHECK_SUPPORT_STATUS;
    public static final MSG_RPC_METHOD IS_INSTANCE_EXISTED;
    public static final MSG_RPC_METHOD TRANS_QUERY_SE;
    public static final MSG_RPC_METHOD SET_UID;
    public static final MSG_RPC_METHOD INIT_SE;
    public static final MSG_RPC_METHOD ISSUE_CARD;
    public static final MSG_RPC_METHOD GET_PAY_ORDER;
    public static final MSG_RPC_METHOD APDUARRAY_EXCHANGE;
    public static final MSG_RPC_METHOD PASS_DATA;
    public static final MSG_RPC_METHOD GET_AUTH_URL;
    public static final MSG_RPC_METHOD GET_AUTH_STATE;
    public static final MSG_RPC_METHOD GET_WECHAT_PAY_CODE;
    public static final MSG_RPC_METHOD REPORT_DISCARDED_PAY_CODES;
    public static final MSG_RPC_METHOD DE_AUTH;
    public static final MSG_RPC_METHOD AUTH_CONFIRM;
    public static final MSG_RPC_METHOD GET_OPEN_ID;
    public static final MSG_RPC_METHOD WECHAT_LOGIN;
    public static final MSG_RPC_METHOD CLEAR_CODE;
    private int id;
    private String name = new String();

    static {
        // The array must exist before the first constructor runs, because each constructor stores
        // itself at its index. A new constant needs a larger array and the next free index, or the
        // store throws ArrayIndexOutOfBoundsException.
        values = new MSG_RPC_METHOD[30];
        UNKNOWN = new MSG_RPC_METHOD(0, _UNKNOWN, "UNKNOWN");
        APDU_EXCHANGE = new MSG_RPC_METHOD(1, _APDU_EXCHANGE, "APDU_EXCHANGE");
        SELECT_AID = new MSG_RPC_METHOD(2, _SELECT_AID, "SELECT_AID");
        SHUTDOWN = new MSG_RPC_METHOD(3, _SHUTDOWN, "SHUTDOWN");
        CARD_LIST_QUERY = new MSG_RPC_METHOD(4, _CARD_LIST_QUERY, "CARD_LIST_QUERY");
        CARD_SWITCH = new MSG_RPC_METHOD(5, _CARD_SWITCH, "CARD_SWITCH");
        GET_SESSION = new MSG_RPC_METHOD(6, _GET_SESSION, "GET_SESSION");
        APPLET_MANAGE = new MSG_RPC_METHOD(7, _APPLET_MANAGE, "APPLET_MANAGE");
        CARD_PERSO = new MSG_RPC_METHOD(8, _CARD_PERSO, "CARD_PERSO");
        CARD_TOPUP = new MSG_RPC_METHOD(9, _CARD_TOPUP, "CARD_TOPUP");
        CARD_QUERY = new MSG_RPC_METHOD(10, _CARD_QUERY, "CARD_QUERY");
        GET_CPLC = new MSG_RPC_METHOD(11, _GET_CPLC, "GET_CPLC");
        CHECK_SUPPORT_STATUS = new MSG_RPC_METHOD(12, _CHECK_SUPPORT_STATUS, "CHECK_SUPPORT_STATUS");
        IS_INSTANCE_EXISTED = new MSG_RPC_METHOD(13, _IS_INSTANCE_EXISTED, "IS_INSTANCE_EXISTED");
        TRANS_QUERY_SE = new MSG_RPC_METHOD(14, _TRANS_QUERY_SE, "TRANS_QUERY_SE");
        SET_UID = new MSG_RPC_METHOD(15, _SET_UID, "SET_UID");
        INIT_SE = new MSG_RPC_METHOD(16, _INIT_SE, "INIT_SE");
        ISSUE_CARD = new MSG_RPC_METHOD(17, _ISSUE_CARD, "ISSUE_CARD");
        GET_PAY_ORDER = new MSG_RPC_METHOD(18, _GET_PAY_ORDER, "GET_PAY_ORDER");
        APDUARRAY_EXCHANGE = new MSG_RPC_METHOD(19, _APDUARRAY_EXCHANGE, "APDUARRAY_EXCHANGE");
        PASS_DATA = new MSG_RPC_METHOD(20, _PASS_DATA, "PASS_DATA");
        GET_AUTH_URL = new MSG_RPC_METHOD(21, _GET_AUTH_URL, "GET_AUTH_URL");
        GET_AUTH_STATE = new MSG_RPC_METHOD(22, _GET_AUTH_STATE, "GET_AUTH_STATE");
        GET_WECHAT_PAY_CODE = new MSG_RPC_METHOD(23, _GET_WECHAT_PAY_CODE, "GET_WECHAT_PAY_CODE");
        REPORT_DISCARDED_PAY_CODES = new MSG_RPC_METHOD(24, _REPORT_DISCARDED_PAY_CODES, "REPORT_DISCARDED_PAY_CODES");
        DE_AUTH = new MSG_RPC_METHOD(25, _DE_AUTH, "DE_AUTH");
        AUTH_CONFIRM = new MSG_RPC_METHOD(26, _AUTH_CONFIRM, "AUTH_CONFIRM");
        GET_OPEN_ID = new MSG_RPC_METHOD(27, _GET_OPEN_ID, "GET_OPEN_ID");
        WECHAT_LOGIN = new MSG_RPC_METHOD(28, _WECHAT_LOGIN, "WECHAT_LOGIN");
        CLEAR_CODE = new MSG_RPC_METHOD(29, _CLEAR_CODE, "CLEAR_CODE");
    }

    /**
     * index is only the constant's slot in values; value is the wire id, kept in id.
     */
    private MSG_RPC_METHOD(int index, int value, String name) {
        this.name = name;
        this.id = value;
        values[index] = this;
    }

    public String toString() {
        return this.name;
    }

    public int value() {
        return this.id;
    }

    /**
     * Returns the first constant whose wire value matches, so 204 gives DE_AUTH. An unknown value
     * such as 0 reaches assert false. That throws AssertionError when assertions are enabled, and
     * otherwise the method returns null.
     */
    public static MSG_RPC_METHOD convert(int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].value() == value) {
                return values[i];
            }
        }
        assert false;
        return null;
    }

    /**
     * Matches the exact, case-sensitive name that toString returns. A null name matches nothing
     * and ends the same way as an unknown value.
     */
    public static MSG_RPC_METHOD convert(String name) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].toString().equals(name)) {
                return values[i];
            }
        }
        assert false;
        return null;
    }
}
