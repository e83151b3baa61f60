/*
 * Contract for reading and maintaining pack rows, keyed by pack type, and their per-version
 * records.
 */
package com.lorrilio.faas.open.base.apps.runpack.service;

import com.lorrilio.faas.open.base.domain.model.runpack.OpRunPack;
import com.lorrilio.faas.open.base.domain.model.runpack.OpRunPackVersions;

import java.util.List;

public interface RunPackService {

	/**
	 * A null packType returns every pack; otherwise the list has zero or one element.
	 */
	List<OpRunPack> getAllRunPack(Integer packType);

	OpRunPack getRunPack(Integer packType);

	List<OpRunPack> getAllPackInfos();

	void initRunPack();

	void updatePackInfo(OpRunPack remotePack);

	List<OpRunPackVersions> getPackVersions(Integer packType);

	/**
	 * updateRun decides whether the pack row itself is rewritten; the version record is written in
	 * either case.
	 */
	void updatePackInfo(OpRunPack remotePack, boolean updateRun);

	OpRunPackVersions getPackVersions(Integer packType, String version);

	void removeLocalPack(int packType, String version);

	List<OpRunPackVersions> getRunPackVersions(String version);

	List<OpRunPackVersions> getAllPackVersionInfos();

}
