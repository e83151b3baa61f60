/*
 * Entity adding nothing to AbstractSvInstallPack; it inherits every field and accessor.
 */
package com.lorrilio.saas.servo.center.domain.model.basesetup;

import com.lorrilio.saas.servo.center.domain.model.basesetup.hbm.AbstractSvInstallPack;

public class SvInstallPack extends AbstractSvInstallPack {
	
}
