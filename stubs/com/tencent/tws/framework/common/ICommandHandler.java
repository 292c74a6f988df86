// Stand-in for the TWS framework's command handler interface.
package com.tencent.tws.framework.common;

public interface ICommandHandler {
    boolean doCommand(TwsMsg msg, Device device);
}
