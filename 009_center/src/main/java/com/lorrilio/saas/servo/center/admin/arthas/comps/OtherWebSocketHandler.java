/*
 * Relays frames from the arthas console's WebSocket session back to the browser session stored
 * under the "serverSession" attribute, and closes that browser session when the console side
 * closes. Both methods read the attribute on each call, so it must be set before traffic starts. A
 * missing or already closed browser session turns each call into a no-op.
 */
package com.lorrilio.saas.servo.center.admin.arthas.comps;

import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.WebSocketMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.AbstractWebSocketHandler;

/**
 * 目标 arthas 控制台一侧的会话：把 arthas 的输出转发回浏览器会话（serverSession）
 */
public class OtherWebSocketHandler extends AbstractWebSocketHandler {

    /**
     * Overrides handleMessage itself rather than the per-type hooks, so text, binary and pong
     * frames alike are forwarded unchanged.
     */
    @Override
    public void handleMessage(WebSocketSession session, WebSocketMessage<?> message) throws Exception {
        WebSocketSession serverSession = (WebSocketSession) session.getAttributes().get("serverSession");
        if(serverSession != null && serverSession.isOpen()) serverSession.sendMessage(message);
    }

    @Override
    public void afterConnectionClosed(WebSocketSession session, CloseStatus closeStatus) throws Exception {
        WebSocketSession serverSession = (WebSocketSession) session.getAttributes().get("serverSession");
        // Closing goes one way only: the browser side is closed with its default status, and the
        // console's close status is not passed on.
        if(serverSession != null && serverSession.isOpen()) serverSession.close();
    }
}
