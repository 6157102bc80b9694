package com.mitebex.apex.install;

import com.mitebex.apex.model.location.Node;

import java.util.List;

import org.springframework.context.ApplicationContext;

/**
 * Installs a node: fills the scheduler's tables with the system jobs, adjusts the company quotas to the licence,
 * and adds, deploys or removes the node's record.
 */
public interface InstallerService {

    ApplicationContext getApplicationContext();

    void adjustCompanyQuotas();

    void populateScheduleIfNecessary();

    List<Node> getNodes();

    long insertDefaultNode();

    void uninstallNode();

    void markNodeAsDeployed();
}
