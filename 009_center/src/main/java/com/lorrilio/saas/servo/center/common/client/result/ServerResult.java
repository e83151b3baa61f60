/*
 * Gathers one server's readings into a single object: host details, CPU, memory, network, disk,
 * TCP, processes, firewall rules and netstat entries. CPU, network and disk each appear both as
 * one bean and as a list of beans. The class declares only getters and no constructor arguments,
 * so every field stays null unless something outside these methods fills it. Callers should expect
 * any getter to return null.
 */
package com.lorrilio.saas.servo.center.common.client.result;

import com.lorrilio.saas.servo.api.bean.server.CpuBean;
import com.lorrilio.saas.servo.api.bean.server.DiskBean;
import com.lorrilio.saas.servo.api.bean.server.FirewallBean;
import com.lorrilio.saas.servo.api.bean.server.MemoryBean;
import com.lorrilio.saas.servo.api.bean.server.NetBean;
import com.lorrilio.saas.servo.api.bean.server.NetstatBean;
import com.lorrilio.saas.servo.api.bean.server.ProcBean;
import com.lorrilio.saas.servo.api.bean.server.ProcessBean;
import com.lorrilio.saas.servo.api.bean.server.ServerBean;
import com.lorrilio.saas.servo.api.bean.server.TcpBean;

import java.util.List;

public class ServerResult {
    private ServerBean server;
    private CpuBean cpu;
    /**
     * Kept beside the single cpu bean, so one reading and a list of readings can both be present.
     */
    private List<CpuBean> cpuList;

    private MemoryBean memory;
    private NetBean net;
    private List<NetBean> netList;

    private DiskBean disk;
    private List<DiskBean> diskList;

    private TcpBean tcp;
    /**
     * processList and javaProcList share the ProcBean element type, so only the field name tells
     * the two lists apart.
     */
    private List<ProcBean> processList;
    private List<ProcBean> javaProcList;
    /**
     * Boxed Integer, so an absent count is null rather than 0.
     */
    private Integer currProcs;

    private List<FirewallBean> firewallList;

    /**
     * Its elements are ProcessBean, a different type from the ProcBean elements of processList.
     */
    private List<ProcessBean> processBeanList;
    private List<NetstatBean> netstatList;

    public CpuBean getCpu() {
        return cpu;
    }

    public List<CpuBean> getCpuList() {
        return cpuList;
    }

    public MemoryBean getMemory() {
        return memory;
    }

    public NetBean getNet() {
        return net;
    }


    public List<NetBean> getNetList() {
        return netList;
    }

    public DiskBean getDisk() {
        return disk;
    }

    public List<DiskBean> getDiskList() {
        return diskList;
    }

    public TcpBean getTcp() {
        return tcp;
    }

    public List<ProcBean> getProcessList() {
        return processList;
    }

    public ServerBean getServer() {
        return server;
    }

    /**
     * Unboxing this to int throws NullPointerException when the field was never filled.
     */
    public Integer getCurrProcs() {
        return currProcs;
    }

    public List<ProcBean> getJavaProcList() {
        return javaProcList;
    }

    public List<FirewallBean> getFirewallList() {
        return firewallList;
    }

    public List<ProcessBean> getProcessBeanList() {
        return processBeanList;
    }

    public List<NetstatBean> getNetstatList() {
        return netstatList;
    }
}
