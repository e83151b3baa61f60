/*
 * Holds a single ArthasBean in one field, read and replaced through a plain getter and setter, and
 * null until the setter is called.
 */
package com.lorrilio.saas.servo.center.common.client.result;

import com.lorrilio.saas.servo.api.bean.arthas.ArthasBean;

public class ArthasResult {
    private ArthasBean arthas;

    public ArthasBean getArthas() {
        return arthas;
    }

    public void setArthas(ArthasBean arthas) {
        this.arthas = arthas;
    }
}
