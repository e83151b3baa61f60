/*
 * Registers ArthasWebSocketHandler at /websocket/arthas with Spring's WebSocket support. Clients
 * open this path with the wsToken from attach.htm as the query string, and the handler relays
 * frames to the target's Arthas socket.
 */
package com.lorrilio.saas.servo.center.admin.arthas.config;

import com.lorrilio.saas.servo.center.admin.arthas.comps.ArthasWebSocketHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;

@Configuration
@EnableWebSocket
public class WebSocketConfig implements WebSocketConfigurer {

    @Autowired
    private ArthasWebSocketHandler webSocketHandler;


    @Override
    public void registerWebSocketHandlers(WebSocketHandlerRegistry registry) {
        // The "*" pattern accepts the handshake from any page origin.
        registry.addHandler(webSocketHandler, "/websocket/arthas")
                .setAllowedOrigins("*");
    }
}
