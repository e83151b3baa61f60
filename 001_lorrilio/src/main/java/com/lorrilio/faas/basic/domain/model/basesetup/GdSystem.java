/*
 * Concrete domain class that adds no members and inherits everything from AbstractGdSystem.
 */
package com.lorrilio.faas.basic.domain.model.basesetup;

import com.lorrilio.faas.basic.domain.model.basesetup.hbm.AbstractGdSystem;

public class GdSystem extends AbstractGdSystem {
}
