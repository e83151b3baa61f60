/*
 * Mapper for OpRunPackVersions, keyed by an OpRunPackVersionsId object rather than a single
 * number, inheriting all operations from BaseMapper; BaseResultMap holds the qualified result map
 * id.
 */
package com.lorrilio.faas.open.base.domain.mapper.runpack;

import com.lorrilio.faas.open.base.domain.model.runpack.OpRunPackVersions;
import com.lorrilio.faas.open.base.domain.model.runpack.OpRunPackVersionsId;
import com.lorrilio.framework.boot.services.base.dao.batis.mapper.BaseMapper;

public interface OpRunPackVersionsMapper extends BaseMapper<OpRunPackVersions, OpRunPackVersionsId> {
    String BaseResultMap = "com.lorrilio.faas.open.base.domain.mapper.runpack.OpRunPackVersionsMapper.BaseResultMap";
}
