/*
 * Mapper for OpRunPack keyed by Integer, inheriting all operations from BaseMapper; BaseResultMap
 * holds the qualified id of its result map.
 */
package com.lorrilio.faas.open.base.domain.mapper.runpack;

import com.lorrilio.faas.open.base.domain.model.runpack.OpRunPack;
import com.lorrilio.framework.boot.services.base.dao.batis.mapper.BaseMapper;

public interface OpRunPackMapper extends BaseMapper<OpRunPack, Integer> {
    String BaseResultMap = "com.lorrilio.faas.open.base.domain.mapper.runpack.OpRunPackMapper.BaseResultMap";
}
