// Stand-in for the TWS framework's wallet protocol structs (com.tencent.tws.proto.wallet): JCE structs written for this project.
package com.tencent.tws.proto.wallet;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.io.Serializable;

/**
 * Messages exchanged with the watch wallet: a MSG is a header plus a body, and for RPC messages
 * the body is an encoded MSG_RPC whose parameters are single strings.
 */
public final class WatchNFCManager {

    private WatchNFCManager() {
    }

    /**
     * Message header on tags 0 to 5; every field is optional on the wire and defaults to 0.
     */
    public static final class MSG_HEADER extends JceStruct {
        public long lId = 0L;
        public int stType = 0;
        public int stOrientation = 0;
        public int eState = 0;
        public long lTimeoutMillis = 0L;
        public long lTimeoutAtMillis = 0L;

        public MSG_HEADER() {
        }

        public void writeTo(JceOutputStream _os) {
            _os.write(lId, 0);
            _os.write(stType, 1);
            _os.write(stOrientation, 2);
            _os.write(eState, 3);
            _os.write(lTimeoutMillis, 4);
            _os.write(lTimeoutAtMillis, 5);
        }

        public void readFrom(JceInputStream _is) {
            lId = _is.read(lId, 0, false);
            stType = _is.read(stType, 1, false);
            stOrientation = _is.read(stOrientation, 2, false);
            eState = _is.read(eState, 3, false);
            lTimeoutMillis = _is.read(lTimeoutMillis, 4, false);
            lTimeoutAtMillis = _is.read(lTimeoutAtMillis, 5, false);
        }

        public void displaySimple(StringBuilder _os, int _level) {
            new JceDisplayer(_os, _level).displaySimple(lId, true).displaySimple(stType, true)
                    .displaySimple(stOrientation, true).displaySimple(eState, true)
                    .displaySimple(lTimeoutMillis, true).displaySimple(lTimeoutAtMillis, false);
        }
    }

    /**
     * A whole message: the header (tag 0, required when reading) and the body bytes (tag 1,
     * optional; absent reads as null on a fresh instance).
     */
    public static final class MSG extends JceStruct {
        static MSG_HEADER cache_stMsgHeader = new MSG_HEADER();

        public MSG_HEADER stMsgHeader = null;
        public byte[] vByteBody = null;

        public MSG() {
        }

        public void writeTo(JceOutputStream _os) {
            _os.write(stMsgHeader, 0);
            if (vByteBody != null) {
                _os.write(vByteBody, 1);
            }
        }

        public void readFrom(JceInputStream _is) {
            stMsgHeader = (MSG_HEADER) _is.read(cache_stMsgHeader, 0, true);
            // The current value is the fallback when tag 1 is absent (null on a fresh object).
            vByteBody = _is.read(vByteBody, 1, false);
        }

        public void displaySimple(StringBuilder _os, int _level) {
            new JceDisplayer(_os, _level).displaySimple(stMsgHeader, true).displaySimple(vByteBody, false);
        }
    }

    /**
     * RPC parameters: a single string on tag 0, usually JSON.
     */
    public static final class MSG_RPC_PARAMS extends JceStruct {
        public String sStr = "";

        public MSG_RPC_PARAMS() {
        }

        public void writeTo(JceOutputStream _os) {
            if (sStr != null) {
                _os.write(sStr, 0);
            }
        }

        public void readFrom(JceInputStream _is) {
            sStr = _is.readString(0, false);
        }

        public void displaySimple(StringBuilder _os, int _level) {
            new JceDisplayer(_os, _level).displaySimple(sStr, false);
        }
    }

    /**
     * An RPC call or its reply: method id (tag 0), input parameters (tag 1) and output
     * parameters (tag 2); absent parameters read as null.
     */
    public static final class MSG_RPC extends JceStruct {
        static MSG_RPC_PARAMS cache_stInParams = new MSG_RPC_PARAMS();
        static MSG_RPC_PARAMS cache_stOutParams = new MSG_RPC_PARAMS();

        public int eMethod = 0;
        public MSG_RPC_PARAMS stInParams = null;
        public MSG_RPC_PARAMS stOutParams = null;

        public MSG_RPC() {
        }

        public void writeTo(JceOutputStream _os) {
            _os.write(eMethod, 0);
            if (stInParams != null) {
                _os.write(stInParams, 1);
            }
            if (stOutParams != null) {
                _os.write(stOutParams, 2);
            }
        }

        public void readFrom(JceInputStream _is) {
            eMethod = _is.read(eMethod, 0, false);
            stInParams = (MSG_RPC_PARAMS) _is.read(cache_stInParams, 1, false);
            stOutParams = (MSG_RPC_PARAMS) _is.read(cache_stOutParams, 2, false);
        }

        public void displaySimple(StringBuilder _os, int _level) {
            new JceDisplayer(_os, _level).displaySimple(eMethod, true).displaySimple(stInParams, true)
                    .displaySimple(stOutParams, false);
        }
    }

    /**
     * Enum-style class for MSG_HEADER.eState: value is the wire code, toString the constant name.
     */
    public static final class MSG_STATE implements Serializable {
        public static final int _NONE = 0;
        public static final int _ABANDONED = 2;
        public static final int _UNKNOWN_METHOD = 3;
        public static final int _PARAMS_ERROR = 5;
        public static final int _CALL_FAILED = 6;
        public static final int _SUCCESS = 7;

        // Must be created before the constants, which register themselves in it by index.
        private static final MSG_STATE[] __values = new MSG_STATE[6];

        /** No state set yet. */
        public static final MSG_STATE NONE = new MSG_STATE(0, _NONE, "NONE");
        /** The request was abandoned, e.g. the service could not be reached. */
        public static final MSG_STATE ABANDONED = new MSG_STATE(1, _ABANDONED, "ABANDONED");
        /** The RPC method id is not known. */
        public static final MSG_STATE UNKNOWN_METHOD = new MSG_STATE(2, _UNKNOWN_METHOD, "UNKNOWN_METHOD");
        /** Input or output parameters are missing. */
        public static final MSG_STATE PARAMS_ERROR = new MSG_STATE(3, _PARAMS_ERROR, "PARAMS_ERROR");
        /** The service call failed. */
        public static final MSG_STATE CALL_FAILED = new MSG_STATE(4, _CALL_FAILED, "CALL_FAILED");
        /** The call succeeded. */
        public static final MSG_STATE SUCCESS = new MSG_STATE(5, _SUCCESS, "SUCCESS");

        private final int __value;
        private final String __T;

        private MSG_STATE(int index, int value, String s) {
            __value = value;
            __T = s;
            __values[index] = this;
        }

        /** Maps a wire code to its constant; an unknown code gives null. */
        public static MSG_STATE convert(int value) {
            for (MSG_STATE s : __values) {
                if (s.value() == value) {
                    return s;
                }
            }
            return null;
        }

        public int value() {
            return __value;
        }

        public String toString() {
            return __T;
        }
    }
}
