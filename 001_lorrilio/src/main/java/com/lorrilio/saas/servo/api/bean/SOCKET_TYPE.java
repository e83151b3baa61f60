/*
 * Enumerates the two socket kinds, TCP and UDP, as constants.
 */
package com.lorrilio.saas.servo.api.bean;

public enum SOCKET_TYPE {
    TCP,
    UDP;
}
