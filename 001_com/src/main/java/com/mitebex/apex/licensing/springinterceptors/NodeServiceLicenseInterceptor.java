/*
 * Checks a new node against the licence before a node service method runs, when the method name
 * starts with saveOrUpdate and the first argument is a Node. The node's type picks the licensed
 * component and the log message: notification server nodes use the NS count, and every other type
 * uses the AS count. The active node count of that type is compared with the licence, and an
 * AlarmPointLicenseViolatedException stops the call. afterReturning does nothing.
 */
package com.mitebex.apex.licensing.springinterceptors;

import com.mitebex.apex.exceptions.AlarmPointLicenseViolatedException;
import com.mitebex.apex.licensing.License;
import com.mitebex.apex.licensing.LicensedComponent;
import com.mitebex.apex.licensing.LogMessages;
import com.mitebex.apex.model.location.Node;
import com.mitebex.apex.model.location.NodeType;
import com.mitebex.apex.services.view.NodeService;

import java.lang.reflect.Method;

/**
 * Refuses to save a new node when the licensed number of application server or notification server nodes is
 * reached.
 */
public class NodeServiceLicenseInterceptor extends LicenseInterceptor {

    public void before(final Method method, final Object[] args, final Object target) throws Throwable {
        if (!method.getName().startsWith("saveOrUpdate") || args.length == 0 || !(args[0] instanceof Node)) {
            return;
        }
        Node node = (Node) args[0];
        // Updates to existing nodes are never limited; only new ones add to the count.
        if (!node.isNew()) {
            return;
        }
        boolean notificationServer = node.getType() == NodeType.NOTIFICATION_SERVER;
        LicensedComponent component = notificationServer ? LicensedComponent.NUMBER_OF_NS_NODES : LicensedComponent.NUMBER_OF_AS_NODES;
        LogMessages message = notificationServer ? LogMessages.NODES_EXCEED : LogMessages.NODEA_EXCEED;
        License license = getLicense(component);
        // No licence for the component allows no nodes, so the message reports a limit of 0.
        if (license == null) {
            throw new AlarmPointLicenseViolatedException(logString(message, "0"));
        }
        // The count is read before the save, so it does not include the node being saved.
        if (!license.isUnlimited() && license.meetsOrExceedsValue(getNodeService().getSystemActiveNodeCount(node.getType()))) {
            throw new AlarmPointLicenseViolatedException(logString(message, license.getValue().toString()));
        }
    }

    public void afterReturning(final Object returnValue, final Method method, final Object[] args, final Object target)
            throws Throwable {
        // nothing to check once the node is saved
    }

    public NodeService getNodeService() {
        return (NodeService) getBean("nodeService");
    }
}
