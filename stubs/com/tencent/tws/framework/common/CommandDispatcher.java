// Stand-in for the TWS framework's command registry: hands a watch message to the handler of its command.
package com.tencent.tws.framework.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommandDispatcher {
    private static final CommandDispatcher instance = new CommandDispatcher();
    private final Map<Integer, ICommandHandler> handlers = new ConcurrentHashMap<>();

    public static CommandDispatcher getInstance() {
        return instance;
    }

    public void registerCommandHandler(int cmd, ICommandHandler handler) {
        handlers.put(cmd, handler);
    }

    /** Host side: a message arrives from the watch; false when no handler takes its command. */
    public boolean dispatch(TwsMsg msg, Device device) {
        ICommandHandler handler = handlers.get(msg.cmd());
        return handler != null && handler.doCommand(msg, device);
    }
}
