/*
 * Serves pack queries by delegating to RunPackDao and performs writes through the save, update and
 * copyProperties helpers of BaseService. initRunPack inserts one empty pack row for RUN (1) and
 * one for DEV (3), leaving BASIC (2) out. Both updatePackInfo forms stamp the current date. The
 * two-argument form also mirrors the pack into a version record keyed by pack type and version: it
 * inserts the record with status 1 when none exists and overwrites it otherwise.
 */
package com.lorrilio.faas.open.base.apps.runpack.service.impl;

import com.lorrilio.faas.open.base.apps.runpack.dao.RunPackDao;
import com.lorrilio.faas.open.base.apps.runpack.service.RunPackService;
import com.lorrilio.faas.open.base.common.GdBaseVar.RUN_PACK;
import com.lorrilio.faas.open.base.domain.model.runpack.OpRunPack;
import com.lorrilio.faas.open.base.domain.model.runpack.OpRunPackVersions;
import com.lorrilio.framework.boot.services.base.dao.EntityDao;
import com.lorrilio.framework.boot.services.base.service.BaseService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("runPackService")
public class RunPackServiceImpl extends BaseService implements RunPackService {

	@Autowired
	private RunPackDao runPackDao;
	
	/**
	 * Hands RunPackDao to BaseService, which obtains its EntityDao from subclasses through this
	 * method.
	 */
	@Override
	protected EntityDao getEntityDao() {
		return runPackDao;
	}

	@Override
	public List<OpRunPack> getAllRunPack(Integer packType) {
		// For a given type, a missing row yields an empty ArrayList, while a found row yields a
		// fixed-size list from Arrays.asList.
		if (null != packType) {
			OpRunPack runPack = this.getRunPack(packType);
			if (null == runPack) {
				return new ArrayList<OpRunPack>();
			} else {
				return Arrays.asList(runPack);
			}
		} else {
			return runPackDao.getAllRunPack();
		}
	}

	@Override
	public OpRunPack getRunPack(Integer packType) {
		return runPackDao.getRunPack(packType);
	}

	@Override
	public List<OpRunPack> getAllPackInfos() {
		return runPackDao.getAllRunPack();
	}

	@Override
	public void initRunPack() {
		this.initRunPack(RUN_PACK.RUN);
		this.initRunPack(RUN_PACK.DEV);
	}

	/**
	 * The new row has only packType set; all other fields keep their defaults.
	 */
	private void initRunPack(int packType) {
		OpRunPack runPack = new OpRunPack();
		runPack.setPackType(packType);
		this.save(runPack);
	}

	@Override
	public void updatePackInfo(OpRunPack runPack) {
		// A null pack is ignored without any error.
		if (null == runPack) {
			return;
		}
		runPack.setLastDate(getDate());
		this.update(runPack);
	}

	@Override
	public List<OpRunPackVersions> getPackVersions(Integer packType) {
		return runPackDao.getPackVersions(packType);
	}

	@Override
	public void updatePackInfo(OpRunPack remotePack,boolean updateRun) {
		// When updateRun is false, the pack row is left untouched. remotePack must not be null in
		// either case, because it is dereferenced for the version lookup.
		if(updateRun){
			remotePack.setLastDate(getDate());
	        this.update(remotePack);
		}
        OpRunPackVersions op = this.getPackVersions(remotePack.getPackType(), remotePack.getVersion());
        if (null == op) {
            // Builds a new version record from the pack's fields. lastDate and status 1 are set
            // after the copy, so they override any copied values.
            op = this.copyProperties(OpRunPackVersions.class, remotePack);
			op.setLastDate(getDate());
            op.setStatus(1);
            this.save(op);
            // Flushes so that the insert reaches the database within the current session right
            // away.
            runPackDao.flush();
        } else {
            // The existing record takes the pack's values, and status is not reset here.
            this.copyProperties(op, remotePack);
			op.setLastDate(getDate());
            this.update(op);
        }
	}

	@Override
	public OpRunPackVersions getPackVersions(Integer packType, String version) {
		return runPackDao.getPackVersions(packType, version);
	}

	@Override
	public void removeLocalPack(int packType, String version) {
		runPackDao.removeLocalPack(packType, version);
	}

	@Override
	public List<OpRunPackVersions> getRunPackVersions(String version) {
		return runPackDao.getRunPackVersions(version);
	}

	@Override
	public List<OpRunPackVersions> getAllPackVersionInfos() {
		return runPackDao.getAllPackVersionInfos();
	}

}
