/*
 * Mapper for GdValue keyed by Long, inheriting all operations from BaseBlobMapper; BaseResultMap
 * names its ResultMapWithBLOBs result map.
 */
package com.lorrilio.faas.open.base.domain.mapper.basesetup;

import com.lorrilio.faas.open.base.domain.model.basesetup.GdValue;
import com.lorrilio.framework.boot.services.base.dao.batis.mapper.BaseBlobMapper;

public interface GdValueMapper extends BaseBlobMapper<GdValue, Long> {
    String BaseResultMap = "com.lorrilio.faas.open.base.domain.mapper.basesetup.GdValueMapper.ResultMapWithBLOBs";
}
