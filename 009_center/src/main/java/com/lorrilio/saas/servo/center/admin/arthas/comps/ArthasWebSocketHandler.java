package com.lorrilio.saas.servo.center.admin.arthas.comps;

import com.lorrilio.saas.servo.api.bean.arthas.ArthasBean;
import com.lorrilio.servo.base.comon.utils.AppCache;

import org.springframework.stereotype.Component;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.WebSocketMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.client.WebSocketClient;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;

@Component
public class ArthasWebSocketHandler implements WebSocketHandler {

    public static final String CTRL_C = "\u0003";

    @Override
    public void afterConnectionEstablished(WebSocketSession session) throws Exception {
        //需要先获取到wsToken 再取出一次性请求
        String wsToken = session.getUri().getQuery();
        ArthasBean arthas = AppCache.getAndRemove(wsToken, ArthasBean.class);
        if(arthas == null){
            session.sendMessage(new TextMessage("\n无效的wsToken！"));
            session.close();
            return;
        }

        //转发到真实的arthas
        try {
            session.sendMessage(new TextMessage(String.format("\n开始连接到目标服务：%s:%d ....\n", arthas.getTargetIp(), arthas.getTelnetPort())));

            String otherWebSocketServiceUrl = String.format("ws://%s:%d/ws", arthas.getTargetIp(), arthas.getTelnetPort());
            WebSocketClient wsClient = new StandardWebSocketClient();
            WebSocketSession wsClientSession = wsClient.doHandshake(new OtherWebSocketHandler(), otherWebSocketServiceUrl).get();
            //互相保存到session中，以便进行会话的转发
            session.getAttributes().put("clientSession", wsClientSession);
            wsClientSession.getAttributes().put("serverSession", session);
        } catch (Exception e) {
            session.sendMessage(new TextMessage("\n连接目标服务arthas失败： " + e.getMessage()));
            session.close();
        }
    }

    @Override
    public void handleMessage(WebSocketSession session, WebSocketMessage<?> message) throws Exception {
        WebSocketSession clientSession = (WebSocketSession) session.getAttributes().get("clientSession");
        if(clientSession != null) clientSession.sendMessage(message);
    }

    @Override
    public void handleTransportError(WebSocketSession session, Throwable exception) throws Exception { }

    @Override
    public void afterConnectionClosed(WebSocketSession session, CloseStatus closeStatus) throws Exception {
        WebSocketSession clientSession = (WebSocketSession) session.getAttributes().get("clientSession");
        if(clientSession != null && clientSession.isOpen()) {
            try {
                clientSession.sendMessage(new TextMessage(CTRL_C));
                clientSession.sendMessage(new TextMessage("reset"));
                clientSession.sendMessage(new TextMessage("exit"));
            } catch (Exception e) {
            } finally {
                clientSession.close();
            }
        }
    }

    @Override
    public boolean supportsPartialMessages() {
        return false;
    }
}
