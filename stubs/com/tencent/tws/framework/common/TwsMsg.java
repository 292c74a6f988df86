// Stand-in for the TWS framework's message class (com.tencent.tws.framework.common.TwsMsg), written for this project.
package com.tencent.tws.framework.common;

import com.qq.taf.jce.JceInputStream;

/**
 * A command message as the watch sends it: a command id and a JCE-encoded body.
 */
public class TwsMsg {

    private final int cmd;
    private final byte[] body;

    public TwsMsg(int cmd, byte[] body) {
        this.cmd = cmd;
        this.body = body;
    }

    public int cmd() {
        return cmd;
    }

    public byte[] body() {
        return body;
    }

    /** A reader over the body that decodes strings as UTF-8; a null body reads as empty. */
    public JceInputStream getInputStreamUTF8() {
        JceInputStream is = new JceInputStream(body);
        is.setServerEncoding("UTF8");
        return is;
    }
}
