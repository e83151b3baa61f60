package com.lorrilio.saas.servo.api.bean.nginx;

/**
 * upstream中的一个server（ip、port、weight），同001的NginxUpstream
 */
public class NginxUpstreamBean extends NginxUpstream {
}
